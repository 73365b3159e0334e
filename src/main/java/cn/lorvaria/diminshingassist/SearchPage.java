/*
 * Searches one category's articles for a typed keyword and lists the matches. onCreate reads the
 * category id and its parameter name from the extras and wires up the buttons. search checks the
 * keyword, builds the list request and sends it on MainApplication's Volley queue. Both listeners
 * hand their result to show, which posts a HandlerMission to a main-looper handler; that mission
 * refills newsList, refreshes the adapter and toggles the no-result view. Each search replaces the
 * previous rows, on success and on failure alike.
 */
package cn.lorvaria.diminshingassist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.lorvaria.diminshingassist.adapter.NewsRaidersAdapter;
import cn.lorvaria.diminshingassist.data.NewsRaiders;
import cn.lorvaria.diminshingassist.util.AppManager;
import cn.lorvaria.diminshingassist.util.DataTypeMap;
import cn.lorvaria.diminshingassist.util.MessageHandler;
import cn.lorvaria.diminshingassist.util.NetAddress;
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

import org.json.JSONObject;

/**
 * Keyword search among the articles of one category. Extras: typeid (int or String) and type, the
 * query parameter it goes under ("typeid" or "arcenumid", "typeid" when absent). Shows the first 20 matches; rows open
 * NewsDetailActivity.
 */
public class SearchPage extends Activity {
	private Handler messageHandler;
	private List<NewsRaiders> newsList = new ArrayList<NewsRaiders>();
	private NewsRaidersAdapter newsRaidersAdapter;
	private EditText et_search;
	private ProgressBar proLoading;
	private RelativeLayout layoutNoresult;
	/**
	 * Declared as Object rather than int, so both a String id and an int id reach the URL through
	 * string concatenation.
	 */
	private Object typeid;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_page);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		Bundle extras = getIntent().getExtras();
		// With no extras, or no typeid, this gives Integer 0, so the URL then carries "typeid=0"
		// (or "arcenumid=0").
		typeid = extras == null || extras.get("typeid") == null ? 0 : extras.get("typeid");
		type = getIntent().getStringExtra("type");
		if (type == null)
			type = "typeid";
		et_search = (EditText) findViewById(R.id.et_search);
		proLoading = (ProgressBar) findViewById(R.id.progress_list);
		layoutNoresult = (RelativeLayout) findViewById(R.id.news_none_result_layout);
		ListView listView = (ListView) findViewById(R.id.listview);
		// newsList is the list handed to the adapter; show later refills this same list object
		// before notifying.
		newsRaidersAdapter = new NewsRaidersAdapter(this, newsList, listView, 1);
		listView.setAdapter(newsRaidersAdapter);
		((ImageView) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the soft keyboard opened for et_search before leaving.
				hideInputMethod();
				finish();
			}
		});
		((Button) findViewById(R.id.btn_search)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		AppManager.getAppManager().addActivity(this);
	}

	private void search() {
		String keyword = et_search.getText().toString();
		// A keyword of only spaces counts as empty and sends no request; otherwise the untrimmed
		// text is what gets encoded.
		if (keyword.trim().isEmpty()) {
			ToastUtils.show(this, "请输入搜索关键字");
			return;
		}
		hideInputMethod();
		proLoading.setVisibility(View.VISIBLE);
		// Any no-result view from an earlier search is hidden while the new request runs.
		layoutNoresult.setVisibility(View.GONE);
		// Example: type "arcenumid", typeid 12 and keyword "boss" give
		// "...m=Article&a=lists&pageSize=20&page=1&arcenumid=12&keyword=" followed by
		// NetAddress.encode("boss"); only page 1, of 20 rows, is requested.
		String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=lists&pageSize=20&page=1&" + type + "="
				+ typeid + "&keyword=" + NetAddress.encode(keyword);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// NetAddress.getTujianData turns the response into rows; a null toast means
				// success shows no message.
				show(NetAddress.getTujianData(response), null);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure passes an empty list, so the old rows are cleared and the no-result
				// view appears along with the network toast.
				show(new ArrayList<NewsRaiders>(), "请检查网络是否连接正常");
			}
		}) {
			@Override
			public RetryPolicy getRetryPolicy() {
				return new DefaultRetryPolicy(2000, 10, 1f);
			}
		};
		MainApplication.queue.add(request);
	}

	/** On the main thread: the found rows in place of the old ones, or the no-result view; then the toast, if any. */
	private void show(final List<NewsRaiders> found, final String toast) {
		Message message = Message.obtain();
		message.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				proLoading.setVisibility(View.GONE);
				// The list object given to the adapter is kept and only its contents are swapped;
				// notifyDataSetChanged then redraws the rows.
				newsList.clear();
				newsList.addAll(found);
				newsRaidersAdapter.notifyDataSetChanged();
				// Zero results, from either listener, show the no-result view; any row hides it.
				layoutNoresult.setVisibility(newsList.isEmpty() ? View.VISIBLE : View.GONE);
				if (toast != null)
					ToastUtils.show(SearchPage.this, toast);
			}
		};
		messageHandler.sendMessage(message);
	}

	private void hideInputMethod() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("SearchPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPageEnd("SearchPage");
		MobclickAgent.onPause(this);
	}
}
