/*
 * Lists NewsRaiders items, each row showing a title and a publish date formatted by
 * StringUtils.friendly_time. The constructor sets the ListView's item click listener, so a tapped
 * row opens NewsDetailActivity with the item's aid, title and litpic. Rows are looked up by list
 * position, and header rows are accounted for in the click handler.
 */
package cn.lorvaria.diminshingassist.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.NewsDetailActivity;
import cn.lorvaria.diminshingassist.R;
import cn.lorvaria.diminshingassist.data.NewsRaiders;
import cn.lorvaria.diminshingassist.util.StringUtils;

import java.util.List;

public class MyNewsAdapter extends BaseAdapter {

	private List<NewsRaiders> list;
	private Context context;

	public MyNewsAdapter(final Activity context, final List<NewsRaiders> list, final ListView listView) {
		this.context = context;
		this.list = list;
		// This listener replaces any click listener already on the ListView.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header and footer rows come through HeaderViewListAdapter with id -1, so clicks
				// on them do nothing.
				if (id != -1) {
					NewsRaiders mNewsRaiders;
					if (listView.getHeaderViewsCount() == 0) {
						mNewsRaiders = list.get(position);
					} else {
						// Any header count above zero shifts the index by exactly one: clicked
						// position 1 maps to list index 0.
						mNewsRaiders = list.get(position - 1);
					}
					Intent intent = new Intent(MyNewsAdapter.this.context, NewsDetailActivity.class);
					Bundle b = new Bundle();
					b.putString("aid", mNewsRaiders.getAid());
					b.putString("title", mNewsRaiders.getTitle());
					b.putString("litpic", mNewsRaiders.getLitpic());
					intent.putExtras(b);
					MyNewsAdapter.this.context.startActivity(intent);
				}
			}
		});
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		if (list != null) return list.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (list != null) {
            return list.get(position);
        }
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsRaiders item = list.get(position);
        // Inflates a new row on each call and ignores convertView.
        View view = View.inflate(context, R.layout.mainnews_list_item, null);
        TextView tvTitle = ViewHolder.get(view, R.id.tv_newsraiders_title);
        TextView tvDate = ViewHolder.get(view, R.id.tv_newsraiders_date);
		tvTitle.setText(item.getTitle());
		// The raw pubdate goes through friendly_time before it is shown.
		tvDate.setText(StringUtils.friendly_time(item.getPubdate()));
        return view;
	}
}
