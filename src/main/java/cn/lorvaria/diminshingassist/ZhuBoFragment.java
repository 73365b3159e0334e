/*
 * Activity showing article lists by category, with a side list of category buttons and a paged,
 * pull-to-refresh main list. The intent supplies category names and ids. The first id loads at
 * start, and tapping a button clears the list, resets pageNo to 1 and loads that category.
 * GetDataTask queues a Volley request for the page in pageNo, and each reply is posted to
 * MessageHandler on the main looper, where rows are appended, pageNo advances and the footer state
 * is set. The fields typeid, pageNo, next and newsList are shared by the click handlers and these
 * posted missions.
 */
package cn.lorvaria.diminshingassist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.lorvaria.diminshingassist.adapter.ZhuBobtnAdapter;
import cn.lorvaria.diminshingassist.adapter.zhuboAdapter;
import cn.lorvaria.diminshingassist.data.NewsRaiders;
import cn.lorvaria.diminshingassist.data.ZhuBoData;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 主播界面
 **/
@SuppressLint("ValidFragment") 
public class ZhuBoFragment extends BaseActivity {
	private ImageView ivBack;
	private ImageView ivCancel;
	private Button btn_search;
	private EditText searched;

	private String[] names;
	private int[] datas;
	private List<ZhuBoData> buttonlist = new ArrayList<ZhuBoData>();

	// 网络加载
	private List<NewsRaiders> newsList;// 数据源
	private zhuboAdapter newsRaidersAdapter;// 适配器
	private RequestQueue mQueue;// 请求队列
	private Handler messageHandler;// 消息队列
	private int pageNo = 1;// 列表页码
	private boolean next = false;
	private String key = "";// 关键词

	// View
	private DropDownListView listView;// 列表
	private ProgressBar proLoading;// 加载动画
	private RelativeLayout layoutNoresult;// 没有数据时候显示的界面

