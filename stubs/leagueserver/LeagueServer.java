/*
 * STAND-IN for the league's servers, which can't be had here: http://clubapp.example,
 * http(s)://api.clubapp.example and https://api.sports-app.example. The hosts file beside it points
 * them at 127.0.0.1, where this serves port 80 and, over TLS with a certificate made at build
 * time, port 443. It answers what the app's service helpers send and read, computed from
 * league.json and from what clients sent before. Registration is a sign-in service, so only a
 * plain stand-in: it grants a token for a key listed in league.json and for no other, and it takes
 * registrations and queued messages over TLS alone.
 */
package leagueserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class LeagueServer {
	private static final Path DIR = Paths.get("stubs");
	private static final String ALL_TEAMS = "All Teams";
	private static final String JSON = "application/json; charset=UTF-8";
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MMMM dd yyyy", Locale.US);
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US);

	private static HttpServer http;
	private static HttpsServer https;

	private static JSONObject data;
	/** Each notification: id, team (a name or "All Teams"), message, time in epoch milliseconds. */
	private static List<JSONObject> notifications;
	private static int nextNotificationId;
	private static Map<String, Set<Integer>> associations;
	private static Map<String, Set<Integer>> readMarks;
	private static Map<String, String> pushRegistrations;
	/** Issued token -> the device it was issued to. */
	private static Map<String, String> tokens;

	private LeagueServer() {}

	/**
	 * Starts serving, once per JVM, and each call starts the league's state afresh from league.json.
	 */
	public static synchronized void start() throws Exception {
		if (http == null) {
			InetAddress loopback = InetAddress.getLoopbackAddress();
			http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
			https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			for (HttpServer server : new HttpServer[] {http, https}) {
				server.createContext("/", LeagueServer::handle);
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
			}
		}
		reset();
	}

	/** Replaces one part of the league's data, e.g. "banners", with the given JSON, as an edit of league.json would. */
	public static synchronized void set(String key, String json) throws Exception {
		data.put(key, new JSONTokener(json).nextValue());
	}

	/** The devices that registered for push, unique ID -> push registration ID. */
	public static synchronized Map<String, String> pushRegistrations() {
		return new HashMap<>(pushRegistrations);
	}

	private static void reset() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(DIR.resolve("league.json")), StandardCharsets.UTF_8));
		notifications = new ArrayList<>();
		JSONArray seeds = data.getJSONArray("notifications");
		long now = System.currentTimeMillis();
		for (int i = 0; i < seeds.length(); i++) {
			JSONObject seed = seeds.getJSONObject(i);
			// Dated relative to now, so that they fall within the app's 30 days (or not)
			addNotification(seed.getInt("id"), seed.getString("team"), seed.getString("message"),
					now - seed.getLong("daysAgo") * 24 * 60 * 60 * 1000);
		}
		associations = new HashMap<>();
		readMarks = new HashMap<>();
		pushRegistrations = new HashMap<>();
		tokens = new HashMap<>();
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("leagueserver.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/images/")) {
				Path image = DIR.resolve("banners").resolve(Paths.get(path).getFileName().toString());
				boolean found = Files.exists(image);
				send(exchange, found ? 200 : 404, "image/png", found ? Files.readAllBytes(image) : new byte[0]);
				return;
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
			Object answer;
			synchronized (LeagueServer.class) {
				if (!(exchange instanceof HttpsExchange) && (path.equals("/v1/registrations") || path.equals("/v1/queueNotifications"))) {
					// Keys, names and tokens are taken over TLS alone
					answer = 403;
				} else if (path.startsWith("/v1/")) {
					JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
					answer = request.optInt("lid") == data.getInt("leagueId") ? api(path, request) : 404;
				} else if (path.equals("/services/register.php")) {
					params = form(new String(body, StandardCharsets.UTF_8));
					pushRegistrations.put(params.get("uniqueId"), params.get("deviceId"));
					answer = new JSONObject().put("result", "success");
				} else if (path.equals("/services/readNotification.php")) {
					readMarksOf(params.get("uniqueId")).add(Integer.parseInt(params.get("notificationId")));
					answer = new JSONObject().put("result", "success");
				} else if (!String.valueOf(data.getInt("leagueId")).equals(params.get("league_Id"))) {
					answer = 404;
				} else if (path.equals("/services/banner.php")) {
					answer = banners();
				} else if (path.equals("/login/services/contact.php")) {
					answer = new JSONObject().put("AT", new JSONArray().put(data.getJSONObject("contact")));
				} else if (path.equals("/services/notification.php")) {
					answer = notificationsFor(params.get("subscriber_email"));
				} else {
					answer = 404;
				}
			}
			if (answer instanceof Integer) {
				send(exchange, (Integer) answer, JSON, new byte[0]);
			} else {
				send(exchange, 200, JSON, answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The JSON API on /v1/: an Integer answer is a status with no body. */
	private static Object api(String path, JSONObject request) throws Exception {
		String method = request.optString("method");
		String unid = request.optString("unid");
		switch (path + " " + method) {
			case "/v1/teams list": {
				String eTag = teamsEtag();
				if (eTag.equals(request.optString("eTag"))) {
					return 304;
				}
				return new JSONObject().put("eTag", eTag).put("result", data.getJSONArray("teams"));
			}
			case "/v1/schedules list":
				return new JSONObject().put("result", new JSONObject().put("events", eventsOf(teamNames(request.getJSONArray("teams")))));
			case "/v1/notifications associate": {
				Set<Integer> teams = new HashSet<>();
				JSONArray ids = request.getJSONArray("teams");
				for (int i = 0; i < ids.length(); i++) {
					teams.add(ids.getInt(i));
				}
				associations.put(unid, teams);
				return new JSONObject().put("result", "success");
			}
			case "/v1/registrations registerDevice": {
				JSONObject keys = data.getJSONObject("coachKeys");
				String key = request.optString("key");
				if (!keys.has(key)) {
					return 403;
				}
				String token = UUID.randomUUID().toString();
				tokens.put(token, unid);
				return new JSONObject().put("result", new JSONObject().put("token", token).put("role", keys.getString(key)));
			}
			case "/v1/registrations getTokenStatus":
				return new JSONObject().put("result", new JSONObject()
						.put("status", isValid(request.optString("token"), unid) ? "valid" : "invalid"));
			case "/v1/queueNotifications queueNotification":
				return queue(request, unid);
			default:
				return 404;
		}
	}

	private static Object queue(JSONObject request, String unid) throws Exception {
		if (!isValid(request.optString("token"), unid)) {
			return 401;
		}
		String message = request.getString("message");
		String censored = censor(message);
		if (!censored.equals(message)) {
			return new JSONObject().put("result", new JSONObject().put("jobStatus", "Rejected").put("censoredMessage", censored));
		}
		String team = teamNames(new JSONArray().put(request.getInt("recipient"))).iterator().next();
		addNotification(nextNotificationId, team, message, System.currentTimeMillis());
		return new JSONObject().put("result", new JSONObject().put("jobStatus", "Queued"));
	}

	private static boolean isValid(String token, String unid) {
		return tokens.containsKey(token) && tokens.get(token).equals(unid);
	}

	/** Masks each listed word, whole and in any case, with as many asterisks as it has letters. */
	private static String censor(String message) throws Exception {
		JSONArray words = data.getJSONArray("censoredWords");
		for (int i = 0; i < words.length(); i++) {
			Matcher m = Pattern.compile("\\b" + Pattern.quote(words.getString(i)) + "\\b", Pattern.CASE_INSENSITIVE).matcher(message);
			StringBuffer out = new StringBuffer();
			while (m.find()) {
				m.appendReplacement(out, "*".repeat(m.group().length()));
			}
			message = m.appendTail(out).toString();
		}
		return message;
	}

	private static void addNotification(int id, String team, String message, long time) throws Exception {
		notifications.add(new JSONObject().put("id", id).put("team", team).put("message", message).put("time", time));
		nextNotificationId = Math.max(nextNotificationId, id + 1);
	}

	private static Set<Integer> readMarksOf(String unid) {
		return readMarks.computeIfAbsent(unid, k -> new HashSet<>());
	}

	/** What the device may see: "All Teams" and the teams it is associated with; status 1 once read. */
	private static JSONObject notificationsFor(String unid) throws Exception {
		Set<String> teams = teamNames(new JSONArray(associations.getOrDefault(unid, new HashSet<>())));
		JSONArray result = new JSONArray();
		for (JSONObject n : notifications) {
			if (n.getString("team").equals(ALL_TEAMS) || teams.contains(n.getString("team"))) {
				ZonedDateTime time = Instant.ofEpochMilli(n.getLong("time")).atZone(ZoneId.systemDefault());
				result.put(new JSONObject().put("teams", n.getString("team")).put("message", n.getString("message"))
						.put("date", DATE.format(time)).put("time", TIME.format(time))
						.put("notificationId", n.getInt("id"))
						.put("status", readMarksOf(unid).contains(n.getInt("id")) ? 1 : 0));
			}
		}
		return new JSONObject().put("AT", result);
	}

	private static Set<String> teamNames(JSONArray ids) throws Exception {
		Set<Integer> wanted = new HashSet<>();
		for (int i = 0; i < ids.length(); i++) {
			wanted.add(ids.getInt(i));
		}
		Set<String> names = new HashSet<>();
		JSONArray teams = data.getJSONArray("teams");
		for (int i = 0; i < teams.length(); i++) {
			if (wanted.contains(teams.getJSONObject(i).getInt("id"))) {
				names.add(teams.getJSONObject(i).getString("name"));
			}
		}
		return names;
	}

	/** The events whose home or away team is among the named teams, keyed by event ID. */
	private static JSONObject eventsOf(Set<String> teams) throws Exception {
		JSONObject events = new JSONObject();
		JSONArray all = data.getJSONArray("events");
		for (int i = 0; i < all.length(); i++) {
			JSONObject event = all.getJSONObject(i);
			if (teams.contains(event.getString("home")) || teams.contains(event.getString("away"))) {
				events.put(String.valueOf(event.getInt("id")), event);
			}
		}
		return events;
	}

	/** Changes whenever the team list does. */
	private static String teamsEtag() throws Exception {
		return hex(data.getJSONArray("teams").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Each banner's hash follows its image and link, so a new image or link is a new banner. */
	private static JSONArray banners() throws Exception {
		JSONArray result = new JSONArray();
		JSONArray banners = data.getJSONArray("banners");
		for (int i = 0; i < banners.length(); i++) {
			JSONObject banner = banners.getJSONObject(i);
			String image = banner.getString("image");
			byte[] imageBytes = Files.readAllBytes(DIR.resolve("banners").resolve(image));
			String hash = hex((hex(imageBytes) + banner.getString("url")).getBytes(StandardCharsets.UTF_8));
			result.put(new JSONObject().put("screen", banner.getInt("screen")).put("bannerID", banner.getInt("bannerID"))
					.put("hash", hash).put("banners", new JSONObject()
							.put("banner", "http://clubapp.example/images/" + image).put("url", banner.getString("url"))));
		}
		return result;
	}

	private static String hex(byte[] bytes) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static Map<String, String> form(String encoded) throws IOException {
		Map<String, String> params = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}
}
