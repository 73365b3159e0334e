/*
 * Shows a paged grid of articles for the typeid passed in as the sid extra and appends more pages
 * as the user scrolls to the end. onCreate reads the extras, binds views and requests page 1
 * through initData. It then installs a scroll listener that requests the next page when the last
 * item is visible, no load is in flight and the server's latest next flag is true. Both load paths
 * append the parsed NewsRaiders to tongyongList and hand their view work to messageHandler, and
 * errorLogView handles failures.
 */
package cn.lorvaria.diminshingassist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.adapter.VideosAdapter;
import cn.lorvaria.diminshingassist.data.NewsRaiders;
import com.android.volley.toolbox.JsonObjectRequest;
import cn.lorvaria.diminshingassist.util.AppManager;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListPage extends Activity {

	private VideosAdapter tongyongAdapter;
	private List<NewsRaiders> tongyongList;
	private GridView gridView;

	private RelativeLayout loadMoreView; // 加载更多

	/**
	 * Set false while a load-more request is in flight, so overlapping scroll events skip it.
	 */
	private boolean isStatus = true; // 是否可以发起加载更多请求

	/**
	 * Server's next flag from the latest response; once it is false, scroll loads stop. A response
	 * without a boolean next keeps the previous value.
	 */
	private boolean next = true;
	/**
	 * Page of the last requested load. Example: a failed request for page 3 sets it back to 2, so
	 * the next scroll asks for page 3 again.
	 */
	private int pageNo = 1;
	private RequestQueue mQueue;

	/**
	 * title 标题 ;keyword 关键字
	 */
	private int sid;
	private String title;
	/**
	 * Never reassigned in this class, so every scroll load builds its URL without a keyword
	 * parameter.
	 */
	private String keyword = "";

	private RelativeLayout noResult;
	private View loadingTishi;

	private ImageView ivBack;
	
	private ImageView ivCancel;
	private Button btn_search;
	
	private TextView et_search;
	
	private RelativeLayout rl_content;

	private Handler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos_list);
        // Handler on the main looper; the response and error paths post HandlerMission objects to
        // it instead of touching views directly.
        messageHandler = new MessageHandler(Looper.getMainLooper());
		
		mQueue = MainApplication.queue;
		tongyongList = new ArrayList<NewsRaiders>();

		Bundle bundle = this.getIntent().getExtras();
		// Without extras, sid stays 0 and the request still goes out with typeid=0.
		if (bundle != null) {
			
			sid = bundle.getInt("sid");
			title = bundle.getString("title");
		}

		initView();
		
		initData(keyword);
		
		initClick();

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动状态变化时判断是否已滑到底部
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// Both conditions must hold: isStatus blocks a second request while one is in
					// flight, and next stops requests once the server reports the last page.
					if (isStatus && next) {
						isStatus = false;
						pageNo++;
						String url=getUrl(keyword);

						JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
								url, null,
								new Response.Listener<JSONObject>() {

									@Override
									public void onResponse(final JSONObject response) {
										try {
											next = response.getBoolean("next");
										} catch (JSONException e2) {
											e2.printStackTrace();
										}
										
										// isStatus is set back to true only inside the mission,
										// after the new items have reached the adapter.
										Message msg=Message.obtain();
										msg.obj=new MessageHandler.HandlerMission() {
											@Override
											public void exec() {
												tongyongList.addAll(NetAddress
														.getTujianData(response));
												if (!next) {
													loadMoreView
															.setVisibility(View.GONE);
												}

												tongyongAdapter
														.notifyDataSetChanged();
												isStatus = true;
											}
										};
										messageHandler.sendMessage(msg);

									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError arg0) {
										// Rolls back the page advance and re-enables loading, so
										// the same page is requested again on the next scroll.
										pageNo--;
										isStatus = true;
										errorLogView();
									}
								}) {

							@Override
							public RetryPolicy getRetryPolicy() {
								// 2000 ms timeout per attempt and up to 10 retries; the 1.0
								// backoff multiplier keeps every attempt at 2000 ms.
								return new DefaultRetryPolicy(2 * 1000, 10, 1.0f);
							}
						};

						jsonObjectRequest.setShouldCache(true);
						mQueue.add(jsonObjectRequest);

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		AppManager.getAppManager().addActivity(this);
	}
	
	/**
	 * Adds a URL-encoded keyword only when it is non-null and not blank. Example: sid 12, pageNo 2
	 * and an empty keyword give NEW_COLLETC_URL followed by
	 * m=Article&a=lists&pageSize=20&typeid=12&page=2.
	 */
	private String getUrl(String keyword){
		String url = "";
		if ((keyword != null && !keyword.trim().isEmpty())) {
			url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL
					+ "m=Article&a=lists&pageSize=20" + "&typeid=" + sid
					+ "&page=" + pageNo + "&keyword=" + initEncode(keyword);
			
		} else {
			url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL
					+ "m=Article&a=lists&pageSize=20" + "&typeid=" + sid
					+ "&page=" + pageNo;
		}
		
		return url;
	}

	private void initView() {

		loadMoreView = (RelativeLayout) findViewById(R.id.layout_loading_videos);
		gridView = (GridView) findViewById(R.id.grid_tongyong_videos);
		noResult = (RelativeLayout) findViewById(R.id.tongyong_none_result_layout_videos);
		loadingTishi = findViewById(R.id.loading_tishi_videos);
		
		ivBack = (ImageView) findViewById(R.id.btn_back);
		btn_search = (Button) findViewById(R.id.btn_search);
		ivCancel = (ImageView) findViewById(R.id.cancle);
		
		et_search = (TextView) findViewById(R.id.searched) ;
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
	}


	/**
	 * Failure view: the loading hint is hidden and, while the list is empty, the no-result layout
	 * is shown, posted through messageHandler like the success path.
	 */
	public void errorLogView() {
		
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

	private void initClick() {
		
		
		// Both touch listeners act only on ACTION_DOWN: setFocusable(false) drops focus from
		// et_search, setFocusableInTouchMode(true) makes it focusable again, and the keyboard is
		// hidden. Returning false leaves the event to the view's normal scrolling and clicks.
		rl_content.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					et_search.setFocusable(false);
					et_search.setFocusableInTouchMode(true);
					hideInputMethod();
				}
				return false;
			}
		});
			
		
		gridView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					et_search.setFocusable(false);
					et_search.setFocusableInTouchMode(true);
					hideInputMethod();
				}
				return false;
			}
		});
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideInputMethod();
				finish();
			}
		});
		
		
		// The button and the text view open SearchPage with the same extras: this page's sid as
		// typeid, and type "typeid".
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent searchIntent = new Intent(VideoListPage.this, SearchPage.class);
				searchIntent.putExtra("typeid", sid);
				searchIntent.putExtra("type", "typeid");
				startActivity(searchIntent);
			}
		});
		et_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent searchIntent = new Intent(VideoListPage.this, SearchPage.class);
				searchIntent.putExtra("typeid", sid);
				searchIntent.putExtra("type", "typeid");
				startActivity(searchIntent);
			}
		});
		
		// GrideView的Item的监听事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View itemView,
					int position, long id) {
				NewsRaiders onClickcard = (NewsRaiders) gridView
						.getItemAtPosition(position);
				Intent intent = new Intent(VideoListPage.this,
						NewsDetailActivity.class);
				intent.putExtra("title", onClickcard.getTitle());
				intent.putExtra("litpic", onClickcard.getLitpic());
				intent.putExtra("aid", onClickcard.getAid());
				startActivity(intent);
			}
		});
	}

	/**
	 * Requests the page in pageNo; a response goes to setAdapter and any failure goes to
	 * errorLogView. Neither pageNo nor the list is reset here, so results are appended.
	 */
	public void initData(final String keyword) {
		String url=getUrl(keyword);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setAdapter(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						errorLogView();
					}
				}) {

			@Override
			public RetryPolicy getRetryPolicy() {
				return new DefaultRetryPolicy(2 * 1000, 10, 1.0f);
			}
		};
		jsonObjectRequest.setShouldCache(true);
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * Reads next, then queues one mission. The mission appends the items and creates the adapter
	 * on the first response, only notifying it afterwards. It shows the load-more row while next
	 * is true, and replaces the loading hint with the grid or the no-result layout.
	 */
	private void setAdapter(final JSONObject response) {
		try {
			next = response.getBoolean("next");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		Message msg=Message.obtain();
		msg.obj=new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				tongyongList.addAll(NetAddress.getTujianData(response));
				if (tongyongAdapter == null) {
					
					tongyongAdapter = new VideosAdapter(VideoListPage.this,
							tongyongList, gridView);
					gridView.setAdapter(tongyongAdapter);
					gridView.setVisibility(View.VISIBLE);
				} else {

					tongyongAdapter.notifyDataSetChanged();
				}

				if (next) {
					loadMoreView.setVisibility(View.VISIBLE);
				}

				if (!tongyongAdapter.isEmpty()) {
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPageEnd("VideoListPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("VideoListPage");
		MobclickAgent.onResume(this);
	}
	
	// 隐藏软键盘
		private void hideInputMethod() {
			// 隐藏软键盘
			InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			// The keyboard is hidden only when a view holds focus, because that view's window
			// token is needed for the call.
			View focus = getCurrentFocus();
			if (focus != null) {
				// 强制隐藏软键盘  
		        manager.hideSoftInputFromWindow(focus.getWindowToken(),  
		                InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		
		private String initEncode(String keyword){
			String encode = "";
			try {
				// Every Java platform must support UTF-8, so the catch branch, which returns an
				// empty string, is not expected to run.
				encode = URLEncoder.encode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e("", "");
			}
			return encode;
		}
}
