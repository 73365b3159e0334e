/*
 * Supplies two tabs, each a GongzhuFragment given its own int "typeid" argument, with tab titles
 * taken from titles. Each fragment is built on the first request for its position and kept in a
 * field, so later getItem calls for that position return the same instance. FragmentPagerAdapter
 * calls getItem only when it holds no fragment for a position yet.
 */
package cn.lorvaria.diminshingassist.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.diminshingassist.fragment.GongzhuFragment;

public class PagerSlidingTabChallengedapter extends FragmentPagerAdapter {
	private final String[] titles = {"装备图鉴","其他图鉴"};
	
	private GongzhuFragment firstFragment;

    private GongzhuFragment secondFragment;

	public PagerSlidingTabChallengedapter(FragmentManager fm) {
		super(fm);
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		// The tab count follows titles, so adding a tab needs both a title and a getItem case.
		return titles.length;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
            case 0:
                if (firstFragment == null){
                    firstFragment = new GongzhuFragment();
                    Bundle b = new Bundle();
                    b.putInt("typeid", 31072);
                    // Arguments are set once, at creation, before the fragment is handed to the
                    // pager.
                    firstFragment.setArguments(b);
                }
                return firstFragment;
            case 1:
                if (secondFragment == null) {
                    secondFragment = new GongzhuFragment();
                    Bundle b = new Bundle();
                    b.putInt("typeid", 31074);
                    secondFragment.setArguments(b);
                }
                return secondFragment;
		}
		// Any position other than 0 or 1 yields null.
		return null;
	}
}
