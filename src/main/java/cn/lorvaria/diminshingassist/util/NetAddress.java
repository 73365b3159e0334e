package cn.lorvaria.diminshingassist.util;

import android.content.Context;

import cn.lorvaria.diminshingassist.data.AppListItemData;
import cn.lorvaria.diminshingassist.data.GiftData;
import cn.lorvaria.diminshingassist.data.NewsRaiders;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the content server's answers ({"next": bool, "list": [...]}) into data objects, and builds
 * the app list URL. Missing or malformed fields give empty values; nothing here throws.
 */
public class NetAddress {

	/** The articles of a list answer; empty (never null) when the answer has none or is malformed. */
	public static List<NewsRaiders> getTujianData(JSONObject response) {
		List<NewsRaiders> list = new ArrayList<NewsRaiders>();
		for (JSONObject o : rows(response)) {
			NewsRaiders news = new NewsRaiders();
			news.setAid(text(o, "aid"));
			news.setTitle(text(o, "title"));
			news.setShortTitle(text(o, "shorttitle"));
			news.setLitpic(text(o, "litpic"));
			news.setDesc(text(o, "description"));
			news.setPubdate(text(o, "pubdate"));
			list.add(news);
		}
		return list;
	}

	/** {Boolean next (false when absent), List<NewsRaiders> articles} of a list answer. */
	public static Object[] getNewsRaidersData(JSONObject response) {
		boolean next = response != null && response.optBoolean("next");
		return new Object[] { Boolean.valueOf(next), getTujianData(response) };
	}

	/**
	 * The app list URL: NEW_COLLETC_URL + "m=App&a=lists" and "&name=value" for each pair (value
	 * URL-encoded), e.g. {{"typeid","31116"},{"pageSize","40"}} ends "m=App&a=lists&typeid=31116&pageSize=40".
	 */
	public static String getsubZhuanji(String[][] pairs) {
		StringBuilder url = new StringBuilder(DataTypeMap.NetHeadURL.NEW_COLLETC_URL).append("m=App&a=lists");
		for (int i = 0; pairs != null && i < pairs.length; i++) {
			if (pairs[i] != null && pairs[i].length >= 2 && pairs[i][0] != null) {
				url.append('&').append(pairs[i][0]).append('=').append(encode(pairs[i][1]));
			}
		}
		return url.toString();
	}

	/** The apps of an app list answer; empty (never null) on bad input. The context is not needed. */
	public static List<AppListItemData> getAppList(JSONObject response, Context context) {
		List<AppListItemData> list = new ArrayList<AppListItemData>();
		for (JSONObject o : rows(response)) {
			AppListItemData app = new AppListItemData();
			app.setId(o.optInt("id"));
			app.setTitle(text(o, "title"));
			app.setIcon(text(o, "icon"));
			app.setDesc(text(o, "description"));
			app.setToken(text(o, "token"));
			list.add(app);
		}
		return list;
	}

	/** The gifts of a gift list answer; empty (never null) on bad input. */
	public static List<GiftData> getGiftData(JSONObject response) {
		List<GiftData> list = new ArrayList<GiftData>();
		for (JSONObject o : rows(response)) {
			GiftData gift = new GiftData();
			gift.setTitle(text(o, "title"));
			gift.setCardNo(text(o, "cardno"));
			list.add(gift);
		}
		return list;
	}

	/** The objects in the answer's "list"; none when it is missing or malformed. */
	private static List<JSONObject> rows(JSONObject response) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray items = response == null ? null : response.optJSONArray("list");
		for (int i = 0; items != null && i < items.length(); i++) {
			if (items.optJSONObject(i) != null) {
				rows.add(items.optJSONObject(i));
			}
		}
		return rows;
	}

	/** The field as text, "" when it is missing or null. */
	private static String text(JSONObject o, String key) {
		return o.isNull(key) ? "" : o.optString(key);
	}

	/** The value URL-encoded as UTF-8 ("a b" gives "a+b"); "" for null. */
	public static String encode(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
