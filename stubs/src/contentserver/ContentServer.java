/*
 * Stand-in for the app's content server. That server is not ours and cannot be had, so this small
 * replacement (JDK HttpServer on 127.0.0.1) answers the requests the app makes, from articles, apps
 * and gifts loaded from a data file (stubs/data/sample.json, or a file of the run's own):
 *   /api?m=Article&a=lists  page, pageSize, typeid (one id or "a,b,c"), arcenumid, keyword, order=weight
 *   /api?m=Article&a=detail aid (404 when unknown)
 *   /api?m=App&a=lists, /api?m=Gift&a=lists  typeid, page, pageSize
 *   /pic/...  a plain placeholder PNG;  /video/...  a few bytes of video/mp4
 * Picture and video paths of the data file ("/pic/101.png") are answered as absolute URLs on this server.
 * Usage: java contentserver.ContentServer DATA_FILE [PORT]   (prints the base URL)
 */
package contentserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {
	/** Minimal MP4 header ("ftyp" box): enough for a player to see the type, nothing to play. */
	private static final byte[] VIDEO = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
			'm', 'p', '4', '2', 'i', 's', 'o', 'm' };
	private static final String JSON = "application/json; charset=utf-8";
	private static byte[] png;

	private final List<JSONObject> articles;
	private final List<JSONObject> apps;
	private final List<JSONObject> gifts;
	private final HttpServer server;
	private final ExecutorService executor;

	private ContentServer(int port, JSONObject data) throws IOException {
		articles = list(data.optJSONArray("articles"));
		apps = list(data.optJSONArray("apps"));
		gifts = list(data.optJSONArray("gifts"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api", ex -> {
			try {
				api(ex);
			} catch (JSONException | RuntimeException e) {
				send(ex, 500, JSON, error(e.toString()));
			}
		});
		server.createContext("/pic/", ex -> send(ex, 200, "image/png", placeholderPng()));
		server.createContext("/video/", ex -> send(ex, 200, "video/mp4", VIDEO));
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port) with the data of the given JSON file. */
	public static ContentServer start(int port, File dataFile) throws IOException {
		try {
			return new ContentServer(port, new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), UTF_8)));
		} catch (JSONException e) {
			throw new IOException("bad data file: " + e.getMessage(), e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT/api?", so that "m=Article&a=lists..." can follow. */
	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + "/api?";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void api(HttpExchange ex) throws IOException, JSONException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String host = ex.getRequestHeaders().getFirst("Host");
		String origin = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
		String what = q.get("m") + "/" + q.get("a");
		JSONObject answer;
		if (what.equals("Article/lists")) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			Set<String> types = ids(q.get("typeid")), enums = ids(q.get("arcenumid"));
			String keyword = q.get("keyword");
			for (JSONObject a : articles) {
				if ((types == null || types.contains(a.optString("typeid")))
						&& (enums == null || enums.contains(a.optString("arcenumid")))
						&& (keyword == null || keyword.isEmpty() || a.optString("title").contains(keyword))) {
					found.add(a);
				}
			}
			final boolean byWeight = "weight".equals(q.get("order"));
			found.sort((x, y) -> {
				int c = byWeight ? Integer.compare(y.optInt("weight"), x.optInt("weight")) : 0;
				return c != 0 ? c : y.optString("pubdate").compareTo(x.optString("pubdate"));
			});
			answer = page(found, q, origin, "aid", "title", "shorttitle", "litpic", "description", "pubdate");
		} else if (what.equals("Article/detail")) {
			answer = null;
			for (JSONObject a : articles) {
				if (a.optString("aid").equals(q.get("aid"))) {
					answer = copy(a, origin, "aid", "title", "litpic", "pubdate", "body");
					JSONArray videos = new JSONArray();
					JSONArray paths = a.optJSONArray("videos");
					for (int i = 0; paths != null && i < paths.length(); i++) {
						videos.put(absolute(origin, paths.optString(i)));
					}
					answer.put("videos", videos);
					break;
				}
			}
			if (answer == null) {
				send(ex, 404, JSON, error("no article " + q.get("aid")));
				return;
			}
		} else if (what.equals("App/lists") || what.equals("Gift/lists")) {
			boolean app = what.startsWith("App");
			List<JSONObject> found = new ArrayList<JSONObject>();
			Set<String> types = ids(q.get("typeid"));
			for (JSONObject o : app ? apps : gifts) {
				if (types == null || types.contains(o.optString("typeid"))) {
					found.add(o);
				}
			}
			answer = app ? page(found, q, origin, "id", "title", "icon", "description", "token")
					: page(found, q, origin, "id", "title", "cardno");
		} else {
			send(ex, 404, JSON, error("unknown request " + what));
			return;
		}
		send(ex, 200, JSON, answer.toString().getBytes(UTF_8));
	}

	/** The page asked for by page/pageSize (defaults 1 and 20), with "next" when more items follow. */
	private static JSONObject page(List<JSONObject> all, Map<String, String> q, String origin, String... keys)
			throws JSONException {
		int page = Math.max(1, number(q.get("page"), 1));
		int size = number(q.get("pageSize"), 20);
		size = size > 0 ? size : 20;
		long from = (long) (page - 1) * size;
		JSONArray list = new JSONArray();
		for (long i = from; i < Math.min(all.size(), from + size); i++) {
			list.put(copy(all.get((int) i), origin, keys));
		}
		return new JSONObject().put("next", from + size < all.size()).put("list", list);
	}

	/** The named fields of an item; picture fields (litpic, icon) made absolute URLs on this server. */
	private static JSONObject copy(JSONObject item, String origin, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			if (k.equals("id")) {
				o.put(k, item.optInt(k));
			} else {
				String v = item.isNull(k) ? "" : item.optString(k);
				o.put(k, k.equals("litpic") || k.equals("icon") ? absolute(origin, v) : v);
			}
		}
		return o;
	}

	private static String absolute(String origin, String path) {
		return path.startsWith("/") ? origin + path : path;
	}

	/** The ids of "a,b,c", or null (no filter) when the parameter is absent. */
	private static Set<String> ids(String value) {
		return value == null || value.trim().isEmpty() ? null
				: new HashSet<String>(Arrays.asList(value.trim().split("\\s*,\\s*")));
	}

	private static int number(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					q.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
				} catch (IllegalArgumentException e) {
					q.put(pair.substring(0, eq), pair.substring(eq + 1)); // malformed %-escape: keep as sent
				}
			}
		}
		return q;
	}

	private static List<JSONObject> list(JSONArray array) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				items.add(array.optJSONObject(i));
			}
		}
		return items;
	}

	private static byte[] error(String message) {
		return ("{\"error\":" + JSONObject.quote(message) + "}").getBytes(UTF_8);
	}

	/** A 32x32 solid grey PNG, made once. */
	private static synchronized byte[] placeholderPng() throws IOException {
		if (png == null) {
			BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 32; y++) {
				for (int x = 0; x < 32; x++) {
					image.setRGB(x, y, 0xCCCCCC);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			png = out.toByteArray();
		}
		return png;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: ContentServer DATA_FILE [PORT]");
			System.exit(2);
		}
		ContentServer server = start(args.length > 1 ? Integer.parseInt(args[1]) : 0, new File(args[0]));
		System.out.println(server.baseUrl());
	}
}
