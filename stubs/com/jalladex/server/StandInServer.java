/*
 * Stand-in for the app's backend server, run on this machine for development and tests.
 * It answers POST /{controller}/{action} (form or multipart body) with the JSON that the controllers
 * in com.jalladex.api parse, working on the data of stubs/server/seed.json (read relative to the
 * working directory; the system property icecream.seed gives another path). Every action except
 * misc/getAuthToken needs the token that misc/getAuthToken handed out. Seed account: demo / demo1234.
 * GET /images/<name>.png answers a plain solid-colour PNG, GET /uploads/<file> a file sent in a
 * multipart post, GET /pages/<name> a page of the seed's "pages".
 * Run alone: java -cp <android-all jar, for org.json> stubs/com/jalladex/server/StandInServer.java [port]
 */
package com.jalladex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
	private static HttpServer server;
	private static String base;
	private static JSONObject db;
	private static File uploads;
	private static final Map<String, String> tokens = new HashMap<>();
	private static final Map<String, Handler> actions = new HashMap<>();
	private static final Map<String, byte[]> pngs = new HashMap<>();
	private static final Random random = new Random();

	interface Handler { Object handle(Req r) throws Exception; }

	static class Req {
		final Map<String, String> p = new HashMap<>();
		JSONObject me;
		String get(String key) { String v = p.get(key); return v == null ? "" : v; }
		int num(String key, int def) { try { return Integer.parseInt(get(key).trim()); } catch (NumberFormatException e) { return def; } }
		double real(String key) { try { return Double.parseDouble(get(key).trim()); } catch (NumberFormatException e) { return 0; } }
		String uid() { return me.optString("id"); }
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
		System.out.println("Stand-in server listening on " + base);
	}

	/** Starts the server once per JVM; later calls (from any class loader) do nothing. */
	public static synchronized void start(int port) {
		if (server != null || System.getProperty("icecream.standin." + port) != null) return;
		try {
			base = "http://localhost:" + port;
			String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("icecream.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8);
			db = new JSONObject(seed.replace("{base}", base));
			for (String table : new String[] {"auction_goods", "auction_carts"})
				for (JSONObject row : rows(table))
					row.put("close_time", row.has("close_hours") ? time(row.getLong("close_hours") * 3600000L) : "");
			uploads = new File(System.getProperty("java.io.tmpdir"), "icecream-standin-uploads");
			uploads.mkdirs();
			register();
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", StandInServer::serve);
			server.start();
			System.setProperty("icecream.standin." + port, base);
		} catch (java.net.BindException e) {
			System.out.println("Port " + port + " is taken: using the stand-in server already listening there");
		} catch (Exception e) {
			throw new RuntimeException("stand-in server could not start", e);
		}
	}

	// ---------------------------------------------------------------- HTTP

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "application/json; charset=UTF-8";
		int status = 200;
		byte[] out;
		try {
			if (ex.getRequestMethod().equals("GET")) {
				String name = path.substring(path.indexOf('/', 1) + 1);
				File file = new File(uploads, name);
				if (path.startsWith("/images/") && name.endsWith(".png")) {
					out = png(name.substring(0, name.length() - 4));
					type = "image/png";
				} else if (path.startsWith("/uploads/") && !name.contains("/") && file.isFile()) {
					out = Files.readAllBytes(file.toPath());
					type = name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
				} else if (path.startsWith("/pages/") && db.getJSONObject("pages").has(name)) {
					out = db.getJSONObject("pages").getString(name).getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=UTF-8";
				} else {
					status = 404;
					out = new byte[0];
				}
			} else {
				String action = path.substring(1);
				Handler handler = actions.get(action);
				if (handler == null) {
					status = 404;
					out = new byte[0];
				} else {
					Req r = parse(ex);
					Object res;
					synchronized (StandInServer.class) {
						r.me = find("members", tokens.get(r.get("token")));
						res = action.equals("misc/getAuthToken") || r.me != null ? handler.handle(r) : fail("登入已失效，請重新登入");
					}
					out = res.toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		if (out.length > 0) ex.getResponseBody().write(out);
		ex.close();
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		byte[] body = ex.getRequestBody().readAllBytes();
		String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!contentType.startsWith("multipart/form-data")) {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) r.p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			return r;
		}
		byte[] sep = ("--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.UTF_8);
		for (int at = indexOf(body, sep, 0); at >= 0; ) {
			int start = at + sep.length + 2, next = indexOf(body, sep, start);
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
			if (next < 0 || head < 0) break;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			String name = attr(headers, "name"), filename = attr(headers, "filename");
			byte[] content = java.util.Arrays.copyOfRange(body, head + 4, next - 2);
			if (filename == null) {
				r.p.put(name, new String(content, StandardCharsets.UTF_8));
			} else {
				String ext = filename.matches(".*\\.[A-Za-z0-9]{1,5}") ? filename.substring(filename.lastIndexOf('.')).toLowerCase(Locale.US) : "";
				String saved = UUID.randomUUID() + ext;
				Files.write(new File(uploads, saved).toPath(), content);
				r.p.put(name, base + "/uploads/" + saved);
			}
			at = next;
		}
		return r;
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A small PNG of one colour, picked from the name so that different images look different. */
	private static synchronized byte[] png(String name) throws IOException {
		byte[] bytes = pngs.get(name);
		if (bytes == null) {
			BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB(((name.hashCode() * 0x9E3779B9) >>> 16) / 65536f, 0.45f, 0.85f);
			for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) image.setRGB(x, y, rgb);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ImageIO.write(image, "png", bo);
			bytes = bo.toByteArray();
			pngs.put(name, bytes);
		}
		return bytes;
	}

	// ---------------------------------------------------------------- tables and answers

	static List<JSONObject> rows(String table) throws Exception {
		if (!db.has(table)) db.put(table, new JSONArray());
		JSONArray array = db.getJSONArray(table);
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
		return list;
	}

	static JSONObject find(String table, String id) throws Exception {
		for (JSONObject row : rows(table)) if (row.optString("id").equals(id)) return row;
		return null;
	}

	static JSONObject mine(Req r, String table, String id) throws Exception {
		JSONObject row = find(table, id);
		return row != null && row.optString("member_id").equals(r.uid()) ? row : null;
	}

	static JSONObject mineByGood(Req r, String table, String goodId) throws Exception {
		for (JSONObject row : where(table, "member_id", r.uid())) if (row.optString("good_id").equals(goodId)) return row;
		return null;
	}

	static JSONObject add(String table, JSONObject row) throws Exception {
		int max = 0;
		for (JSONObject old : rows(table)) max = Math.max(max, Integer.parseInt(old.optString("id", "0")));
		row.put("id", String.valueOf(max + 1));
		db.getJSONArray(table).put(row);
		return row;
	}

	static void remove(String table, JSONObject row) throws Exception {
		JSONArray array = db.getJSONArray(table);
		for (int i = 0; i < array.length(); i++) if (array.get(i) == row) { array.remove(i); return; }
	}

	static JSONObject obj(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static JSONObject ok(Object... kv) throws Exception {
		JSONObject o = obj(kv);
		o.put("MSG", "成功");
		o.put("code", 1);
		return o;
	}

	static JSONObject fail(String err) throws Exception {
		return obj("MSG", "失敗", "code", -1, "ERR_MSG", err, "display_msg", err);
	}

	/** Copies the keys a client reads; a key the row lacks becomes "". */
	static JSONObject pick(JSONObject row, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String key : keys) o.put(key, row.has(key) ? row.get(key) : "");
		return o;
	}

	static JSONObject merge(JSONObject into, JSONObject from) throws Exception {
		for (java.util.Iterator<String> it = from.keys(); it.hasNext(); ) { String k = it.next(); into.put(k, from.get(k)); }
		return into;
	}

	static <T> List<T> page(List<T> all, int page, int limit) {
		int from = Math.max(page, 0) * Math.max(limit, 1);
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
	}

	static JSONArray array(List<JSONObject> rows, String... keys) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject row : rows) array.put(keys.length == 0 ? row : pick(row, keys));
		return array;
	}

	/** A content list: 0-based page and limit, with the optional tag_id and filter (search text). */
	static JSONObject list(Req r, List<JSONObject> rows, String... keys) throws Exception {
		return ok("data", array(page(rows, r.num("page", 0), r.num("limit", 20)), keys));
	}

	/** An auction list: 1-based page of ten. */
	static JSONObject auctionList(Req r, List<JSONObject> rows, String... keys) throws Exception {
		return ok("data", array(page(rows, r.num("page", 1) - 1, 10), keys));
	}

	static boolean matches(JSONObject row, String text, String... fields) {
		if (text.isEmpty()) return true;
		for (String field : fields) if (row.optString(field).toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) return true;
		return false;
	}

	static List<JSONObject> content(Req r, String table) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject row : rows(table))
			if ((r.get("tag_id").isEmpty() || row.optString("tag_id").equals(r.get("tag_id"))) && matches(row, r.get("filter"), "title", "subtitle", "content"))
				out.add(row);
		return out;
	}

	static <T> List<T> reversed(List<T> list) {
		List<T> out = new ArrayList<>(list);
		java.util.Collections.reverse(out);
		return out;
	}

	static String time(long offset) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + offset));
	}

	static boolean contains(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++) if (array.optString(i).equals(value)) return true;
		return false;
	}

	static JSONArray without(JSONArray array, String... values) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < array.length(); i++) if (!java.util.Arrays.asList(values).contains(array.optString(i))) out.put(array.opt(i));
		return out;
	}

	/** Great-circle distance in kilometres. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double km(Req r, JSONObject store) {
		return km(r.real("latitude"), r.real("longitude"), store.optDouble("latitude"), store.optDouble("longitude"));
	}

	static boolean located(Req r) { return r.real("latitude") != 0 || r.real("longitude") != 0; }

	static boolean favorite(Req r, String type, String id) throws Exception {
		for (JSONObject f : list(r.me.getJSONArray("favorites"))) if (f.optString("type").equals(type) && f.optString("id").equals(id)) return true;
		return false;
	}

	static List<JSONObject> list(JSONArray array) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
		return out;
	}

	static List<JSONObject> where(String table, String key, String value) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject row : rows(table)) if (row.optString(key).equals(value)) out.add(row);
		return out;
	}

	/** The order form of a row; its id names the row so that orders are kept per item. */
	static JSONObject orderInfo(Req r, String table, JSONObject row) throws Exception {
		JSONObject form = find("order_forms", row.optString("order_id"));
		if (form == null) return obj("columns", new JSONArray(), "id", "", "html", "", "btn_str", "", "status", "0", "misc", "", "status_desc", "");
		String ref = table + "-" + row.getString("id");
		boolean ordered = false;
		for (JSONObject order : where("orders", "ref", ref)) ordered |= order.optString("member_id").equals(r.uid());
		return merge(pick(form, "columns", "html", "btn_str", "misc"), obj("id", ref, "status", ordered ? "1" : "0", "status_desc", ordered ? form.getString("status_desc") : ""));
	}

	/** experts/fineart/health/stores getInfo: an article with its neighbours and its order form. */
	static JSONObject article(Req r, String table) throws Exception {
		List<JSONObject> all = rows(table);
		JSONObject row = find(table, r.get("id"));
		if (row == null) return fail("查無資料");
		int i = all.indexOf(row);
		JSONObject prev = i > 0 ? all.get(i - 1) : new JSONObject(), next = i < all.size() - 1 ? all.get(i + 1) : new JSONObject();
		return merge(ok(), obj("id", row.get("id"), "title", row.get("title"), "content", row.get("content"),
				"prev_id", prev.optString("id"), "prev_title", prev.optString("title"), "next_id", next.optString("id"), "next_title", next.optString("title"),
				"order_id", row.optString("order_id"), "order_str", row.optString("order_str"), "order_info", orderInfo(r, table, row)));
	}

	/** groupons/getInfo and stores/getCoupon. */
	static JSONObject offer(Req r, String table, JSONObject row) throws Exception {
		return merge(ok(), merge(pick(row, "id", "title", "subtitle", "type", "type_str", "content", "price1", "price2", "html", "order_id", "order_str"),
				obj("order_info", orderInfo(r, table, row), "images", row.getJSONArray("images"))));
	}

	static final String[] STORE_KEYS = {"id", "name", "image", "scores", "city", "address", "tel", "description", "longitude", "latitude",
			"line1", "line2", "line3", "distance", "top", "coupon", "coupon_info", "sf"};

	/** Store lists: kind, tag_id, area and filter narrow; pinned first, then nearest; REC_COUNT and "0".."n-1". */
	static JSONObject stores(Req r, String kind) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject s : where("stores", "kind", kind)) {
			if (!r.get("tag_id").isEmpty() && !s.optString("tag_id").equals(r.get("tag_id"))) continue;
			if (!r.get("area").isEmpty() && !s.optString("area").equals(r.get("area")) && !s.optString("city").equals(r.get("area"))) continue;
			if (!matches(s, r.get("filter"), "name", "address", "description", "line1", "line2")) continue;
			found.add(merge(new JSONObject(s.toString()), obj("distance", located(r) ? String.format(Locale.US, "%.2f", km(r, s)) : "0")));
		}
		found.sort(Comparator.comparing((JSONObject s) -> !s.optString("top").equals("1")).thenComparingDouble(s -> s.optDouble("distance")));
		List<JSONObject> shown = page(found, r.num("page", 0), r.num("limit", 20));
		JSONObject res = ok("REC_COUNT", String.valueOf(shown.size()));
		for (int i = 0; i < shown.size(); i++) res.put(String.valueOf(i), obj("Store", pick(shown.get(i), STORE_KEYS)));
		return res;
	}

	static JSONObject store(Req r, JSONObject s) throws Exception {
		return merge(ok(), merge(pick(s, "id", "name", "image", "scores", "address", "tel", "description", "longitude", "latitude", "coupon_info",
				"line1", "line2", "line3", "coupon", "image_cover", "lbs"), obj("favorited", favorite(r, "store", s.getString("id")) ? "1" : "0")));
	}

	/** Store-related rows (images, coupons) narrowed by their store's tag and area, and by text. */
	static List<JSONObject> byStore(Req r, String table, String... fields) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject row : rows(table)) {
			JSONObject s = find("stores", row.optString("store_id"));
			if (s == null || !r.get("tag_id").isEmpty() && !s.optString("tag_id").equals(r.get("tag_id"))) continue;
			if (!r.get("area").isEmpty() && !s.optString("area").equals(r.get("area")) && !s.optString("city").equals(r.get("area"))) continue;
			JSONObject copy = merge(new JSONObject(row.toString()), obj("sf", s.optString("sf"), "store_name", s.optString("name"), "store_image", s.optString("image")));
			if (matches(copy, r.get("filter"), fields)) out.add(copy);
		}
		return out;
	}

	static JSONObject like(Req r, String table) throws Exception {
		JSONObject row = find(table, r.get("id"));
		if (row == null) return fail("查無資料");
		if (contains(row.getJSONArray("likes"), r.uid())) return fail("您已經按過讚了");
		row.getJSONArray("likes").put(r.uid());
		return ok();
	}

	static List<JSONObject> stuffs(Req r) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		String filter = r.get("filter");
		boolean special = filter.equals("mine") || filter.equals("new") || filter.equals("hot");
		for (JSONObject s : rows("stuffs")) {
			if (!r.get("tag_id").isEmpty() && !s.optString("tag_id").equals(r.get("tag_id"))) continue;
			if (filter.equals("mine") && !s.optString("owner_id").equals(r.uid()) || !special && !matches(s, filter, "title", "subtitle", "description")) continue;
			int fans = where("stuff_comments", "stuff_id", s.getString("id")).size();
			for (JSONObject m : rows("members")) for (JSONObject f : list(m.getJSONArray("favorites"))) if (f.optString("type").equals("stuff") && f.optString("id").equals(s.getString("id"))) fans++;
			out.add(merge(new JSONObject(s.toString()), obj("image", s.getJSONArray("images").optString(0), "favorited", favorite(r, "stuff", s.getString("id")) ? "1" : "0", "fans", fans)));
		}
		if (filter.equals("new")) out.sort(Comparator.comparing((JSONObject s) -> s.optString("time")).reversed());
		if (filter.equals("hot")) out.sort(Comparator.comparingInt((JSONObject s) -> s.optInt("fans")).reversed());
		return out;
	}

	static JSONObject good(Req r, JSONObject g) throws Exception {
		int price = g.getInt("price"), price2 = g.getInt("price2");
		return merge(pick(g, "id", "kind_id", "name", "price", "price2", "description", "close_time", "images", "help_text"),
				obj("price_str", price2 > 0 ? "目前出價 NT$ " + price2 : "起標價 NT$ " + price, "image", g.getJSONArray("images").optString(0),
						"message_no", String.valueOf(where("auction_good_messages", "good_id", g.getString("id")).size()),
						"owner", g.optString("owner_id").equals(r.uid()) ? 1 : 0));
	}

	static JSONObject ask(Req r, String type) throws Exception {
		if (r.get("name").isEmpty()) return fail("請填寫物品名稱");
		String price = r.get("price").isEmpty() ? "0" : r.get("price"), image = r.get("file").isEmpty() ? base + "/images/ask_" + type + ".png" : r.get("file");
		// The item handed in is a good of its own, on no kind's list and with no close time, so 查看 opens it.
		JSONObject good = add("auction_goods", obj("kind_id", "", "owner_id", r.uid(), "name", r.get("name"), "price", price, "price2", "0",
				"description", r.get("status"), "close_time", "", "images", new JSONArray().put(image), "help_text", ""));
		JSONObject ask = add("auction_asks", obj("member_id", r.uid(), "good_id", good.getString("id"), "type", type, "name", r.get("name"), "status", "審核中",
				"price", price, "mobile", r.get("mobile"), "email", r.get("email"), "memo", r.get("memo"), "image", image, "actions", new JSONArray().put("view")));
		return ok("id", ask.getString("id"));
	}

	/** A list row as sent: an ask or cart row goes by its good's id, which 查看 opens and the row's actions send back. */
	static JSONObject priced(JSONObject row) throws Exception {
		return merge(new JSONObject(row.toString()), obj("price_str", "NT$ " + row.optString("price"), "id", row.optString("good_id", row.optString("id"))));
	}

	static List<JSONObject> priced(List<JSONObject> rows) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject row : rows) out.add(priced(row));
		return out;
	}

	static String hash(Object value) { return Integer.toHexString(String.valueOf(value).hashCode()); }

	static String escape(String text) { return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	static void on(String action, Handler handler) { actions.put(action, handler); }

	// ---------------------------------------------------------------- actions

	private static void register() {
		// misc
		on("misc/getAuthToken", r -> {
			for (JSONObject m : rows("members")) {
				if (!m.getString("account").equals(r.get("username")) || !m.getString("password").equals(r.get("password"))) continue;
				String token = UUID.randomUUID().toString().replace("-", "");
				tokens.put(token, m.getString("id"));
				return merge(ok("token", token, "app_name", "icecream"), pick(m, "id", "account", "nickname", "image", "latitude", "longitude",
						"event_app_url", "email", "mobile", "push", "push_news"));
			}
			return fail("帳號或密碼錯誤");
		});
		on("misc/logout", r -> { tokens.remove(r.get("token")); return ok(); });
		on("misc/setToken", r -> { r.me.put("apns_token", r.get("apns_token")); return ok(); });
		on("misc/getADs", r -> {
			List<JSONObject> ads = where("ads", "page", r.get("page"));
			return ok("data", array(ads.isEmpty() ? rows("ads") : ads, "image", "type", "id"));
		});
		on("misc/getFilters", r -> {
			JSONObject f = db.getJSONObject("filters");
			return merge(ok("filter1_hash", hash(f.get("filter1")) + hash(f.get("filter12")), "filter2_hash", hash(f.get("filter2")) + hash(f.get("filter22")),
					"filter3_hash", hash(f.get("filter3")), "filter", f.get("filter1")), pick(f, "filter1", "filter12", "filter2", "filter22", "filter3"));
		});
		on("misc/getAppNews", r -> ok("news", db.getJSONObject("app_news")));

		// members
		on("members/setMemberMeta", r -> {
			String[] fields = {"", "nickname", "password", "image", "push", "push_news", "email", "mobile", "udid"};
			int type = r.num("type", 0);
			String value = type == 3 ? r.get("file") : r.get("value");
			if (type < 1 || type > 8) return fail("未知的設定項目");
			if (value.isEmpty() && type != 7) return fail(type == 3 ? "未收到照片" : "內容不可空白");
			if ((type == 4 || type == 5) && !value.matches("[01]")) return fail("設定值錯誤");
			if (type == 7 && !value.equals(r.me.optString("mobile"))) r.me.put("phone_binding", "0");
			r.me.put(fields[type], value);
			return type == 3 ? ok("image", value) : ok();
		});
		on("members/setFavorite", r -> {
			String type = r.get("type"), id = r.get("id");
			if (find(type.equals("stuff") ? "stuffs" : "stores", id) == null) return fail("查無資料");
			if (!favorite(r, type, id)) r.me.getJSONArray("favorites").put(obj("type", type, "id", id));
			return ok();
		});
		on("members/removeFavorite", r -> {
			JSONArray kept = new JSONArray();
			for (JSONObject f : list(r.me.getJSONArray("favorites")))
				if (!f.optString("type").equals(r.get("type")) || !f.optString("id").equals(r.get("id"))) kept.put(f);
			if (kept.length() == r.me.getJSONArray("favorites").length()) return fail("不在收藏中");
			r.me.put("favorites", kept);
			return ok();
		});
		on("members/getFavorties", r -> {
			JSONArray data = new JSONArray();
			for (JSONObject f : list(r.me.getJSONArray("favorites"))) {
				JSONObject s = find("stores", f.getString("id")), t = find("stuffs", f.getString("id"));
				if (f.getString("type").equals("store") && s != null)
					data.put(merge(pick(s, "id", "image", "name", "address", "line1", "line2", "line3", "scores", "coupon_info", "benefit"),
							obj("type", "store", "phone", s.optString("tel"), "title", s.optString("name"), "subtitle", s.optString("line1"))));
				else if (f.getString("type").equals("stuff") && t != null)
					data.put(merge(pick(t, "id", "title", "subtitle"), obj("type", "stuff", "image", t.getJSONArray("images").optString(0), "name", t.optString("title"),
							"phone", "", "address", "", "line1", t.optString("subtitle"), "line2", "", "line3", "", "scores", "", "coupon_info", "", "benefit", "")));
			}
			return ok("data", data);
		});
		on("members/setLink", r -> {
			if (r.me.optString("phone_binding").equals("1")) return fail("此帳號已完成手機綁定");
			if (r.me.optString("mobile").isEmpty()) return fail("請先在會員資料設定手機號碼");
			return r.me.has("link_code") ? ok("mode", "input", "display_msg", "請輸入寄到 " + r.me.getString("mobile") + " 的簡訊驗證碼")
					: ok("mode", "alert", "display_msg", "將發送簡訊驗證碼至 " + r.me.getString("mobile"));
		});
		on("members/getLinkCode", r -> {
			if (r.me.optString("phone_binding").equals("1")) return fail("此帳號已完成手機綁定");
			if (r.me.optString("mobile").isEmpty()) return fail("請先在會員資料設定手機號碼");
			String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
			r.me.put("link_code", code);
			// No text messages leave this machine: the code is shown in the answer instead.
			return ok("display_msg", "簡訊驗證碼已發送至 " + r.me.getString("mobile") + "（驗證碼 " + code + "）");
		});
		on("members/setLinkCode", r -> {
			if (!r.me.has("link_code")) return fail("請先取得簡訊驗證碼");
			if (!r.me.getString("link_code").equals(r.get("code"))) return fail("驗證碼錯誤");
			r.me.remove("link_code");
			r.me.put("phone_binding", "1");
			r.me.put("link_udid", r.get("udid"));
			return ok("display_msg", "手機綁定完成");
		});

		// news, events and the articles
		on("news/getList", r -> list(r, content(r, "news"), "id", "title", "subtitle", "image"));
		on("news/getInfo", r -> {
			JSONObject n = find("news", r.get("id"));
			if (n == null) return fail("查無資料");
			n.put("read", String.valueOf(n.optInt("read") + 1));
			return merge(ok(), pick(n, "id", "title", "html", "read", "content", "images"));
		});
		on("events/getList", r -> {
			List<JSONObject> out = new ArrayList<>();
			boolean category = r.get("search").equals("category");
			for (JSONObject e : rows("events"))
				if ((category ? r.get("keyword").isEmpty() || e.optString("kind").equals(r.get("keyword")) : matches(e, r.get("keyword"), "title", "summary", "content"))
						&& (r.get("area").isEmpty() || e.optString("area").equals(r.get("area"))))
					out.add(e);
			return list(r, out, "id", "title", "summary", "kind", "date");
		});
		on("events/getInfo", r -> {
			JSONObject e = find("events", r.get("id"));
			return e == null ? fail("查無資料") : merge(ok(), pick(e, "id", "title", "content", "date", "address", "tel", "end_time", "url"));
		});
		on("events/getFilters", r -> {
			JSONArray kinds = db.getJSONObject("filters").getJSONArray("filter2"), filter = new JSONArray();
			for (int i = 0; i < kinds.length(); i++) filter.put(obj("id", String.valueOf(i + 1), "name", kinds.getJSONObject(i).getString("name")));
			return ok("filter", filter);
		});
		on("experts/getList", r -> list(r, content(r, "experts"), "id", "title", "subtitle", "image"));
		on("experts/getInfo", r -> article(r, "experts"));
		on("fineart/getList", r -> list(r, content(r, "fineart"), "id", "title", "subtitle", "image"));
		on("fineart/getInfo", r -> article(r, "fineart"));
		on("health/getList", r -> list(r, content(r, "health"), "id", "title", "subtitle", "image"));
		on("health/getInfo", r -> article(r, "health"));
		on("groupons/getList", r -> list(r, content(r, "groupons"), "id", "title", "summary", "image", "price1", "price2", "type", "type_str"));
		on("groupons/getInfo", r -> {
			JSONObject g = find("groupons", r.get("id"));
			return g == null ? fail("查無資料") : offer(r, "groupons", g);
		});
		on("orders/setOrder", r -> {
			String[] ref = r.get("id").split("-");
			JSONObject item = ref.length == 2 ? find(ref[0], ref[1]) : null, form = item == null ? null : find("order_forms", item.optString("order_id"));
			if (form == null) return fail("查無此訂單");
			JSONObject values = new JSONObject();
			for (JSONObject col : list(form.getJSONArray("columns"))) {
				String value = r.get("cols[" + col.getString("name") + "]");
				if (col.optString("required").equals("1") && value.isEmpty()) return fail("請填寫" + col.getString("name_str"));
				if (col.optString("type").equals("select") && !value.isEmpty() && !contains(col.getJSONArray("options"), value)) return fail(col.getString("name_str") + "選項錯誤");
				values.put(col.getString("name"), value);
			}
			add("orders", obj("member_id", r.uid(), "ref", r.get("id"), "values", values, "time", time(0)));
			return ok("display_msg", form.optString("done_msg"));
		});

		// stores
		on("stores/getStores", r -> stores(r, "store"));
		on("stores/getStores2", r -> stores(r, "store_night_market"));
		on("stores/getStores3", r -> stores(r, "store_foodprize"));
		on("stores/getStores4", r -> stores(r, "store_promote"));
		on("stores/getSpecialStores", r -> stores(r, "special"));
		on("stores/getStore", r -> {
			JSONObject s = find("stores", r.get("id"));
			return s == null ? fail("查無此店家") : store(r, s);
		});
		on("stores/getFilters", r -> ok("filter", db.getJSONObject("filters").getJSONArray("filter1")));
		on("stores/getComments", r -> {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject c : reversed(byStore(r, "store_comments", "content", "store_name")))
				out.add(merge(pick(c, "id", "store_id", "sf", "score", "content"), obj("image", c.get("store_image"), "title", c.get("store_name"),
						"like", contains(c.getJSONArray("likes"), r.uid()) ? 1 : 0)));
			return list(r, out);
		});
		on("stores/setCommentLike", r -> like(r, "store_comments"));
		on("stores/getImages", r -> {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject i : reversed(byStore(r, "store_images", "title", "subtitle", "description")))
				out.add(merge(pick(i, "id", "sf", "store_id", "title", "subtitle", "image"), obj("like", contains(i.getJSONArray("likes"), r.uid()) ? "1" : "0")));
			return list(r, out);
		});
		on("stores/setImageLike", r -> like(r, "store_images"));
		on("stores/getCoupons", r -> {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject c : byStore(r, "coupons", "title", "subtitle", "content"))
				out.add(merge(pick(c, "id", "title", "subtitle", "price", "image", "close_time", "store_id", "sf"),
						obj("mode", contains(c.getJSONArray("claimed"), r.uid()) ? "store" : c.getString("mode"))));
			return list(r, out);
		});
		on("stores/getCoupon", r -> {
			JSONObject c = find("coupons", r.get("id"));
			if (c == null) return fail("查無此優惠");
			if (c.getString("mode").equals("coupon") && !contains(c.getJSONArray("claimed"), r.uid())) c.getJSONArray("claimed").put(r.uid());
			return offer(r, "coupons", c);
		});
		on("stores/getRecommends", r -> list(r, content(r, "recommends"), "id", "title", "subtitle", "image"));
		on("stores/getRecommend", r -> article(r, "recommends"));
		on("stores/getWantedLogs", r -> ok("data", array(reversed(where("wanted_logs", "member_id", r.uid())), "line1", "line2", "status")));
		on("stores/setStoreMeta", r -> {
			if (r.get("type").equals("5")) {
				if (r.get("store").isEmpty() && r.get("file").isEmpty()) return fail("請填寫店名或附上照片");
				add("wanted_logs", obj("member_id", r.uid(), "line1", r.get("store"), "line2", (r.get("address") + " " + r.get("tel")).trim(),
						"status", "審核中", "memo", r.get("memo"), "image", r.get("file")));
				return ok();
			}
			if (find("stores", r.get("store_id")) == null) return fail("查無此店家");
			add("store_meta", obj("member_id", r.uid(), "store_id", r.get("store_id"), "type", r.get("type"), "memo", r.get("memo"), "time", time(0)));
			return ok();
		});
		on("stores/getStoreComments", r -> list(r, reversed(where("store_comments", "store_id", r.get("store_id"))), "id", "name", "time", "image", "content", "score"));
		on("stores/setStoreComment", r -> {
			JSONObject s = find("stores", r.get("store_id"));
			int rating = r.num("rating", 0);
			if (s == null) return fail("查無此店家");
			if (rating < 1 || rating > 5 || r.get("comment").isEmpty()) return fail("請給分並填寫評論");
			add("store_comments", obj("store_id", s.getString("id"), "member_id", r.uid(), "name", r.me.optString("nickname"), "image", r.me.optString("image"),
					"score", String.valueOf(rating), "content", r.get("comment"), "time", time(0), "likes", new JSONArray()));
			double sum = 0;
			List<JSONObject> all = where("store_comments", "store_id", s.getString("id"));
			for (JSONObject c : all) sum += c.optDouble("score");
			s.put("scores", String.format(Locale.US, "%.1f", sum / all.size()));
			return ok();
		});
		on("stores/getStoreImages", r -> {
			JSONArray data = new JSONArray();
			for (JSONObject i : where("store_images", "store_id", r.get("store_id")))
				data.put(merge(pick(i, "id", "description", "refs"), obj("image_thumb", i.get("image"), "image_org", i.get("image"))));
			return ok("data", data);
		});
		on("stores/setStoreImage", r -> {
			JSONObject s = find("stores", r.get("store_id"));
			if (s == null) return fail("查無此店家");
			if (r.get("file").isEmpty()) return fail("未收到照片");
			add("store_images", obj("store_id", s.getString("id"), "member_id", r.uid(), "title", s.getString("name"), "subtitle", r.get("description"),
					"description", r.get("description"), "image", r.get("file"), "fb_id", r.get("fb_id"), "likes", new JSONArray(), "refs", "0"));
			return ok();
		});
		on("stores/reportStoreImage", r -> {
			JSONObject i = find("store_images", r.get("image_id"));
			if (i == null || !i.optString("store_id").equals(r.get("store_id"))) return fail("查無此照片");
			add("reports", obj("member_id", r.uid(), "store_id", r.get("store_id"), "image_id", r.get("image_id"), "description", r.get("description")));
			i.put("refs", String.valueOf(i.optInt("refs") + 1));
			return ok();
		});

		// innolux
		on("innolux/getExpertList", r -> list(r, content(r, "experts"), "id", "title", "subtitle", "image"));
		on("innolux/getStores", r -> stores(r, "store"));
		on("innolux/getStuffList", r -> list(r, stuffs(r), "id", "title", "subtitle", "favorited", "image"));
		on("innolux/setStuffImage", r -> {
			if (r.get("file").isEmpty()) return fail("未收到照片");
			add("stuffs", obj("owner_id", r.uid(), "tag_id", "", "title", r.get("description").isEmpty() ? "我的照片" : r.get("description"), "subtitle", r.me.optString("nickname"),
					"description", escape(r.get("description")), "forsale", "0", "price", "0", "images", new JSONArray().put(r.get("file")), "time", time(0),
					"order_id", "", "order_str", "", "store_id", r.get("store_id"), "latitude", r.get("latitude"), "longitude", r.get("longitude")));
			return ok();
		});

		// stuffs
		on("stuffs/getList", r -> list(r, stuffs(r), "id", "title", "subtitle", "favorited", "image"));
		on("stuffs/getInfo", r -> {
			JSONObject s = find("stuffs", r.get("id"));
			if (s == null) return fail("查無資料");
			return merge(ok(), merge(pick(s, "id", "title", "subtitle", "description", "forsale", "price", "images", "order_id", "order_str"),
					obj("favorited", favorite(r, "stuff", s.getString("id")) ? "1" : "0", "order_info", orderInfo(r, "stuffs", s),
							"comments", array(where("stuff_comments", "stuff_id", s.getString("id")), "id", "name", "image", "content", "time"))));
		});
		on("stuffs/getComments", r -> list(r, reversed(where("stuff_comments", "stuff_id", r.get("stuff_id"))), "id", "name", "time", "image", "content"));
		on("stuffs/setComment", r -> {
			if (find("stuffs", r.get("stuff_id")) == null) return fail("查無資料");
			if (r.get("comment").isEmpty()) return fail("請輸入留言");
			add("stuff_comments", obj("stuff_id", r.get("stuff_id"), "member_id", r.uid(), "name", r.me.optString("nickname"), "image", r.me.optString("image"),
					"content", r.get("comment"), "time", time(0)));
			return ok();
		});

		// maps: stores of the map type within the radius, gathered into at most "no" groups
		on("maps/getStores", r -> {
			double radius = r.real("distance") / 1000;
			List<JSONObject> near = new ArrayList<>();
			for (JSONObject s : where("stores", "map", r.get("type"))) if (located(r) && km(r, s) <= radius) near.add(s);
			near.sort(Comparator.comparingDouble(s -> km(r, s)));
			List<List<JSONObject>> groups = new ArrayList<>();
			for (JSONObject s : near) {
				List<JSONObject> nearest = null;
				double best = Double.MAX_VALUE;
				for (List<JSONObject> g : groups) {
					double d = km(g.get(0).optDouble("latitude"), g.get(0).optDouble("longitude"), s.optDouble("latitude"), s.optDouble("longitude"));
					if (d < best) { best = d; nearest = g; }
				}
				if (nearest != null && (best <= radius / 3 || groups.size() >= r.num("no", 6))) nearest.add(s);
				else groups.add(new ArrayList<>(List.of(s)));
			}
			JSONObject data = new JSONObject();
			for (int i = 0; i < groups.size(); i++) {
				List<JSONObject> g = groups.get(i);
				data.put(String.valueOf(i), obj("latitude", g.get(0).getString("latitude"), "longitude", g.get(0).getString("longitude"),
						"counter", String.valueOf(g.size()), "image1", g.get(0).getString("image"), "image2", g.get(Math.min(1, g.size() - 1)).getString("image"),
						"stores", array(g, "id", "name", "image")));
			}
			return ok("time", r.get("time"), "data", data);
		});

		// pass
		on("pass/getList", r -> ok("data", array(where("passes", "member_id", r.uid()), "id", "status", "status_desc", "type", "theme_image", "theme_color1", "theme_color2", "detail")));
		on("pass/getInfo", r -> {
			JSONObject p = mine(r, "passes", r.get("id"));
			return p == null ? fail("查無此票券") : ok("data", pick(p, "id", "status", "status_desc", "type", "theme_image", "theme_color1", "theme_color2", "detail"));
		});
		on("pass/remove", r -> {
			JSONObject p = mine(r, "passes", r.get("id"));
			if (p == null) return fail("查無此票券");
			remove("passes", p);
			return ok();
		});
		on("pass/getNewOne", r -> {
			JSONObject p = mine(r, "passes", r.get("id"));
			if (p == null) return fail("查無此票券");
			String code = "P" + p.getString("id") + "-" + Long.toString(System.currentTimeMillis(), 36).toUpperCase(Locale.US);
			String image = base + "/images/qr_" + code + ".png";
			if (p.getJSONObject("detail").has("qrcode")) p.put("detail", merge(p.getJSONObject("detail"), obj("qrcode", code, "qrcode_image", image)));
			return ok("qrcode_image", image, "qrcode", code, "id", p.getString("id"), "type", p.getString("type"));
		});

		// auction
		on("auction/askAuction", r -> ask(r, "auction_ask"));
		on("auction/askWant", r -> ask(r, "want"));
		on("auction/askRepair", r -> ask(r, "repair"));
		on("auction/getAsks", r -> auctionList(r, priced(reversed(where("auction_asks", "member_id", r.uid()))), "id", "name", "type", "status", "price", "price_str", "image", "actions"));
		on("auction/getCarts", r -> auctionList(r, priced(where("auction_carts", "member_id", r.uid())), "id", "name", "status", "close_time", "price", "price_str", "image", "actions"));
		on("auction/getDeals", r -> auctionList(r, priced(reversed(where("auction_deals", "member_id", r.uid()))), "id", "type", "name", "status", "price", "price_str", "log", "image"));
		on("auction/getKinds", r -> ok("data", array(rows("auction_kinds"), "id", "name")));
		on("auction/getGoods", r -> {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject g : rows("auction_goods")) if (r.get("kind").isEmpty() || g.optString("kind_id").equals(r.get("kind"))) out.add(good(r, g));
			return auctionList(r, out, "id", "kind_id", "name", "price", "price_str", "image");
		});
		on("auction/getGood", r -> {
			JSONObject g = find("auction_goods", r.get("id"));
			return g == null ? fail("查無此商品") : merge(ok(), good(r, g));
		});
		on("auction/setBid", r -> {
			JSONObject g = find("auction_goods", r.get("id"));
			if (g == null) return fail("查無此商品");
			int bid = r.num("price", -1), least = g.getInt("price2") >= g.getInt("price") ? g.getInt("price2") + 1 : g.getInt("price");
			String err = g.getString("close_time").compareTo(time(0)) < 0 ? "已結標" : g.optString("owner_id").equals(r.uid()) ? "不可對自己的商品出價"
					: bid < least ? "出價需至少 NT$ " + least : null;
			if (err != null) return merge(fail(err), good(r, g));
			g.put("price2", String.valueOf(bid));
			add("auction_bids", obj("good_id", g.getString("id"), "member_id", r.uid(), "price", String.valueOf(bid), "time", time(0)));
			return merge(ok(), good(r, g));
		});
		on("auction/getGoodMessages", r -> auctionList(r, reversed(where("auction_good_messages", "good_id", r.get("id"))), "id", "name", "image", "time", "text"));
		on("auction/setGoodMessage", r -> {
			if (find("auction_goods", r.get("id")) == null) return fail("查無此商品");
			if (r.get("text").isEmpty()) return fail("請輸入留言");
			JSONObject m = add("auction_good_messages", obj("good_id", r.get("id"), "member_id", r.uid(), "name", r.me.optString("nickname"),
					"image", r.me.optString("image"), "time", time(0), "text", r.get("text")));
			return merge(ok(), pick(m, "id", "image", "time", "text"));
		});
		on("auction/getMessages", r -> {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject m : reversed(where("auction_messages", "member_id", r.uid())))
				out.add(merge(pick(m, "id", "image", "time", "text", "html", "thumbs", "images", "emotions"),
						obj("images_no", m.getJSONArray("images").length(), "emotions_no", m.getJSONArray("emotions").length())));
			return auctionList(r, out);
		});
		on("auction/setMessage", r -> {
			if (r.get("text").isEmpty()) return fail("請輸入訊息");
			JSONObject m = add("auction_messages", obj("member_id", r.uid(), "image", r.me.optString("image"), "time", time(0), "text", r.get("text"),
					"html", "<p>" + escape(r.get("text")) + "</p>", "thumbs", new JSONArray(), "images", new JSONArray(), "emotions", new JSONArray()));
			return merge(ok(), pick(m, "id", "image", "time", "text"));
		});
		on("auction/removeCart", r -> {
			JSONObject c = mineByGood(r, "auction_carts", r.get("id"));
			if (c == null || !contains(c.getJSONArray("actions"), "remove")) return fail("無法移除此項目");
			remove("auction_carts", c);
			return ok("id", r.get("id"));
		});
		on("auction/setFix", r -> {
			JSONObject a = mineByGood(r, "auction_asks", r.get("id"));
			if (a == null || !contains(a.getJSONArray("actions"), "fix")) return fail("此項目無法設定維修");
			boolean yes = r.get("yn").equals("y");
			a.put("status", yes ? "維修中" : "不維修，將退回物品");
			a.put("actions", without(a.getJSONArray("actions"), "fix", "donotfix"));
			return ok("id", r.get("id"), "text", yes ? "已確認維修" : "已取消維修");
		});
		on("auction/setAccount", r -> {
			if (r.get("text").isEmpty()) return fail("請輸入帳號");
			boolean cart = r.get("type").equals("auction");
			JSONObject row = mineByGood(r, cart ? "auction_carts" : "auction_asks", r.get("id"));
			if (row == null || !contains(row.getJSONArray("actions"), cart ? "pay" : "account")) return fail("此項目不需提供帳號");
			row.put("account", r.get("text"));
			row.put("status", cart ? "已付款，待出貨" : "已提供帳號，待匯款");
			row.put("actions", without(row.getJSONArray("actions"), "pay", "remove", "account"));
			return ok("text", r.get("text"));
		});
		on("auction/getText", r -> merge(ok(), db.getJSONObject("auction_text")));
		on("auction/getUnreadNo", r -> {
			int pay = 0;
			for (JSONObject c : where("auction_carts", "member_id", r.uid())) if (contains(c.getJSONArray("actions"), "pay")) pay++;
			return ok("cart", String.valueOf(pay), "talk", String.valueOf(where("auction_messages", "member_id", r.uid()).size()),
					"list", String.valueOf(where("auction_deals", "member_id", r.uid()).size()));
		});

		// tags: a bare array of {"Tag":{id,name}}
		on("tags/getTags", r -> {
			JSONArray tags = new JSONArray();
			List<JSONObject> all = new ArrayList<>();
			for (JSONObject t : list(db.getJSONObject("filters").getJSONArray("filter1"))) if (matches(t, r.get("filter"), "name")) all.add(t);
			for (JSONObject t : page(all, r.num("page", 0), r.num("limit", 20))) tags.put(obj("Tag", t));
			return tags;
		});
	}
}
