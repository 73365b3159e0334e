package cn.lorvaria.diminshingassist.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-down header (drag down at the top, release to refresh) and a
 * "load more" footer that is tapped. Both start switched off: while off their view is not
 * in the list, so item positions and getHeaderViewsCount() stay plain.
 */
public class DropDownListView extends ListView {

	/** Called when a pull-down is released past the threshold (or onDropDown() is called). */
	public interface OnDropDownListener {
		void onDropDown();
	}

	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;
	/** The header grows half as fast as the finger moves. */
	private static final float PULL_RATIO = 0.5f;

	private LinearLayout header;
	private TextView headerText;
	private TextView headerSubText;
	private ProgressBar headerProgress;
	private int headerContentHeight;
	private int headerState = STATE_PULL;
	private boolean dropDownStyle;
	private OnDropDownListener dropDownListener;

	private LinearLayout footer;
	private TextView footerText;
	private ProgressBar footerProgress;
	private boolean bottomStyle;
	private boolean bottomLoading;
	private boolean hasMore = true;
	private View.OnClickListener bottomListener;

	private int touchSlop;
	/** Finger y where the list was last seen at its top during this gesture, -1 if none. */
	private float startY = -1;
	private boolean pulling;

	public DropDownListView(Context context) {
		super(context);
		init(context);
	}

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DropDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerContentHeight = dp(60);

		// Header: [progress] 下拉刷新 / second line; its visible height is the pull.
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		headerText = newText(context, 15, 0xFF333333);
		headerSubText = newText(context, 12, 0xFF888888);
		headerSubText.setVisibility(View.GONE);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.addView(headerText);
		texts.addView(headerSubText);
		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		plp.rightMargin = dp(8);
		content.addView(headerProgress, plp);
		content.addView(texts);
		header = new LinearLayout(context);
		header.addView(content, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerContentHeight));
		header.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setHeaderHeight(0);
		setHeaderState(STATE_PULL);

		// Footer: [progress] 查看更多, tapped to load the next page.
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(View.GONE);
		footerText = newText(context, 15, 0xFF333333);
		footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, dp(12), 0, dp(12));
		footer.addView(footerProgress, new LinearLayout.LayoutParams(plp));
		footer.addView(footerText);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bottomLoading || !hasMore || bottomListener == null) return;
				bottomLoading = true;
				updateFooter();
				bottomListener.onClick(v);
			}
		});
		updateFooter();
	}

	public void setOnDropDownListener(OnDropDownListener listener) {
		dropDownListener = listener;
	}

	/** Switches the pull-down header on or off; switching off also ends a refresh. */
	public void setDropDownStyle(boolean on) {
		if (on && !dropDownStyle) {
			addHeaderView(header, null, false);
		} else if (!on && dropDownStyle) {
			removeHeaderView(header);
		}
		if (!on) {
			pulling = false;
			onDropDownComplete();
		}
		dropDownStyle = on;
	}

	/** Switches the footer on (showing "more", hasMore reset to true) or off. */
	public void setOnBottomStyle(boolean on) {
		if (on) {
			hasMore = true;
			bottomLoading = false;
			updateFooter();
			if (!bottomStyle) addFooterView(footer, null, false);
		} else if (bottomStyle) {
			removeFooterView(footer);
		}
		bottomStyle = on;
	}

	/** Runs when the footer is tapped while it offers more; the footer then shows loading. */
	public void setOnBottomListener(View.OnClickListener listener) {
		bottomListener = listener;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		if (!bottomLoading) updateFooter();
	}

	/** Ends a footer load: back to "more", or "no more" once hasMore is false. */
	public void onBottomComplete() {
		bottomLoading = false;
		updateFooter();
	}

	/** What releasing past the threshold does: header shows loading, then the listener runs. */
	public void onDropDown() {
		setHeaderState(STATE_REFRESHING);
		setHeaderHeight(headerContentHeight);
		if (dropDownListener != null) dropDownListener.onDropDown();
	}

	/** Ends a refresh; text (e.g. "更新于 ...") becomes the header's second line. */
	public void onDropDownComplete(CharSequence text) {
		setDropDownSubText(text);
		onDropDownComplete();
	}

	/** Ends a refresh and hides the header, keeping its second line. */
	public void onDropDownComplete() {
		setHeaderState(STATE_PULL);
		setHeaderHeight(0);
	}

	/** Second line of the header; empty hides it. */
	protected void setDropDownSubText(CharSequence text) {
		headerSubText.setText(text);
		headerSubText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dropDownStyle || headerState == STATE_REFRESHING) {
			pulling = false;
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pulling = false;
			startY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!pulling) {
				if (!atTop()) {
					startY = -1;
					break;
				}
				if (startY < 0) startY = ev.getY();
				if (ev.getY() - startY <= touchSlop) break;
				// A pull starts: the list stops tracking this gesture (no scroll, no click).
				pulling = true;
				startY += touchSlop;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			int height = (int) ((ev.getY() - startY) * PULL_RATIO);
			setHeaderHeight(height);
			setHeaderState(height >= headerContentHeight ? STATE_RELEASE : STATE_PULL);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (pulling) {
				pulling = false;
				if (headerState == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					onDropDown();
				} else {
					onDropDownComplete();
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	/** Shows the bottom `height` pixels of the header: a negative top padding hides the rest. */
	private void setHeaderHeight(int height) {
		header.setPadding(0, Math.max(0, height) - headerContentHeight, 0, 0);
	}

	private void setHeaderState(int state) {
		headerState = state;
		headerText.setText(state == STATE_REFRESHING ? "加载中..."
				: state == STATE_RELEASE ? "松开刷新" : "下拉刷新");
		headerProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
	}

	private void updateFooter() {
		footerText.setText(bottomLoading ? "加载中..." : hasMore ? "查看更多" : "已全部加载");
		footerProgress.setVisibility(bottomLoading ? View.VISIBLE : View.GONE);
	}

	private TextView newText(Context context, float sp, int color) {
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(color);
		return tv;
	}

	private int dp(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
