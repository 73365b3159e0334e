/*
 * Lists NewsRaiders items, each row showing a title, a publish date formatted by
 * StringUtils.friendly_time and, when a litpic is present, an image from
 * MainApplication.IMAGE_CACHE. The constructor sets the ListView's item click listener, so a
 * tapped row opens NewsDetailActivity with the item's aid, title and litpic. type chooses the
 * title form.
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
import cn.lorvaria.diminshingassist.util.StringUtils;

import java.util.List;

public class NewsRaidersAdapter extends BaseAdapter {

	private List<NewsRaiders> list;
	private Context context;
	private int type;	// 列表类型

	public NewsRaidersAdapter(final Activity context, final List<NewsRaiders> list, final ListView listView, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows added by HeaderViewListAdapter for headers and footers report id -1 and are
				// skipped.
				if (id != -1) {
					NewsRaiders mNewsRaiders;
					if (listView.getHeaderViewsCount() == 0) {
						mNewsRaiders = list.get(position);
					} else {
						// Subtracts one for any header count, so clicked position 1 is list index
						// 0 when a header is present.
						mNewsRaiders = list.get(position - 1);
					}
					Intent intent = new Intent(NewsRaidersAdapter.this.context,
							NewsDetailActivity.class);
					Bundle b = new Bundle();
					b.putString("aid", mNewsRaiders.getAid());
					b.putString("title", mNewsRaiders.getTitle());
					b.putString("litpic", mNewsRaiders.getLitpic());
					intent.putExtras(b);
					NewsRaidersAdapter.this.context.startActivity(intent);
				}
			}
		});
	}

	@Override
	public int getCount() {
		// A null list is shown as empty.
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
        // Each call inflates a new row; convertView is not reused.
        View view = View.inflate(context, R.layout.news_list_item, null);
        TextView tvTitle = ViewHolder.get(view, R.id.tv_newsraiders_title);
        TextView tvDate = ViewHolder.get(view, R.id.tv_newsraiders_date);
        ImageView ivIcon = ViewHolder.get(view, R.id.iv_icon);

		// Only type 1 shows the full title; every other value shows the short title. This is the
		// reverse of MyExperAdapter, where 0 selects the full title.
		if (type == 1) {
            tvTitle.setText(item.getTitle());
        } else {
            tvTitle.setText(item.getShortTitle());
        }
		tvDate.setText(StringUtils.friendly_time(item.getPubdate()));
		// The image load is skipped when there is no litpic.
		if (item.getLitpic() != null)  {
            MainApplication.IMAGE_CACHE.get(item.getLitpic(), ivIcon);
        }
        return view;
	}
}
