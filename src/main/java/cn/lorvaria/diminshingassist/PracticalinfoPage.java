/*
 * Shows a tabbed pager of fragments under a titled header, with a search button that opens
 * SearchPage for the tab in view. onCreate must create the adapter before initView, which attaches
 * it to the pager and ties the tab strip to that pager. setTabsValue must follow initView because
 * it uses the display metrics read there. The title comes from an optional intent extra.
 */
package cn.lorvaria.diminshingassist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.adapter.PagerSlidingTabPCdapter;
import cn.lorvaria.diminshingassist.view.JazzyViewPager;
import cn.lorvaria.diminshingassist.view.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class PracticalinfoPage extends BaseActivity {

	private ImageView btn_search;
	private  DisplayMetrics dm;
	private  JazzyViewPager viewPager;
	private  PagerSlidingTabStrip tabs;
	private  PagerSlidingTabPCdapter adapter;
	private String title;
	private ImageView ivBack;
	private TextView tvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shiyongzl_list);
		adapter = new PagerSlidingTabPCdapter(getSupportFragmentManager());
		initView();
		initClick();
		setTabsValue();
		Bundle bundle = getIntent().getExtras();
		// The extras are optional; without them the title stays null.
		if (bundle != null) {
			title = bundle.getString("title");
		}
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);
	}



	private void initView() {
		btn_search = (ImageView) findViewById(R.id.btn_search);
		dm = getResources().getDisplayMetrics();
		viewPager = (JazzyViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
		ivBack = (ImageView) findViewById(R.id.btn_back);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPager.setAdapter(adapter);
		tabs.setViewPager(viewPager);
		viewPager.setCurrentItem(0);
		// Pages within two of the current one stay loaded while swiping.
		viewPager.setOffscreenPageLimit(2);
	}
	
	private void initClick() {
		
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(PracticalinfoPage.this,SearchPage.class);
				
				   // Tabs 0, 1 and 2 each map to their own typeid; on any other tab no typeid is
				   // sent.
				   switch (viewPager.getCurrentItem()) {
				case 0:
					 intent.putExtra("typeid", 5201); 
					 intent.putExtra("type", "arcenumid"); 
					break;
				case 1:
					 intent.putExtra("typeid", 5313); 
					 intent.putExtra("type", "arcenumid"); 
					break;
				case 2:
					 intent.putExtra("typeid", 5315); 
					 intent.putExtra("type", "arcenumid"); 
					break;
				default:
	
					break;
				}
				   // type is set to arcenumid in every case, including the default branch.
				   intent.putExtra("type", "arcenumid"); 
					//开始Activity
					startActivity(intent);
			
			}
		});
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
	}


	/**
	 * Styles the strip so tabs fill the width, dividers are fully transparent, text is white, and
	 * the selected tab and indicator are yellow. The 16 sp text size is converted to pixels
	 * through dm, for example 32 at a scale of 2.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.parseColor("#00000000"));
		tabs.setTextColor(Color.parseColor("#ffffffff"));
		// Both heights start at 0 dp, converted to pixels through dm, so the underline is hidden.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		//设置选中的滑动条的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm)); 
		//设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm)); 
		//设置选中的滑动条的颜色
		tabs.setIndicatorColor(Color.parseColor("#ffFFEA00"));
		// This later call replaces the 0 height set above, so the selected indicator ends up 5
		// units tall.
		tabs.setIndicatorHeight(5);
		//设置选中的tab的颜色
		tabs.setSelectedTextColor(Color.parseColor("#ffFFEA00"));
		//设置Tab的背景颜色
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
		// The page name ShaonvPage is reported to analytics here and in onResume, so each page
		// start is matched by an end.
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
