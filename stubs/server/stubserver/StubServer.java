// Stand-in for the app's servers (peerhub.example, photos.example, appserver.example and the directions service maps.googleapis.com), reached through the JVM http proxy settings.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In-memory HTTP server on 127.0.0.1 answering the app's calls: wifis, users, shares and uploads, the uploaded
 * photos, the app list and the directions. The app sends proxy-form requests to it (absolute URI in the request
 * line), so it dispatches on host + path. All state is public so that tests can seed and read it;
 * requests are answered one at a time under the server's lock (synchronize on the server for compound reads).
 */
public class StubServer {

	public static final int PAGE_SIZE = 10;
	public static final String PHOTOS = "http://photos.example";

	/** Wifis, each with the KEY.wifi* fields (wifiBSSID included). */
	public final List<Map<String, String>> wifis = Collections.synchronizedList(new ArrayList<>());
	/** Users by account, each with the KEY.user* fields and userPassword. */
	public final Map<String, Map<String, String>> users = Collections.synchronizedMap(new LinkedHashMap<>());
	/** Shares: shareId, userAccount, shareText, sharePhoto, shareTime. */
	public final List<Map<String, String>> shares = Collections.synchronizedList(new ArrayList<>());
	/** Uploaded files: path on photos.example (e.g. "/upload/user_share/a.jpg") -> bytes. */
	public final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<>());
	/** App catalogue of the SDK: the 7 app fields plus "type" ("app" or "game"). */
	public final List<Map<String, String>> apps = Collections.synchronizedList(new ArrayList<>());
	/** Every request received, as "METHOD host path". */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

	private static final String[] WIFI_FIELDS = {"wifiId", "wifiSSID", "wifiPassword", "wifiType", "wifiLatitude",
			"wifiLongitude", "wifiAddress", "wifiUserCreate", "wifiUserUpdate", "wifiTimeCreate", "wifiTimeUpdate"};
	private static final String[] WIFI_EDITABLE = {"wifiSSID", "wifiPassword", "wifiType", "wifiLatitude",
			"wifiLongitude", "wifiAddress"};
	private static final String[] USER_FIELDS = {"userId", "userAccount", "userName", "userCover", "userAvatar",
			"userGCMId", "userEmail", "userGender", "userBirthdayDate", "userBirthdayMonth", "userBirthdayYear",
			"userLanguage", "userAddress"};
	private static final String[] USER_SIGNUP = {"userAccount", "userPassword", "userName", "userCover", "userAvatar",
			"userLatitude", "userLongitude", "userEmail", "userGender", "userBirthdayDate", "userBirthdayMonth",
			"userBirthdayYear", "userAddress", "userLanguage"};
	private static final String[] USER_EDITABLE = {"userName", "userCover", "userAvatar", "userEmail", "userGender",
			"userBirthdayDate", "userBirthdayMonth", "userBirthdayYear", "userAddress"};
	private static final String[] APP_FIELDS = {"appId", "appPackage", "appAvatar", "appName", "appInfo",
			"appCountView", "appTimeLast"};

	private final HttpServer server;
	private final ExecutorService executor;
	private int nextWifiId = 1, nextUserId = 1, nextShareId = 1;

	private StubServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "StubServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::vHandle);
	}

	/** Starts on an ephemeral loopback port and sends every http connection of this JVM to it (http.proxy* properties). */
	public static StubServer start() {
		try {
			StubServer stub = new StubServer();
			stub.server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", Integer.toString(stub.port()));
			System.setProperty("http.nonProxyHosts", "");
			return stub;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Stops the server. The proxy properties are deliberately NOT cleared: http.proxyHost stays 127.0.0.1 and
	 * http.proxyPort stays this (now closed) port, so any later http connection of the app is refused at once by
	 * the loopback instead of going out: clearing them would send maps.googleapis.com to the real host and
	 * peerhub.example etc. to DNS. A later start() points them at the new server.
	 */
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.nonProxyHosts", "");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Adds an app to the catalogue (no avatar, no info, 0 views) and returns it for further changes. */
	public synchronized Map<String, String> addApp(String type, String id, String pkg, String name) {
		Map<String, String> app = new LinkedHashMap<>();
		app.put("type", type);
		app.put("appId", id);
		app.put("appPackage", pkg);
		app.put("appAvatar", "");
		app.put("appName", name);
		app.put("appInfo", "");
		app.put("appCountView", "0");
		app.put("appTimeLast", getNow());
		apps.add(app);
		return app;
	}

	// ---- HTTP plumbing

	private void vHandle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost();
			String path = uri.getPath();
			String method = exchange.getRequestMethod();
			byte[] body = readAll(exchange.getRequestBody());
			requests.add(method + " " + host + " " + path);
			synchronized (this) {
				vRoute(exchange, method, host, path, uri.getRawQuery(), body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			vSend(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private void vRoute(HttpExchange ex, String method, String host, String path, String query, byte[] body) throws IOException {
		String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (method.equals("GET") && host.equals("photos.example") && uploads.containsKey(path)) {
			vSend(ex, 200, getContentType(path), uploads.get(path));
		} else if (method.equals("GET") && host.equals("maps.googleapis.com") && path.equals("/maps/api/directions/json")) {
			vSendJson(ex, directions(parseForm(query)));
		} else if (method.equals("POST") && host.equals("peerhub.example") && path.startsWith("/api/upload_")) {
			String dir = path.equals("/api/upload_share.php") ? "user_share"
					: path.equals("/api/upload_cover.php") ? "user_cover"
					: path.equals("/api/upload_avatar.php") ? "user_avatar" : null;
			String url = dir == null ? null : upload(dir, contentType, body);
			if (url == null) {
				vSend(ex, dir == null ? 404 : 400, "text/plain", "No file".getBytes(StandardCharsets.UTF_8));
			} else {
				vSend(ex, 200, "text/plain", url.getBytes(StandardCharsets.UTF_8));
			}
		} else if (method.equals("POST") && (host.equals("peerhub.example") || host.equals("appserver.example"))) {
			Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
			Map<String, Object> reply = host.equals("peerhub.example") ? peerhub(path, form) : appserver(path, form);
			if (reply == null) {
				vSend(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			} else {
				vSendJson(ex, reply);
			}
		} else {
			vSend(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void vSendJson(HttpExchange ex, Map<String, Object> reply) throws IOException {
		vSend(ex, 200, "application/json; charset=utf-8", toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void vSend(HttpExchange ex, int code, String contentType, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	// ---- peerhub.example: wifis, users, shares

	private Map<String, Object> peerhub(String path, Map<String, String> form) {
		switch (path) {
			case "/api/wifi_check.php": return wifiCheck(form);
			case "/api/wifi_select.php": return wifiSelect(form);
			case "/api/wifi_insert.php": return wifiInsert(form);
			case "/api/wifi_update.php": return wifiUpdate(form);
			case "/api/user_signin.php": return userSignIn(form);
			case "/api/user_signup.php": return userSignUp(form);
			case "/api/user_check.php": return reply("tagQueryResult", users.containsKey(get(form, "userAccount")) ? "0" : "1");
			case "/api/user_update.php": return userUpdate(form);
			case "/api/user_setpass.php": return userSetPass(form);
			case "/api/share_insert.php": return shareInsert(form);
			default: return null;
		}
	}

	private Map<String, String> findWifi(String bssid) {
		for (Map<String, String> wifi : wifis) {
			if (wifi.get("wifiBSSID").equals(bssid)) {
				return wifi;
			}
		}
		return null;
	}

	private Map<String, Object> wifiCheck(Map<String, String> form) {
		Map<String, String> wifi = findWifi(get(form, "wifiBSSID"));
		if (wifi == null) {
			return reply("result", "0");
		}
		Map<String, Object> reply = reply("result", "1");
		reply.put("wifiPassword", wifi.get("wifiPassword"));
		reply.put("wifiType", wifi.get("wifiType"));
		return reply;
	}

	private Map<String, Object> wifiInsert(Map<String, String> form) {
		if (findWifi(get(form, "wifiBSSID")) != null) {
			Map<String, Object> reply = reply("result", "0");
			reply.put("message", "This wifi was shared already");
			return reply;
		}
		Map<String, String> wifi = new LinkedHashMap<>();
		wifi.put("wifiId", Integer.toString(nextWifiId++));
		wifi.put("wifiBSSID", get(form, "wifiBSSID"));
		for (String key : WIFI_EDITABLE) {
			wifi.put(key, get(form, key));
		}
		wifi.put("wifiUserCreate", get(form, "wifiUserCreate"));
		wifi.put("wifiUserUpdate", get(form, "wifiUserCreate"));
		wifi.put("wifiTimeCreate", getNow());
		wifi.put("wifiTimeUpdate", wifi.get("wifiTimeCreate"));
		wifis.add(wifi);
		return reply("result", "1");
	}

	private Map<String, Object> wifiUpdate(Map<String, String> form) {
		Map<String, String> wifi = findWifi(get(form, "wifiBSSID"));
		if (wifi == null) {
			Map<String, Object> reply = reply("result", "0");
			reply.put("message", "This wifi was not shared yet");
			return reply;
		}
		for (String key : WIFI_EDITABLE) {
			if (form.containsKey(key)) {
				wifi.put(key, form.get(key));
			}
		}
		wifi.put("wifiUserUpdate", get(form, "wifiUserUpdate"));
		wifi.put("wifiTimeUpdate", getNow());
		return reply("result", "1");
	}

	private Map<String, Object> wifiSelect(Map<String, String> form) {
		double lat = Double.parseDouble(get(form, "latitude"));
		double lon = Double.parseDouble(get(form, "longitude"));
		int page = Integer.parseInt(get(form, "page"));
		List<Map<String, String>> sorted = new ArrayList<>(wifis);
		Map<Map<String, String>, Double> distance = new IdentityHashMap<>();
		for (Map<String, String> wifi : sorted) {
			distance.put(wifi, getDistance(lat, lon,
					Double.parseDouble(wifi.get("wifiLatitude")), Double.parseDouble(wifi.get("wifiLongitude"))));
		}
		sorted.sort(Comparator.comparingDouble(distance::get));
		List<Object> list = new ArrayList<>();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < sorted.size() && i < page * PAGE_SIZE; i++) {
			Map<String, String> wifi = sorted.get(i);
			Map<String, Object> item = new LinkedHashMap<>();
			for (String key : WIFI_FIELDS) {
				item.put(key, wifi.get(key));
			}
			item.put("wifiDistance", getDistanceText(distance.get(wifi)));
			list.add(item);
		}
		Map<String, Object> reply = reply("result", list.isEmpty() ? "0" : "1");
		reply.put("wifis", list);
		reply.put("total", Integer.toString(wifis.size()));
		reply.put("perpage", Integer.toString(PAGE_SIZE));
		return reply;
	}

	/** Great-circle (haversine) distance in metres. */
	public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** "850 m" below 1000 m, else "1.2 km". */
	public static String getDistanceText(double metres) {
		if (Math.round(metres) < 1000) {
			return String.format(Locale.US, "%d m", Math.round(metres));
		}
		return String.format(Locale.US, "%.1f km", metres / 1000);
	}

	/** The user if account and password match; else null with the tagQueryResult ("0" or "-1") in result[0]. */
	private Map<String, String> getUserAuth(Map<String, String> form, String[] result) {
		Map<String, String> user = users.get(get(form, "userAccount"));
		if (user == null) {
			result[0] = "-1";
			return null;
		}
		if (!user.get("userPassword").equals(get(form, "userPassword"))) {
			result[0] = "0";
			return null;
		}
		result[0] = "1";
		return user;
	}

	private Map<String, Object> userSignIn(Map<String, String> form) {
		if (get(form, "userAccount").isEmpty()) {
			Map<String, Object> reply = reply("tagQueryResult", "-2");
			reply.put("message", "Please type your account");
			return reply;
		}
		String[] result = new String[1];
		Map<String, String> user = getUserAuth(form, result);
		Map<String, Object> reply = reply("tagQueryResult", result[0]);
		if (user != null) {
			user.put("userLatitude", get(form, "userLatitude"));
			user.put("userLongitude", get(form, "userLongitude"));
			user.put("userGCMId", get(form, "userGCMId"));
			Map<String, Object> json = new LinkedHashMap<>();
			for (String key : USER_FIELDS) {
				json.put(key, user.get(key));
			}
			reply.put("user", json);
		}
		return reply;
	}

	private Map<String, Object> userSignUp(Map<String, String> form) {
		String account = get(form, "userAccount");
		if (users.containsKey(account)) {
			return reply("tagQueryResult", "0");
		}
		Map<String, String> user = new LinkedHashMap<>();
		user.put("userId", Integer.toString(nextUserId++));
		for (String key : USER_SIGNUP) {
			user.put(key, get(form, key));
		}
		user.put("userGCMId", "");
		users.put(account, user);
		return reply("tagQueryResult", "1");
	}

	private Map<String, Object> userUpdate(Map<String, String> form) {
		String[] result = new String[1];
		Map<String, String> user = getUserAuth(form, result);
		if (user != null) {
			for (String key : USER_EDITABLE) {
				if (form.containsKey(key)) {
					user.put(key, form.get(key));
				}
			}
		}
		return reply("tagQueryResult", result[0]);
	}

	private Map<String, Object> userSetPass(Map<String, String> form) {
		String[] result = new String[1];
		Map<String, String> user = getUserAuth(form, result);
		if (user != null) {
			user.put("userPassword", get(form, "userPasswordNew"));
		}
		return reply("tagQueryResult", result[0]);
	}

	private Map<String, Object> shareInsert(Map<String, String> form) {
		String[] result = new String[1];
		Map<String, String> user = getUserAuth(form, result);
		if (user != null) {
			Map<String, String> share = new LinkedHashMap<>();
			share.put("shareId", Integer.toString(nextShareId++));
			share.put("userAccount", user.get("userAccount"));
			share.put("shareText", get(form, "shareText"));
			share.put("sharePhoto", get(form, "sharePhoto"));
			share.put("shareTime", getNow());
			shares.add(share);
		}
		return reply("tagQueryResult", result[0]);
	}

	/** Stores the `uploaded_file` part under /upload/<dir>/<base name> and returns its URL, or null without that part. */
	private String upload(String dir, String contentType, byte[] body) {
		int b = contentType.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].trim().replace("\"", "");
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			if (headersEnd < 0) {
				return null;
			}
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd + 4);
			if (next < 0) {
				return null;
			}
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			String filename = getAttribute(headers, "filename");
			if ("uploaded_file".equals(getAttribute(headers, "name")) && filename != null) {
				String name = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
				String path = "/upload/" + dir + "/" + name;
				byte[] bytes = new byte[next - (headersEnd + 4)];
				System.arraycopy(body, headersEnd + 4, bytes, 0, bytes.length);
				uploads.put(path, bytes);
				return PHOTOS + path;
			}
			start = next + 2;
		}
		return null;
	}

	private static String getAttribute(String headers, String name) {
		Matcher m = Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String getContentType(String path) {
		String p = path.toLowerCase(Locale.US);
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".gif")) return "image/gif";
		return "application/octet-stream";
	}

	// ---- appserver.example: the SDK's app catalogue

	private Map<String, Object> appserver(String path, Map<String, String> form) {
		if (path.equals("/api/app_get.php")) {
			String type = get(form, "type");
			int page = Integer.parseInt(get(form, "page"));
			List<Object> list = new ArrayList<>();
			int index = 0;
			for (Map<String, String> app : apps) {
				if (app.get("type").equals(type)) {
					if (index >= (page - 1) * PAGE_SIZE && index < page * PAGE_SIZE) {
						Map<String, Object> item = new LinkedHashMap<>();
						for (String key : APP_FIELDS) {
							item.put(key, app.get(key));
						}
						list.add(item);
					}
					index++;
				}
			}
			Map<String, Object> reply = new LinkedHashMap<>();
			reply.put("apps", list);
			return reply;
		}
		if (path.equals("/api/app_update.php")) {
			for (Map<String, String> app : apps) {
				if (app.get("appId").equals(get(form, "appId"))) {
					app.put("appCountView", Integer.toString(Integer.parseInt(app.get("appCountView")) + 1));
					app.put("appTimeLast", getNow());
					return reply("result", "1");
				}
			}
			return reply("result", "0");
		}
		return null;
	}

	// ---- maps.googleapis.com: directions as the straight line origin -> destination

	private static Map<String, Object> directions(Map<String, String> query) {
		// The real Directions API also takes addresses or place names, but only "lat,lng" text is
		// read here. A missing or malformed origin or destination throws, so the caller gets the
		// 500 plain-text reply instead of a JSON status such as INVALID_REQUEST. No API key is
		// checked.
		String[] from = get(query, "origin").split(",");
		String[] to = get(query, "destination").split(",");
		// The route is always one straight segment from origin to destination, given as one route
		// with one leg and one step. It has none of the road geometry, distance, duration or
		// overview polyline the real service returns.
		double[][] points = {
				{Double.parseDouble(from[0].trim()), Double.parseDouble(from[1].trim())},
				{Double.parseDouble(to[0].trim()), Double.parseDouble(to[1].trim())}};
		Map<String, Object> polyline = new LinkedHashMap<>();
		polyline.put("points", encodePolyline(points));
		Map<String, Object> step = new LinkedHashMap<>();
		step.put("polyline", polyline);
		Map<String, Object> leg = new LinkedHashMap<>();
		leg.put("steps", List.of(step));
		Map<String, Object> route = new LinkedHashMap<>();
		route.put("legs", List.of(leg));
		// The status is always OK here, while the real service can answer ZERO_RESULTS or
		// NOT_FOUND when it finds no route.
		Map<String, Object> reply = reply("status", "OK");
		reply.put("routes", List.of(route));
		return reply;
	}

	/** Google's encoded polyline algorithm, 1e5 precision. */
	public static String encodePolyline(double[][] points) {
		StringBuilder sb = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			vEncodeValue(sb, lat - lastLat);
			vEncodeValue(sb, lng - lastLng);
			lastLat = lat;
			lastLng = lng;
		}
		return sb.toString();
	}

	private static void vEncodeValue(StringBuilder sb, long value) {
		long v = value < 0 ? ~(value << 1) : value << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}

	// ---- small helpers

	private static String getNow() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US));
	}

	private static Map<String, Object> reply(String key, String value) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put(key, value);
		return reply;
	}

	private static String get(Map<String, String> form, String key) {
		String value = form.get(key);
		return value == null ? "" : value;
	}

	/** application/x-www-form-urlencoded (UTF-8), also used for query strings. */
	public static Map<String, String> parseForm(String s) {
		Map<String, String> form = new LinkedHashMap<>();
		if (s == null) {
			return form;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/** JSON text of maps, lists and strings (all values the app reads are strings). */
	public static String toJson(Object value) {
		StringBuilder sb = new StringBuilder();
		vAppendJson(sb, value);
		return sb.toString();
	}

	private static void vAppendJson(StringBuilder sb, Object value) {
		if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				vAppendJson(sb, String.valueOf(e.getKey()));
				sb.append(':');
				vAppendJson(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object item : (List<?>) value) {
				if (!first) sb.append(',');
				first = false;
				vAppendJson(sb, item);
			}
			sb.append(']');
		} else if (value == null) {
			sb.append("null");
		} else {
			sb.append('"');
			for (char c : value.toString().toCharArray()) {
				switch (c) {
					case '"': sb.append("\\\""); break;
					case '\\': sb.append("\\\\"); break;
					case '\n': sb.append("\\n"); break;
					case '\r': sb.append("\\r"); break;
					case '\t': sb.append("\\t"); break;
					default:
						if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
						else sb.append(c);
				}
			}
			sb.append('"');
		}
	}
}
