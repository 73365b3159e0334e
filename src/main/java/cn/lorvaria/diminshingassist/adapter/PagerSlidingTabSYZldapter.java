/*
 * Supplies two tabs: a FrushFragment given an int "typeid" argument, and a GongYXFragment given an
 * empty argument Bundle. Titles come from titles and getCount follows its length. Both fragments
 * are created on first request and cached in fields, so each position keeps returning the same
 * instance.
 */
package cn.lorvaria.diminshingassist.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.diminshingassist.fragment.FrushFragment;
import cn.lorvaria.diminshingassist.fragment.GongYXFragment;

public class PagerSlidingTabSYZldapter extends FragmentPagerAdapter {
	private final String[] titles = {"新手攻略","入门攻略"};
	
	private FrushFragment firstFragment;

    private GongYXFragment secondFragment;

	public PagerSlidingTabSYZldapter(FragmentManager fm) {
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
                    firstFragment = new FrushFragment();
                    Bundle b = new Bundle();
                    b.putInt("typeid", 4931);
                    firstFragment.setArguments(b);
                }
                return firstFragment;
            case 1:
                if (secondFragment == null) {
                    secondFragment = new GongYXFragment();
                    Bundle b = new Bundle();
                    // Unlike the GongYXFragment tabs in PagerSlidingTabYXdapter, this one gets a
                    // Bundle with no keys at all.
                    secondFragment.setArguments(b);
                }
                return secondFragment;
		}
		// Positions other than 0 and 1 return null.
		return null;
	}
}
