/*
 * Shows the articles for one type id as a grid: the first page of up to 100 entries loads when the
 * screen opens, and each later page is appended when a scroll stops with the last cell visible.
 * Each network answer is wrapped in a MessageHandler mission and sent to a handler on the main
 * looper, and that mission changes the list and views. The scroll callbacks share pageNo, next and
 * isStatus. Together these decide which page to request and whether one may start. Tapping a cell
 * opens the detail screen, and the search controls open the search screen.
 */
package cn.lorvaria.diminshingassist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.adapter.GuankaAdapter;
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

/**
 * 每个关卡的攻略列表
 */
public class GuankaPage extends Activity {
    private RequestQueue mQueue;

    private List<NewsRaiders> tongyongList;
    private GuankaAdapter tongyongAdapter;
    private GridView gridView;
    private ProgressBar proLoading;
    private RelativeLayout loadMoreView;
    private ImageView btn_back;
    private TextView et_search;
    private Button btn_search;
    private RelativeLayout noResult;
    /**
     * Guards the scroll handler against a second page request while one is in flight. Set again
     * when its answer or error arrives.
     */
    private boolean isStatus = true;
    /**
     * Copy of the server's "next" flag from the latest page answer; once false, scrolling stops
     * asking for pages. The first-page answer does not read it, so it starts true.
     */
    private boolean next = true;
    /**
     * Number of the page last requested: 1 for the first load, raised before each scroll request
     * and lowered again if that request fails.
     */
    private int pageNo = 1;

