/*
 * Adds no behaviour: the constructor forwards the activity, the rows, the DropDownListView and the
 * type value unchanged to NewsRaidersAdapter.
 */
package cn.lorvaria.diminshingassist.adapter;

import android.app.Activity;

import cn.lorvaria.diminshingassist.data.NewsRaiders;
import cn.lorvaria.diminshingassist.view.DropDownListView;

import java.util.List;

/**
 * ZhuBoFragment's article list: the rows and clicks of NewsRaidersAdapter.
 */
public class zhuboAdapter extends NewsRaidersAdapter {

	public zhuboAdapter(Activity context, List<NewsRaiders> list, DropDownListView listView, int type) {
		super(context, list, listView, type);
	}
}
