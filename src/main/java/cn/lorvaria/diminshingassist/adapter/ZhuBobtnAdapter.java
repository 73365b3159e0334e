package cn.lorvaria.diminshingassist.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.R;
import cn.lorvaria.diminshingassist.data.ZhuBoData;

import java.util.List;

/**
 * ZhuBoFragment's list of ranges: a row per ZhuBoData; the chosen row is marked.
 */
public class ZhuBobtnAdapter extends ArrayAdapter<ZhuBoData> {

	private int chosen = 0;	// 选中的行, 初始为第一行

	public ZhuBobtnAdapter(Activity context, List<ZhuBoData> list) {
		super(context, 0, list);
	}

	/** Records the chosen row; the caller then calls notifyDataSetChanged. */
	public void setPosition(int position) {
		chosen = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.zhubo_btn_item, null);
		}
		TextView tvName = ViewHolder.get(convertView, R.id.tv_name);
		tvName.setText(getItem(position).getName());
		boolean selected = position == chosen;
		tvName.setBackgroundColor(selected ? Color.parseColor("#94551D") : Color.WHITE);
		tvName.setTextColor(selected ? Color.WHITE : Color.parseColor("#333333"));
		return convertView;
	}
}
