/*
 * Supplies three tabs, each a GongPCFragment whose "arcenumid" string argument carries a complete
 * name=value pair rather than a bare number. Tab titles come from titles and getCount follows its
 * length. Each fragment is created on the first getItem call for its position and then cached in
 * its own field, so the pager gets the same instance back. The three cases differ only in the
 * number inside the argument.
 */
package cn.lorvaria.diminshingassist.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.diminshingassist.fragment.GongPCFragment;

public class PagerSlidingTabPCdapter extends FragmentPagerAdapter {
	private final String[] titles = {"基础攻略","系统玩法","进阶攻略"};
	
	private GongPCFragment firstFragment;

    private GongPCFragment secondFragment;
    
    private GongPCFragment thirdFragment;

	public PagerSlidingTabPCdapter(FragmentManager fm) {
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
                if (firstFragment == null){
                    firstFragment = new GongPCFragment();
                    Bundle b = new Bundle();
                    // The stored value already includes the "arcenumid=" prefix, not just the
                    // number.
                    b.putString("arcenumid", "arcenumid=5201");
                    firstFragment.setArguments(b);
                }
                return firstFragment;
            case 1:
                if (secondFragment == null) {
                    secondFragment = new GongPCFragment();
                    Bundle b = new Bundle();
                    b.putString("arcenumid", "arcenumid=5313");
                    secondFragment.setArguments(b);
                }
                return secondFragment;
            case 2:
                if (thirdFragment == null){
                    thirdFragment = new GongPCFragment();
                    Bundle b = new Bundle();
                    b.putString("arcenumid", "arcenumid=5315");
                    thirdFragment.setArguments(b);
                }
                return thirdFragment;
		}
		// Any position other than 0, 1 or 2 returns null.
		return null;
	}
}
