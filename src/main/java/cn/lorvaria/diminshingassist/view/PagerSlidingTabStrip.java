/*
 * Tabs are built by setViewPager, which must come after the pager has its adapter. Each later page
 * change comes back through the listener it installs: scrolling stores the page and fraction in
 * currentPosition and currentOffset and redraws, and selecting a page restyles the tabs. onDraw
 * reads those two fields to place the indicator between two tabs. Style setters store their value
 * and then either restyle the tabs or redraw. Setters called before setViewPager find no tabs, but
 * setViewPager applies the stored values when it builds them.
 */
package cn.lorvaria.diminshingassist.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs bound to a ViewPager: one tab per page title, a tap selects the
 * page, and an indicator under the tabs follows the swipe. Draws indicator, underline and
 * dividers itself.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * One TextView per page, in page order, so a child's index is its page position;
	 * updateTabStyles casts every child to TextView.
	 */
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager pager;

	/**
	 * Page at the left of the current swipe and the fraction moved toward the next page (0 at
	 * rest), used only by onDraw and scrollToTab.
	 */
	private int currentPosition;
	private float currentOffset;
	/**
	 * The one tab drawn in selectedTextColor and marked selected.
	 */
	private int selectedPosition;

	private boolean shouldExpand;
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	/**
	 * Pixels kept to the left of the tab that scrollToTab brings into view, except for the first
	 * tab at rest.
	 */
	private int scrollOffset;
	private float textSize;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF333333;
	/**
	 * Zero means tabs get no background.
	 */
	private int tabBackgroundResId;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches tabsContainer to at least the strip's width, so expanded tabs fill the whole
		// row.
		setFillViewport(true);
		// Views that are ViewGroups skip onDraw by default; without this the indicator, underline
		// and dividers would never be drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		indicatorHeight = dp(3);
		underlineHeight = dp(1);
		dividerPadding = dp(12);
		tabPadding = dp(16);
		scrollOffset = dp(52);
		// 14sp turned into pixels, since updateTabStyles sets the size as COMPLEX_UNIT_PX.
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics());
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Builds a tab per page of the pager's adapter and follows its page changes. */
	public void setViewPager(ViewPager pager) {
		PagerAdapter adapter = pager.getAdapter();
		// Throws before any state changes, so a failed call leaves the strip as it was.
		if (adapter == null) throw new IllegalStateException("ViewPager has no adapter");
		this.pager = pager;
		// setOnPageChangeListener replaces any listener set earlier on the pager through the same
		// call.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				currentPosition = position;
				currentOffset = offset;
				View tab = tabsContainer.getChildAt(position);
				// Scrolls by the fraction of the tab's own width; for example, offset 0.5 on a
				// 200px tab scrolls 100px past its left edge.
				if (tab != null) scrollToTab(position, (int) (offset * tab.getWidth()));
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				selectedPosition = position;
				updateTabStyles();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Clearing first lets a second call rebuild the tabs for a new pager or adapter.
		tabsContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab);
		}
		// Starts at the pager's current page with no offset, so the indicator sits fully under
		// that tab.
		currentPosition = selectedPosition = pager.getCurrentItem();
		currentOffset = 0;
		updateTabLayout();
		updateTabStyles();
	}

	/** Whether the tabs share the whole width equally instead of taking their text width. */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabLayout();
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setIndicatorHeight(int px) {
		indicatorHeight = px;
		invalidate();
	}

	public void setUnderlineHeight(int px) {
		underlineHeight = px;
		invalidate();
	}

	public void setDividerColor(int color) {
		dividerColor = color;
		invalidate();
	}

	/** Tab text size in pixels. */
	public void setTextSize(int px) {
		textSize = px;
		updateTabStyles();
	}

	public void setTextColor(int color) {
		textColor = color;
		updateTabStyles();
	}

	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
		updateTabStyles();
	}

	/** Drawable resource behind each tab; 0 for none. */
	public void setTabBackground(int resId) {
		tabBackgroundResId = resId;
		updateTabStyles();
	}

	private void updateTabLayout() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			// A width of 0 with weight 1 gives every tab an equal share of the container.
			tabsContainer.getChildAt(i).setLayoutParams(shouldExpand
					? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
			tab.setSelected(i == selectedPosition);
			if (tabBackgroundResId != 0) {
				tab.setBackgroundResource(tabBackgroundResId);
			} else {
				// Clears a background left over from an earlier nonzero resource.
				tab.setBackground(null);
			}
			// A background drawable that has padding of its own replaces the view's padding, so
			// the padding is set again afterwards.
			tab.setPadding(tabPadding, 0, tabPadding, 0);
		}
	}

	/** Keeps the tab being scrolled to a little right of the left edge. */
	private void scrollToTab(int position, int offset) {
		int x = tabsContainer.getChildAt(position).getLeft() + offset;
		// Only the first tab at rest stays flush with the left edge. With a tab left of 300,
		// offset 0 and scrollOffset 52, the strip scrolls to 248.
		if (position > 0 || offset > 0) x -= scrollOffset;
		if (x != getScrollX()) scrollTo(x, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		// Stops here with no tabs, since the code below reads child views.
		if (count == 0) return;
		int height = getHeight();

		// The min keeps the index inside the tab row if currentPosition is past the last tab.
		View tab = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
		float left = tab.getLeft();
		float right = tab.getRight();
		if (currentOffset > 0 && currentPosition < count - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			// Both edges move linearly toward the next tab. With the current tab at 0–100, the
			// next at 100–250 and offset 0.4, the indicator spans 40–160.
			left += (next.getLeft() - left) * currentOffset;
			right += (next.getRight() - right) * currentOffset;
		}
		paint.setStyle(Paint.Style.FILL);
		if (indicatorHeight > 0) {
			paint.setColor(indicatorColor);
			canvas.drawRect(left, height - indicatorHeight, right, height, paint);
		}
		// The underline is painted after the indicator, so it covers the indicator's lowest rows
		// where the two overlap.
		if (underlineHeight > 0) {
			paint.setColor(underlineColor);
			// Uses the container's width, which can exceed the visible width, so the line runs
			// under every tab while scrolling.
			canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		}
		paint.setColor(dividerColor);
		paint.setStrokeWidth(1);
		// Draws count − 1 lines, one at the right edge of each tab except the last, inset
		// dividerPadding from the top and bottom.
		for (int i = 0; i < count - 1; i++) {
			float x = tabsContainer.getChildAt(i).getRight();
			canvas.drawLine(x, dividerPadding, x, height - dividerPadding, paint);
		}
	}

	/**
	 * Rounds to the nearest pixel.
	 */
	private int dp(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
