/*
 * Hosts a tabbed pager of video pages. onCreate builds the fragment adapter, then initView wires
 * the pager and the tab strip, initClick attaches the back and search handlers, and setTabsValue
 * styles the strip. The adapter must exist before initView runs, and dm must be set by initView
 * before setTabsValue converts sizes with it. Both search views open the same search screen with
 * the same extras. Analytics sessions open in onResume and close in onPause under one fixed page
 * name.
 */
package cn.lorvaria.diminshingassist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.adapter.PagerSlidingTabVideoAdapter;
import cn.lorvaria.diminshingassist.view.JazzyViewPager;
import cn.lorvaria.diminshingassist.view.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class VideoSlidePage extends BaseActivity {
	private JazzyViewPager viewPager;
	private PagerSlidingTabVideoAdapter adapter;
	private PagerSlidingTabStrip tabs;
	private ImageView ivBack;
	private DisplayMetrics dm;

	private Button btn_search;
	private TextView et_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // The translucent status flag is added before super.onCreate and setContentView, so the
		 // window is set up before any layout is inflated; the flag exists only from KitKat on.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		 }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_glide_list);
		// Built on the support fragment manager, so the pager's pages are fragments held by this
		// activity.
		adapter = new PagerSlidingTabVideoAdapter(getSupportFragmentManager());

		initView();
		initClick();
		setTabsValue();
	}

	private void initView() {
		dm = getResources().getDisplayMetrics();

		viewPager = (JazzyViewPager) findViewById(R.id.pager);
		ivBack = (ImageView) findViewById(R.id.btn_back);

		btn_search = (Button) findViewById(R.id.btn_search);
		et_search = (TextView) findViewById(R.id.searched);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPager.setAdapter(adapter);
		// The strip is bound only after the pager has its adapter, because it reads the page
		// titles and count from the pager.
		tabs.setViewPager(viewPager);
		viewPager.setCurrentItem(0);
		// Keeps up to two pages on each side of the current one alive, so moving between nearby
		// tabs does not rebuild them.
		viewPager.setOffscreenPageLimit(2);

	}

	private void initClick() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoSlidePage.this.finish();
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intents = new Intent(VideoSlidePage.this,
						SearchPage.class);
				// The button and the text view send identical extras, so the search screen cannot
				// tell which one started it.
				intents.putExtra("typeid", 4933);
				intents.putExtra("type", "typeid");
				startActivity(intents);
			}
		});
		et_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intents = new Intent(VideoSlidePage.this,
						SearchPage.class);
				intents.putExtra("typeid", 4933);
				intents.putExtra("type", "typeid");
				startActivity(intents);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each pause ends the page session that onResume started under the same name; the names
		// must match for the calls to pair up.
		StatService.onPause(this);
		MobclickAgent.onPageEnd("KZTJPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("KZTJPage");
		MobclickAgent.onResume(this);
	}

	private void setTabsValue() {
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.TRANSPARENT);
		// Converts 3 dp to pixels with the screen metrics, e.g. 3 dp becomes 9 px at density 3.0;
		// the int cast drops any fraction.
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, dm));
		tabs.setIndicatorColor(Color.parseColor("#ff94551D"));

		// The text size is handed over in pixels, scaled as an sp value by density and the user's
		// font scale.
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setTextColor(Color.parseColor("#ff000000"));
		tabs.setSelectedTextColor(Color.parseColor("#ff94551D"));

		tabs.setTabBackground(0);

	}
}
