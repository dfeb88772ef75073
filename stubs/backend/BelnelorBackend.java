// Stand-in for the SDK's game server: players, places, scores and inbox messages kept in memory, served over the JDK's HTTP server; it creates each new player's XMPP account.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BelnelorBackend implements BackendHost {

	static final String[][] MODES = { { "1", "1 Wicket" }, { "2", "3 Wickets" }, { "3", "5 Wickets" } };
	static final String[][] SEED_PLACES = { { "Village Green", "0.004", "0.003" }, { "Town Oval", "-0.003", "0.005" },
			{ "School Field", "0.006", "-0.004" }, { "River Park", "-0.005", "-0.002" }, { "Hill Ground", "0.001", "-0.007" } };
	static final double NEAR_KM = 50, PLACES_KM = 10, ONLINE_MS = 5 * 60 * 1000;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static ObjectName jmxName;
	private static BelnelorBackend instance;

	static class Player { String id, username, password, utype, gender = "", dob = "", chat = "", fbId; Double lat, lon; long lastSeen;
		final List<Score> held = new ArrayList<Score>(); }
	static class Place { String ref, name, vicinity; double lat, lon; }
	static class Score { String id; Player player; Place place; String mode; long score, time; }
	static class Message { Player to; String from, subject, body; long time; }

	private final List<Player> players = new ArrayList<Player>();
	private final List<Place> places = new ArrayList<Place>();
	private final List<Score> scores = new ArrayList<Score>();
	private final List<Message> inbox = new ArrayList<Message>();
	// ids differ from run to run, so a new guest never meets an XMPP account left by an earlier run
	private long nextId = System.currentTimeMillis() % 1000000000L;
	private long lastTime;
	private HttpServer server;
	private ExecutorService executor;
	private String base;

	/** The XMPP server: the host of the "belnelor.server" setting, as the app takes it. */
	static String xmppHost() {
		return URI.create(System.getProperty("belnelor.server", "http://localhost:8765")).getHost();
	}

	/** The JVM's backend: started on the port of "belnelor.server", or the one already running in this process. */
	public static synchronized BelnelorBackend start() {
		URI uri = URI.create(System.getProperty("belnelor.server", "http://localhost:8765"));
		int port = uri.getPort() < 0 ? 80 : uri.getPort();
		BelnelorBackend b = new BelnelorBackend();
		b.base = uri.getScheme() + "://" + uri.getHost() + ":" + port;
		try {
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			ObjectName name = new ObjectName("backend:type=BelnelorBackend,port=" + port);
			if (instance != null && name.equals(jmxName) && mbs.isRegistered(name)) return instance;
			jmxName = name;
			if (mbs.isRegistered(jmxName)) {
				log("reusing the backend already running at " + b.base);
				return instance = b; // no server of its own: host calls go to the running one
			}
			b.server = HttpServer.create(new InetSocketAddress(uri.getHost(), port), 0);
			b.executor = Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r, "belnelor-backend"); t.setDaemon(true); return t; });
			b.server.setExecutor(b.executor);
			b.server.createContext("/", b::handle);
			b.server.start();
			mbs.registerMBean(new StandardMBean(b, BackendHost.class), jmxName);
			log("listening at " + b.base);
			lobby();
			return instance = b;
		} catch (Exception e) {
			throw new IllegalStateException("backend cannot start at " + b.base, e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	private Object remote(String op, Object[] args, String[] sig) {
		try {
			return ManagementFactory.getPlatformMBeanServer().invoke(jmxName, op, args, sig);
		} catch (Exception e) {
			throw new IllegalStateException("running backend refused " + op, e);
		}
	}

	public String url() { return base; }

	/** Adds a member (with its XMPP account) at the given place; returns its id. */
	public String addPlayer(String username, String password, String gender, double latitude, double longitude) {
		if (server == null) return (String) remote("addPlayer", new Object[] { username, password, gender, latitude, longitude },
				new String[] { "java.lang.String", "java.lang.String", "java.lang.String", "double", "double" });
		synchronized (this) {
			Player p = newPlayer(null, username, password, "member");
			p.gender = gender == null ? "" : gender;
			p.lat = latitude;
			p.lon = longitude;
			return p.id;
		}
	}

	/** Puts a message in a player's inbox (type 100 friend request, 200 challenge, else info); returns its time. */
	public long addInboxMessage(String toUsername, String fromUsername, int type, String text, String placeRef, String score, String modeId, String app) {
		if (server == null) return (Long) remote("addInboxMessage", new Object[] { toUsername, fromUsername, type, text, placeRef, score, modeId, app },
				new String[] { "java.lang.String", "java.lang.String", "int", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" });
		synchronized (this) {
			Player to = byName(toUsername);
			if (to == null) throw new IllegalArgumentException("no player " + toUsername);
			return message(to, fromUsername, type, text, placeRef, score, modeId, app).time;
		}
	}

	public synchronized void stop() {
		if (server == null) { remote("stop", new Object[0], new String[0]); }
		else {
			server.stop(0);
			executor.shutdownNow();
			try { ManagementFactory.getPlatformMBeanServer().unregisterMBean(jmxName); } catch (Exception e) { log("unregister: " + e); }
		}
		instance = null;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getPath();
			synchronized (this) {
				seen(p.get("player_id"));
				if (path.startsWith("/api/")) api(ex, path.substring(5), p);
				else if (path.startsWith("/avatar/")) avatar(ex, path.substring(8));
				else page(ex, path, p);
			}
		} catch (Exception e) {
			log(ex.getRequestURI() + " failed: " + e);
			send(ex, 500, "text/plain", ("error: " + e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String name, Map<String, String> p) throws Exception {
		Player me = byIdOrName(p.get("player_id"));
		switch (name) {
		case "init_game": json(ex, initGame(p)); return;
		case "authenticate": {
			Player u = byIdOrName(p.get("player_id"));
			if (u == null || !u.username.equalsIgnoreCase(str(p, "username")) || !u.password.equals(str(p, "password"))) {
				send(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
				return;
			}
			ex.getResponseHeaders().add("Set-Cookie", "age=" + age(u.dob) + "; Path=/");
			ex.getResponseHeaders().add("Set-Cookie", "gender=" + (u.gender.isEmpty() ? "unknown" : u.gender.toLowerCase()) + "; Path=/");
			send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
			return;
		}
		case "check_login": {
			Player u = byName(str(p, "username"));
			JSONObject r = new JSONObject();
			boolean ok = u != null && !"guest".equalsIgnoreCase(u.utype) && u.password.equals(str(p, "password"));
			r.put("success", String.valueOf(ok));
			if (ok) { r.put("username", u.username); r.put("user_id", u.id); r.put("password", u.password); }
			json(ex, new JSONObject().put("result", r));
			return;
		}
		case "check_facebook_user": {
			boolean known = false;
			for (Player u : players) known |= u.fbId != null && u.fbId.equals(p.get("fb_id"));
			send(ex, 200, "text/plain", String.valueOf(known).getBytes(StandardCharsets.UTF_8));
			return;
		}
		case "score_submit": json(ex, submit(me, p)); return;
		case "leaderboard": json(ex, leaderboard(ex, p)); return;
		case "game_data": json(ex, gameData(p)); return;
		case "neighbours": {
			locate(me, p);
			JSONArray out = new JSONArray();
			double lat = dbl(p, "latitude"), lon = dbl(p, "longitude");
			long now = System.currentTimeMillis();
			for (Player u : players) {
				if (u == me || u.lat == null || km(lat, lon, u.lat, u.lon) > NEAR_KM) continue;
				JSONObject o = new JSONObject().put("username", u.username).put("public_profile_name", u.username)
						.put("gender", u.gender).put("online", String.valueOf(now - u.lastSeen < ONLINE_MS));
				out.put(new JSONArray().put(o));
			}
			json(ex, new JSONObject().put("results", out));
			return;
		}
		case "update_location": locate(me, p); json(ex, success(me != null)); return;
		case "inbox": {
			Player u = byName(str(p, "player_id"));
			long after = p.get("last_ts") == null || p.get("last_ts").isEmpty() ? -1 : Long.parseLong(p.get("last_ts"));
			JSONArray out = new JSONArray();
			for (Message m : inbox) {
				if (m.to != u || m.time <= after) continue;
				out.put(new JSONArray().put(new JSONObject().put("body", m.body).put("subject", m.subject)
						.put("withjid", m.from).put("time", String.valueOf(m.time))));
			}
			json(ex, out);
			return;
		}
		case "delete_message": {
			Player u = byName(str(p, "player_id"));
			String from = str(p, "from"), ts = str(p, "ts");
			boolean removed = false;
			for (Iterator<Message> it = inbox.iterator(); it.hasNext();) {
				Message m = it.next();
				if (m.to == u && String.valueOf(m.time).equals(ts) && node(m.from).equalsIgnoreCase(node(from))) { it.remove(); removed = true; }
			}
			json(ex, success(removed));
			return;
		}
		default: send(ex, 404, "text/plain", ("no such call " + name).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject initGame(Map<String, String> p) throws JSONException {
		String username = str(p, "username");
		Player u = null;
		if (!username.isEmpty()) {
			u = byName(username);
			if (u == null) // known to the app but not to this run's memory: taken as sent
				u = newPlayer(str(p, "user_id").isEmpty() || byId(p.get("user_id")) != null ? null : p.get("user_id"),
						username, str(p, "password"), str(p, "utype").isEmpty() ? "member" : p.get("utype"));
			else if (!u.password.equals(str(p, "password"))) u = null;
		}
		if (u == null) u = newPlayer(null, null, null, "guest");
		JSONArray modes = new JSONArray();
		for (String[] m : MODES)
			modes.put(new JSONArray().put(new JSONObject().put("id", m[0]).put("mode_name", m[1]).put("mode_display_name", m[1] + " game")));
		JSONObject r = new JSONObject().put("username", u.username).put("password", u.password).put("id", u.id).put("utype", u.utype)
				.put("game_name", "Cricket").put("game_modes", modes);
		return new JSONObject().put("result", r);
	}

	private JSONObject submit(Player me, Map<String, String> p) throws JSONException {
		Place place = byRef(p.get("place_ref"));
		if (place == null && p.get("challenge_id") != null)
			for (Score s : scores) if (s.id.equals(p.get("challenge_id"))) place = s.place;
		if (place == null && p.get("latitude") != null && p.get("longitude") != null)
			place = newPlace(p.get("place_ref"), str(p, "place_name"), "", dbl(p, "latitude"), dbl(p, "longitude"));
		String mode = str(p, "mode_id");
		Score top = place == null ? null : top(place, mode);
		String oldLeader = top == null ? "" : top.player.username;
		JSONObject r = new JSONObject().put("place_name", place == null ? str(p, "place_name") : place.name).put("old_leader", oldLeader);
		long value = p.get("score") == null ? -1 : Long.parseLong(p.get("score"));
		if (me == null || place == null || value < 0 || "guest".equalsIgnoreCase(me.utype)) {
			if (me != null && place != null && value >= 0) { // a guest's score is held off the board until the guest joins
				Score held = new Score();
				held.place = place; held.mode = mode; held.score = value;
				me.held.add(held);
			}
			return new JSONObject().put("result", r.put("success", "false").put("leader", "false"));
		}
		record(me, place, mode, value);
		boolean leader = top(place, mode).player == me;
		if (leader && top != null && top.player != me)
			message(top.player, me.username, 200, me.username + " captured " + place.name + " with " + value, place.ref,
					String.valueOf(value), mode, str(p, "game_id").isEmpty() ? "1" : p.get("game_id"));
		return new JSONObject().put("result", r.put("success", "true").put("leader", String.valueOf(leader)));
	}

	private void record(Player me, Place place, String mode, long value) {
		Score mine = null;
		for (Score s : scores) if (s.player == me && s.place == place && s.mode.equals(mode)) mine = s;
		if (mine == null) {
			mine = new Score();
			mine.id = String.valueOf(nextId++);
			mine.player = me; mine.place = place; mine.mode = mode; mine.score = -1;
			scores.add(mine);
		}
		if (value > mine.score) { mine.score = value; mine.time = System.currentTimeMillis(); }
	}

	private JSONObject leaderboard(HttpExchange ex, Map<String, String> p) throws JSONException {
		String mode = str(p, "mode_id");
		double lat = dbl(p, "latitude"), lon = dbl(p, "longitude");
		double[] box = null;
		if (p.get("top_left") != null && p.get("bottom_right") != null) {
			String[] tl = p.get("top_left").split("\\|"), br = p.get("bottom_right").split("\\|");
			box = new double[] { Double.parseDouble(tl[0]), Double.parseDouble(tl[1]), Double.parseDouble(br[0]), Double.parseDouble(br[1]) };
		}
		boolean nearby = "true".equals(p.get("nearby")), uncaptured = "true".equals(p.get("show_uncaptured"));
		String avatars = "true".equals(p.get("show_avatar")) ? base(ex) + "/avatar/" : null;
		JSONArray out = new JSONArray();
		for (Place pl : places) {
			if (box != null ? !(pl.lat <= box[0] && pl.lat >= box[2] && pl.lon >= box[1] && pl.lon <= box[3])
					: nearby && km(lat, lon, pl.lat, pl.lon) > NEAR_KM) continue;
			List<Score> list = new ArrayList<Score>();
			for (Score s : scores) if (s.place == pl && s.mode.equals(mode)) list.add(s);
			list.sort(ORDER);
			JSONArray entries = new JSONArray();
			for (Score s : list) entries.put(entry(s.id, s.player, String.valueOf(s.score), mode, pl, lat, lon, avatars));
			if (list.isEmpty() && uncaptured) entries.put(entry("", null, "0", mode, pl, lat, lon, null));
			if (entries.length() > 0) out.put(entries);
		}
		return new JSONObject().put("results", out);
	}

	private JSONObject entry(String id, Player u, String score, String mode, Place pl, double lat, double lon, String avatars) throws JSONException {
		return new JSONObject().put("id", id).put("user_id", u == null ? "" : u.id).put("username", u == null ? "" : u.username)
				.put("score", score).put("mode_id", mode).put("latitude", String.valueOf(pl.lat)).put("longitude", String.valueOf(pl.lon))
				.put("place_ref", pl.ref).put("place_name", pl.name).put("location", pl.vicinity)
				.put("distance", String.format("%.2f", km(lat, lon, pl.lat, pl.lon)))
				.put("avatar_url", u == null || avatars == null ? "" : avatars + u.username + "/small");
	}

	private JSONObject gameData(Map<String, String> p) throws JSONException {
		double lat = dbl(p, "latitude"), lon = dbl(p, "longitude");
		boolean any = false;
		for (Place pl : places) any |= km(lat, lon, pl.lat, pl.lon) < 1;
		if (!any) // a handful of places around a spot nobody has played at yet
			for (String[] s : SEED_PLACES)
				newPlace(null, s[0], String.format("%.3f, %.3f", lat, lon), lat + Double.parseDouble(s[1]), lon + Double.parseDouble(s[2]));
		List<Place> near = new ArrayList<Place>();
		for (Place pl : places) if (km(lat, lon, pl.lat, pl.lon) <= PLACES_KM) near.add(pl);
		near.sort(Comparator.comparingDouble(pl -> km(lat, lon, pl.lat, pl.lon)));
		JSONArray out = new JSONArray();
		for (Place pl : near) {
			Score top = top(pl, str(p, "mode_id"));
			out.put(new JSONObject().put("name", pl.name).put("vicinity", pl.vicinity).put("score", top == null ? "0" : String.valueOf(top.score))
					.put("place_ref", pl.ref).put("latitude", String.valueOf(pl.lat)).put("longitude", String.valueOf(pl.lon)));
		}
		return new JSONObject().put("results", out);
	}

	// ---- pages ----

	private void page(HttpExchange ex, String path, Map<String, String> p) throws Exception {
		String pid = str(p, "player_id");
		StringBuilder h = new StringBuilder();
		switch (path) {
		case "/login":
			h.append("<h1>Sign in</h1><input id=u placeholder=Username><input id=p type=password placeholder=Password>")
					.append("<button onclick=\"Android.checkLogin(u.value,p.value,").append(js(str(p, "utype"))).append(",").append(js(pid))
					.append(")\">Sign in</button><button onclick=\"Android.join()\">Join</button>");
			break;
		case "/register/step1":
			h.append("<h1>Join</h1><input id=u placeholder=Username><input id=p type=password placeholder=Password>")
					.append("<button onclick=\"Android.step2('?player_id=").append(enc(pid))
					.append("&username='+encodeURIComponent(u.value)+'&password='+encodeURIComponent(p.value))\">Next</button>")
					.append("<button onclick=\"Android.show_login()\">I have an account</button>");
			break;
		case "/register/step2": {
			String username = str(p, "username"), password = str(p, "password");
			String error = username.isEmpty() || password.isEmpty() ? "Username and password are needed"
					: !username.matches("[A-Za-z0-9_.-]+") ? "A username holds letters, digits, '.', '_' and '-' only"
					: password.contains(",") ? "A password may not hold ','"
					: byName(username) != null ? "Username " + username + " is taken" : null;
			if (error != null) {
				h.append("<p>").append(esc(error)).append("</p><script>Android.validation_error(").append(js(error)).append(")</script>");
				break;
			}
			Player g = byId(pid), u;
			if (g != null && "guest".equalsIgnoreCase(g.utype)) { // the guest becomes the member, keeping its id
				u = g;
				u.username = username; u.password = password; u.utype = "member";
				xmpp(username, password, null);
				for (Score held : u.held) record(u, held.place, held.mode, held.score);
				u.held.clear();
			} else u = newPlayer(null, username, password, "member");
			h.append("<h1>About you</h1><input id=dob readonly onclick=\"Android.showCalender()\" placeholder='Date of birth'>")
					.append("<input id=gender readonly onclick=\"Android.showGender()\" placeholder=Gender>")
					.append("<input id=chat readonly onclick=\"Android.showChatWish()\" placeholder='Allow chat'>")
					.append("<button onclick=\"finish()\">Finish</button><script>")
					.append("function setDOB(v){dob.value=v.trim()} function setGender(v){gender.value=v} function setChatWish(v){chat.value=v}")
					.append("function finish(){var x=new XMLHttpRequest();x.open('GET','/register/step3?player_id=").append(enc(u.id))
					.append("&dob='+encodeURIComponent(dob.value)+'&gender='+encodeURIComponent(gender.value)+'&chat='+encodeURIComponent(chat.value),false);")
					.append("x.send();Android.step3(").append(js("registered&" + u.id + "," + u.username + "," + u.password)).append(")}</script>");
			break;
		}
		case "/register/step3": {
			Player u = byId(pid);
			if (u != null) {
				if (p.get("dob") != null) u.dob = p.get("dob");
				if (p.get("gender") != null) u.gender = p.get("gender");
				if (p.get("chat") != null) u.chat = p.get("chat");
			}
			h.append("<h1>Welcome").append(u == null ? "" : " " + esc(u.username)).append("!</h1><p>Registration complete.</p>");
			break;
		}
		case "/fbreg": case "/fbreg2": {
			String fb = str(p, "fb_id");
			Player u = null;
			for (Player x : players) if (fb.equals(x.fbId)) u = x;
			boolean join = u == null;
			if (join && path.equals("/fbreg2")) u = byId(pid);
			if (join && u == null && !fb.isEmpty()) {
				String name = str(p, "name").replaceAll("[^A-Za-z0-9_.-]", "");
				if (name.isEmpty() || byName(name) != null) name = "fb" + fb.replaceAll("[^A-Za-z0-9]", "");
				u = newPlayer(null, name, null, "member");
			}
			if (u == null) { h.append("<p>No Facebook account given.</p>"); break; }
			u.fbId = fb;
			if (u.gender.isEmpty()) u.gender = str(p, "gender");
			h.append("<p>Signed in as ").append(esc(u.username)).append("</p><script>Android.")
					.append(join && path.equals("/fbreg") ? "facebook_join_complete(" : "fblogin_complete(")
					.append(js(u.id)).append(",").append(js(u.username)).append(",").append(js(u.password)).append(")</script>");
			break;
		}
		case "/profile": profile(h, p); break;
		case "/places": {
			Place pl = byRef(p.get("place_ref"));
			if (pl == null) { h.append("<p>No such place.</p>"); break; }
			Score top = top(pl, str(p, "mode_id"));
			h.append("<h1>").append(esc(pl.name)).append("</h1><p>").append(esc(pl.vicinity)).append("</p><p>")
					.append(top == null ? "Nobody holds this place yet." : "Held by " + esc(top.player.username) + " with " + top.score).append("</p>");
			break;
		}
		default: send(ex, 404, "text/html", "<p>Not found</p>".getBytes(StandardCharsets.UTF_8)); return;
		}
		send(ex, 200, "text/html; charset=utf-8", ("<html><body>" + h + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private void profile(StringBuilder h, Map<String, String> p) throws Exception {
		Player u = byName(str(p, "profilename"));
		if (u == null) { h.append("<p>No such player.</p>"); return; }
		String viewer = str(p, "username");
		boolean self = viewer.isEmpty() || viewer.equalsIgnoreCase(u.username);
		if (self && p.get("new_password") != null) { // the password form posts back here
			boolean ok = u.password.equals(str(p, "password")) && !p.get("new_password").isEmpty() && !p.get("new_password").contains(",");
			if (ok) { xmpp(u.username, u.password, p.get("new_password")); u.password = p.get("new_password"); }
			h.append(ok ? "Password changed" : "Password not changed");
			return;
		}
		h.append("<h1>").append(esc(u.username)).append("</h1><img src='/avatar/").append(enc(u.username)).append("/small'><p>")
				.append(esc(u.gender)).append("</p><ul>");
		for (Place pl : places) for (String[] m : MODES) {
			Score top = top(pl, m[0]);
			if (top == null || top.player != u) continue;
			h.append("<li>").append(esc(pl.name)).append(" (").append(m[1]).append("): ").append(top.score);
			if (!self) h.append(" <button onclick=\"Android.challenge('0',").append(js(u.username)).append(",").append(js(u.id)).append(",")
					.append(js(String.valueOf(pl.lat))).append(",").append(js(String.valueOf(pl.lon))).append(",").append(js(String.valueOf(top.score)))
					.append(",").append(js(m[0])).append(",").append(js(pl.vicinity)).append(",").append(js(pl.name)).append(",")
					.append(js(pl.ref)).append(",").append(js(top.id)).append(")\">Challenge</button>");
			h.append("</li>");
		}
		h.append("</ul>");
		if (!self)
			h.append("<button onclick=\"Android.addFriend(").append(js(u.username)).append(")\">Add friend</button><button onclick=\"Android.chat(")
					.append(js(u.username + "@" + xmppHost())).append(",").append(js(u.username))
					.append(")\">Chat</button>");
		else
			h.append("<input id=o type=password placeholder='Password'><input id=n type=password placeholder='New password'>")
					.append("<button onclick=\"var x=new XMLHttpRequest();x.open('POST','/profile',false);")
					.append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.send('profilename=").append(enc(u.username))
					.append("&password='+encodeURIComponent(o.value)+'&new_password='+encodeURIComponent(n.value));")
					.append("if(x.responseText.indexOf('Password changed')>=0)Android.setPassword(n.value);else Android.validation_error(x.responseText)\">")
					.append("Change password</button>");
	}

	private void avatar(HttpExchange ex, String rest) throws IOException {
		Player u = byName(rest.split("/")[0]);
		BufferedImage img = new BufferedImage(36, 36, BufferedImage.TYPE_INT_RGB);
		int rgb = u == null ? 0x888888 : Color.HSBtoRGB((u.username.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < 36; x++) for (int y = 0; y < 36; y++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}

	// ---- state ----

	private static final Comparator<Score> ORDER = (a, b) -> a.score != b.score ? Long.compare(b.score, a.score) : Long.compare(a.time, b.time);

	private Score top(Place pl, String mode) {
		Score best = null;
		for (Score s : scores) if (s.place == pl && s.mode.equals(mode) && (best == null || ORDER.compare(s, best) < 0)) best = s;
		return best;
	}

	private Player newPlayer(String id, String username, String password, String utype) {
		Player u = new Player();
		u.id = id != null ? id : String.valueOf(nextId++);
		u.username = username != null ? username : "guest" + u.id;
		u.password = password != null && !password.isEmpty() ? password : Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
		u.utype = utype;
		u.lastSeen = System.currentTimeMillis();
		players.add(u);
		xmpp(u.username, u.password, null);
		log("new " + utype + " " + u.username + " (" + u.id + ")");
		return u;
	}

	private Place newPlace(String ref, String name, String vicinity, double lat, double lon) {
		Place pl = new Place();
		pl.ref = ref != null && !ref.isEmpty() ? ref : "place" + nextId++;
		pl.name = name.isEmpty() ? String.format("Spot %.3f, %.3f", lat, lon) : name;
		pl.vicinity = vicinity;
		pl.lat = lat;
		pl.lon = lon;
		places.add(pl);
		return pl;
	}

	private Message message(Player to, String from, int type, String text, String ref, String score, String mode, String app) {
		Message m = new Message();
		m.to = to;
		m.from = from + "@" + xmppHost();
		m.subject = type == 200 ? "Challenge" : type == 100 ? "Friend request" : "Message";
		m.body = "<n><message>" + esc(text) + "</message><type>" + type + "</type><actor>" + esc(from) + "</actor><ref>" + esc(ref)
				+ "</ref><s>" + esc(score) + "</s><m>" + esc(mode) + "</m><app>" + esc(app) + "</app></n>";
		m.time = lastTime = Math.max(System.currentTimeMillis(), lastTime + 1); // distinct times: last_ts and deletion key on them
		inbox.add(m);
		return m;
	}

	private void locate(Player u, Map<String, String> p) {
		if (u != null && p.get("latitude") != null && p.get("longitude") != null) { u.lat = dbl(p, "latitude"); u.lon = dbl(p, "longitude"); }
	}

	private void seen(String idOrName) { Player u = byIdOrName(idOrName); if (u != null) u.lastSeen = System.currentTimeMillis(); }

	private Player byId(String id) { for (Player u : players) if (u.id.equals(id)) return u; return null; }

	private Player byName(String name) { for (Player u : players) if (u.username.equalsIgnoreCase(name)) return u; return null; }

	private Player byIdOrName(String s) { Player u = byId(s); return u != null ? u : byName(s); }

	private Place byRef(String ref) { for (Place pl : places) if (pl.ref.equals(ref)) return pl; return null; }

	/** Creates (newPassword null) or re-passwords the player's XMPP account by in-band registration; an unreachable server is logged and passed over. */
	private static void xmpp(String user, String password, String newPassword) {
		ConnectionConfiguration cfg = new ConnectionConfiguration(xmppHost(), 5222);
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		cfg.setReconnectionAllowed(false);
		XMPPConnection c = new XMPPConnection(cfg);
		try {
			c.connect();
			if (newPassword == null) {
				try {
					c.getAccountManager().createAccount(user, password);
				} catch (XMPPException e) { // an account left by an earlier run: usable only with the same password
					c.login(user, password, "backend");
					log("XMPP account " + user + " already exists");
				}
			} else {
				c.login(user, password, "backend");
				c.getAccountManager().changePassword(newPassword);
			}
		} catch (Exception e) {
			log("XMPP account " + user + " not " + (newPassword == null ? "created" : "changed") + ": " + e);
		} finally {
			disconnect(c);
		}
	}

	/** Disconnects on a daemon thread of its own, so no request waits on it: Smack 3.1's disconnect can lose the packet writer's wakeup and then block for ever. */
	private static void disconnect(final XMPPConnection c) {
		Thread t = new Thread(() -> { if (c.isConnected()) c.disconnect(); }, "backend-xmpp-disconnect");
		t.setDaemon(true);
		t.start();
	}

	/** Makes the public room "lobby" (named Lobby) by joining it once: prosody keeps a room once made (muc_room_default_persistent). */
	private static void lobby() {
		String host = xmppHost(), pass = "lobby" + host;
		xmpp("lobbykeeper", pass, null);
		ConnectionConfiguration cfg = new ConnectionConfiguration(host, 5222);
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(cfg);
		try {
			c.connect();
			c.login("lobbykeeper", pass, "backend");
			MultiUserChat room = new MultiUserChat(c, "lobby@conference." + host);
			room.join("backend");
			Form f = room.getConfigurationForm().createAnswerForm();
			f.setAnswer("muc#roomconfig_roomname", "Lobby");
			room.sendConfigurationForm(f);
		} catch (Exception e) {
			log("room lobby not made: " + e);
		} finally {
			disconnect(c);
		}
	}

	// ---- helpers ----

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.startsWith("application/x-www-form-urlencoded"))
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		return p;
	}

	private static void parse(String query, Map<String, String> p) {
		if (query == null || query.isEmpty()) return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static String str(Map<String, String> p, String key) { return p.get(key) == null ? "" : p.get(key); }

	private static double dbl(Map<String, String> p, String key) {
		try { return Double.parseDouble(p.get(key)); } catch (RuntimeException e) { return 0; }
	}

	private static JSONObject success(boolean ok) throws JSONException {
		return new JSONObject().put("result", new JSONObject().put("success", String.valueOf(ok)));
	}

	/** Whole years since a "yyyy-m-d" date of birth, or "unknown". */
	private static String age(String dob) {
		try {
			String[] d = dob.trim().split("-");
			Calendar now = Calendar.getInstance();
			int years = now.get(Calendar.YEAR) - Integer.parseInt(d[0]);
			int month = now.get(Calendar.MONTH) + 1, m = Integer.parseInt(d[1]);
			if (month < m || (month == m && now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(d[2]))) years--;
			return String.valueOf(years);
		} catch (RuntimeException e) {
			return "unknown";
		}
	}

	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String node(String jid) { int at = jid.indexOf('@'); return at < 0 ? jid : jid.substring(0, at); }

	private String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host == null ? base : "http://" + host;
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** A JavaScript string literal, safe inside a double-quoted HTML attribute and a script element. */
	private static String js(String s) {
		StringBuilder b = new StringBuilder("'");
		for (char ch : (s == null ? "" : s).toCharArray())
			b.append(Character.isLetterOrDigit(ch) || ch == ' ' || ch == '.' || ch == '_' || ch == '-' || ch == ',' || ch == '@'
					? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
		return b.append("'").toString();
	}

	private static String enc(String s) { return java.net.URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8); }

	private static void json(HttpExchange ex, Object body) throws IOException {
		send(ex, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void log(String s) { System.out.println("[backend] " + s); }
}
