package cn.lorvaria.diminshingassist;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import cn.lorvaria.diminshingassist.util.WecInterface;
import cn.trinea.android.common.service.impl.ImageCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds what every screen shares: the request queue and the picture cache.
 */
public class MainApplication extends Application {
	public static MainApplication gApp;
	public static RequestQueue queue;
	public static ImageCache IMAGE_CACHE;

	@Override
	public void onCreate() {
		super.onCreate();
		gApp = this;
		queue = Volley.newRequestQueue(this);
		IMAGE_CACHE = new ImageCache(queue);
	}

	/**
	 * Asks for the start page's ad. Ads are not part of this build, so the answer is always
	 * "no ad", given on the main looper.
	 */
	public void intadvertisementstartpage(final WecInterface callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.failed();
			}
		});
	}
}
