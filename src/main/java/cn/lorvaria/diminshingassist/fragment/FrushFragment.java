/*
 * Shows a pull-to-refresh list of NewsRaiders items for one typeid, fetched 20 per page with
 * Volley. Each load runs through GetDataTask, which only enqueues a request. The reply or error is
 * wrapped in a MessageHandler.HandlerMission and posted to the main looper, where it updates the
 * list, adapter and loading views. The first load or a pull-down starts at page 1 and replaces the
 * list, while a tap on the list's bottom view appends the next page. Every task and callback
 * shares the pageNo, next and newsList fields.
 */
package cn.lorvaria.diminshingassist.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.lorvaria.diminshingassist.MainApplication;
import cn.lorvaria.diminshingassist.R;
import cn.lorvaria.diminshingassist.adapter.NewsRaidersAdapter;
import cn.lorvaria.diminshingassist.data.NewsRaiders;
import com.android.volley.toolbox.JsonObjectRequest;
import cn.lorvaria.diminshingassist.util.DataTypeMap;
import cn.lorvaria.diminshingassist.util.MessageHandler;
import cn.lorvaria.diminshingassist.util.NetAddress;
import cn.lorvaria.diminshingassist.util.ToastUtils;
import cn.lorvaria.diminshingassist.view.DropDownListView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FrushFragment extends Fragment {
	private RelativeLayout noResult;
	private RequestQueue mQueue;
	private boolean isStatus = true;
	/**
	 * Has-more flag from the last reply; the callback uses it to decide whether paging continues.
	 */
	private boolean next = true;
	/**
	 * Next page to request. It rises only after a reply with next set and a non-empty batch, and a
	 * pull-down puts it back to 1; e.g. the first load asks page=1 and leaves 2, so the bottom tap
	 * asks page=2.
	 */
	private int pageNo = 1;
	private View view;
	private DropDownListView listview;
	private ProgressBar proLoading;
	private RelativeLayout loadMoreView;
	private View loadingTishi;
	/**
	 * Backs the adapter. A replace swaps in a new list and a new adapter together, while a bottom
	 * load appends to this list and notifies the adapter already holding it.
	 */
	private List<NewsRaiders> newsList;
	/**
	 * Built on the main looper so every HandlerMission posted through it changes views on the UI
	 * thread.
	 */
	private Handler messageHandler;
	private RelativeLayout layoutNoresult;
	/**
	 * Category sent as the typeid query value.
	 */
	private int typeid=0;

	private NewsRaidersAdapter newsRaidersAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shiyong_list, container, false);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		newsList = new ArrayList<NewsRaiders>();
		// The bundle is read without a null check, so arguments must be set; a missing key gives
		// 0.
		typeid=getArguments().getInt("typeid", 0);
		// The task starts before initView, but its results reach views only through a message on
		// the main looper. That message runs after this method returns and the views are bound.
		new GetDataTask(true).execute();
		initView();
		initData();
		initClick();
		return view;
	}

	private void initData() {
		listview.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
			@Override
			public void onDropDown() {
				// Back to the first page so the reply replaces the list instead of appending.
				pageNo = 1;
				new GetDataTask(true).execute();
			}
		});

	}

	private void initView() {
		listview = (DropDownListView) view.findViewById(R.id.listview);
		loadingTishi = view.findViewById(R.id.loading_tishi);
		proLoading = (ProgressBar) view.findViewById(R.id.progress_list);
		layoutNoresult = (RelativeLayout) view
				.findViewById(R.id.news_none_result_layout);
	}

	/**
	 * Reads pageNo from the field, so pageNo must already name the wanted page when this is
	 * called.
	 */
	private String getUrl(int typeid) {
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL
				+ "m=Article&a=lists&pageSize=20&page=" + pageNo + "&typeid=" + typeid;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Baidu and Umeng page tracking, paired with the same label in onResume.
		StatService.onPause(this);
		MobclickAgent.onPageEnd("KZFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("KZFragment");
	}

	private void initClick() {

	
	}

	/**
	 * Runs one page load. doInBackground only builds and enqueues the Volley request, so the task
	 * ends before the reply arrives. The list it returns is the current newsList, not the new
	 * page.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<NewsRaiders>> {
		/**
		 * True for the first load or a pull-down, which replaces the list; false for a bottom
		 * load, which appends.
		 */
		private boolean isDropDown = true;

		public GetDataTask(boolean isDropDown) {
			this.isDropDown = isDropDown;
		}

		@Override
		protected List<NewsRaiders> doInBackground(Void... params) {
			String url = getUrl(typeid);
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
					(JSONObject) null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							final Object[] newsData = NetAddress
									.getNewsRaidersData(response);
							// newsData holds the has-more flag at index 0 and the parsed list at
							// index 1.
							next = (Boolean) newsData[0];
							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									if (next) {

										// A batch with items advances pageNo. A null or empty
										// batch while the server still claims more ends paging and
										// shows the empty layout.
										if (newsData[1]!=null&&((List<NewsRaiders>) newsData[1]).size() > 0) {
											pageNo++;
											if (isDropDown) {
												// After a replace, the bottom view is re-armed so
												// each tap starts an appending task for the current
												// pageNo.
												listview.setDropDownStyle(true);
												listview.setOnBottomStyle(true);
												listview.setOnBottomListener(new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														new GetDataTask(false)
																.execute();
													}
												});
												newsList = (List<NewsRaiders>) newsData[1];
												newsRaidersAdapter = new NewsRaidersAdapter(
														getActivity(),
														newsList, listview,
														1);
												listview.setAdapter(newsRaidersAdapter);
												// Stamps the pull-down header with the refresh time,
												// as month-day and hour:minute:second after the text
												// 更新于.
												SimpleDateFormat format = new SimpleDateFormat(
														"MM-dd HH:mm:ss");

												listview.onDropDownComplete("更新于"
														+ format.format(new Date()));
											} else {
												// Bottom load: append to the list the adapter
												// already holds, then end the bottom state.
												newsList
														.addAll((List<NewsRaiders>) newsData[1]);
												newsRaidersAdapter
														.notifyDataSetChanged();
												listview.onBottomComplete();
											}
										} else {
											listview.setHasMore(false);
											listview.onBottomComplete();
											layoutNoresult.setVisibility(View.VISIBLE);
										}
									} else {
										// The server reports no further pages, so this batch is
										// kept and no more are offered: a first load or pull-down
										// makes it the whole list, a bottom load appends it.
										if (isDropDown) newsList = (List<NewsRaiders>) newsData[1];
										else newsList
												.addAll((List<NewsRaiders>) newsData[1]);
										newsRaidersAdapter = new NewsRaidersAdapter(
												getActivity(), newsList,
												listview,1);
										listview.setAdapter(newsRaidersAdapter);
										listview.setHasMore(false);
										listview.onBottomComplete();
									}
									// A pull-down ends here on every answer.
									if (isDropDown) listview.onDropDownComplete();
									proLoading.setVisibility(View.GONE);
								}
							};
							messageHandler.sendMessage(message);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									// The empty layout appears only when nothing is listed, so a
									// failed bottom load keeps the shown items. Both list states
									// are ended so neither the header nor the bottom view stays
									// busy.
									proLoading.setVisibility(View.GONE);
									if (newsList.isEmpty()) layoutNoresult.setVisibility(View.VISIBLE);
									ToastUtils.show(getActivity(), "请检查网络是否连接正常");
									listview.onDropDownComplete();
									listview.onBottomComplete();
								}
							};
							messageHandler.sendMessage(message);
						}
					}) {
				@Override
				public RetryPolicy getRetryPolicy() {
					// First timeout is 2000 ms, with up to 10 retries. In Volley a multiplier of
					// 1.0 adds the current timeout on each retry, so the waits run 2000, 4000,
					// 8000 ms and on.
					return new DefaultRetryPolicy(2000, 10, 1.0f);
				}
			};
			// Lets Volley store the reply in its cache.
			request.setShouldCache(true);
			mQueue.add(request);
			return newsList;
		}
	}

}
