/*
 * Supplies two tabs, each a GongYXFragment given a string argument under the key "arcenumid". The
 * value carries a whole "typeid=..." pair rather than a bare number. Titles come from titles and
 * getCount follows its length. Each fragment is created on first request and cached in a field, so
 * repeated getItem calls return the same instance.
 */
package cn.lorvaria.diminshingassist.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.diminshingassist.fragment.GongYXFragment;

public class PagerSlidingTabYXdapter extends FragmentPagerAdapter {
	private final String[] titles = {"装备","灵宠"};
	
	private GongYXFragment firstFragment;

    private GongYXFragment secondFragment;

	public PagerSlidingTabYXdapter(FragmentManager fm) {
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
                    firstFragment = new GongYXFragment();
                    Bundle b = new Bundle();
                    // The key is "arcenumid" but the stored string starts with "typeid=".
                    b.putString("arcenumid", "typeid=31586");
                    firstFragment.setArguments(b);
                }
                return firstFragment;
            case 1:
                if (secondFragment == null) {
                    secondFragment = new GongYXFragment();
                    Bundle b = new Bundle();
                    b.putString("arcenumid", "typeid=31588");
                    secondFragment.setArguments(b);
                }
                return secondFragment;
		}
		// Positions other than 0 and 1 return null.
		return null;
	}
}
