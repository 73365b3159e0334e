/*
 * Shows one category's articles as an image grid under a title taken from the intent, loading
 * pages of 20 through the shared Volley queue. onCreate reads sid and title, builds the views,
 * requests page 1 through initData, whose response goes to setAdapter, and installs a scroll
 * listener that appends later pages. The isStatus, next and pageNo fields gate paging across the
 * first load and later pages. Each list or view change is sent as a mission to messageHandler on
 * the main looper.
 */
package cn.lorvaria.diminshingassist;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.adapter.ImageAdapter;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArmtesePage extends Activity{
	private List<NewsRaiders> tongyongList;
	private RelativeLayout noResult, loadMoreView;
	private Handler messageHandler;
	private GridView gridView;
	private RequestQueue mQueue;
	private View loadingTishi;
	private boolean isStatus = true, next = true;
	private ImageAdapter tongyongAdapter;

	private ImageView ivBack,btn_search;
	private TextView tvTitle;
	private int pageNo = 1;

	private int sid;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armtese_list);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		tongyongList = new ArrayList<>();
		// The extras must be read before initView, which puts title in the header; without extras
		// sid stays 0 and title stays null.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			sid=bundle.getInt("sid");
			title=bundle.getString("title");
		}
		initView();
		initData("");
		initClick();
		// 滚动监听
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (isStatus && next) {
						isStatus = false;
						pageNo++;
						// sid goes out under an explicit typeid= key; for example sid 5 and pageNo
						// 2 give typeid=5&page=2.
						String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=lists&pageSize=20&typeid=" + sid + "&page="+pageNo;
						JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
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
										tongyongList.addAll(NetAddress.getTujianData(response));
										// Once the server reports no further page, the loading
										// footer is removed and the guard at the top blocks
										// further requests.
										if (!next){
											loadMoreView.setVisibility(View.GONE);
										}
										// The ImageAdapter built in setAdapter holds tongyongList
										// itself, so appending and then notifying refreshes the
										// grid.
										tongyongAdapter.notifyDataSetChanged();
										isStatus = true;
									}
								};
								messageHandler.sendMessage(message);
							}
						}, new Response.ErrorListener() {
							public void onErrorResponse(VolleyError volleyError) {
								// Roll back the page number and reopen the gate so the next scroll
								// retries the same page.
								pageNo--;
								isStatus = true;
								errorLogView();
							}
						}){
							public RetryPolicy getRetryPolicy() {
								// Each attempt gets a 2000 ms timeout, with up to 10 retries; the
								// 1.0 multiplier keeps every timeout at 2000 ms.
								return new DefaultRetryPolicy(2000,10,1.0f);
							}
						};
						request.setShouldCache(true);
						mQueue.add(request);
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
			}
		});
		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		loadMoreView = (RelativeLayout) findViewById(R.id.layout_loading);
		gridView = (GridView) findViewById(R.id.grid_tongyong);
		noResult = (RelativeLayout) findViewById(R.id.tongyong_none_result_layout);
		loadingTishi = findViewById(R.id.loading_tishi);
		ivBack = (ImageView) findViewById(R.id.btn_back);
		tvTitle=(TextView) findViewById(R.id.tv_title);
		// Runs after the extras are read in onCreate, so title is already set here.
		tvTitle.setText(title);
	}

	/**
	 * Hides the spinner on any request failure and shows the no-result layout only when nothing
	 * has loaded, so a failed later page keeps the items already shown.
	 */
	public void errorLogView(){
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

	private void initClick(){
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}



	public void initData(String keyword) {
		// Page 1 of 20 items for category sid; the response is handed to setAdapter.
		String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=lists&pageSize=20&page=1&typeid="+sid;
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						setAdapter(response);
					}
				}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError volleyError) {
				errorLogView();
			}
		}){
			public RetryPolicy getRetryPolicy() {
				return new DefaultRetryPolicy(2000,10,1.0f);
			}
		};
		request.setShouldCache(true);
		mQueue.add(request);
	}

	private void setAdapter(final JSONObject response) {
		try {
			// A missing or non-boolean "next" prints the exception and leaves next at its previous
			// value, which starts as true.
			next = response.getBoolean("next");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message message = Message.obtain();
		message.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				tongyongList.addAll(NetAddress.getTujianData(response));
				// The adapter is given the grid as well as the list it shows.
				tongyongAdapter = new ImageAdapter(ArmtesePage.this, tongyongList,gridView);
				if (next){
					loadMoreView.setVisibility(View.VISIBLE);
				}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Analytics record this screen under the page name "RoleListPage", and onResume uses the
		// same name for the matching page start.
		MobclickAgent.onPageEnd("RoleListPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("RoleListPage");
		MobclickAgent.onResume(this);
	}
}
