package cn.lorvaria.diminshingassist.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.MainApplication;
import cn.lorvaria.diminshingassist.R;
import cn.lorvaria.diminshingassist.data.NewsRaiders;

import java.util.List;

/**
 * Grid of articles: each cell shows the picture and the title. getItem is the NewsRaiders.
 */
public class TongYongListAdapter extends ArrayAdapter<NewsRaiders> {

	public TongYongListAdapter(Activity context, List<NewsRaiders> list) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.tongyong_grid_item, null);
		}
		NewsRaiders item = getItem(position);
		ImageView ivIcon = ViewHolder.get(convertView, R.id.iv_icon);
		TextView tvTitle = ViewHolder.get(convertView, R.id.tv_title);
		tvTitle.setText(item.getTitle());
		// A recycled cell first gets the placeholder back, so no old picture stays on it.
		ivIcon.setImageResource(R.drawable.placeholder);
		if (item.getLitpic() != null) {
			MainApplication.IMAGE_CACHE.get(item.getLitpic(), ivIcon);
		}
		return convertView;
	}
}
