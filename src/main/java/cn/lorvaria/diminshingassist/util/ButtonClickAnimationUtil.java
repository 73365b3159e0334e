package cn.lorvaria.diminshingassist.util;

import android.view.View;

/**
 * A short press effect for menu tiles: the view shrinks a little and springs back, then the
 * callback runs.
 */
public class ButtonClickAnimationUtil {

	public interface ClickAnimation {
		void onClick(View view);
	}

	/**
	 * Scales v to 90% and back (75 ms each way), then calls cb.onClick(v). The start delay is reset
	 * because the view's animator keeps the one SwitchAnimationUtil gave it.
	 */
	public static void animateClickView(final View v, final ClickAnimation cb) {
		v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(75).setStartDelay(0).withEndAction(new Runnable() {
			@Override
			public void run() {
				v.animate().scaleX(1f).scaleY(1f).setDuration(75).setStartDelay(0).withEndAction(new Runnable() {
					@Override
					public void run() {
						cb.onClick(v);
					}
				});
			}
		});
	}
}