    /**
     * order is the query suffix appended to every list URL in this screen.
     */
    private String idsstr, title,order;
    private Handler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guanka);

        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
        tongyongList = new ArrayList<NewsRaiders>();
        // Expects extras carrying "idsstr" and "title"; title is compared right below.
        Bundle bundle = getIntent().getExtras();
        idsstr = bundle.getString("idsstr");
        title = bundle.getString("title");
        // For example, a title of "1000关以上" sends no order parameter, and any other title adds
        // "&order=weight".
        if(title.equals("1000关以上")){
            order = "";
        }else{
            order = "&order=weight";
        }
        // initView must run first: initData's callbacks, initClick and the scroll listener all use
        // the views it looks up.
        initView();
        initData(idsstr);
        initClick();
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires on any scroll state change while the last cell is visible. With 100 cells
                // loaded, the last visible position must be 99.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && isStatus && next) {
                    isStatus = false;
                    // Raised before the URL is built, so after the first page the request asks for
                    // page=2.
                    pageNo++;
                    // For example:
                    // ...m=Article&a=lists&pageSize=100&page=2&typeid=<idsstr>&order=weight.
                    String pageurl = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=lists&pageSize=100&page=" + pageNo + "&typeid=" + idsstr + order;
                    JsonObjectRequest pageRequest = new JsonObjectRequest(pageurl, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(final JSONObject response) {
                                    try {
                                        // If "next" is missing, the exception is printed and next
                                        // keeps its old value, and the page's entries are still
                                        // appended.
                                        next = response.getBoolean("next");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Message msg = Message.obtain();
                                    MessageHandler.HandlerMission mission = new MessageHandler.HandlerMission() {
                                        @Override
                                        public void exec() {
                                            // Appends to the list the adapter was built on in
                                            // initData, then refreshes the grid.
                                            tongyongList.addAll(NetAddress.getTujianData(response));
                                            // Hides the loading footer for good once the server
                                            // says no pages remain.
                                            if (!next)
                                                loadMoreView.setVisibility(View.GONE);
                                            tongyongAdapter.notifyDataSetChanged();
                                            // Cleared only after the list is updated, so no second
                                            // page request starts while this one is being applied.
                                            isStatus = true;
                                        }
                                    };
                                    msg.obj = mission;
                                    messageHandler.sendMessage(msg);
                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            Message msg = Message.obtain();
                            MessageHandler.HandlerMission mission = new MessageHandler.HandlerMission() {
                                @Override
                                public void exec() {
                                    // The failed page is asked for again by the next scroll.
                                    pageNo--;
                                    isStatus = true;
                                    // Hides the progress bar, and shows the no-result layout only
                                    // when nothing has been loaded.
                                    proLoading.setVisibility(View.GONE);
                                    if (tongyongList.isEmpty())
                                        noResult.setVisibility(View.VISIBLE);
                                }
                            };
                            msg.obj = mission;
                            messageHandler.sendMessage(msg);
                        }
                    }) {
                        @Override
                        public RetryPolicy getRetryPolicy() {
                            // In Volley the timeout starts at 2000 ms, with up to 10 retries. Each
                            // retry adds the current timeout times 1.0, so it doubles: 2000, 4000,
                            // 8000 ms.
                            return new DefaultRetryPolicy(2000, 10, 1.0F);
                        }
                    };
                    // Lets Volley keep the response in its cache and answer later identical URLs
                    // from it.
                    pageRequest.setShouldCache(true);
                    mQueue.add(pageRequest);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Registered with AppManager here and handed back to it in onDestroy.
        AppManager.getAppManager().addActivity(this);
    }

    private void initView() {
        noResult = (RelativeLayout) findViewById(R.id.tongyong_none_result_layout);
        loadMoreView = (RelativeLayout) findViewById(R.id.layout_loading);
        btn_back = (ImageView)findViewById(R.id.btn_back);
        btn_search = (Button)findViewById(R.id.btn_search);
        et_search = (TextView) findViewById(R.id.searched);
        proLoading = (ProgressBar) findViewById(R.id.progress_list);
        gridView = (GridView) findViewById(R.id.grid_tongyong);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//搜索
                // The button and the text field start the same search screen with the same fixed
                // extras; this page's idsstr is not passed on.
                Intent searchIntent = new Intent(GuankaPage.this, SearchPage.class);
                searchIntent.putExtra("typeid", 6938);
                searchIntent.putExtra("no_key_word", 1);
                searchIntent.putExtra("type", "typeid");
                startActivity(searchIntent);
            }
        });
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent searchIntent = new Intent(GuankaPage.this, SearchPage.class);
                searchIntent.putExtra("typeid", 6938);
                searchIntent.putExtra("no_key_word", 1);
                searchIntent.putExtra("type", "typeid");
                startActivity(searchIntent);
            }
        });
    }

    private void initClick() {
        //跳转详情页
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Reads the entry for the tapped cell from the grid's adapter.
                NewsRaiders newsRaiders = (NewsRaiders) gridView.getItemAtPosition(position);
                openDetail(newsRaiders);
            }
        });
    }

    /**
     * 跳转新闻详情页
     */
    private void openDetail(NewsRaiders newsRaiders) {
        // Hands the article's aid, title and picture to the detail screen.
        Intent intent = new Intent(this, NewsDetailActivity.class);
        intent.putExtra("aid",newsRaiders.getAid());
        intent.putExtra("title",newsRaiders.getTitle());
        intent.putExtra("litpic",newsRaiders.getLitpic());
        startActivity(intent);
    }
    public void initData(String idsstr) {
        // First page only (page=1) with the same order suffix as the paged requests; onCreate
        // passes the idsstr field.
        String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=lists&pageSize=100&page=1&typeid=" + idsstr+order;
        JsonObjectRequest mRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        Message msg = Message.obtain();
                        MessageHandler.HandlerMission mission = new MessageHandler.HandlerMission() {
                            @Override
                            public void exec() {
                                // The progress bar is hidden whatever the answer holds.
                                proLoading.setVisibility(View.GONE);
                                // Replaces the list with the parsed entries, so later pages append
                                // to this new list.
                                tongyongList = NetAddress.getTujianData(response);
                                tongyongAdapter = new GuankaAdapter(GuankaPage.this, tongyongList);
                                // An empty first page leaves the grid as the layout set it and
                                // does not show the no-result layout.
                                if (!tongyongAdapter.isEmpty()) {
                                    gridView.setAdapter(tongyongAdapter);
                                    gridView.setVisibility(View.VISIBLE);
                                }
                            }
                        };
                        msg.obj = mission;
                        messageHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Runs in the Volley callback without a mission. This request keeps Volley's
                // default retry policy, unlike the page requests.
                proLoading.setVisibility(View.GONE);
            }
        });
        mRequest.setShouldCache(true);
        mQueue.add(mRequest);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page "GuankaPage" is started here and ended under the same name in onPause.
        StatService.onResume(this);
        MobclickAgent.onPageStart("GuankaPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPageEnd("GuankaPage");
        MobclickAgent.onPause(this);
    }
}
