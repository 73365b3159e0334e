/*
 * Shows a grid of article items fetched page by page from the article-list endpoint, and opens
 * NewsDetailActivity for a tapped item. onCreateView finds the views, requests page 1 through
 * initData, and installs a scroll listener that asks for the next page with the same filter once
 * the last cell is on screen. The Volley callbacks do no view work themselves: each wraps its UI
 * change in a MessageHandler.HandlerMission and sends it to a handler on the main looper. The
 * flags isStatus and next gate paging, so only one load-more request runs at a time and none is
 * sent after the server reports no further page.
 */
package cn.lorvaria.diminshingassist.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.lorvaria.diminshingassist.MainApplication;
import cn.lorvaria.diminshingassist.NewsDetailActivity;
import cn.lorvaria.diminshingassist.R;
import cn.lorvaria.diminshingassist.adapter.GuankaAdapter;
import cn.lorvaria.diminshingassist.data.NewsRaiders;
import com.android.volley.toolbox.JsonObjectRequest;
import cn.lorvaria.diminshingassist.util.DataTypeMap;
import cn.lorvaria.diminshingassist.util.MessageHandler;
import cn.lorvaria.diminshingassist.util.NetAddress;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏攻略Fragment
 */
@SuppressLint("ValidFragment")
public class GongYXFragment extends Fragment {

