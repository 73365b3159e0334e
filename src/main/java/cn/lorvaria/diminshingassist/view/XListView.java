/*
 * init installs its own drop-down and bottom listeners, which forward to xListener. Callers
 * therefore set only xListener, and calling setOnDropDownListener or setOnBottomListener on this
 * view would cut that forwarding. Both features start switched off until setPullRefreshEnable and
 * setPullLoadEnable turn them on.
 */
package cn.lorvaria.diminshingassist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The XListView calls mapped onto DropDownListView: pull refresh is the pull-down header,
 * load more is the footer. news_list's one listview is cast to both classes.
 */
public class XListView extends DropDownListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener xListener;

	public XListView(Context context) {
		super(context);
		init();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnDropDownListener(new OnDropDownListener() {
			@Override
			public void onDropDown() {
				if (xListener != null) xListener.onRefresh();
			}
		});
		setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (xListener != null) xListener.onLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		xListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		setDropDownStyle(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		setOnBottomStyle(enable);
	}

	public void setRefreshTime(String time) {
		setDropDownSubText(time);
	}

	/**
	 * Hides the header but leaves the refresh time from setRefreshTime in place.
	 */
	public void stopRefresh() {
		onDropDownComplete();
	}

	public void stopLoadMore() {
		onBottomComplete();
	}
}
