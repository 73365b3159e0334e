package cn.lorvaria.diminshingassist.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The paged grid of VideoListPage as a tab: GongzhuFragment's grid of the articles of the argument
 * sid.
 */
public class VideoListFragment extends GongzhuFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getArguments().putInt("typeid", getArguments().getInt("sid"));
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
