/*
 * Shows a grid of NewsRaiders items for one arcenumid query, loaded 20 per page, and opens
 * NewsDetailActivity when a cell is tapped. initData fetches page 1 and builds the adapter. The
 * scroll listener fetches later pages once the last cell is visible and appends them to the same
 * list. Replies become HandlerMission objects posted to the main looper, where the views change.
 * Both loaders share pageNo and the next flag, the scroll loader guards with isStatus, and
 * errorLogView serves both error paths.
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
import cn.lorvaria.diminshingassist.adapter.SpicalAdapter;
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

@SuppressLint("ValidFragment")
public class GongPCFragment extends Fragment {
	private GridView gridView;
	private RelativeLayout noResult;
	/**
	 * Single list behind the adapter; both loaders only append, so it holds every page fetched so
	 * far.
	 */
	private List<NewsRaiders> tongyongList;
	private SpicalAdapter tongyongAdapter;
	private RequestQueue mQueue;
	/**
	 * False while a later page is in flight, so repeated scroll events start just one request; set
	 * back on success and on error.
	 */
	private boolean isStatus = true;
	/**
	 * Has-more flag from the reply's "next" field; starts true and keeps its old value when the
	 * field can't be read as a boolean.
	 */
	private boolean next = true;
	/**
	 * Last page requested. It is raised before a later-page request and lowered if that fails;
	 * e.g. it goes 1 to 2, then back to 1 on error, so the next scroll asks for page 2 again.
	 */
	private int pageNo = 1;
	/**
	 * Inserted as-is between '&' separators in the query, so the argument carries its own
	 * key=value text.
	 */
	private String arcenumid;
	private RelativeLayout loadMoreView;
	private View view;
	private Handler messageHandler;
	private View loadingTishi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.levelsch_list, container, false);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		tongyongList = new ArrayList<NewsRaiders>();
		arcenumid = getArguments().getString("arcenumid");
		initView();
		initData();
		initClick();
		// Checked on every scroll state change, including stop, against the last cell being
		// visible.
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& isStatus && next) {
					// The guard is taken before enqueueing so another state change can't start a
					// second request.
					isStatus = false;
					pageNo++;
					// Same query as initData, but with arcenumid ahead of the page parameter.
					String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL
							+ "m=Article&a=lists&pageSize=20&" + arcenumid
							+ "&page=" + pageNo;
					JsonObjectRequest request = new JsonObjectRequest(
							url, null,
							new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							// If "next" can't be read, the stack trace is printed and the parsed
							// items are still appended.
							try {
								next = response.getBoolean("next");
							} catch (JSONException e1) {

								e1.printStackTrace();
							}
							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									tongyongList
									.addAll(NetAddress
											.getTujianData(response));
							// The loading footer hides once the server reports no more pages; the
							// next flag then stops the listener.
							if (!next) {
								loadMoreView.setVisibility(View.GONE);
							}
							tongyongAdapter
									.notifyDataSetChanged();
							// Cleared only after the items are added, so another page can't start
							// while this one is being applied.
							isStatus = true;
								}
							};
							messageHandler.sendMessage(message);
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(
								VolleyError error) {
							// Undo the page step so the same page is tried again on the next
							// scroll.
							pageNo--;
							isStatus = true;
							errorLogView();
						}
					}) {
						@Override
						public RetryPolicy getRetryPolicy() {
							return new DefaultRetryPolicy(2000, 10, 1.0f);
						}
					};
					request.setShouldCache(true);
					mQueue.add(request);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		return view;
	}

	private void initView() {
		loadMoreView = (RelativeLayout) view.findViewById(R.id.layout_loading);
		gridView = (GridView) view.findViewById(R.id.grid_tongyong);
		noResult = (RelativeLayout) view.findViewById(R.id.tongyong_none_result_layout);
		loadingTishi = view.findViewById(R.id.loading_tishi);

	}

	private void initClick() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsRaiders news = (NewsRaiders) gridView
						.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),
						NewsDetailActivity.class);
				// Passes the tapped item's aid, title and litpic as extras for the detail screen.
				intent.putExtra("aid", news.getAid());
				intent.putExtra("title", news.getTitle());
				intent.putExtra("litpic", news.getLitpic());
				GongPCFragment.this.startActivity(intent);
			}
		});
	}

	public void initData() {
		String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL
				+ "m=Article&a=lists&pageSize=20&page=1&" + arcenumid;
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						try {
							next = response.getBoolean("next");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								tongyongList.addAll(NetAddress
										.getTujianData(response));
								// The adapter is created here once over tongyongList, so later
								// pages only need notifyDataSetChanged.
								tongyongAdapter = new SpicalAdapter(
										getActivity(), tongyongList);
								// The footer shows only when more pages exist.
								if (next) {
									loadMoreView.setVisibility(View.VISIBLE);
								}
								// An empty first page shows the empty layout and leaves the grid
								// without an adapter.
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
						messageHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						errorLogView();
					}
				}) {
			@Override
			public RetryPolicy getRetryPolicy() {
				// First timeout is 2000 ms, with up to 10 retries, and the timeout doubles each
				// retry under a multiplier of 1.0.
				return new DefaultRetryPolicy(2000, 10, 1.0f);
			}
		};
		request.setShouldCache(true);
		mQueue.add(request);
	}

	/**
	 * Shared by both loaders. It posts to the main looper so the view changes run on the UI
	 * thread. A failed later page leaves the shown items without the empty layout.
	 */
	public void errorLogView() {
		Message message = Message.obtain();
		message.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				loadingTishi.setVisibility(View.GONE);
				if (tongyongList.isEmpty())
					noResult.setVisibility(View.VISIBLE);
			}
		};
		messageHandler.sendMessage(message);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Reports under the same page label as FrushFragment, paired with onResume.
		MobclickAgent.onPageEnd("KZFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("KZFragment");
	}
}
