/*
 * Shows ten grids of articles under level-range headings and opens the article detail screen when
 * a grid item is tapped. Grids 1–5 get pages 1–5 (10 items each) of typeid, and grids 6–10 get
 * pages 1–5 of typeid2. All ten requests go onto the shared Volley queue at once and finish in any
 * order. Each callback sends a mission to a main-looper handler that fills the grid captured for
 * that request. tongyongList and tongyongAdapter are overwritten by every response, so afterwards
 * they hold whichever page was handled last.
 */
package cn.lorvaria.diminshingassist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GuankaListPage extends Activity{
	private int typeid;
	/**
	 * Type id for the second group of grids, 6 to 10.
	 */
	private int typeid2;
	private String title;
	private String type;
	private ImageView btn_back;
	private ImageView btn_search;
	private TextView tvTitle;
	private ProgressBar proLoading;
	private RelativeLayout layoutNoresult;
	private boolean next = false;
	private RequestQueue mQueue;
	private Handler messageHandler;
	private GridView gridView1;
	private GridView gridView2;
	private GridView gridView3;
	private GridView gridView4;
	private GridView gridView5;
	private GridView gridView6;
	private GridView gridView7;
	private GridView gridView8;
	private GridView gridView9;
	private GridView gridView10;
	/**
	 * Shared by all ten responses and replaced on each one, so it never holds more than one page.
	 */
	private List<NewsRaiders> tongyongList;
	private GuankaAdapter tongyongAdapter;
	private  TextView   gkname1;
	private  TextView   gkname2;
	private  TextView   gkname3;
	private  TextView   gkname4;
	private  TextView   gkname5;
	private  TextView   gkname6;
	private  TextView   gkname7;
	private  TextView   gkname8;
	private  TextView   gkname9;
	private  TextView   gkname10;
	
	/**
	 * Numbering prefix for the grid headings; 0 keeps the headings from the layout.
	 */
	private int n;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guanka_list);
		
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
        tongyongList = new ArrayList<NewsRaiders>();
		Bundle b = getIntent().getExtras();
		typeid = b.getInt("typeid");
		typeid2 = b.getInt("typeid2");
		title = b.getString("title");
		// getInt gives 0 when the extra is absent, which skips the heading rewrite in initView.
		n = b.getInt("n");
		initView();
		initAllData();
		initClick();
		AppManager.getAppManager().addActivity(this);
	}
	
	private void initAllData() {
		// Pages 1 to 5 of 10 items each, so these five grids cover the first 50 items of typeid.
		initData(1,gridView1);
		initData(2,gridView2);
		initData(3,gridView3);
		initData(4,gridView4);
		initData(5,gridView5);
		
		// Same split for typeid2: grids 6 to 10 hold its first 50 items.
		initData2(1,gridView6);
		initData2(2,gridView7);
		initData2(3,gridView8);
		initData2(4,gridView9);
		initData2(5,gridView10);
	}

	private void initView() {
		btn_back = (ImageView)findViewById(R.id.btn_back);
		btn_search = (ImageView)findViewById(R.id.btn_search);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		proLoading = (ProgressBar)findViewById(R.id.progress_list);
		layoutNoresult = (RelativeLayout)findViewById(R.id.news_none_result_layout);
		tvTitle.setText(title);
		gridView1 = (GridView)findViewById(R.id.grid_tongyong1);
		gridView2 = (GridView)findViewById(R.id.grid_tongyong2);
		gridView3 = (GridView)findViewById(R.id.grid_tongyong3);
		gridView4 = (GridView)findViewById(R.id.grid_tongyong4);
		gridView5 = (GridView)findViewById(R.id.grid_tongyong5);
		gridView6 = (GridView)findViewById(R.id.grid_tongyong6);
		gridView7 = (GridView)findViewById(R.id.grid_tongyong7);
		gridView8 = (GridView)findViewById(R.id.grid_tongyong8);
		gridView9 = (GridView)findViewById(R.id.grid_tongyong9);
		gridView10 = (GridView)findViewById(R.id.grid_tongyong10);
		gkname1 = (TextView)findViewById(R.id.gkname1);
		gkname2 = (TextView)findViewById(R.id.gkname2);
		gkname3 = (TextView)findViewById(R.id.gkname3);
		gkname4 = (TextView)findViewById(R.id.gkname4);
		gkname5 = (TextView)findViewById(R.id.gkname5);
		gkname6 = (TextView)findViewById(R.id.gkname6);
		gkname7 = (TextView)findViewById(R.id.gkname7);
		gkname8 = (TextView)findViewById(R.id.gkname8);
		gkname9 = (TextView)findViewById(R.id.gkname9);
		gkname10 = (TextView)findViewById(R.id.gkname10);
		
		if(n!=0){
			// Example: n = 3 gives "301-310关", then "311-320关" and so on, each a string join
			// rather than arithmetic.
			gkname1.setText(n+"01"+"-"+n+"10"+"关");
			gkname2.setText(n+"11"+"-"+n+"20"+"关");
			gkname3.setText(n+"21"+"-"+n+"30"+"关");
			gkname4.setText(n+"31"+"-"+n+"40"+"关");
			gkname5.setText(n+"41"+"-"+n+"50"+"关");
			gkname6.setText(n+"51"+"-"+n+"60"+"关");
			gkname7.setText(n+"61"+"-"+n+"70"+"关");
			gkname8.setText(n+"71"+"-"+n+"80"+"关");
			gkname9.setText(n+"81"+"-"+n+"90"+"关");
			// The brackets make n+1 an addition. With n = 3 this gives "391-400关", whereas without
			// them the string join would give "3100".
			gkname10.setText(n+"91"+"-"+(n+1)+"00"+"关");
		}
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuankaListPage.this, SearchPage.class);
				// Only typeid is passed to the search page; typeid2 is not.
				intent.putExtra("typeid", typeid);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
	}
	
	private void initClick() {
		// Each listener reads the item from its own grid, so the cast needs that grid's adapter to
		// hold NewsRaiders items.
		gridView1.setOnItemClickListener(new  AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsRaiders reader = (NewsRaiders) gridView1.getItemAtPosition(position);
				openDetail(reader);
			}});
		gridView2.setOnItemClickListener(new  AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsRaiders reader = (NewsRaiders) gridView2.getItemAtPosition(position);
				openDetail(reader);
			}});
		gridView3.setOnItemClickListener(new  AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsRaiders reader = (NewsRaiders) gridView3.getItemAtPosition(position);
				openDetail(reader);
			}});
		gridView4.setOnItemClickListener(new  AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsRaiders reader = (NewsRaiders) gridView4.getItemAtPosition(position);
				openDetail(reader);
			}});
		
		gridView5.setOnItemClickListener(new  AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsRaiders reader = (NewsRaiders) gridView5.getItemAtPosition(position);
				openDetail(reader);
			}});
		
		gridView6.setOnItemClickListener(new  AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsRaiders reader = (NewsRaiders) gridView6.getItemAtPosition(position);
				openDetail(reader);
			}});

		gridView7.setOnItemClickListener(new  AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsRaiders reader = (NewsRaiders) gridView7.getItemAtPosition(position);
				openDetail(reader);
			}});

		gridView8.setOnItemClickListener(new  AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsRaiders reader = (NewsRaiders) gridView8.getItemAtPosition(position);
				openDetail(reader);
			}});

		gridView9.setOnItemClickListener(new  AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsRaiders reader = (NewsRaiders) gridView9.getItemAtPosition(position);
				openDetail(reader);
			}});

		gridView10.setOnItemClickListener(new  AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsRaiders reader = (NewsRaiders) gridView10.getItemAtPosition(position);
				openDetail(reader);
			}});
	}


	/**
	 * Passes the article's aid, title and litpic to NewsDetailActivity under those extra names.
	 */
	private void openDetail(NewsRaiders reader) {
		
		Intent intent = new Intent(GuankaListPage.this, NewsDetailActivity.class);
		intent.putExtra("aid", reader.getAid());
		intent.putExtra("title", reader.getTitle());
		intent.putExtra("litpic", reader.getLitpic());
		startActivity(intent);
		
	}
	
	/**
	 * Fetches one page of 10 from typeid. Because the grid is a final parameter, the callback
	 * fills the grid it was called for, whatever order the ten replies arrive in.
	 */
	public void initData(final int page,final GridView gridView ){
		String url=DataTypeMap.NetHeadURL.NEW_COLLETC_URL+"m=Article&a=lists&pageSize=10&page="+page+"&typeid="+typeid;

		// With a null request body, Volley's JsonObjectRequest sends a GET.
		final JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						Message msg = Message.obtain();
						msg.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								// Parsing runs inside the mission, not in the Volley listener.
								tongyongList = NetAddress.getTujianData(response);
								tongyongAdapter = new GuankaAdapter(GuankaListPage.this, tongyongList);
								
								// An empty page leaves the grid without this adapter and with the
								// visibility the layout gave it.
								if(!tongyongAdapter.isEmpty()){
									gridView.setAdapter(tongyongAdapter);
									gridView.setVisibility(View.VISIBLE);
								}		
							}
						};
						messageHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					// Errors are dropped: the grid stays as it was, and no retry policy is set
					// beyond Volley's default.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		request.setShouldCache(true);
		mQueue.add(request);
	}
	
	public void initData2(final int page,final GridView gridView ){
		// Same as initData except that the page comes from typeid2.
		String url=DataTypeMap.NetHeadURL.NEW_COLLETC_URL+"m=Article&a=lists&pageSize=10&page="+page+"&typeid="+typeid2;

		final JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						Message msg = Message.obtain();
						msg.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								tongyongList = NetAddress.getTujianData(response);
								tongyongAdapter = new GuankaAdapter(GuankaListPage.this, tongyongList);
								
								if(!tongyongAdapter.isEmpty()){
									gridView.setAdapter(tongyongAdapter);
									gridView.setVisibility(View.VISIBLE);
								}		
							}
						};
						messageHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		request.setShouldCache(true);
		mQueue.add(request);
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
		// Uses the same analytics page name as the article list page, so both screens are counted
		// as one.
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
