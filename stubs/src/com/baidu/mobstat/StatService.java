/*
 * Stand-in for Baidu's analytics SDK (com.baidu.mobstat), which is not rebuilt: it accepts the calls
 * the app makes and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Fragment fragment) {
	}

	public static void onPause(Fragment fragment) {
	}
}
