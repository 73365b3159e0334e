package cn.lorvaria.diminshingassist.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager with a page transition. Tablet turns the two visible pages about their vertical
 * axis, where they meet, while swiping; Standard is the plain slide.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Tablet
	}

	/** Largest turn of a page, reached when it is fully off screen. */
	private static final float MAX_ANGLE = 30f;

	private TransitionEffect effect = TransitionEffect.Standard;

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
		if (effect != TransitionEffect.Tablet) resetPages(null, null);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (effect == TransitionEffect.Tablet) {
			View left = null;
			View right = null;
			if (offset > 0) {
				// ViewPager lays page n out at paddingLeft + n * (width + page margin).
				int step = getWidth() + getPageMargin();
				left = pageAt(getPaddingLeft() + position * step);
				right = pageAt(getPaddingLeft() + (position + 1) * step);
			}
			// The left page leaves turning about its right edge, the right one comes in
			// turning about its left edge.
			if (left != null) turn(left, left.getWidth(), MAX_ANGLE * offset);
			if (right != null) turn(right, 0, -MAX_ANGLE * (1 - offset));
			resetPages(left, right);
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	/** The child laid out at this left edge, or null. */
	private View pageAt(int left) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (Math.abs(child.getLeft() - left) <= 1) return child;
		}
		return null;
	}

	private void turn(View page, float pivotX, float angle) {
		page.setPivotX(pivotX);
		page.setPivotY(page.getHeight() / 2f);
		page.setRotationY(angle);
	}

	/** Clears the turn of every page except the two given. */
	private void resetPages(View keep1, View keep2) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != keep1 && child != keep2) child.setRotationY(0);
		}
	}
}
