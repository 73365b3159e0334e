/*
 * Shows a grid of articles for the typeid given in the fragment's arguments, fetched 20 per page
 * from the article-list endpoint, and opens NewsDetailActivity for a tapped item. onCreateView
 * loads page 1 through initData(); initData(String) runs a keyword search within the same typeid
 * and replaces the rows when its answer arrives. A scroll listener asks for the next page with the
 * current typeid and keyword once the last cell is on screen. Volley callbacks post their view
 * changes as MessageHandler.HandlerMission objects to a main-looper handler, and the isStatus and
 * next flags allow one load-more request at a time and none after the server reports no more
 * pages.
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
import cn.lorvaria.diminshingassist.adapter.TongYongListAdapter;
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
 * 攻略全部-策略Fragment
 * 
 */
@SuppressLint("ValidFragment")
public class GongzhuFragment extends Fragment {

	private RequestQueue mQueue;
	private TongYongListAdapter tongyongAdapter;
	private GridView gridView;
	private List<NewsRaiders> tongyongList;
	private Handler messageHandler;
	private RelativeLayout loadMoreView;
	private boolean isStatus = true;											// 加载更多标签
	/**
	 * The server's "next" flag from the latest response; while false no load-more is sent.
	 */
	private boolean next = true;
	private RelativeLayout noResult;
	private View loadingTishi;
	/**
	 * Category id from the arguments, 0 when the key is missing; every request URL carries it.
	 */
	private int typeid = 0;
	/**
	 * Last requested page; a search resets it to 1, a load-more bumps it before its request, and a
	 * failed load-more takes it back.
	 */
	private int pageNo = 1;
	// URL-encoded keyword of the shown list; paging repeats it.
	private String keyword = "";

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shiyong_list, container, false);
		messageHandler=new MessageHandler(Looper.getMainLooper());
		mQueue=MainApplication.queue;
		tongyongList = new ArrayList<NewsRaiders>();
		// getArguments() itself must not be null; only the "typeid" key may be absent.
		typeid = getArguments().getInt("typeid", 0);
		initView();
		initData();
		initClick();
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs on a scroll-state change when the last cell is visible, no request is in
				// flight and the server said more pages exist.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && isStatus && next) {
					isStatus = false;
					pageNo++;
					// The keyword parameter is always present, empty before any search. Example:
					// typeid 12, pageNo 3, no search gives
					// "...pageSize=20&typeid=12&page=3&keyword=".
					String url	=	DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=lists&pageSize=20&typeid="+typeid+"&page="+pageNo+"&keyword="+keyword;
					JsonObjectRequest request = new JsonObjectRequest(url,null,
							new Response.Listener<JSONObject>() {
						public void onResponse(final JSONObject response) {
							try {
								// A missing "next" only prints the exception; next keeps its
								// earlier value.
								next	=	response.getBoolean("next");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Message msg=Message.obtain();
							msg.obj=new MessageHandler.HandlerMission() {
								
							
								@Override
								public void exec() {
									// Appends to the list the current adapter was built over and
									// notifies it, so the grid grows without a new adapter.
									tongyongList.addAll(NetAddress.getTujianData(response));
									if(!next)loadMoreView.setVisibility(View.GONE);
									tongyongAdapter.notifyDataSetChanged();
									// Paging reopens only after the rows are added.
									isStatus = true;
								}
							};
							messageHandler.sendMessage(msg);
						}
					}, new Response.ErrorListener() {
			
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Rolls back the page number so the next scroll asks for the same page
							// again.
							pageNo--;
							isStatus = true;
							errorLogView();
						}
					}){
						@Override
						public RetryPolicy getRetryPolicy() {
							// 2000 ms initial timeout and up to 10 retries; with multiplier 1.0
							// Volley adds the current timeout on each retry, giving 2000, 4000,
							// 8000 ms and so on.
							return new DefaultRetryPolicy(2000, 10,1.0f);
						}
					};

					// Lets Volley's cache answer a repeated URL, such as the same page of the same
					// search.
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
	 * Must run before initData and initClick, which use these views.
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
				// The tapped item comes from the grid's adapter; its aid, title and litpic go to
				// the detail screen as extras.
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
	 * First load for the typeid: it neither clears the list nor resets pageNo or keyword, and
	 * appends page 1 to whatever the list holds.
	 */
	public void initData() {
		String url	=	DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=lists&pageSize=20&page=1&typeid=" + typeid;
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
						tongyongAdapter = new TongYongListAdapter(getActivity(), tongyongList);
						// The load-more view is only shown by a first-page response that reports a
						// next page.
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
	 * Makes the same first-page request as initData(), with the URL-encoded keyword added after
	 * typeid; paging goes on from this page with the same keyword.
	 */
	public void initData(String keyword) {
		// Reset before the request goes out, so a scroll during the search already pages within
		// the new keyword.
		pageNo = 1;
		// The encoded value is kept as is, and load-more URLs reuse it unchanged.
		this.keyword = NetAddress.encode(keyword);
		String url	=	DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=lists&pageSize=20&page=1&typeid=" + typeid+"&keyword="+this.keyword;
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
						// The old rows are cleared only when the search answer arrives, so they
						// stay on screen while it loads.
						tongyongList.clear();
						tongyongList.addAll(NetAddress.getTujianData(response));
						// A new adapter is built for the search result in both branches below.
						tongyongAdapter = new TongYongListAdapter(getActivity(), tongyongList);
						if(next)loadMoreView.setVisibility(View.VISIBLE);
						if (!tongyongAdapter.isEmpty()) {
							 gridView.setAdapter(tongyongAdapter);
							gridView.setVisibility(View.VISIBLE);
							loadingTishi.setVisibility(View.GONE);
							noResult.setVisibility(View.GONE);
						} else {
							// The emptied list's new adapter goes on the grid too, so no old cell stays.
							gridView.setAdapter(tongyongAdapter);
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
				// The old rows are still in the list on a failed search, so the no-result layout
				// appears only if nothing was shown before.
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
		// Posted through the handler because it is called from Volley error listeners.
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
	 * Statistics pause and resume are paired with onResume below for each visible period.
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
