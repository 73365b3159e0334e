/*
 * Builds the second menu screen and routes its tiles through one shared click handler that runs
 * after a press animation. Several tiles open GuankaPage with a title and a comma-separated idsstr
 * of ids. Others pass a typeid string to ArmplayPage, an int typeid to NewsListPage, or no extras
 * to the video page. One tile's target depends on the build's UMENG_CHANNEL meta-data: two channel
 * values open other screens, and any other value or none opens GuankaPage. Resume and pause report
 * page start and end to two analytics services.
 */
package cn.lorvaria.diminshingassist.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.lorvaria.diminshingassist.ArmplayPage;
import cn.lorvaria.diminshingassist.GGWebActivity;
import cn.lorvaria.diminshingassist.GuankaPage;
import cn.lorvaria.diminshingassist.MainApplication;
import cn.lorvaria.diminshingassist.NewsListPage;
import cn.lorvaria.diminshingassist.PhoneassistCollection;
import cn.lorvaria.diminshingassist.R;
import cn.lorvaria.diminshingassist.VideoSlidePage;
import cn.lorvaria.diminshingassist.util.ButtonClickAnimationUtil;
import cn.lorvaria.diminshingassist.util.StringUtils;
import cn.lorvaria.diminshingassist.util.SwitchAnimationUtil;
import com.android.volley.RequestQueue;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class GudegFragmentwo extends Fragment implements View.OnClickListener {
	private View menuView;
	private RequestQueue queue;
	/**
	 * onClick compares taps with these fields by identity. Only fields that are assigned and
	 * registered in initView can match a tap.
	 */
	private LinearLayout layout_1, layout_3, layout_601_700, layout_700, layout_800, layout_9, layout_900, layoutgaossp,
			layoutzhangaw, layout_xyx;
	private String url, data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		menuView = View.inflate(getActivity(), R.layout.second_menu, null);
		queue = MainApplication.queue;
		// The flip animation only runs on API level 14 and up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			SwitchAnimationUtil switchAnimationUtil = new SwitchAnimationUtil();
			switchAnimationUtil.startAnimation(menuView, SwitchAnimationUtil.AnimationType.FLIP_HORIZON);
		}
		// initView has to run before the view is returned, so the tile fields are set before any
		// tap arrives.
		initView();
		return menuView;
	}

	private void initView() {
		layout_1 = (LinearLayout) menuView.findViewById(R.id.layout_1);
		layout_3 = (LinearLayout) menuView.findViewById(R.id.layout_1_500);
		layoutzhangaw = (LinearLayout) menuView.findViewById(R.id.layout_zaw);
		layoutgaossp = (LinearLayout) menuView.findViewById(R.id.layout_401_500);
		layout_800 = (LinearLayout) menuView.findViewById(R.id.layout_800);
		layout_900 = (LinearLayout) menuView.findViewById(R.id.layout_900);
		layout_9 = (LinearLayout) menuView.findViewById(R.id.layout_9);
		layout_601_700 = (LinearLayout) menuView.findViewById(R.id.layout_601_700);
		layout_700 = (LinearLayout) menuView.findViewById(R.id.layout_700);
		// Each registered tile sends its tap to this fragment's onClick.
		layout_1.setOnClickListener(this);
		layout_3.setOnClickListener(this);
		layoutzhangaw.setOnClickListener(this);
		layoutgaossp.setOnClickListener(this);
		layout_800.setOnClickListener(this);
		layout_900.setOnClickListener(this);
		layout_9.setOnClickListener(this);
		layout_601_700.setOnClickListener(this);
		layout_700.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The branch is chosen in the callback from its view argument, which is compared against
		// the tile fields.
		ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
			
			@Override
			public void onClick(View view) {
				if (view == layout_1) {
					MobclickAgent.onEvent(getActivity(), "diminshingassist018");
					Intent intent = new Intent(getActivity(), ArmplayPage.class);
					intent.putExtra("typeid", "typeid=31214");
					startActivity(intent);
				}
				// 1-500关
				else if (view == layout_3) {
					MobclickAgent.onEvent(getActivity(), "diminshingassist015");
					Intent intent = new Intent(getActivity(), GuankaPage.class);
						// idsstr is always a String, even for a single id.
						intent.putExtra("idsstr", "6938");
						intent.putExtra("title", "1-500关");
					startActivity(intent);
				}
				else if (view == layoutzhangaw) {
					Intent intent = new Intent(getActivity(), ArmplayPage.class);
					intent.putExtra("typeid", "typeid=31212");
					startActivity(intent);
				}
				else if (view == layoutgaossp) {
					Intent intent = new Intent(getActivity(), VideoSlidePage.class);
					startActivity(intent);
				}
				else if (view == layout_800) {
					Intent intent = new Intent(getActivity(), GuankaPage.class);
							// Two ids go in one comma-separated string with no spaces, lower id
							// first, as in "37488,37952".
							intent.putExtra("idsstr", "37488,37952");
							intent.putExtra("title", "801-900");
					startActivity(intent);
				}
				else if (view == layout_900) {
					// 901-1000关
					Intent intent = new Intent(getActivity(), GuankaPage.class);
					intent.putExtra("idsstr", "38252,38598");
					intent.putExtra("title", "901-1000");
					startActivity(intent);
				}
				else if (view == layout_9) {
					Intent intent = new Intent(getActivity(), NewsListPage.class);
					// Here typeid is an int, whereas ArmplayPage tiles pass it as a "typeid=..."
					// String.
					intent.putExtra("typeid", 39292);
					intent.putExtra("title", "隐藏关卡");
					intent.putExtra("type", "typeid");
					startActivity(intent);
				}
				else if (view == layout_xyx) {
					Intent intent = new Intent(getActivity(), GuankaPage.class);
					intent.putExtra("idsstr", "6941,6942");
					intent.putExtra("title", "101-200关");
					startActivity(intent);
				}
				// 601-700关
				else if (view == layout_601_700) {
					Intent intent = new Intent(getActivity(), GuankaPage.class);
					intent.putExtra("idsstr", "33614,34808");
					intent.putExtra("title", "601-700关");
					startActivity(intent);
				}
				// 701-800关, or a channel-specific page on some store channels
				else if (view == layout_700) {
					// The null test before equals sends a build without the meta-data to the
					// default branch instead of throwing. The lookup is repeated for each test.
					if (StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL") != null
							&& StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL").equals("lenovo")) {
						Intent intent = new Intent(getActivity(), PhoneassistCollection.class);
						startActivity(intent);
					} else if (StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL") != null
							&& StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL").equals("jifeng")) {
						// This channel value opens a web page, with its title and address passed
						// as extras.
						Intent intent = new Intent(getActivity(), GGWebActivity.class);
						intent.putExtra("webtitle", "游戏推荐");
						intent.putExtra("weburl", "http://h5game.gfan.com/html.php?gid=7");
						startActivity(intent);
					} else {
						// Any other channel value, or none, falls through to the id list for this
						// range.
						Intent intent = new Intent(getActivity(), GuankaPage.class);
						intent.putExtra("idsstr", "35316,36786");
						intent.putExtra("title", "701-800关");
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		// The page name must equal the one in onResume so that start and end pair up.
		MobclickAgent.onPageEnd("GudegFragmentwo");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("GudegFragmentwo");
		MobclickAgent.onResume(getActivity());
	}
}
