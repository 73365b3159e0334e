/*
 * Supplies two tabs, each a VideoListFragment given its own int "sid" argument, with titles from
 * titles. Fragments are built lazily and cached in fields, so getItem returns the same instance
 * for a position every time. FragmentPagerAdapter asks for a fragment only when it has none for
 * that position.
 */
package cn.lorvaria.diminshingassist.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.diminshingassist.fragment.VideoListFragment;

public class PagerSlidingTabVideoAdapter extends FragmentPagerAdapter {
	private final String[] titles = {"综合视频","隐藏关卡"};
	
	private VideoListFragment firstFragment;

    private VideoListFragment secondFragment;

	public PagerSlidingTabVideoAdapter(FragmentManager fm) {
		super(fm);
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
            case 0:
                if (firstFragment == null) {
                    firstFragment = new VideoListFragment();
                    Bundle b = new Bundle();
                    b.putInt("sid", 39306);
                    // The "sid" argument is attached before the first return, so the fragment can
                    // read it from its arguments.
                    firstFragment.setArguments(b);
                }
                return firstFragment;
            case 1:
                if (secondFragment == null) {
                    secondFragment = new VideoListFragment();
                    Bundle b = new Bundle();
                    b.putInt("sid", 39294);
                    secondFragment.setArguments(b);
                }
                return secondFragment;
		}
		// Any position other than 0 or 1 returns null.
		return null;
	}
}
