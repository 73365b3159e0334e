/*
 * Shows GiftData items through ArrayAdapter, with each row showing the gift's title and its card
 * number. Rows are inflated once and then reused, and a ViewHolder kept in the view tag saves the
 * lookups.
 */
package cn.lorvaria.diminshingassist.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.R;
import cn.lorvaria.diminshingassist.data.GiftData;

import java.util.List;

public class MyGiftAdapter extends ArrayAdapter<GiftData> {

	public MyGiftAdapter(Activity act, List<GiftData> items, final ListView listView) {
		// Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
		// default view creation is never used.
		super(act, 0, items);
		this.act = act;
	}

	private Activity act;

	private class ViewHolder {

		private TextView titleView;
		private TextView cardNoView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		GiftData item = getItem(position);

		// getContext returns the Activity handed to super, so this cast holds.
		final Activity context = (Activity) getContext();
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = context.getLayoutInflater().inflate(
					R.layout.my_gift_item, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.my_gift_item_name_tv);
			holder.cardNoView = (TextView) convertView
					.findViewById(R.id.my_gift_item_validity_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleView.setText(item.getTitle());
		// The view looked up by the validity id is filled with the card number.
		holder.cardNoView.setText(item.getCardNo());
		return convertView;
	}
}
