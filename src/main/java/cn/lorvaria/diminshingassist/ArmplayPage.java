/*
 * Lists the articles of one category in a grid, fetched in pages of 20 from a JSON endpoint
 * through the shared Volley queue. The search box opens SearchPage, and tapping an item opens
 * NewsDetailActivity. onCreate reads the typeid extra, builds the views, asks initData for the
 * first page and installs a scroll listener that fetches further pages. Responses change the list
 * and views only through missions sent to messageHandler on the main looper. The fields isStatus,
 * next and pageNo are shared by the first load and the paging requests, and they decide whether
 * another page may be asked for.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.adapter.TongYongListAdapter;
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

public class ArmplayPage extends Activity{
	private List<NewsRaiders> tongyongList;
	private RelativeLayout noResult, loadMoreView;
	private Handler messageHandler;
	private GridView gridView;
	private RequestQueue mQueue;
	private View loadingTishi;
	/**
	 * isStatus is false while a page request is in flight, so a second scroll event cannot start
	 * another; next mirrors the server's "next" flag and stops paging once it is false.
	 */
	private boolean isStatus = true, next = true;
	private TongYongListAdapter tongyongAdapter;
	private Button btn_search;
	private ImageView  ivBack,btn_cancel;
	private TextView searched;
	private String keyword;
	/**
	 * Number of the last requested page; the first load always asks for page 1.
	 */
	private int pageNo = 1;

	private String typeid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armtese_list);
		// Built on the main looper, so missions posted from the Volley callbacks reach the views
		// on the UI thread.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		tongyongList = new ArrayList<>();
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			typeid = bundle.getString("typeid");
		}
		initView();
		initData("");
		initClick();
		// 滚动监听
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging fires only when the scroll state changes while the last adapter position
				// is on screen.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (isStatus && next) {
						isStatus = false;
						// Example: after the first load pageNo is 1, so this request asks for
						// page=2; if it fails, the error listener steps pageNo back to 1 and the
						// next scroll asks for page 2 again.
						pageNo++;
						// typeid is appended to the query as it stands, with no key name in front
						// of it.
						String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=lists&pageSize=20&" + typeid + "&page="+pageNo;
						JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
							public void onResponse(final JSONObject response) {
								try {
									// If the response lacks a boolean "next", the exception is
									// printed and next keeps its previous value.
									next = response.getBoolean("next");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Message message = Message.obtain();
								message.obj = new MessageHandler.HandlerMission() {
									@Override
									public void exec() {
										// Appends to the same list the adapter already holds, so
										// notifyDataSetChanged is enough; this relies on the
										// adapter created by the first-page response.
										tongyongList.addAll(NetAddress.getTujianData(response));
										if (!next){
											loadMoreView.setVisibility(View.GONE);
										}
										tongyongAdapter.notifyDataSetChanged();
										// Reset only after the list update has run on the main
										// thread, so no new page is requested before the previous
										// one is shown.
										isStatus = true;
									}
								};
								messageHandler.sendMessage(message);
							}
							}, new Response.ErrorListener() {
								public void onErrorResponse(VolleyError volleyError) {
									// Undo the increment and reopen the gate so the same page can
									// be requested again.
									pageNo--;
									isStatus = true;
									errorLogView();
								}
							}){
								public RetryPolicy getRetryPolicy() {
									// Volley gives each attempt a 2000 ms timeout and allows up to
									// 10 retries; the backoff multiplier of 1.0 keeps every
									// timeout at 2000 ms.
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
		searched=(TextView) findViewById(R.id.searched);
		btn_cancel=(ImageView) findViewById(R.id.cancle);
		btn_search = (Button) findViewById(R.id.btn_search);
	}

	/**
	 * This hides the spinner and, while the list is empty, shows the no-result layout. Both the
	 * first load and the paging requests use it.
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
		// The button and the text view both open SearchPage with the same fixed extras instead of
		// searching on this screen.
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ArmplayPage.this, SearchPage.class);
				it.putExtra("typeid", 31214);
				it.putExtra("no_key_word",1);
				it.putExtra("type", "typeid");
				startActivity(it);
			}
		});
		searched.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ArmplayPage.this, SearchPage.class);
				it.putExtra("typeid", 31214);
				it.putExtra("no_key_word",1);
				it.putExtra("type", "typeid");
				startActivity(it);
			}

		});

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before finishing so it does not stay open over the previous
				// screen.
				hideInputMethod();
				finish();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers afterTextChanged below, which hides this clear button
                // again.
                searched.setText("");
            }
        });

        searched.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input of only whitespace counts as empty, since "  " trims to "", so the hint is
                // restored and the clear button hidden.
                if (searched.getText().toString().trim().isEmpty()) {
                    searched.setHint("请输入搜索关键字");
                    btn_cancel.setVisibility(View.GONE);
                } else {
                    btn_cancel.setVisibility(View.VISIBLE);
                }
            }
        });

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The grid's items are the NewsRaiders in tongyongList; the tapped item's aid goes
				// out as the "aid" extra.
				NewsRaiders nr = (NewsRaiders) gridView.getItemAtPosition(i);
				Intent intent = new Intent(ArmplayPage.this, NewsDetailActivity.class);
				intent.putExtra("aid", nr.getAid());
				startActivity(intent);
			}
		});
	}

	private void hideInputMethod() {
		try {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The catch also covers the case where no view has focus and getCurrentFocus returns
			// null.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String initEncode(String s) {
		String result = "";
		try {
			// Encodes s for a query string as UTF-8; if UnsupportedEncodingException is thrown the
			// result stays empty.
			result = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}
		return result;
	}

	public void initData(String keyword) {
        // Always requests page 1 of 20 items; pageNo is neither read nor changed here.
        String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=lists&pageSize=20&page=1&"+typeid+"&keyword="+keyword;
		// Clears earlier results so a reload starts from an empty list instead of appending to old
		// items.
		if (tongyongList != null){
			tongyongList.clear();
		}
        JsonObjectRequest request = new JsonObjectRequest(url, null, 
				new Response.Listener<JSONObject>() {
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
								// A new adapter is built over the whole list on each first-page
								// response, and later pages reuse it.
								tongyongAdapter = new TongYongListAdapter(ArmplayPage.this, tongyongList);
								if (next){
									// The loading footer is shown only while the server reports
									// more pages; the paging listener hides it again.
									loadMoreView.setVisibility(View.VISIBLE);
								}
								// An empty first page shows the no-result layout and leaves the
								// grid without an adapter.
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
                    public void onErrorResponse(VolleyError volleyError) {
						// Only the shared error view is updated; isStatus and pageNo stay as they
						// are because the first load never changes them.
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

	/**
	 * Does the same work as the inline listener in initData: reads next, then on the main thread
	 * fills the list, builds the adapter and switches between the grid and the no-result layout.
	 */
	private void setAdapter(final JSONObject response) {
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
				tongyongAdapter = new TongYongListAdapter(ArmplayPage.this, tongyongList);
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
		// Releases this activity from AppManager, pairing the addActivity call in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}

    @Override
    protected void onPause() {
        super.onPause();
        // This page end pairs with the page start in onResume under the same name.
        StatService.onPause(this);
		MobclickAgent.onPageEnd("ArmplayPage");
		MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
		MobclickAgent.onPageStart("ArmplayPage");
		MobclickAgent.onResume(this);
    }
}
