/*
 * Loads one article by its aid from the content server and fills in the title, an HTML body and an
 * optional videos button. The request runs on MainApplication's Volley queue. Each listener wraps
 * its view changes in a MessageHandler.HandlerMission and sends it to a handler on the main
 * looper. A successful answer also replaces the static videoList, which VidoListActivity reads
 * when the button opens it. The screen joins AppManager's stack in onCreate and leaves it in
 * onDestroy.
 */
package cn.lorvaria.diminshingassist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.util.AppManager;
import cn.lorvaria.diminshingassist.util.DataTypeMap;
import cn.lorvaria.diminshingassist.util.MessageHandler;
import cn.lorvaria.diminshingassist.util.ToastUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One article: its title and HTML body. Extras: aid (required), title (shown until the answer
 * comes). Where the article has videos, btn_videos opens VidoListActivity on videoList.
 */
public class NewsDetailActivity extends Activity {
	/** The video URLs of the article shown last; VidoListActivity lists them. */
	public static List<String> videoList = new ArrayList<String>();

	/**
	 * Handler on the main looper that receives the HandlerMission messages built by the two
	 * response listeners.
	 */
	private Handler messageHandler;
	private TextView tv_title, tv_body;
	private Button btn_videos;
	private ProgressBar proLoading;
	/**
	 * Article id from the intent; it goes into the detail request's query string as it is.
	 */
	private String aid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		aid = getIntent().getStringExtra("aid");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_body = (TextView) findViewById(R.id.tv_body);
		btn_videos = (Button) findViewById(R.id.btn_videos);
		proLoading = (ProgressBar) findViewById(R.id.progress_list);
		tv_title.setText(getIntent().getStringExtra("title"));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_videos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewsDetailActivity.this, VidoListActivity.class));
			}
		});
		// Started only after every view is found, because the missions the listeners send touch
		// proLoading, tv_title, tv_body and btn_videos.
		getDataTask();
		AppManager.getAppManager().addActivity(this);
	}

	private void getDataTask() {
		// For aid "42" the query part is "m=Article&a=detail&aid=42", appended to the base
		// NEW_COLLETC_URL.
		String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=detail&aid=" + aid;
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				final List<String> videos = new ArrayList<String>();
				JSONArray array = response.optJSONArray("videos");
				// A missing or non-array "videos" gives null, which the loop condition turns into
				// an empty list; each element is read with optString.
				for (int i = 0; array != null && i < array.length(); i++) {
					videos.add(array.optString(i));
				}
				Message message = Message.obtain();
				message.obj = new MessageHandler.HandlerMission() {
					@Override
					public void exec() {
						proLoading.setVisibility(View.GONE);
						tv_title.setText(response.optString("title"));
						tv_body.setText(Html.fromHtml(response.optString("body")));
						// Replaced inside the mission, so videoList changes at the same moment the
						// button's visibility is set from it.
						videoList = videos;
						// Two video URLs show the button; an empty list hides it.
						btn_videos.setVisibility(videos.isEmpty() ? View.GONE : View.VISIBLE);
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
						// On failure the intent's title stays and the body is left unset; only the
						// spinner goes, and a toast asks the user to check the network.
						ToastUtils.show(NewsDetailActivity.this, "请检查网络是否连接正常");
					}
				};
				messageHandler.sendMessage(message);
			}
		}) {
			@Override
			public RetryPolicy getRetryPolicy() {
				// Gives Volley a 2000 ms timeout, up to 10 retries and a backoff multiplier of 1.
				return new DefaultRetryPolicy(2000, 10, 1f);
			}
		};
		MainApplication.queue.add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes this screen off the stack it joined in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("NewsDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPageEnd("NewsDetailActivity");
		MobclickAgent.onPause(this);
	}
}
