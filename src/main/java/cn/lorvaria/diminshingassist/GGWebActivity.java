/*
 * Shows a web page under a title bar with a back button. The title and address come from intent
 * extras. The page loads in an embedded WebView with JavaScript on, and the lifecycle hooks report
 * the page to StatService and MobclickAgent.
 */
package cn.lorvaria.diminshingassist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

/**
 * A web page under a title bar. Extras: webtitle (the bar's text) and weburl (the page).
 */
public class GGWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ggweb);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("webtitle"));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		// Scripts on the loaded pages are allowed to run.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this WebView, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("weburl"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Uses the same name as the onPageEnd call in onPause, so the two calls bracket the time
		// spent on this page.
		MobclickAgent.onPageStart("GGWebActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPageEnd("GGWebActivity");
		MobclickAgent.onPause(this);
	}
}