	private int typeid = 0;
	private ListView listbtn;
	private ZhuBobtnAdapter zbadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			 }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainzhubo_list);
		// Both arrays must be present. datas must be non-empty and at least as long as names,
		// because initListen indexes both by i. datas[0] is the category loaded first.
		names = getIntent().getStringArrayExtra("names");
		datas = getIntent().getIntArrayExtra("datas");
		typeid = datas[0];

		// The handler is bound to the main looper, so the missions posted from the Volley
		// listeners touch the views on the UI thread.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		// Requests go through the application-wide queue held statically in MainApplication.
		mQueue = MainApplication.queue;

		newsList = new ArrayList<NewsRaiders>();
		initView();
		// The adapter wraps newsList itself, so the later clear and addAll calls on that list are
		// what the rows show after notifyDataSetChanged.
		newsRaidersAdapter = new zhuboAdapter(this, newsList, listView, 1);
		listView.setAdapter(newsRaidersAdapter);

		// initListen runs before initData and the first fetch, so the category buttons exist
		// before any load starts.
		initListen();
		initData();
		// The first load is flagged as a pull-down, so a successful reply installs the load-more
		// footer.
		new GetDataTask(true, typeid).execute();
	}

	// 初始化View
	private void initView() {
		listbtn = (ListView) findViewById(R.id.lift_btn);

		listView = (DropDownListView) findViewById(R.id.listview_zhubo);
		proLoading = (ProgressBar) findViewById(R.id.progress_list_zhubo);
		layoutNoresult = (RelativeLayout) findViewById(R.id.news_none_result_layout_zhubo);

		ivBack = (ImageView) findViewById(R.id.btn_back);
		searched = (EditText) findViewById(R.id.searched);
		btn_search = (Button) findViewById(R.id.btn_search);
		ivCancel=(ImageView) findViewById(R.id.cancle);
	}

	// 初始化监听器
	private void initData() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden first so it is not left open as the activity closes.
				InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searched.getWindowToken(), 0);
				
				ZhuBoFragment.this.finish();
				
			}
		});
		ivCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the text only; nothing reloads, because this screen adds no text watcher
				// to the field.
				searched.setText("");				
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intents = new Intent(ZhuBoFragment.this,
						SearchPage.class);
				intents.putExtra("typeid", "438822");
				intents.putExtra("type", "typeid");
				startActivity(intents);
			}
		});

		searched.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The two calls clear and then restore focusability, so the field can take
					// focus again from a later touch after the search screen opens.
					searched.setFocusable(false);
					searched.setFocusableInTouchMode(true);
					
					Intent intents = new Intent(ZhuBoFragment.this,
							SearchPage.class);
					intents.putExtra("typeid", "438822");
					intents.putExtra("type", "typeid");
					startActivity(intents);
				}
			}
		});
		searched.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intents = new Intent(ZhuBoFragment.this,
						SearchPage.class);
				intents.putExtra("typeid", "438822");
				intents.putExtra("type", "typeid");
				startActivity(intents);
			}
		});

		// 设置listview下拉刷新事件
		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
			@Override
			public void onDropDown() {
				// Pull-down restarts from page 1 with isDropDown true, which reinstalls the
				// load-more footer on success; the old rows are cleared as on a category switch.
				pageNo = 1;
				newsList.clear();
				newsRaidersAdapter.notifyDataSetChanged();
				new GetDataTask(true, typeid).execute();
			}
		});
	}

	// 监听事件
	private void initListen() {
		// Pairs names[i] with datas[i] in order, so a button's position equals its array index.
		for (int i = 0; i < names.length; i++) {
			buttonlist.add(new ZhuBoData(names[i], datas[i]));
		}
		zbadapter = new ZhuBobtnAdapter(this, buttonlist);
		listbtn.setAdapter(zbadapter);
		listbtn.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (newsList != null) {
					newsList.clear();
					newsRaidersAdapter.notifyDataSetChanged();
				}
				pageNo = 1;
				// typeid changes before the new task starts, so replies still arriving for the old
				// id fail the check in the mission and are dropped.
				typeid = buttonlist.get(position).getType();
				new GetDataTask(true, typeid).execute();
				// The adapter is told the chosen position so it can mark that button, and the
				// refresh redraws the list.
				zbadapter.setPosition(position);
				zbadapter.notifyDataSetChanged();
			}
		});

	}

	private String getUrl(int typeid) {
		// The page size is fixed at 10 and pageNo is read when the task builds its URL, e.g.
		// pageNo 3 and typeid 7 append "...page=3&typeid=7" to the base URL.
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL
				+ "m=Article&a=lists&pageSize=10&page=" + pageNo + "&typeid="
				+ typeid;
	}

	// 异步获取网络数据
	private class GetDataTask extends AsyncTask<Void, Void, List<NewsRaiders>> {
		/**
		 * isDropDown chooses between installing the footer and ending a bottom load; typeids
		 * records the category this request was made for.
		 */
		private boolean isDropDown;// 是否为下拉刷新
		private int typeids;

		public GetDataTask(boolean isDropDown, int typeids) {
			this.isDropDown = isDropDown;
			this.typeids = typeids;
		}

		@Override
		protected List<NewsRaiders> doInBackground(Void... params) {
			// The request is only queued here; the background step returns at once and the rows
			// arrive later through the Volley listeners.
			String url = getUrl(typeids);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Request.Method.GET, url, (JSONObject) null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// result[0] is cast to Boolean and stored in next, and result[1] is
							// treated as the list of rows for this page.
							final Object[] result = NetAddress
									.getNewsRaidersData(response);
							// next is a shared field, so it holds the flag of the latest reply,
							// even one whose mission is later dropped for a stale category.
							next = (Boolean) result[0];
							Message msg = Message.obtain();
							msg.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									// An answer for a category left since is dropped.
									if (typeids != typeid) return;
									if (next) {
										if (result[1] != null
												&& ((List<NewsRaiders>) result[1])
														.size() > 0) {
											// pageNo advances only after a non-empty page, so
											// after an error or an empty page the next load asks
											// for the same page again.
											pageNo += 1;

											// 判断是否为下拉刷新
											if (isDropDown) {
												// 隐藏下拉刷新控件
												listView.setDropDownStyle(false);
												// 启用底部加载更多布局
												listView.setOnBottomStyle(true);
												// Each load-more tap starts a non-drop-down task for
												// the category this footer was installed with.
												listView.setOnBottomListener(new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														new GetDataTask(
																false, typeids)
																.execute();
													}
												});
											} else {
												// 结束底部加载
												listView.onBottomComplete();
											}
											layoutNoresult.setVisibility(View.GONE);
											newsList.addAll((List<NewsRaiders>) result[1]);
											newsRaidersAdapter
													.notifyDataSetChanged();
										} else {
											// An empty page while the flag says more exist ends
											// paging and shows the no-result view.
											listView.setHasMore(false);// 表明布局加载完毕
											listView.onBottomComplete();
											layoutNoresult
													.setVisibility(View.VISIBLE);// 显示无数据界面

										}
									} else {// 如果为最后一页
										// On the last page the rows are added and paging stops; an
										// empty last page changes neither the list nor the
										// no-result view.
										if (result[1] != null
												&& ((List<NewsRaiders>) result[1])
														.size() > 0) {
											layoutNoresult.setVisibility(View.GONE);
											newsList.addAll((List<NewsRaiders>) result[1]);
											newsRaidersAdapter
													.notifyDataSetChanged();
											listView.setHasMore(false);// 表明布局加载完毕
											listView.onBottomComplete();
										}
									}
									// The spinner is hidden for both flag values, but not when the
									// reply is dropped for a stale category.
									proLoading.setVisibility(View.GONE);// 去除加载动画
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
									proLoading.setVisibility(View.GONE);// 去除加载动画
									// On error the no-result view appears only if nothing has
									// loaded yet, so rows already on screen stay visible.
									if (newsList.isEmpty()) layoutNoresult.setVisibility(View.VISIBLE);// 显示无数据界面
									ToastUtils.show(ZhuBoFragment.this, "请检查网络是否连接正常");
									listView.onBottomComplete();
								}
							};
							messageHandler.sendMessage(msg);
						}
					}) {

				@Override
				public RetryPolicy getRetryPolicy() {
					// Starts at a 2000 ms timeout with up to 10 retries; Volley grows the timeout
					// on each retry by itself times 1.0, so it doubles: 2000, 4000, 8000 ms and so
					// on.
					return new DefaultRetryPolicy(2000, 10, 1.0f);
				}
			};
			// Caching is on, so Volley may answer from a stored response for the same URL.
			jsonRequest.setShouldCache(true);
			mQueue.add(jsonRequest);
			// The shared newsList is returned, but onPostExecute is not overridden, so this value
			// goes unused.
			return newsList;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		// The page name pairs this end call with onPageStart in onResume.
		MobclickAgent.onPageEnd("ZhuBoFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("ZhuBoFragment");
	}

	

}
