package cn.lorvaria.diminshingassist.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays an entrance animation on the tiles of a menu once its view is on screen.
 */
public class SwitchAnimationUtil {

	public enum AnimationType {
		/** Each tile turns in about its vertical axis, one shortly after the other. */
		FLIP_HORIZON
	}

	private static final int DURATION = 300;
	private static final int STAGGER = 20;

	/**
	 * The tiles are the clickable LinearLayouts under root. The animation starts from a post, so
	 * it waits until root is attached and the click listeners are set.
	 */
	public void startAnimation(final View root, final AnimationType type) {
		root.post(new Runnable() {
			@Override
			public void run() {
				List<View> tiles = new ArrayList<View>();
				collectTiles(root, tiles);
				for (int i = 0; i < tiles.size(); i++) {
					View tile = tiles.get(i);
					if (type == AnimationType.FLIP_HORIZON) {
						tile.setRotationY(90f);
						tile.animate().rotationY(0f).setDuration(DURATION).setStartDelay(i * STAGGER);
					}
				}
			}
		});
	}

	private void collectTiles(View view, List<View> tiles) {
		if (view instanceof LinearLayout && view.isClickable()) {
			tiles.add(view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTiles(group.getChildAt(i), tiles);
			}
		}
	}
}
