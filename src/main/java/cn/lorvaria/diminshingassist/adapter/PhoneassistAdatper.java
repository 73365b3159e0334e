/*
 * Adapter that draws one row per AppListItemData from phoneassist_item. It finds the row's views
 * through ViewHolder and loads the icon through the shared MainApplication.IMAGE_CACHE.
 */
package cn.lorvaria.diminshingassist.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.MainApplication;
import cn.lorvaria.diminshingassist.R;
import cn.lorvaria.diminshingassist.data.AppListItemData;

import java.util.List;

/**
 * App list of PhoneassistCollection: icon, title and description per row.
 */
public class PhoneassistAdatper extends ArrayAdapter<AppListItemData> {

	public PhoneassistAdatper(Activity context, List<AppListItemData> list) {
		// getView inflates its own rows, so the resource id passed here is 0.
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.phoneassist_item, null);
		}
		AppListItemData item = getItem(position);
		ImageView ivIcon = ViewHolder.get(convertView, R.id.iv_icon);
		TextView tvTitle = ViewHolder.get(convertView, R.id.tv_title);
		TextView tvDesc = ViewHolder.get(convertView, R.id.tv_desc);
		tvTitle.setText(item.getTitle());
		tvDesc.setText(item.getDesc());
		// A recycled row gets the placeholder first, so an app with no icon does not show the
		// previous app's picture.
		ivIcon.setImageResource(R.drawable.placeholder);
		if (item.getIcon() != null) {
			MainApplication.IMAGE_CACHE.get(item.getIcon(), ivIcon);
		}
		return convertView;
	}
}
