/*
 * Supplies two tabs: a RecGiftFragment and a LatestGiftFragment, each given its own int "typeid"
 * argument, with titles from titles. Each fragment is built lazily on first request and cached in
 * a field, so repeated getItem calls for a position return the same object. getCount follows the
 * length of titles.
 */
package cn.lorvaria.diminshingassist.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.diminshingassist.fragment.LatestGiftFragment;
import cn.lorvaria.diminshingassist.fragment.RecGiftFragment;

public class PagerSlidingTabGiftdapter extends FragmentPagerAdapter {
	private final String[] titles = {"热门推荐","最新礼包"};
	
	private RecGiftFragment firstFragment;
	
	private LatestGiftFragment secondFragment;

	public PagerSlidingTabGiftdapter(FragmentManager fm) {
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
            	firstFragment = new RecGiftFragment();
            	Bundle b = new Bundle();
            	b.putInt("typeid", 4277);
            	// The arguments are attached before the fragment is returned, so they are present
            	// when the fragment starts.
            	firstFragment.setArguments(b);
            }
            return firstFragment;
        case 1:
            if (secondFragment == null) {
            	secondFragment = new LatestGiftFragment();
            	Bundle b = new Bundle();
            	b.putInt("typeid", 4365);
            	secondFragment.setArguments(b);
            }
            return secondFragment;
		}
		// Any position other than 0 or 1 returns null.
		return null;
	}
}
