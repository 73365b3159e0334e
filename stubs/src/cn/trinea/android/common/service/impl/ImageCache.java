/*
 * Stand-in for Trinea's ImageCache (android-common): loads a picture by URL through Volley, keeps it
 * in memory by URL, and sets it on the ImageView.
 */
package cn.trinea.android.common.service.impl;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.Map;
import java.util.WeakHashMap;

public class ImageCache {
	private final RequestQueue queue;
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(64);
	private final Map<View, String> bound = new WeakHashMap<View, String>();

	public ImageCache(RequestQueue queue) {
		this.queue = queue;
	}

	/**
	 * Shows the picture at url in view: at once when it is in memory, else once it has loaded. A
	 * view that is bound to another url by then keeps that one.
	 */
	public void get(final String url, final View view) {
		bound.put(view, url);
		Bitmap cached = memory.get(url);
		if (cached != null) {
			((ImageView) view).setImageBitmap(cached);
			return;
		}
		queue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				memory.put(url, bitmap);
				if (url.equals(bound.get(view))) {
					((ImageView) view).setImageBitmap(bitmap);
				}
			}
		}, 0, 0, Bitmap.Config.RGB_565, null));
	}
}
