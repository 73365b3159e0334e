/*
 * Stand-in for the one call the app makes into Trinea's android-common library.
 */
package cn.trinea.android.common.util;

import java.util.List;

public class ListUtils {

	/** 0 for null, else the size. */
	public static <V> int getSize(List<V> list) {
		return list == null ? 0 : list.size();
	}
}
