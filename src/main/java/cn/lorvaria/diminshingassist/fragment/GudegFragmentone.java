/*
 * Builds the first menu screen from a layout and wires nine tiles to one shared click handler.
 * Each tap plays a press animation through ButtonClickAnimationUtil, and the callback then opens
 * another screen with extras chosen for that tile. Tiles pass one of three things: an int typeid
 * to NewsListPage, a typeid string to ArmplayPage, or two parallel arrays of range labels and ids
 * to ZhuBoFragment. The title text is replaced for two build channel values read from manifest
 * meta-data. Resume and pause report page start and end to two analytics services.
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
import android.widget.TextView;

import cn.lorvaria.diminshingassist.ArmplayPage;
import cn.lorvaria.diminshingassist.MainApplication;
import cn.lorvaria.diminshingassist.NewsListPage;
import cn.lorvaria.diminshingassist.R;
import cn.lorvaria.diminshingassist.VideoSlidePage;
import cn.lorvaria.diminshingassist.ZhuBoFragment;
import cn.lorvaria.diminshingassist.data.GGData;
import cn.lorvaria.diminshingassist.util.ButtonClickAnimationUtil;
import cn.lorvaria.diminshingassist.util.StringUtils;
import cn.lorvaria.diminshingassist.util.SwitchAnimationUtil;
import com.android.volley.RequestQueue;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

/**
 * First menu page. Every tile uses this fragment as its click listener, so onClick tells tiles
 * apart by comparing the clicked view with the fields set in initView.
 */
