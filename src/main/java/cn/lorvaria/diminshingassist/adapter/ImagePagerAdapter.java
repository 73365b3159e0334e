/*
 * Feeds a banner ViewPager from a list of BannerData. Each page shows the item's picture, loaded
 * through MainApplication.IMAGE_CACHE, and its title. Tapping the picture opens NewsDetailActivity
 * with the item's aid, title and litpic. When looping is switched on through setInfiniteLoop,
 * getCount reports Integer.MAX_VALUE and getPosition folds each pager position back onto the list,
 * so the banners repeat as the user swipes. Page views handed back by RecyclingPagerAdapter keep
 * their widgets in a ViewHolder stored in the view tag.
 */
package cn.lorvaria.diminshingassist.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.MainApplication;
import cn.lorvaria.diminshingassist.NewsDetailActivity;
import cn.lorvaria.diminshingassist.R;
import cn.lorvaria.diminshingassist.data.BannerData;
import cn.trinea.android.common.util.ListUtils;

import com.jakewharton.salvage.RecyclingPagerAdapter;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private List<BannerData> imageIdList;

	/**
	 * Item count taken once in the constructor, so later changes to the list do not reach
	 * getPosition, while getCount rereads the list each time.
	 */
	private int size;
	private boolean isInfiniteLoop;

	public ImagePagerAdapter(Activity context, List<BannerData> imageIdList) {
		this.context = context;
		this.imageIdList = imageIdList;
		this.size = ListUtils.getSize(imageIdList);
		isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : ListUtils
				.getSize(imageIdList);
	}

	/**
	 * get really position
	 */
	private int getPosition(int position) {
		// Modulo by the cached size: with 3 banners, pager position 7 maps to 7 % 3 = 1, the
		// second banner.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup container) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.main_banner_img, null);
			holder.imageView = (ImageView) view.findViewById(R.id.tuijian_header_img);
			holder.textTitle = (TextView) view.findViewById(R.id.tv_bannertitle);
			// The holder is stored in the tag so a recycled view skips inflation and the
			// findViewById lookups.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		MainApplication.IMAGE_CACHE.get(imageIdList.get(getPosition(position))
				.getLitpic(), holder.imageView);
		holder.textTitle.setText(imageIdList.get(getPosition(position)).getTitle());
		// A new listener is set on every bind, so a recycled view opens the item for its current
		// position and not the one it was first built for.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						NewsDetailActivity.class);
				Bundle b = new Bundle();
				// Concatenating with "" turns the aid into the String that putString needs.
				b.putString("aid",
						imageIdList.get(getPosition(position)).getAid() + "");
				b.putString("title",
						imageIdList.get(getPosition(position)).getTitle());
				b.putString("litpic",
						imageIdList.get(getPosition(position)).getLitpic());
				intent.putExtras(b);
				context.startActivity(intent);
			}
		});
		return view;
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView textTitle;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns this so the call can be chained right after the constructor.
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}
}
