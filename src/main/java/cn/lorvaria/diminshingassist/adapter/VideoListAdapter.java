/*
 * Adapter over a list of URL strings. Each row, inflated from video_list_item, shows a numbered
 * label and the URL itself, with its views found through ViewHolder.
 */
package cn.lorvaria.diminshingassist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.R;

import java.util.List;

/**
 * Rows of video URLs, labelled "视频 1", "视频 2" ...; getItem is the URL string.
 */
public class VideoListAdapter extends ArrayAdapter<String> {

	public VideoListAdapter(Context context, List<String> list) {
		// Resource 0 is passed because rows are inflated in getView instead.
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.video_list_item, null);
		}
		TextView tvTitle = ViewHolder.get(convertView, R.id.tv_title);
		TextView tvUrl = ViewHolder.get(convertView, R.id.tv_url);
		// The label counts from one: position 0 reads "视频 1" and position 4 reads "视频 5".
		tvTitle.setText("视频 " + (position + 1));
		tvUrl.setText(getItem(position));
		return convertView;
	}
}