public class GudegFragmentone extends Fragment implements View.OnClickListener {
	private GGData addata;
	private View menuView;
	private RequestQueue queue;
	/**
	 * onClick matches taps against these fields by identity, so a tile must be assigned and
	 * registered in initView before it can be handled there.
	 */
	private LinearLayout layout_update, layout_1000, layout_101_200, layout_201_300, layout_301_400, layout_501_600,
			layout_1201_1250, layout_1401_1450, layout_1451_1500;
	private TextView tv_title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without a parent. initView must run before the view is returned, or
		// the field comparisons in onClick would all see null.
		menuView = View.inflate(getActivity(), R.layout.first_menu, null);
		queue = MainApplication.queue;
		// The flip animation only runs on API level 14 and up. Older devices show the menu without
		// it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			SwitchAnimationUtil switchAnimationUtil = new SwitchAnimationUtil();
			switchAnimationUtil.startAnimation(menuView, SwitchAnimationUtil.AnimationType.FLIP_HORIZON);
		}
		initView();
		return menuView;
	}

	private void initView() {
		layout_update = (LinearLayout) menuView.findViewById(R.id.layout_zxgx);
		layout_1000 = (LinearLayout) menuView.findViewById(R.id.layout_1000);
		layout_101_200 = (LinearLayout) menuView.findViewById(R.id.layout_101_200);
		layout_201_300 = (LinearLayout) menuView.findViewById(R.id.layout_201_300);
		layout_301_400 = (LinearLayout) menuView.findViewById(R.id.layout_1151);
		layout_1201_1250 = (LinearLayout) menuView.findViewById(R.id.layout_1201_1250);
		layout_501_600 = (LinearLayout) menuView.findViewById(R.id.layout_501_600);
		layout_1401_1450 = (LinearLayout) menuView.findViewById(R.id.layout_1401_1450);
		layout_1451_1500 = (LinearLayout) menuView.findViewById(R.id.layout_1451_1500);
		tv_title = (TextView) menuView.findViewById(R.id.tv_title);
		// some store channels show a different title
		if (StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL") != null
				&& StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL").equals("lenovo")) {
			tv_title.setText("\u6e38\u620f\u63a8\u8350");
		}
		// The second channel value gets the same title. The null test comes before equals, so a
		// build without UMENG_CHANNEL meta-data keeps the layout's title instead of throwing. The
		// lookup is repeated for every test.
		if (StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL") != null
				&& StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL").equals("jifeng")) {
			tv_title.setText("\u6e38\u620f\u63a8\u8350");
		}
		// Registering this fragment on each tile is what routes taps to onClick. A tile left out
		// here never reaches the dispatch below.
		layout_update.setOnClickListener(this);
		layout_1000.setOnClickListener(this);
		layout_101_200.setOnClickListener(this);
		layout_201_300.setOnClickListener(this);
		layout_301_400.setOnClickListener(this);
		layout_1201_1250.setOnClickListener(this);
		layout_501_600.setOnClickListener(this);
		layout_1401_1450.setOnClickListener(this);
		layout_1451_1500.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dispatch runs inside the callback passed to animateClickView, not in this method.
		// The callback compares its own view argument with the tile fields, so it relies on that
		// argument being the tapped tile.
		ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
			
			@Override
			public void onClick(View v) {
				if (v == layout_update) {
					MobclickAgent.onEvent(getActivity(), "diminshingassist012");
					Intent intent = new Intent(getActivity(), NewsListPage.class);
					// NewsListPage receives the id as an int under typeid, and type names the
					// extra that holds the key.
					intent.putExtra("typeid", 4930);
					intent.putExtra("type", "typeid");
					startActivity(intent);
				} else if (v == layout_1000) {
					MobclickAgent.onEvent(getActivity(), "diminshingassist012");
					Intent intent = new Intent(getActivity(), ZhuBoFragment.class);
					// names and datas are parallel arrays, and names[i] labels datas[i]. For
					// example, index 0 pairs "1951-2000" with 44521 and index 9 pairs "1501-1550"
					// with 44539. Both arrays must keep the same length and order.
					String[] names = new String[] { "1951-2000", "1901-1950", "1851-1900", "1801-1850", "1751-1800",
							"1701-1750", "1651-1700", "1601-1650", "1551-1600", "1501-1550" };
					int[] datas = new int[] { 44521, 44523, 44525, 44527, 44529, 44531, 44533, 44535, 44537, 44539 };
					intent.putExtra("names", names);
					intent.putExtra("datas", datas);
					startActivity(intent);
				} else if (v == layout_101_200) {
					MobclickAgent.onEvent(getActivity(), "diminshingassist013");
					Intent intent = new Intent(getActivity(), ZhuBoFragment.class);
					String[] names = new String[] { "951-1000", "901-950", "851-900", "801-850", "751-800", "701-750",
							" 651-700", "601-650", "551-600", "501-550" };
					// Same pairing as above, with the highest range first: "951-1000" goes with
					// 38598 and "501-550" with 31804.
					int[] datas = new int[] { 38598, 38252, 37952, 37488, 36786, 35316, 34808, 33614, 32548, 31804 };
					intent.putExtra("names", names);
					intent.putExtra("datas", datas);
					startActivity(intent);
				} else if (v == layout_201_300) {
					MobclickAgent.onEvent(getActivity(), "diminshingassist014");
					Intent intent = new Intent(getActivity(), ZhuBoFragment.class);
					String[] names = new String[] { "1451-1500", "1401-1450", "1351-1400", "1301-1350", "1251-1300",
							"1201-1250", "1151-1200", "1101-1150", "1051-1100", "1001-105" };
					int[] datas = new int[] { 42895, 42893, 42897, 41963, 41741, 41393, 40820, 40728, 40724, 39304 };
					intent.putExtra("names", names);
					intent.putExtra("datas", datas);
					startActivity(intent);
				} else if (v == layout_301_400) {
					MobclickAgent.onEvent(getActivity(), "diminshingassist015");
					// This tile opens the video page with no extras.
					Intent intent = new Intent(getActivity(), VideoSlidePage.class);
					startActivity(intent);
				} else if (v == layout_1201_1250) {
					MobclickAgent.onEvent(getActivity(), "diminshingassist016");
					Intent intent = new Intent(getActivity(), ZhuBoFragment.class);
					String[] names = new String[] { "451-500", "401-450", "351-400", "301-350", "251-300", "201-250",
							"151-200", "101-150", "51-100", "1-50" };
					// The last four ids are consecutive and run down from 6942 to 6939, matching
					// labels "151-200" through "1-50".
					int[] datas = new int[] { 31228, 30472, 30344, 30342, 30340, 30338, 6942, 6941, 6940, 6939 };
					intent.putExtra("names", names);
					intent.putExtra("datas", datas);
					startActivity(intent);
				} else if (v == layout_501_600) {
					MobclickAgent.onEvent(getActivity(), "diminshingassist017");
					Intent intent = new Intent(getActivity(), ArmplayPage.class);
					// Unlike the NewsListPage tiles, typeid here is a String that already holds
					// the key=value form, not an int.
					intent.putExtra("typeid", "typeid=31212");
					startActivity(intent);
				} else if (v == layout_1401_1450) {
					MobclickAgent.onEvent(getActivity(), "diminshingassist018");
					Intent intent = new Intent(getActivity(), ArmplayPage.class);
					intent.putExtra("typeid", "typeid=31214");
					startActivity(intent);
				} else if (v == layout_1451_1500) {
					// This tile sends no analytics event, unlike the other tiles. It also adds a
					// title extra, which the update tile does not.
					Intent intent = new Intent(getActivity(), NewsListPage.class);
					intent.putExtra("typeid", 39292);
					intent.putExtra("title", "隐藏关卡");
					intent.putExtra("type", "typeid");
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		// The page name must match the one passed to onPageStart in onResume for the two calls to
		// pair up. The page end is reported before the activity-level pause.
		MobclickAgent.onPageEnd("GudegFragmentone");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		// The page start comes after the activity resume, the reverse of the order used in
		// onPause.
		MobclickAgent.onPageStart("GudegFragmentone");
		MobclickAgent.onResume(getActivity());
	}
}
