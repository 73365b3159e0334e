/*
 * Shows a paged list of articles for one category passed in the starting intent, loading 20 items
 * per page over the network with Volley and growing the list as the user pulls to load more.
 * getDataTask builds its request from getUrl, and its response and error listeners wrap the view
 * updates in HandlerMission objects that they send to messageHandler, which is built on the main
 * looper. pageNo and newsList hold the paging state: a page with items appends them and advances
 * pageNo, and onRefresh resets both before asking for page one again. The search field and button
 * open SearchPage with the same category, and touching the list or the content area drops focus
 * and hides the keyboard.
 */
package cn.lorvaria.diminshingassist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.adapter.NewsRaidersAdapter;
import cn.lorvaria.diminshingassist.data.NewsRaiders;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import cn.lorvaria.diminshingassist.util.AppManager;
import cn.lorvaria.diminshingassist.util.DataTypeMap;
import cn.lorvaria.diminshingassist.util.MessageHandler;
import cn.lorvaria.diminshingassist.util.NetAddress;
import cn.lorvaria.diminshingassist.util.ToastUtils;
import cn.lorvaria.diminshingassist.view.XListView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class NewsListPage extends Activity implements XListView.IXListViewListener {
	private XListView listView;
	private RequestQueue mQueue;
	private Handler messageHandler;
	private List<NewsRaiders> newsList;
	private ImageView btn_back, iv_cancel;
	private Button btn_search;
	/**
	 * Next page to request, starting at 1. It advances only after a page returns items, and
	 * onRefresh resets it to 1.
	 */
	private int pageNo = 1;
	private NewsRaidersAdapter newsRaidersAdapter;
	/**
	 * Category code read from the intent; getUrl sends it as the value of the query parameter
	 * named by type.
	 */
	private int typeid;
	private String title,type;
	private ProgressBar proLoading;
	/**
	 * Whether the server reports more pages, taken from the first element of each parsed response;
	 * it turns pull-to-load on or off.
	 */
	private boolean next = false;
	private RelativeLayout layoutNoresult;
	private RelativeLayout rl_content;
	private TextView et_search;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.news_list);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		newsList = new ArrayList<NewsRaiders>();
		// The starting intent must carry extras with typeid, title and type; without extras,
		// bundle is null and the reads below throw.
		Bundle bundle = getIntent().getExtras();
		typeid = bundle.getInt("typeid");
		title = bundle.getString("title");
		type = bundle.getString("type");
		initView();
		// Loads the first page as a drop-down load, so the list scrolls to the top when items
		// arrive.
		getDataTask(true);
		AppManager.getAppManager().addActivity(this);
	}

	private void initView() {

		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		et_search = (TextView) findViewById(R.id.searched);
		iv_cancel = (ImageView) findViewById(R.id.cancle);
		listView = (XListView) findViewById(R.id.listview);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_search = (Button) findViewById(R.id.btn_search);
		proLoading = (ProgressBar) findViewById(R.id.progress_list);
		layoutNoresult = (RelativeLayout) findViewById(R.id.news_none_result_layout);
		// Pull-to-load stays off until a response reports that more pages exist.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputMethod();
				finish();
			}
		});

		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewsListPage.this, SearchPage.class);
				intent.putExtra("typeid", typeid);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
		
		et_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewsListPage.this, SearchPage.class);
				intent.putExtra("typeid", typeid);
				intent.putExtra("type", type);
				startActivity(intent);
			}
			});
		
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Only the initial press clears focus and hides the keyboard; returning false
				// leaves the event to the list, so scrolling still works.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					et_search.setFocusable(false);
					et_search.setFocusableInTouchMode(true);
					hideInputMethod();
				}
				return false;
			}
		});
		rl_content.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					et_search.setFocusable(false);
					et_search.setFocusableInTouchMode(true);
					hideInputMethod();
				}
				return false;
			}
		});
	}
	
	/**
	 * Builds the list query for page pageNo with 20 items per page. For example, pageNo 2, type
	 * arcenumid and code 5201 give the base URL followed by
	 * m=Article&a=lists&pageSize=20&page=2&arcenumid=5201. When the search field holds non-blank
	 * text, it is appended URL-encoded as keyword.
	 */
	private String getUrl(int code) {
		String url = "";
		if (et_search.getText().toString().trim().isEmpty()) {
			url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=lists&pageSize=20&page=" + pageNo+ "&"+type+"=" + code;
		} else {
			url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=lists&pageSize=20&page=" + pageNo+ "&"+type+"=" + code + "&keyword=" + initEncode(et_search.getText().toString());
		}
		return url;
	}	
	
	/**
	 * Encodes text as UTF-8 for a query string, so a space becomes +; if encoding throws, the
	 * empty string is returned.
	 */
	private String initEncode(String urlString) {
		String result = "";
		try {
			result = URLEncoder.encode(urlString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("", "");
		}
		return result;
	}
	/**
	 * isDropDown marks a first load or a refresh, after which the list scrolls back to the top; a
	 * load-more request passes false.
	 */
	private void getDataTask(final boolean isDropDown) {
		String url = getUrl(typeid);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				final Object[] result = NetAddress.getNewsRaidersData(response);
				// Set on the network callback before the mission runs, then read again inside
				// exec.
				next = (Boolean) result[0];
				Message message = Message.obtain();
				message.obj = new MessageHandler.HandlerMission() {
					@Override
					public void exec() {
						// Only a non-empty page hides the no-result layout, appends its items and
						// advances pageNo. An empty or missing list shows the no-result layout and
						// turns off both pull gestures.
						if (result[1] != null && ((List) result[1]).size() > 0) {
							layoutNoresult.setVisibility(View.GONE);
							pageNo++;
							newsList.addAll((List) result[1]);
							// The adapter is created once around newsList, so later pages only
							// need a data-set change notice.
							if (newsRaidersAdapter == null) {
								newsRaidersAdapter = new NewsRaidersAdapter(
										NewsListPage.this, newsList, listView,1);
								listView.setAdapter(newsRaidersAdapter);
							} else {
								newsRaidersAdapter.notifyDataSetChanged();
							}
							SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");// 设置日期格式
							listView.setRefreshTime("更新于" + format.format(new Date()));
						} else {
							layoutNoresult.setVisibility(View.VISIBLE);
							listView.setPullLoadEnable(false);
							listView.setPullRefreshEnable(false);
						}
						// Pull-to-load follows the server flag, even after an empty page turned it
						// off above.
						if (next) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						if(isDropDown){
							listView.smoothScrollToPosition(0);
						}
						proLoading.setVisibility(View.GONE);
						// Both the refresh and the load-more indicators stop, whichever gesture
						// started the request.
						listView.stopRefresh();
						listView.stopLoadMore();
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
						proLoading.setVisibility(View.GONE);
						// On failure the no-result layout appears only when nothing is shown yet;
						// items already on screen stay.
						if (newsList.isEmpty()) layoutNoresult.setVisibility(View.VISIBLE);
						ToastUtils.show(NewsListPage.this, "请检查网络是否连接正常");
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				};
				messageHandler.sendMessage(message);
			}
		}){
			@Override
			public RetryPolicy getRetryPolicy() {
				// Each attempt starts with a 2000 ms timeout, and Volley retries up to 10 times.
				// With backoff multiplier 1 the timeout doubles on each retry: 2000, then 4000,
				// then 8000 ms, and so on.
				return new DefaultRetryPolicy(2000,10,1f);
			}
		};
		request.setShouldCache(true);
		mQueue.add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this page from the activity registry it joined in onCreate.
		AppManager.getAppManager().finishActivity(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NewsListPage");
	    MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsListPage");
	    MobclickAgent.onPause(this);
	}
	/**
	 * Any exception, such as when no view has focus, is swallowed, so the back click and touch
	 * handling still go on.
	 */
	private void hideInputMethod(){
		try{
		((InputMethodManager)(getSystemService(Context.INPUT_METHOD_SERVICE))).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch (Exception e) {
		}
	}
	@Override
	public void onRefresh() {
		// The page resets and the list clears before the request, so the first page replaces the
		// old items.
		pageNo = 1;
		newsList.clear();
		// Tells the adapter the list is now empty, so old rows are not shown while the first page
		// loads.
		if (newsRaidersAdapter != null) newsRaidersAdapter.notifyDataSetChanged();
		getDataTask(true);
	}

	@Override
	public void onLoadMore() {
		// Keeps pageNo, so the next page is appended to the current items.
		getDataTask(false);

	}

}
