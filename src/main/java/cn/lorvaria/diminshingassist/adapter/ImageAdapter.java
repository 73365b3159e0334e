package cn.lorvaria.diminshingassist.adapter;

import android.app.Activity;
import android.widget.GridView;

import cn.lorvaria.diminshingassist.data.NewsRaiders;

import java.util.List;

/**
 * The article grid of TongYongListAdapter; the grid view argument is not needed.
 */
public class ImageAdapter extends TongYongListAdapter {

	public ImageAdapter(Activity context, List<NewsRaiders> list, GridView gridView) {
		super(context, list);
	}
}
