/*
 * Lists NewsRaiders items, each row showing a title, a description and, when a litpic is present,
 * an image from MainApplication.IMAGE_CACHE. The constructor also sets the item click listener on
 * the ListView it is given, so a tapped row opens NewsDetailActivity with that item's aid, title
 * and litpic. titleType chooses the title text: 0 shows the full title and any other value shows
 * the short title.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.MainApplication;
import cn.lorvaria.diminshingassist.NewsDetailActivity;
import cn.lorvaria.diminshingassist.R;
import cn.lorvaria.diminshingassist.data.NewsRaiders;

import java.util.List;

public class MyExperAdapter extends BaseAdapter {

	private List<NewsRaiders> list;
	private Context context;
	private int titleType;

	public MyExperAdapter(final Activity context, final List<NewsRaiders> list, final ListView listView, int titleType) {
		this.context = context;
		this.list = list;
		this.titleType = titleType;
		// Setting the listener here replaces any click listener already on this ListView,
		// including one set by another adapter.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When a ListView has header or footer views it wraps the adapter in
				// HeaderViewListAdapter, which reports id -1 for those rows, so clicks on them are
				// ignored.
				if (id != -1) {
					NewsRaiders mNewsRaiders;
					if (listView.getHeaderViewsCount() == 0) {
						mNewsRaiders = list.get(position);
					} else {
						// Subtracts one whenever any header exists: with one header, clicked
						// position 1 becomes list index 0.
						mNewsRaiders = list.get(position - 1);
					}
					Intent intent = new Intent(MyExperAdapter.this.context,
							NewsDetailActivity.class);
					Bundle b = new Bundle();
					b.putString("aid", mNewsRaiders.getAid());
					b.putString("title", mNewsRaiders.getTitle());
					b.putString("litpic", mNewsRaiders.getLitpic());
					intent.putExtras(b);
					MyExperAdapter.this.context.startActivity(intent);
				}
			}
		});
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list rather than failing.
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
        // A fresh row is inflated on every call and convertView is never reused, so ViewHolder.get
        // runs against a new view each time.
        View view = View.inflate(context, R.layout.myexper_list_item, null);
        TextView tvTitle = ViewHolder.get(view, R.id.tv_newsraiders_title);
        TextView tvDesc = ViewHolder.get(view, R.id.tv_newsraiders_des);
        ImageView ivIcon = ViewHolder.get(view, R.id.iv_icon);
        if (titleType == 0) {
            tvTitle.setText(item.getTitle());
        } else {
            tvTitle.setText(item.getShortTitle());
        }
		tvDesc.setText(item.getDesc());
		// Without a litpic no image load starts, and the icon shows whatever the layout gives it.
		if (item.getLitpic() != null)  {
            MainApplication.IMAGE_CACHE.get(item.getLitpic(), ivIcon);
        }
        return view;
	}
}
