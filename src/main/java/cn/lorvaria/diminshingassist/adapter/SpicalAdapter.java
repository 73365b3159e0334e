/*
 * Only a constructor that forwards the activity and rows to TongYongListAdapter; the cells come
 * from that class's getView.
 */
package cn.lorvaria.diminshingassist.adapter;

import android.app.Activity;

import cn.lorvaria.diminshingassist.data.NewsRaiders;

import java.util.List;

/**
 * The article grid of TongYongListAdapter.
 */
public class SpicalAdapter extends TongYongListAdapter {

	public SpicalAdapter(Activity context, List<NewsRaiders> list) {
		super(context, list);
	}
}
