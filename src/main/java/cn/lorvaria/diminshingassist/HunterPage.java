/*
 * Lists the articles of one section id, 20 per page, with a search box that reloads the first page
 * each time its text changes. initData resets paging and fetches page 1 for a keyword, and drops
 * any answer whose keyword no longer matches the box. Scrolling to the end fetches the next page
 * using the current keyword. The shared fields keyword, pageNo, next, isStatus and tongyongList
 * link these paths. Network answers are wrapped in MessageHandler missions and sent to a handler
 * on the main looper, and those missions change the list and views.
 */
package cn.lorvaria.diminshingassist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.adapter.HunterAdapter;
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

/**
 * Searchable, paged article grid for the section id passed in the intent.
 */
public class HunterPage extends Activity {
    private RequestQueue mQueue;

    /**
     * Section id from the "sid" extra; it stays 0 when the intent carries no extras.
     */
    private int sid;
    private String title;
    private List<NewsRaiders> tongyongList;
    private HunterAdapter tongyongAdapter;
    private GridView gridView;
    private View loadingTishi;
    private RelativeLayout loadMoreView;
    private RelativeLayout noResult;
    private TextView tvTitle, tv_cancel;
    private EditText et_search;
    private ImageView ivBack;

    /**
     * Cleared while a scroll page request is in flight and set again when its answer or error
     * arrives.
     */
    private boolean isStatus = true;
    /**
     * Copy of the server's "next" flag, written by both first-page and scroll answers.
     */
    private boolean next = true;
    /**
     * Page number last requested; initData puts it back to 1.
     */
    private int pageNo = 1;
    /**
     * URL-encoded, trimmed search text; "" means no filter. initData's callbacks compare their own
     * keyword with it to drop stale answers.
     */
    private String keyword = "";

