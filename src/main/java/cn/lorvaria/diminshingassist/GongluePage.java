/*
 * Shows a paged list of articles for the type id and title passed in the starting intent, with
 * pull-down refresh and a bottom button that loads more. Each GetDataTask builds a Volley GET for
 * one page of 20 and adds it to the shared application queue. Each response or error is wrapped as
 * a MessageHandler.HandlerMission and sent to a handler on the main looper, which updates the list
 * view and adapter. The fields pageNo, next and newsList are shared by all tasks: a drop-down task
 * replaces the list and a bottom task appends to it.
 */
package cn.lorvaria.diminshingassist;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.adapter.MyExperAdapter;
import cn.lorvaria.diminshingassist.data.NewsRaiders;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import cn.lorvaria.diminshingassist.util.AppManager;
import cn.lorvaria.diminshingassist.util.DataTypeMap;
import cn.lorvaria.diminshingassist.util.MessageHandler;
import cn.lorvaria.diminshingassist.util.NetAddress;
import cn.lorvaria.diminshingassist.util.ToastUtils;
import cn.lorvaria.diminshingassist.view.DropDownListView;
import com.android.volley.DefaultRetryPolicy;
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

public class GongluePage extends Activity{
	private int typeid;
	private String title;
	private DropDownListView listView;
	private List<NewsRaiders> newsList;	
	/**
	 * Next page to request. It starts at 1, is reset to 1 on pull-down, and is raised only after a
	 * non-empty page arrives while more pages remain.
	 */
	private int pageNo = 1;	
	private MyExperAdapter newsRaidersAdapter;
	private ImageView btn_back;
	private TextView tvTitle;
	private ProgressBar proLoading;
	private RelativeLayout layoutNoresult;
	/**
	 * Set from the first element of the parsed response; true means the server reported further
	 * pages.
	 */
	private boolean next = false;
	private RequestQueue mQueue;
	private Handler messageHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);
		
        // The handler is bound to the main looper, so missions sent from the Volley callbacks are
        // handled on the UI thread.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
		
		newsList = new ArrayList<NewsRaiders>();
		// The intent must carry extras; if there are none, b is null and the getInt call below
		// throws.
		Bundle b = getIntent().getExtras();
		typeid = b.getInt("typeid");

		title = b.getString("title");
		
		initView();
		initData();
		// The first load counts as a drop-down, so it builds the adapter and installs the bottom
		// listener that later loads append through.
		new GetDataTask(true).execute();
		AppManager.getAppManager().addActivity(this);
	}
	
	private void initView() {
		listView = (DropDownListView)findViewById(R.id.listview);
		btn_back = (ImageView)findViewById(R.id.btn_back);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		proLoading = (ProgressBar)findViewById(R.id.progress_list);
		layoutNoresult = (RelativeLayout)findViewById(R.id.news_none_result_layout);
		tvTitle.setText(title);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initData() {
		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
			
			@Override
			public void onDropDown() {
				// A refresh starts again at page 1, so the reply replaces the list instead of
				// appending to it.
				pageNo = 1;
				new GetDataTask(true).execute();
			}
		});
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, List<NewsRaiders>> {
		
		private boolean isDropDown;
		public GetDataTask(boolean isDropDown) {
			this.isDropDown = isDropDown;
		}
		@Override
		protected List<NewsRaiders> doInBackground(Void... params) {
			String url = getUrl(typeid);
			final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
				
				@Override
				public void onResponse(JSONObject response) {
					// result[0] is a Boolean for "more pages" and result[1] is the page's list,
					// which may be null.
					final Object[] result = NetAddress.getNewsRaidersData(response);
					next = (Boolean) result[0];
					Message msg = Message.obtain();
					msg.obj = new MessageHandler.HandlerMission() {
						
						@Override
						public void exec() {
							if(next) {
								if (result[1] != null && ((List<NewsRaiders>)result[1]).size() > 0) {
									// Example: the first load of page 1 returns items with next
									// true, so pageNo becomes 2 and the bottom button then asks
									// for page 2.
									pageNo++;
									if(isDropDown) {
										listView.setDropDownStyle(true);
										listView.setOnBottomStyle(true);
										// Tapping the footer starts a non-drop-down task, which
										// takes the append branch below.
										listView.setOnBottomListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												new GetDataTask(false).execute();
											}
										});
										
										newsList = (List<NewsRaiders>)result[1];
										newsRaidersAdapter = new MyExperAdapter(GongluePage.this, newsList, listView, 1);
										listView.setAdapter(newsRaidersAdapter);
										
										// Month-day and time-of-day label for the refresh header,
										// prefixed with "更新于".
										SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
										listView.onDropDownComplete("更新于"+format.format(new Date()));
									} else {
										newsList.addAll((List<NewsRaiders>)result[1]);
										newsRaidersAdapter.notifyDataSetChanged();
										listView.onBottomComplete();
									}
									
								}else {
									// More pages are claimed but none came back, so the footer is
									// turned off and the no-result layout is shown.
									listView.setHasMore(false);
									listView.onBottomComplete();
									layoutNoresult.setVisibility(View.VISIBLE);
								}
							} else {
								// With no further pages, a first load or pull-down makes this page the
								// whole list, a bottom load appends it; the footer is turned off.
								if (isDropDown) newsList = (List<NewsRaiders>)result[1]; else newsList.addAll((List<NewsRaiders>)result[1]);
								newsRaidersAdapter = new MyExperAdapter(GongluePage.this, newsList,listView,1);
								listView.setAdapter(newsRaidersAdapter);
								listView.setHasMore(false);
								listView.onBottomComplete();
							}
							// A pull-down ends here on every answer.
							if (isDropDown) listView.onDropDownComplete();
							proLoading.setVisibility(View.GONE);
						}
					};
					messageHandler.sendMessage(msg);
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					Message msg = Message.obtain();
					msg.obj = new MessageHandler.HandlerMission() {
						
						@Override
						public void exec() {
							proLoading.setVisibility(View.GONE);
							// The no-result layout appears only if nothing was loaded before; both
							// completions are called because the failed request may have been a
							// refresh or a bottom load.
							if (newsList.isEmpty()) layoutNoresult.setVisibility(View.VISIBLE);
							ToastUtils.show(GongluePage.this, "请检查网络是否连接正常");
							listView.onDropDownComplete();
							listView.onBottomComplete();
						}
					};
					messageHandler.sendMessage(msg);
				}
			}){

				@Override
				public RetryPolicy getRetryPolicy() {
					// 2000 ms timeout, up to 10 retries, and a backoff multiplier of 1.0, so every
					// retry keeps the 2000 ms timeout.
					return new DefaultRetryPolicy(2000, 10, 1.0f);
				}
			};
			request.setShouldCache(true);
			mQueue.add(request);
			return newsList;
		}
		
	}

	private String getUrl(int typeId) {
		// Example: with pageNo 3 and typeId 7 this appends
		// "m=Article&a=lists&pageSize=20&page=3&typeid=7" to the base address.
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL+"m=Article&a=lists&pageSize=20&page="+pageNo+"&typeid="+typeId;
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the AppManager registry it joined in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Reports under the page name "NewsListPage"; onPause ends the same name.
		MobclickAgent.onPageStart("NewsListPage");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPageEnd("NewsListPage"); 
		MobclickAgent.onPause(this);
	}
}