	private RequestQueue mQueue;
	private GuankaAdapter tongyongAdapter;
	private GridView gridView;
	private List<NewsRaiders> tongyongList;
	private Handler messageHandler;
	private RelativeLayout loadMoreView;
	private boolean isStatus = true;											// 加载更多标签
	/**
	 * The server's "next" flag from the latest response; while it is false the scroll listener
	 * sends nothing more.
	 */
	private boolean next = true;
	private RelativeLayout noResult;
	private View loadingTishi;
	private String arcenumid;
	/**
	 * Number of the last page requested: initData resets it to 1, a load-more bumps it before its
	 * request, and a failed load-more takes it back. Example: after page 1 a scroll asks for 2; if
	 * that fails pageNo returns to 1, so the next scroll asks for 2 again.
	 */
	private int pageNo = 1;
	// The filter of the shown list's first page; paging repeats it.
	private String filter;
	private String keyword;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.levelsyx_list, container,false);
		// The missions sent to this handler change views, so it is bound to the main looper rather
		// than to whatever thread runs the Volley callback.
		messageHandler=new MessageHandler(Looper.getMainLooper());
		mQueue=MainApplication.queue;
		tongyongList = new ArrayList<NewsRaiders>();
		// getArguments() must return a bundle here, so the fragment has to be created with
		// arguments, even when "arcenumid" is absent.
		arcenumid	=	getArguments().getString("arcenumid");
		initView();
		// The first page lists the argument's items; without one (SyzlPage) it lists typeid 6939.
		initData(arcenumid == null ? "typeid=6939" : arcenumid);
		initClick();
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires on a scroll-state change when the final cell is visible. Example: with 101
				// items at positions 0..100, a last visible position of 100 starts a load-more, if
				// no request is running and the server said more pages exist.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && isStatus && next) {
					// Cleared before the request goes out, so further scroll events cannot queue a
					// second request for the same page.
					isStatus = false;
					pageNo++;
					// Later pages repeat the filter passed to initData, a raw query fragment.
					String url	=	DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=lists&pageSize=101&" + filter + "&page="+pageNo;
					JsonObjectRequest request = new JsonObjectRequest(url,null,
							new Response.Listener<JSONObject>() {
						public void onResponse(final JSONObject response) {
							try {
								// If the response has no boolean "next", the exception is only
								// printed and next keeps its earlier value.
								next	=	response.getBoolean("next");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Message msg=Message.obtain();
							msg.obj=new MessageHandler.HandlerMission() {
								
							
								@Override
								public void exec() {
									// Appends to tongyongList, the list handed to the adapter in
									// initData, then notifies that adapter instead of building a
									// new one.
									tongyongList.addAll(NetAddress.getTujianData(response));
									if(!next)loadMoreView.setVisibility(View.GONE);
									tongyongAdapter.notifyDataSetChanged();
									// Paging is allowed again only after the new rows are in the
									// list.
									isStatus = true;
								}
							};
							messageHandler.sendMessage(msg);
						}
					}, new Response.ErrorListener() {
			
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Undoes the page increment and reopens paging, so the same page is
							// asked for on the next scroll.
							pageNo--;
							isStatus = true;
							errorLogView();
						}
					}){
						@Override
						public RetryPolicy getRetryPolicy() {
							// Volley's DefaultRetryPolicy takes a 2000 ms initial timeout, up to
							// 10 retries, and multiplier 1.0; each retry adds the current timeout
							// times the multiplier, so timeouts run 2000, 4000, 8000 ms and so on.
							return new DefaultRetryPolicy(2000, 10,1.0f);
						}
					};

					// Lets Volley's cache answer a request whose URL repeats, such as the same
					// page of the same filter.
					request.setShouldCache(true);
					mQueue.add(request);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		return view;
	}

	/**
	 * Must run before initData and initClick, because both use the views it looks up.
	 */
	private void initView() {
		loadMoreView = (RelativeLayout) view.findViewById(R.id.layout_loading);
		gridView = (GridView) view.findViewById(R.id.grid_tongyong);
		noResult = (RelativeLayout) view.findViewById(R.id.tongyong_none_result_layout);
		loadingTishi = view.findViewById(R.id.loading_tishi);
	}

	private void initClick() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
				// Takes the item at the tapped position from the grid's adapter and passes its
				// aid, title and litpic to the detail screen.
				NewsRaiders news = (NewsRaiders) gridView.getItemAtPosition(arg2);
				Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
				intent.putExtra("aid", news.getAid());
				intent.putExtra("title", news.getTitle());
				intent.putExtra("litpic", news.getLitpic());
				startActivity(intent);
			}
		});
	}

	
	/**
	 * Starts a fresh list: it empties the rows, saves the filter for paging, and requests page 1
	 * with the filter appended unencoded to the query.
	 */
	public void initData(String keyword) {
		// The list is created in onCreateView, so a call made before then finds it null and skips
		// the clear.
		if (tongyongList != null) {
			tongyongList.clear();
		}
		filter = keyword;
		pageNo = 1;
		String url	=	DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=lists&pageSize=101&page=1&" + keyword;
		JsonObjectRequest request = new JsonObjectRequest(url,null,
				new Response.Listener<JSONObject>() {
			public void onResponse(final JSONObject response) {
				try {
					next	=	response.getBoolean("next");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg=Message.obtain();
				msg.obj=new MessageHandler.HandlerMission() {
					

					@Override
					public void exec() {
						tongyongList.addAll(NetAddress.getTujianData(response));
						// Each first-page response gets a new adapter over the same list.
						tongyongAdapter = new GuankaAdapter(getActivity(), tongyongList);
						// The only place that shows the load-more view; paging hides it once next
						// turns false.
						if(next)loadMoreView.setVisibility(View.VISIBLE);
						if (!tongyongAdapter.isEmpty()) {
							 gridView.setAdapter(tongyongAdapter);
							gridView.setVisibility(View.VISIBLE);
							loadingTishi.setVisibility(View.GONE);
							noResult.setVisibility(View.GONE);
						} else {
							noResult.setVisibility(View.VISIBLE);
							loadingTishi.setVisibility(View.GONE);
						}
					}
				};
				messageHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				errorLogView();
			}
		}){
			@Override
			public RetryPolicy getRetryPolicy() {
				return new DefaultRetryPolicy(2000, 10,1.0f);
			}
		};

		request.setShouldCache(true);
		mQueue.add(request);
	}
	
	/**
	 * Used for both first-page and load-more failures. It hides the loading hint and, while the
	 * list is empty, shows the no-result layout.
	 */
	public void errorLogView() {
		// Error listeners hand the view changes to the main-looper handler, like the success paths
		// do.
		Message msg=Message.obtain();
		msg.obj=new MessageHandler.HandlerMission() {
			
		
			@Override
			public void exec() {
				loadingTishi.setVisibility(View.GONE);
				if (tongyongList.isEmpty())
					noResult.setVisibility(View.VISIBLE);
			}
		};
		messageHandler.sendMessage(msg);
	}
	
	/**
	 * Each pause ends the statistics page that onResume started.
	 */
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this); // 百度统计
		MobclickAgent.onPageEnd("KZFragment");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);	// 百度统计
		MobclickAgent.onPageStart("KZFragment");	// 友盟统计
	}
}