    private Handler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hunter_list);
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
        tongyongList = new ArrayList<NewsRaiders>();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sid = bundle.getInt("sid");
            title = bundle.getString("title");
        }
        initView();
        // The first load uses "", which matches the initial keyword, so its answer is kept.
        initData("");

        initClick();
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Same gating as the list page: the last item must be visible, no request may be
                // in flight, and the server must report more pages.
                if (view.getLastVisiblePosition() == view.getCount() - 1
                        && isStatus && next) {
                    isStatus = false;
                    pageNo++;
                    // For example, sid 5, page 2 and the text "a b" give
                    // ...pageSize=20&typeid=5&page=2&keyword=a+b.
                    String pageUrl = DataTypeMap.NetHeadURL.NEW_COLLETC_URL
                            + "m=Article&a=lists&pageSize=20&typeid="
                            + sid + "&page=" + pageNo + "&keyword=" + keyword;
                    JsonObjectRequest pageRequest = new JsonObjectRequest(
                            pageUrl, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(final JSONObject response) {
                                    try {
                                        // If "next" is missing, the exception is printed, next
                                        // keeps its old value, and the page is still appended.
                                        next = response.getBoolean("next");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Message msg = Message.obtain();
                                    MessageHandler.HandlerMission mission = new MessageHandler.HandlerMission() {
                                        @Override
                                        public void exec() {
                                            // Appends this page to the list and refreshes the
                                            // adapter built by the latest first-page answer.
                                            tongyongList
                                                    .addAll(NetAddress
                                                            .getTujianData(response));
                                            // Hides the loading footer once the server reports no
                                            // further pages.
                                            if (!next)
                                                loadMoreView
                                                        .setVisibility(View.GONE);
                                            tongyongAdapter
                                                    .notifyDataSetChanged();
                                            isStatus = true;
                                        }
                                    };
                                    msg.obj = mission;
                                    messageHandler.sendMessage(msg);
                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            // Lowering pageNo makes the next scroll ask for the failed page again.
                            // Clearing the guard allows that retry.
                            pageNo--;
                            isStatus = true;
                            errorLogView();
                        }
                    }) {
                        @Override
                        public RetryPolicy getRetryPolicy() {
                            // Timeout starts at 2000 ms, with up to 10 retries. Volley adds the
                            // current timeout times 1.0 on each retry, so it doubles.
                            return new DefaultRetryPolicy(2000, 10, 1.0F);
                        }
                    };
                    // Lets Volley answer a repeated URL from its cache.
                    pageRequest.setShouldCache(true);
                    mQueue.add(pageRequest);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        AppManager.getAppManager().addActivity(this);
    }

    private void initView() {
        loadMoreView = (RelativeLayout) findViewById(R.id.layout_loading);
        gridView = (GridView) findViewById(R.id.grid_tongyong);
        noResult = (RelativeLayout) findViewById(R.id.tongyong_none_result_layout);
        loadingTishi = findViewById(R.id.loading_tishi);
        ivBack = (ImageView) findViewById(R.id.btn_back_tongyong);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        // Shows the title extra in the header.
        tvTitle.setText(title);

    }

    /**
     * 显示错误信息
     */
    public void errorLogView() {
        // Used by both the first-page and scroll error paths. It hides the loading hint and shows
        // the no-result layout only when the list is empty.
        Message msg = Message.obtain();
        MessageHandler.HandlerMission mission = new MessageHandler.HandlerMission() {
            @Override
            public void exec() {
                loadingTishi.setVisibility(View.GONE);
                if (tongyongList.isEmpty())
                    noResult.setVisibility(View.VISIBLE);

            }
        };
        msg.obj = mission;
        messageHandler.sendMessage(msg);
    }

    private void initClick() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides the soft keyboard opened by the search field before the screen closes.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                finish();
            }

        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                NewsRaiders newsRaiders = (NewsRaiders) gridView
                        .getItemAtPosition(position);
                // Passes the tapped article's aid, title and picture to the detail screen.
                Intent intent = new Intent(HunterPage.this,NewsDetailActivity.class);
                intent.putExtra("aid",newsRaiders.getAid());
                intent.putExtra("title",newsRaiders.getTitle());
                intent.putExtra("litpic",newsRaiders.getLitpic());
                startActivity(intent);
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs on every edit, so each keystroke starts a new first-page request; stale
                // answers are dropped in initData.
                String result = et_search.getText().toString().trim();
                keyword = result;
                try {
                    // For example, "a b" becomes "a+b". If encoding throws, keyword keeps the raw
                    // trimmed text.
                    keyword = URLEncoder.encode(keyword, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e("", "");
                }
                // Both branches clear the list first, so the new first page replaces old results
                // instead of being appended to them.
                if (result.equals("")) {
                    tongyongList.clear();
                    initData("");
                } else {
                    tongyongList.clear();
                    initData(keyword);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Emptying the field fires onTextChanged, which reloads the unfiltered list.
                et_search.setText("");
            }
        });
    }

    public void initData(String keyword) {
        // A new first page: paging goes on from it.
        pageNo = 1;
        // Built from the keyword argument, not the field, so the answer can be matched to the text
        // it was asked for.
        String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL
                + "m=Article&a=lists&pageSize=20&page=1&typeid=" + sid
                + "&keyword=" + keyword;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        // An answer for text typed before the current one is dropped, here and
                        // in the UI step.
                        if (!keyword.equals(HunterPage.this.keyword))
                            return;
                        try {
                            // Read before the mission is posted, so the mission sees this answer's
                            // flag.
                            next = response.getBoolean("next");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Message msg = Message.obtain();
                        MessageHandler.HandlerMission mission = new MessageHandler.HandlerMission() {
                            @Override
                            public void exec() {
                                if (!keyword.equals(HunterPage.this.keyword))
                                    return;
                                // Appends to the list that was cleared when the text changed.
                                tongyongList.addAll(NetAddress
                                        .getTujianData(response));
                                // A new adapter is built for each first page, and the scroll
                                // handler refreshes this one.
                                tongyongAdapter = new HunterAdapter(HunterPage.this,
                                        tongyongList);
                                // The footer is only shown here; the scroll handler hides it on
                                // the last page.
                                if (next)
                                    loadMoreView.setVisibility(View.VISIBLE);
                                // Non-empty results swap in the new adapter. Empty results swap
                                // it in too, so no stale cell stays, and show the no-result layout.
                                if (!tongyongAdapter.isEmpty()) {
                                    gridView.setAdapter(tongyongAdapter);
                                    gridView.setVisibility(View.VISIBLE);
                                    loadingTishi.setVisibility(View.GONE);
                                    noResult.setVisibility(View.GONE);
                                } else {
                                    gridView.setAdapter(tongyongAdapter);
                                    noResult.setVisibility(View.VISIBLE);
                                    loadingTishi.setVisibility(View.GONE);
                                }
                            }
                        };
                        msg.obj = mission;
                        messageHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // No retry state is reset here, because first-page loads do not use isStatus or
                // raise pageNo.
                errorLogView();
            }
        }) {
            @Override
            public RetryPolicy getRetryPolicy() {
                // Same retry schedule as the scroll requests: 2000 ms, doubling, up to 10 retries.
                return new DefaultRetryPolicy(2000, 10, 1.0F);
            }
        };
        // Lets Volley serve a repeated first-page URL from its cache.
        jsonObjectRequest.setShouldCache(true);
        mQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the screen back to AppManager, which it joined in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Analytics are reported under the page name "SpecicalRaiderPage", the same name started
        // in onResume.
        MobclickAgent.onPageEnd("SpecicalRaiderPage");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics page that onPause ends.
        StatService.onResume(this);
        MobclickAgent.onPageStart("SpecicalRaiderPage");
        MobclickAgent.onResume(this);
    }
}
