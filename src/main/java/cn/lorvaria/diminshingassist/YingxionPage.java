/*
 * Shows two tabbed lists and filters the list on the current tab as the user types. onCreate
 * builds the adapter, then initView wires the pager and tabs, initClick attaches the handlers, and
 * setTabsValue styles the strip with the metrics that initView stored. Each text change is
 * appended as a keyword to the fragment's own "arcenumid" argument, and that fragment's initData
 * reloads with it. The focus listener moves the hint into the view's tag and back, so no hint
 * shows while typing. Analytics sessions open in onResume and close in onPause under one page
 * name.
 */
package cn.lorvaria.diminshingassist;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.adapter.PagerSlidingTabYXdapter;
import cn.lorvaria.diminshingassist.fragment.GongYXFragment;
import cn.lorvaria.diminshingassist.view.JazzyViewPager;
import cn.lorvaria.diminshingassist.view.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class YingxionPage extends BaseActivity {
	private JazzyViewPager viewPager;
	private PagerSlidingTabYXdapter adapter;
	private PagerSlidingTabStrip tabs;
	private ImageView ivBack;
	private ImageView btn_search;
	private String title;
	private DisplayMetrics dm;
	private Button btn_cancel;

	private TextView tvTitle;
	private EditText searched;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yingxiontj_list);
		// Created before initView so the pager can be given it at once.
		adapter = new PagerSlidingTabYXdapter(getSupportFragmentManager());

		initView();
		initClick();
		setTabsValue();
	}

	private void initView() {
		dm = getResources().getDisplayMetrics();

		viewPager = (JazzyViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPager.setAdapter(adapter);
		tabs.setViewPager(viewPager);

		viewPager.setCurrentItem(0);
		viewPager.setOffscreenPageLimit(2);

		ivBack = (ImageView) findViewById(R.id.btn_back);
		searched = (EditText) findViewById(R.id.searched);
		// initClick needs ivBack, btn_cancel and searched, so all three are looked up here first.
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
	}

	private void initClick() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				YingxionPage.this.finish();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the text watcher below, so the current tab's list
				// reloads with an empty keyword.
				searched.setText("");
			}
		});
		searched.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus loss the hint saved in the tag is put back; the tag is set only on a
				// focus gain, so this branch expects one to have come first.
				if (!hasFocus) {
					searched.setHint(searched.getTag().toString());
				} else {
					// The current hint is stored in the view's tag and then cleared, so the field
					// shows no hint while it has focus.
					String hint = searched.getHint().toString();
					searched.setTag(hint);
					searched.setHint("");
				}
			}
		});
		searched.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every change, including the empty text set by btn_cancel. The key is
				// trimmed and then URL-encoded, and goes to the fragment after its own filter.
				String sk = searched.getText().toString().trim();
				// Only pages 0 and 1 are handled; on any other page index typing reloads nothing.
				switch (viewPager.getCurrentItem()) {
				case 0:
					((GongYXFragment) adapter.getItem(0)).initData(adapter.getItem(0).getArguments()
							.getString("arcenumid") + "&keyword=" + initEncode(sk));
					break;
				case 1:
					((GongYXFragment) adapter.getItem(1)).initData(adapter.getItem(1).getArguments()
							.getString("arcenumid") + "&keyword=" + initEncode(sk));
					break;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private String initEncode(String key) {
		String en_key = "";
		try {
			// UTF-8 form encoding turns spaces into '+' and reserved or non-ASCII characters into
			// %XX escapes, e.g. "a b" becomes "a+b"; an empty key stays empty.
			en_key = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e1) {

		}
		// If the charset were refused, the catch leaves en_key empty and the keyword is sent
		// blank.
		return en_key;
	}

	private void setTabsValue() {
		tabs.setShouldExpand(true);

		tabs.setDividerColor(Color.parseColor("#00000000"));
		tabs.setTextColor(Color.parseColor("#ffffffff"));

		// Zero dp converts to zero pixels at any density, so the underline and the indicator get
		// no height.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));

		// 18 sp becomes pixels by density times font scale, e.g. 18 × 2.0 = 36 px at density 2
		// with font scale 1.
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 18, dm));
		// Selected and normal text share one colour, so the tab text does not change colour on
		// selection.
		tabs.setSelectedTextColor(Color.parseColor("#ffffffff"));

		tabs.setTabBackground(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// The page name pairs this end call with the start call in onResume.
		MobclickAgent.onPageEnd("ShaonvPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("ShaonvPage");
		MobclickAgent.onResume(this);
	}

}
