/*
 * Home screen that stacks two menu fragments, GudegFragmentone and GudegFragmentwo, in the
 * menu_one and menu_two containers of start_page. It joins AppManager's stack and reports resume
 * and pause to StatService and MobclickAgent.
 */
package cn.lorvaria.diminshingassist;

import android.os.Bundle;

import cn.lorvaria.diminshingassist.fragment.GudegFragmentone;
import cn.lorvaria.diminshingassist.fragment.GudegFragmentwo;
import cn.lorvaria.diminshingassist.util.AppManager;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

/**
 * Home screen: the two menus, one above the other.
 */
public class StartPage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_page);
		// After a re-creation the fragment manager restores the menus itself.
		if (savedInstanceState == null) {
			// Both fragments go in one transaction, so they are added together on commit.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.menu_one, new GudegFragmentone())
					.add(R.id.menu_two, new GudegFragmentwo())
					.commit();
		}
		// Paired with finishActivity in onDestroy.
		AppManager.getAppManager().addActivity(this);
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
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}
}
