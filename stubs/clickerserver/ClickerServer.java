/*
 * Stand-in for the library's "Clicker" server (LibtechGlobal.GLOBAL_CLICKER_URL and the LibtechGlobal
 * URL templates), for the library's XML feeds and images (GetBookData, GetCheongjuNotice,
 * openapi/notice) and for the app store's details page, which no one can reach from here. A small working server: loopback only, a port
 * chosen at start, state in memory (seeded by ClickerData.seed), every answer computed from that state
 * and the request. It answers by path whatever the host, so the feeds whose hosts are written into the
 * app reach it through the JVM's http.proxyHost/http.proxyPort. Keys and elements are the ones the
 * app reads. Ids, passwords and phone ids the app sends "Sponge"-encoded are decoded here.
 */
package clickerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ClickerServer extends ClickerData {

	static final String SPONGE_START = "AiZdoAGnNMyVmibRH", SPONGE_STOP = "HvEDbxxKwrtyHTJLbxzu";

	private HttpServer http;
	private ExecutorService pool;

	public static ClickerServer start() throws IOException {
		ClickerServer s = new ClickerServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "clicker-server"); t.setDaemon(true); return t; });
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::handle);
		s.seed();
		s.http.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		ClickerServer s = start();
		System.out.println(s.url());
	}

	public int port() { return http.getAddress().getPort(); }
	public String url() { return "http://127.0.0.1:" + port(); }
	public void stop() { http.stop(0); pool.shutdownNow(); }

	// ---------------------------------------------------------------- plumbing

	record Reply(int code, String type, byte[] body) {}

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			URI u = ex.getRequestURI();
			String p = u.getPath() == null ? "/" : u.getPath();
			for (Institution i : institutions)
				if (!i.prefix.isEmpty() && p.toLowerCase().startsWith(i.prefix.toLowerCase() + "/")) p = p.substring(i.prefix.length());
			Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			form(u.getRawQuery(), q);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) multipart(body, ct, q);
			else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), q);
			for (Map.Entry<String, String> e : q.entrySet()) e.setValue(unsponge(e.getValue()));
			String base = u.getHost() != null ? u.getScheme() + "://" + u.getRawAuthority()
					: "http://" + Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1:" + port());
			synchronized (this) { r = route(p, p.toLowerCase(), q, base); }
		} catch (RuntimeException e) {
			r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", r.type());
		ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
		ex.getResponseBody().write(r.body());
		ex.close();
	}

	static void form(String s, Map<String, String> q) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			q.put(dec(k), dec(v));
		}
	}

	static String dec(String s) {
		try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
	}

	/** multipart/form-data as Apache's MultipartEntity sends it: name="..." then the UTF-8 value. */
	static void multipart(byte[] body, String ct, Map<String, String> q) {
		String boundary = "--" + ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h);
			int n = head.indexOf("name=\"");
			if (n < 0) continue;
			String name = head.substring(n + 6, head.indexOf('"', n + 6));
			String v = part.substring(h + 4);
			if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
			q.put(name, new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	/** Inverse of LCCommon.GetSpongeEncryptString: markers, then per character 3 (even) or 2 (odd) fillers, reversed. */
	public static String unsponge(String s) {
		if (s == null || !s.startsWith(SPONGE_START)) return s;
		String r = s.substring(SPONGE_START.length());
		if (r.endsWith(SPONGE_STOP)) r = r.substring(0, r.length() - SPONGE_STOP.length());
		StringBuilder b = new StringBuilder();
		for (int i = 0; !r.isEmpty(); i++) {
			b.append(r.charAt(0));
			r = r.substring(Math.min(r.length(), i % 2 == 0 ? 4 : 3));
		}
		return b.reverse().toString();
	}

	static Reply json(Object o) { return new Reply(200, "application/json; charset=utf-8", toJson(o).getBytes(StandardCharsets.UTF_8)); }
	static Reply text(String s) { return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
	static Reply xml(String s) { return new Reply(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + s).getBytes(StandardCharsets.UTF_8)); }
	static Reply notFound(String p) { return new Reply(404, "text/plain; charset=utf-8", ("not found: " + p).getBytes(StandardCharsets.UTF_8)); }

	static Reply page(String title, String... lines) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(esc(title)).append("</title></head><body><h1>").append(esc(title)).append("</h1>");
		for (String l : lines) b.append("<p>").append(esc(l)).append("</p>");
		return new Reply(200, "text/html; charset=utf-8", b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String toJson(Object o) {
		if (o == null) return "null";
		if (o instanceof Map<?, ?> m) {
			StringBuilder b = new StringBuilder("{");
			for (Map.Entry<?, ?> e : m.entrySet())
				b.append(b.length() > 1 ? "," : "").append(toJson(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
			return b.append('}').toString();
		}
		if (o instanceof Collection<?> c) {
			StringBuilder b = new StringBuilder("[");
			for (Object e : c) b.append(b.length() > 1 ? "," : "").append(toJson(e));
			return b.append(']').toString();
		}
		if (o instanceof Number || o instanceof Boolean) return o.toString();
		StringBuilder b = new StringBuilder("\"");
		for (char ch : o.toString().toCharArray()) {
			if (ch == '"' || ch == '\\') b.append('\\').append(ch);
			else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
			else b.append(ch);
		}
		return b.append('"').toString();
	}

	/** A small solid-colour PNG, made here (placeholder for logos, photos, covers and app icons). */
	static byte[] png(int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < 32; y++) {
					z.write(0);
					for (int x = 0; x < 32; x++) { z.write(rgb >> 16 & 255); z.write(rgb >> 8 & 255); z.write(rgb & 255); }
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(ihdr);
			h.writeInt(32); h.writeInt(32); h.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(d, "IHDR", ihdr.toByteArray());
			chunk(d, "IDAT", raw.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t); crc.update(data);
		d.writeInt(data.length); d.write(t); d.write(data); d.writeInt((int) crc.getValue());
	}

	static String fmt(LocalDateTime t, String p) { return t == null ? "" : t.format(DateTimeFormatter.ofPattern(p)); }
	static String fmt(LocalDate t, String p) { return t == null ? "" : t.format(DateTimeFormatter.ofPattern(p)); }

	static String tail(String p, String prefix) { return p.substring(prefix.length()); }

	// ---------------------------------------------------------------- routes

	private Reply route(String p, String l, Map<String, String> q, String base) {
		switch (l) {
			case "/clicker/getmyinformation": return json(myInformation(q));
			case "/clicker/getclickerclientlibraryinformation": return json(configuration());
			case "/clicker/getclickerreadingrooms": return json(roomLists(obj("l_communication_status", "0")));
			case "/clicker/releasereadingseat": return json(release(q));
			case "/clicker/extendreadingseat": return json(extend(q));
			case "/clicker/wifiaction": return json(wifiAction(q));
			case "/clicker/getclickertoken": return json(token(q));
			case "/beacon/doclickerwifiaction": return json(groupWifi(q));
			case "/beacon/doclickerbeaconaction": return json(beaconAction(q));
			case "/clicker/getclickerstations": return json(stations());
			case "/clicker/smartlendbookcheongju": return json(smartLend(q));
			case "/pushservice/cheongjuinsertlendbookpushmsg": return lendPush(q);
			case "/account/requestclickersmartcardinformation": return json(smartCard(q));
			case "/account/requestclickerappsignin": return json(appSignin(q, true));
			case "/account/requestclickerappsignout": return json(appSignin(q, false));
			case "/clicker/userpassportapplication": return json(passport(q));
			case "/clicker/getlibraryserviceusers": return json(directory());
			case "/sponge/getuserapps": return json(apps());
			case "/sponge/getuserappscountupdate": return appCount(q);
			case "/pushservice": return pushService(q);
			case "/clicker/insertbeaconpopuptime": return popupTime(q);
			case "/clicker/getbookdata": return bookFeed(q, base);
			case "/clicker/getcheongjunotice": return noticeFeed();
			case "/openapi/notice": return openNotice(q);
			case "/clicker/mobilepage": return mobilePage(q);
			case "/clicker/timetablemobile": return timeTable(q);
			case "/store/apps/details": return storePage(q);
			default: break;
		}
		if (l.startsWith("/clicker/getorderedseatobjects/")) return json(seatObjects(tail(p, "/clicker/getorderedseatobjects/")));
		if (l.startsWith("/rfid/setclickeruid/")) return json(saveCode(tail(p, "/rfid/setclickeruid/"), q.get("Uid"), true));
		if (l.startsWith("/rfid/setclickerqr/")) return json(saveCode(tail(p, "/rfid/setclickerqr/"), q.get("Qr"), false));
		if (l.startsWith("/rfid/search/")) return tagPage(tail(p, "/rfid/search/"), q);
		if (l.startsWith("/rfid/getbookdataread/")) return json(bookData(tail(p, "/rfid/getbookdataread/")));
		if (l.startsWith("/rfid/setbookuidsave/")) return json(bookUidSave(tail(p, "/rfid/setbookuidsave/"), q));
		if (l.startsWith("/rfid/getlendbookuid/")) return json(lendBookByTag(tail(p, "/rfid/getlendbookuid/"), q, base));
		if (l.startsWith("/rfid/setbooklend/")) return json(lendByTag(tail(p, "/rfid/setbooklend/"), q));
		if (l.startsWith("/clicker/userseatactionmobile/")) return seatAction(tail(p, "/clicker/userseatactionmobile/"), q);
		if (l.startsWith("/libtechapi/") || l.startsWith("/api/mobile")) return kcpPage(p, q);
		if (imagePaths().contains(l)) return new Reply(200, "image/png", png(l.hashCode() & 0xffffff | 0x404040));
		return notFound(p);
	}

	// ---------------------------------------------------------------- users

	/** The log-in screen puts the level code (A, B, C, D, F) before the id. */
	public User find(String id) {
		if (id == null) return null;
		User u = users.get(id);
		if (u == null && id.length() > 1) {
			u = users.get(id.substring(1));
			if (u != null && !u.level.equalsIgnoreCase(id.substring(0, 1))) u = null;
		}
		return u;
	}

	/** The app sends "&" in passwords as "＆". */
	public User auth(String id, String pw) {
		User u = find(id);
		return u != null && pw != null && u.password.equals(pw.replace("＆", "&")) ? u : null;
	}

	boolean tokenOk(User u, String token) {
		return !"true".equals(String.valueOf(config.get("g_clicker_l_flag_token_secure"))) || (!u.token.isEmpty() && u.token.equals(token));
	}

	private Map<String, Object> myInformation(Map<String, String> q) {
		User u = auth(q.get("userid"), q.get("userpass"));
		if (u == null) return obj("l_communication_status", "1", "l_communication_message", "입력하신 아이디 혹은 비밀번호가 일치하지 않습니다.");
		Seat s = seatOf(u.id);
		Room r = s == null ? null : rooms.get(s.roomId);
		return obj("l_communication_status", "0", "l_communication_message", "",
				"l_clicker_user_id", u.id, "l_clicker_user_name", u.name, "l_clicker_user_phone", u.phone,
				"l_clicker_user_level", u.level, "l_user_status", u.status, "l_clicker_user_loan_check", u.loan,
				"g_is_clicker_admin", String.valueOf(u.admin), "g_clicker_user_phone_type", "android",
				"g_clicker_l_flag_clicker_favorite", "true", "g_clicker_user_l_favorite_seat_id", u.favoriteSeat,
				"g_clicker_user_l_before_seat_id", u.beforeSeat, "g_clicker_l_flag_clicker_button_extend", "true",
				"l_badge_count_lend_book", loansOf(u.id).size(),
				"l_clicker_user_status_need_gateconfirm", s != null && !s.confirmed ? "1" : "0",
				"g_clicker_l_flag_staff_id_card", String.valueOf(u.level.equals("A") || u.level.equals("B")),
				"l_clicker_user_status_open", s == null ? "0" : "1",
				"l_clicker_user_status", s == null ? "배정된 좌석이 없습니다." : s.confirmed ? "좌석 이용중" : "도착인증 대기중",
				"l_clicker_user_status_seat_room_name", r == null ? "" : r.name,
				"l_clicker_user_status_seat_time_start", s == null ? "" : fmt(s.start, "yyyyMMddHHmmss"),
				"l_clicker_user_status_seat_time_stop", s == null ? "" : fmt(s.stop, "yyyyMMddHHmmss"),
				"l_clicker_user_status_seat_id", s == null ? "" : s.id,
				"l_clicker_user_status_seat_number", s == null ? "" : s.number,
				"g_clicker_user_clicker_count", s == null ? "0" : "1");
	}

	// ---------------------------------------------------------------- rooms and seats

	Map<String, Object> brief(Room r) {
		List<Seat> all = seatsIn(r.id);
		int count = all.size(), occupied = (int) all.stream().filter(s -> !s.user.isEmpty()).count();
		int pct = count == 0 ? 0 : occupied * 100 / count;
		return obj("l_id", r.id, "l_room_name", r.name, "l_order", String.valueOf(r.order), "l_count", String.valueOf(count),
				"l_occupied", String.valueOf(occupied), "l_open_mode", r.openMode, "l_absent", String.valueOf(count - occupied),
				"l_percentage", pct + "%", "l_class", r.kind, "l_location_note", r.note, "l_tooltip", "잔여 " + (count - occupied) + "석",
				"l_percentage_integer", String.valueOf(pct), "l_group_code", r.groupCode, "l_ip_group_permit", r.ipPermit,
				"l_flag_beacon_validation", String.valueOf(r.beaconCheck));
	}

	Map<String, Object> roomLists(Map<String, Object> m) {
		for (String kind : new String[] { "reading", "media", "locker" }) {
			List<Object> list = new ArrayList<>();
			rooms.values().stream().filter(r -> r.kind.equals(kind)).sorted(Comparator.comparingInt(r -> r.order)).forEach(r -> list.add(brief(r)));
			m.put("_Model_lg_clicker_" + kind + "_room_brief_list", list);
		}
		return m;
	}

	private Map<String, Object> configuration() {
		Map<String, Object> m = obj("l_communication_status", "0");
		m.putAll(config);
		List<Object> media = new ArrayList<>();
		for (Room r : rooms.values()) if (r.kind.equals("media")) media.add(obj("l_id", r.id, "l_room_name", r.name, "l_group_code", r.groupCode));
		m.put("_Model_lg_clicker_mediaroom_list", media);
		return roomLists(m);
	}

	public Seat seatOf(String userId) {
		for (Seat s : seats.values()) if (s.user.equals(userId)) return s;
		return null;
	}

	public List<Seat> seatsIn(String roomId) {
		List<Seat> l = new ArrayList<>();
		for (Seat s : seats.values()) if (s.roomId.equals(roomId)) l.add(s);
		return l;
	}

	String label(Seat s) { return rooms.get(s.roomId).name + " " + s.number + "번 좌석"; }

	/** Gives the seat to the user; null when done, else why not. */
	String assign(User u, Seat s, boolean confirmed) {
		if (s.user.equals(u.id)) return "이미 배정받은 좌석입니다.";
		if (!s.user.isEmpty()) return "다른 이용자가 사용중인 좌석입니다.";
		if (seatOf(u.id) != null) return "이미 다른 좌석을 배정받았습니다.";
		if (!rooms.get(s.roomId).openMode.equals("운영중")) return "운영중인 열람실이 아닙니다.";
		LocalDateTime now = LocalDateTime.now().withNano(0);
		s.user = u.id; s.start = now; s.stop = now.plusMinutes(assignMinutes); s.confirmed = confirmed;
		return null;
	}

	void free(Seat s) {
		User u = users.get(s.user);
		if (u != null) u.beforeSeat = s.id;
		s.user = ""; s.start = null; s.stop = null; s.confirmed = true;
	}

	private Map<String, Object> release(Map<String, String> q) {
		User u = auth(q.get("userid"), q.get("userpass"));
		Seat s = seats.get(q.getOrDefault("SeatId", ""));
		if (u == null) return obj("l_communication_status", "1", "l_communication_message", "이용자가 확인되지 않습니다.");
		if (s == null || !s.user.equals(u.id)) return obj("l_communication_status", "1", "l_communication_message", "배정받은 좌석이 아닙니다.");
		free(s);
		return obj("l_communication_status", "0", "l_communication_message", "배정 취소되었습니다.");
	}

	private Map<String, Object> extend(Map<String, String> q) {
		User u = auth(q.get("strUserId"), q.get("strUserPass"));
		Seat s = seats.get(q.getOrDefault("strId", ""));
		if (u == null) return obj("l_communication_status", "1", "l_communication_message", "이용자가 확인되지 않습니다.");
		if (s == null || !s.user.equals(u.id)) return obj("l_communication_status", "1", "l_communication_message", "연장할 수 있는 좌석이 없습니다.");
		if (!tokenOk(u, q.get("Token"))) return obj("l_communication_status", "1", "l_communication_message", "인증 토큰이 올바르지 않습니다.");
		s.stop = s.stop.plusMinutes(extendMinutes);
		return obj("l_communication_status", "0", "l_communication_message",
				"연장되었습니다.<br />퇴실시간 " + fmt(s.stop, "HH:mm"));
	}

	private Map<String, Object> wifiAction(Map<String, String> q) {
		User u = auth(q.get("UserId"), q.get("UserPass"));
		if (u == null) return obj("l_communication_status", "1", "l_communication_message", "이용자가 확인되지 않습니다.");
		Seat s = seatOf(u.id);
		String msg = s == null ? "배정받은 좌석이 없습니다."
				: s.confirmed ? "이미 도착인증된 좌석입니다."
				: !libraryWifi.contains(q.getOrDefault("Wifi", "")) && !libraryWifi.contains(q.getOrDefault("WifiMac", "")) ? "도서관 Wi-Fi에 연결하신 후 인증하시기 바랍니다."
				: !tokenOk(u, q.get("Token")) ? "인증 토큰이 올바르지 않습니다." : null;
		if (msg != null) return obj("l_communication_status", "1", "l_communication_message", msg);
		s.confirmed = true;
		return obj("l_communication_status", "0", "l_communication_message", label(s) + " Wi-Fi 도착인증되었습니다.");
	}

	private Map<String, Object> token(Map<String, String> q) {
		User u = find(q.get("UserId"));
		if (u != null) u.token = Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
		return obj("l_token", u == null ? "" : u.token);
	}

	private Map<String, Object> groupWifi(Map<String, String> q) {
		User u = auth(q.get("UserId"), q.get("UserPass"));
		Seat s = u == null ? null : seatOf(u.id);
		String group = q.getOrDefault("GroupCode", "");
		if (s == null || s.confirmed || group.isEmpty() || !rooms.get(s.roomId).groupCode.equals(group))
			return obj("l_communication_status", "1", "l_communication_task", "wificonfirm", "l_communication_message", "도착인증할 좌석이 없습니다.");
		s.confirmed = true;
		return obj("l_communication_status", "0", "l_communication_task", "wificonfirm", "l_communication_message", label(s) + " Wi-Fi 도착인증되었습니다.");
	}

	private Map<String, Object> beaconAction(Map<String, String> q) {
		Beacon b = beacons.stream().filter(x -> x.major.equals(q.get("Major")) && x.minor.equals(q.get("Minor"))).findFirst().orElse(null);
		Map<String, Object> m = obj("l_communication_status", "0", "l_communication_beacon_id", "", "l_communication_clicker_id", "",
				"l_communication_clicker_roomname", "", "l_communication_clicker_type", "", "l_communication_clicker_group_code", "",
				"l_communication_clicker_group_roomname", "", "l_communication_on_seat", "", "l_communication_task", "",
				"l_communication_message", "등록되지 않은 비콘입니다.", "l_communication_sub_type", "");
		if (b == null) return m;
		m.put("l_communication_beacon_id", b.uuid + "-" + b.major + "-" + b.minor);
		m.put("l_communication_clicker_type", b.type);
		if (b.type.equals("6")) {
			m.putAll(obj("l_communication_status", "1", "l_communication_message", b.message, "l_communication_sub_type", b.subType));
			return m;
		}
		User u = auth(q.get("UserId"), q.get("UserPass"));
		if (u == null) { m.put("l_communication_message", "이용자가 확인되지 않습니다."); return m; }
		Seat s = seatOf(u.id);
		Room sr = s == null ? null : rooms.get(s.roomId);
		m.put("l_communication_status", "1");
		if (!b.groupCode.isEmpty()) {
			boolean in = sr != null && sr.groupCode.equals(b.groupCode);
			Room first = rooms.values().stream().filter(r -> r.groupCode.equals(b.groupCode)).findFirst().orElse(null);
			m.putAll(obj("l_communication_clicker_group_code", b.groupCode, "l_communication_clicker_group_roomname", first == null ? "" : first.groupName,
					"l_communication_on_seat", in ? "1" : "0", "l_communication_clicker_id", in ? s.id : first == null ? "" : first.id,
					"l_communication_clicker_roomname", in ? sr.name : first == null ? "" : first.groupName));
			if (in && !s.confirmed) {
				s.confirmed = true;
				m.putAll(obj("l_communication_task", "gcc", "l_communication_message", label(s) + " 비콘 도착인증되었습니다."));
			} else m.putAll(obj("l_communication_task", "g", "l_communication_message", (first == null ? "" : first.groupName) + " 비콘이 확인되었습니다."));
			return m;
		}
		Room r = rooms.get(b.roomId);
		boolean on = sr != null && sr == r;
		m.putAll(obj("l_communication_on_seat", on ? "1" : "0", "l_communication_clicker_id", on ? s.id : r.id, "l_communication_clicker_roomname", r.name));
		if (on && !s.confirmed) {
			s.confirmed = true;
			m.putAll(obj("l_communication_task", "1", "l_communication_message", label(s) + " 비콘 도착인증되었습니다."));
		} else m.putAll(obj("l_communication_task", "0", "l_communication_message", on ? label(s) + " 이용중입니다." : r.name + " 좌석배정이 가능합니다."));
		return m;
	}

	// ---------------------------------------------------------------- seat codes (admin)

	private Map<String, Object> seatObjects(String roomId) {
		List<Object> l = new ArrayList<>();
		for (Seat s : seatsIn(roomId)) l.add(obj("l_id", s.id, "l_seat_number", s.number, "l_uid", s.uid, "l_qr", s.qr));
		return obj("l_communication_status", "0", "_Model_lg_clicker_for_compact_object_list", l);
	}

	private Map<String, Object> stations() {
		List<Object> l = new ArrayList<>();
		for (Station s : stations) l.add(obj("l_id", s.id, "l_room_name", s.name, "l_uid", s.uid, "l_qr", s.qr));
		return obj("l_communication_status", "0", "_Model_clicker_station", l);
	}

	/** Saves an NFC tag UID (uid true) or a QR code on a seat or confirm station; a code belongs to one place only. */
	private Map<String, Object> saveCode(String id, String code, boolean uid) {
		Seat seat = seats.get(id);
		Station st = stations.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
		if ((seat == null && st == null) || code == null || code.isEmpty()) return obj("success", "false");
		for (Seat s : seats.values()) if ((uid ? s.uid : s.qr).equalsIgnoreCase(code)) { if (uid) s.uid = ""; else s.qr = ""; }
		for (Station s : stations) if ((uid ? s.uid : s.qr).equalsIgnoreCase(code)) { if (uid) s.uid = ""; else s.qr = ""; }
		if (seat != null) { if (uid) seat.uid = code; else seat.qr = code; }
		else { if (uid) st.uid = code; else st.qr = code; }
		return obj("success", "true");
	}

	public Seat seatByCode(String code) {
		for (Seat s : seats.values()) if (!code.isEmpty() && (code.equalsIgnoreCase(s.uid) || code.equalsIgnoreCase(s.qr) || code.equals(s.id))) return s;
		return null;
	}

	public Station stationByCode(String code) {
		for (Station s : stations) if (!code.isEmpty() && (code.equalsIgnoreCase(s.uid) || code.equalsIgnoreCase(s.qr))) return s;
		return null;
	}

	// ---------------------------------------------------------------- books and loans

	public Book bookByTag(String tag) {
		for (Book b : books.values()) if (tag != null && !tag.isEmpty() && tag.equalsIgnoreCase(b.tagUid)) return b;
		return null;
	}

	public Book bookByCode(String code) {
		for (Book b : books.values()) if (code != null && (code.equals(b.barcode) || code.equalsIgnoreCase(b.regNo) || code.equals(b.id))) return b;
		return null;
	}

	public Loan loanOf(Book b) {
		for (Loan l : loans) if (l.bookId.equals(b.id)) return l;
		return null;
	}

	public List<Loan> loansOf(String userId) {
		List<Loan> r = new ArrayList<>();
		for (Loan l : loans) if (l.userId.equals(userId)) r.add(l);
		return r;
	}

	/** Lends the book to the user; null when done, else why not. */
	String lend(User u, Book b) {
		if (u == null) return "이용자가 확인되지 않습니다.";
		if (!u.loan.equals("Y")) return "대출이 제한된 이용자입니다.";
		if (b == null) return "등록되지 않은 도서입니다.";
		if (loanOf(b) != null) return "이미 대출중인 도서입니다.";
		Loan l = new Loan();
		l.bookId = b.id; l.userId = u.id; l.loanDate = LocalDate.now(); l.returnDate = l.loanDate.plusDays(loanDays);
		loans.add(l);
		return null;
	}

	String cover(Book b, String base) { return b.cover.isEmpty() ? "" : base + b.cover; }

	private Map<String, Object> bookData(String code) {
		Book b = bookByCode(code);
		if (b == null) return obj("l_errormessage", "등록되지 않은 바코드입니다.", "l_realreg", "", "l_callno", "", "l_title", "", "l_author", "", "l_publisher", "");
		return obj("l_errormessage", "", "l_realreg", b.regNo, "l_callno", b.callNo, "l_title", b.title, "l_author", b.author,
				"l_publisher", b.publisher, "l_year", b.year, "l_isbn", b.isbn, "l_uid", b.tagUid);
	}

	private Map<String, Object> bookUidSave(String regNo, Map<String, String> q) {
		User u = auth(q.get("Userid"), q.get("Password"));
		Book b = bookByCode(regNo);
		String uid = q.getOrDefault("Uid", "");
		if (u == null || !u.admin) return obj("success", "false", "l_message", "관리자만 이용할 수 있습니다.");
		if (b == null || uid.isEmpty()) return obj("success", "false", "l_message", "등록번호 또는 태그가 올바르지 않습니다.");
		for (Book x : books.values()) if (x.tagUid.equalsIgnoreCase(uid)) x.tagUid = "";
		b.tagUid = uid;
		return obj("success", "true", "l_message", b.title + " 도서에 태그가 등록되었습니다.");
	}

	private Map<String, Object> lendBookByTag(String userId, Map<String, String> q, String base) {
		Book b = bookByTag(q.get("uid"));
		if (find(userId) == null) return obj("l_errormessage", "이용자가 확인되지 않습니다.");
		if (b == null) return obj("l_errormessage", "등록되지 않은 태그입니다.");
		Loan l = loanOf(b);
		return obj("l_errormessage", "", "l_id", b.id, "l_realreg", b.regNo, "l_title", b.title, "l_author", b.author, "l_callno", b.callNo,
				"l_publisher", b.publisher, "l_year", b.year, "l_isbn", b.isbn, "l_lenddate", l == null ? "" : fmt(l.loanDate, "yyyy.MM.dd"),
				"l_returdate", l == null ? "" : fmt(l.returnDate, "yyyy.MM.dd"), "l_status", l == null ? "대출가능" : "대출중",
				"l_imageurl", cover(b, base), "l_uid", b.tagUid);
	}

	private Map<String, Object> lendByTag(String userId, Map<String, String> q) {
		Book b = bookByTag(q.get("uid"));
		String err = b == null ? "등록되지 않은 태그입니다." : lend(find(userId), b);
		if (err != null) return obj("l_errormessage", err);
		return obj("l_message", b.title + " 도서가 대출되었습니다. 반납예정일 " + fmt(loanOf(b).returnDate, "yyyy.MM.dd"), "l_errormessage", "");
	}

	private Map<String, Object> smartLend(Map<String, String> q) {
		Book b = bookByCode(q.get("bookid"));
		String err = lend(find(q.get("userid")), b);
		Loan l = b == null ? null : loanOf(b);
		return obj("bTitle", b == null ? "" : b.title, "bLoanType", err == null ? "2" : "0",
				"bLoanDate", err == null ? fmt(l.loanDate, "yyyy.MM.dd") : "", "bReturnDate", err == null ? fmt(l.returnDate, "yyyy.MM.dd") : "",
				"bMsg", err == null ? "" : err);
	}

	private Reply lendPush(Map<String, String> q) {
		if (find(q.get("userid")) == null) return text("fail");
		Map<String, String> m = new LinkedHashMap<>();
		for (String k : new String[] { "userid", "username", "bookId", "booktitle", "loanDate", "returnDate", "status", "phoneType" }) m.put(k, q.getOrDefault(k, ""));
		m.put("time", fmt(LocalDateTime.now(), "yyyyMMddHHmmss"));
		pushMessages.add(m);
		return text("success");
	}

	// ---------------------------------------------------------------- ID card, app registration, passport

	private Map<String, Object> smartCard(Map<String, String> q) {
		User u = find(q.get("l_user_id"));
		if (u == null) return obj("libtechAccountSuccess", "0", "libtechAccountErrorMessage", "이용자가 확인되지 않습니다.", "libtechAccountProfileimage", "", "libtechAccountPhoneUid", "", "libtechAccountPhoneValid", "0");
		if (auth(q.get("l_user_id"), q.get("l_user_pass")) == null)
			return obj("libtechAccountSuccess", "2", "libtechAccountErrorMessage", "비밀번호가 일치하지 않습니다.", "libtechAccountProfileimage", "", "libtechAccountPhoneUid", "", "libtechAccountPhoneValid", "0");
		return obj("libtechAccountSuccess", "1", "libtechAccountErrorMessage", "", "libtechAccountUserid", u.id, "libtechAccountName", u.name,
				"libtechAccountDepartName", u.deptName,
				"libtechAccountProfileimage", u.photo.isEmpty() ? "/Content/images/man_default.png" : u.photo,
				"libtechAccountPhoneUid", u.phoneUid, "libtechAccountPhoneValid", !u.phoneUid.isEmpty() && u.phoneUid.equals(q.get("l_user_phone_uid")) ? "1" : "0");
	}

	private Map<String, Object> appSignin(Map<String, String> q, boolean in) {
		User u = auth(q.get("l_user_id"), q.get("l_user_pass"));
		String phone = q.getOrDefault("l_user_phone_uid", "");
		String err = u == null ? "이용자가 확인되지 않습니다." : phone.isEmpty() ? "기기 정보가 없습니다."
				: in && !u.phoneUid.isEmpty() && !u.phoneUid.equals(phone) ? "이미 다른 기기가 등록되어 있습니다. 등록을 해제하신 후 다시 신청하시기 바랍니다."
				: !in && !u.phoneUid.equals(phone) ? "등록된 기기가 아닙니다." : null;
		if (err != null) return obj("libtechAccountSuccess", u == null ? "0" : "2", "libtechAccountErrorMessage", err, "libtechAccountPhoneUid", u == null ? "" : u.phoneUid);
		u.phoneUid = in ? phone : "";
		u.phoneType = in ? q.getOrDefault("l_user_phone_type", "") : "";
		return obj("libtechAccountSuccess", "1", "libtechAccountErrorMessage", "", "libtechAccountPhoneUid", u.phoneUid);
	}

	private Map<String, Object> passport(Map<String, String> q) {
		User u = auth(q.get("userid"), q.get("userpass"));
		if (u == null) return obj("l_success", "fail", "l_message", "이용자 정보가 일치하지 않습니다.");
		u.passportPhone = q.getOrDefault("phone", "");
		return obj("l_success", "success", "l_message", u.name + "님의 모바일 학생증 신청이 접수되었습니다.");
	}

	private Map<String, Object> directory() {
		List<Object> l = new ArrayList<>();
		for (Institution i : institutions) l.add(obj("l_id", i.id, "l_clicker_library_title", i.title, "l_clicker_url", url() + i.prefix));
		return obj("_Model_LibraryService_Clicker", l);
	}

	// ---------------------------------------------------------------- apps, push, popups

	private Map<String, Object> apps() {
		List<Object> l = new ArrayList<>();
		for (App a : apps) l.add(obj("l_id", a.id, "l_title", a.title, "l_note", a.note, "l_image", a.image, "l_type_app", a.type,
				"l_link_android", a.linkAndroid, "l_link_android_tablet", a.linkTablet, "l_link_url", a.linkUrl, "l_flag_use", a.use));
		return obj("_Model_lg_sponge_library_app", l);
	}

	private Reply appCount(Map<String, String> q) {
		for (App a : apps) if (a.id.equals(q.get("strid"))) { a.count++; return text("success"); }
		return text("fail");
	}

	/** Keeps the push token (FCM) or registration id (GCM) of a user; an empty one or "null" unregisters. */
	private Reply pushService(Map<String, String> q) {
		String id = q.getOrDefault("pushid", ""), user = q.getOrDefault("userid", "");
		if (find(user) != null) user = find(user).id;
		if (id.isEmpty() || id.equals("null")) pushIds.remove(user);
		else pushIds.put(user, id);
		return text("success");
	}

	private Reply popupTime(Map<String, String> q) {
		popupLog.add(new String[] { q.getOrDefault("userid", ""), q.getOrDefault("type", ""), fmt(LocalDateTime.now(), "yyyyMMddHHmmss") });
		return text("success");
	}

	// ---------------------------------------------------------------- feeds

	private Reply bookFeed(Map<String, String> q, String base) {
		String type = q.getOrDefault("strType", "");
		StringBuilder b = new StringBuilder("<libtechs>");
		if (type.equalsIgnoreCase("Lend")) {
			for (Loan l : loansOf(q.getOrDefault("userid", ""))) {
				Book k = books.get(l.bookId);
				LocalDate today = LocalDate.now();
				b.append(bookXml(k, base, "<strLoanDate>" + fmt(l.loanDate, "yyyyMMdd") + "</strLoanDate><strReturnDate>" + fmt(l.returnDate, "yyyyMMdd")
						+ "</strReturnDate><strStatus>" + (l.loanDate.equals(today) ? "0" : l.returnDate.isBefore(today) ? "2" : "1") + "</strStatus>"));
			}
		} else {
			for (Book k : books.values())
				if (type.equalsIgnoreCase("NewBook") && k.isNew || type.equalsIgnoreCase("BestBook") && k.best || type.equalsIgnoreCase("MustReadBook") && k.mustRead)
					b.append(bookXml(k, base, ""));
		}
		return xml(b.append("</libtechs>").toString());
	}

	String bookXml(Book k, String base, String extra) {
		return "<libtech><strId>" + esc(k.id) + "</strId><strTitle>" + esc(k.title) + "</strTitle><strAuthor>"
				+ esc(k.author) + "</strAuthor><strIssue>" + esc(k.publisher) + "</strIssue><strIssueYear>" + esc(k.year) + "</strIssueYear><strIssuYear>"
				+ esc(k.year) + "</strIssuYear><strIsbn>" + esc(k.isbn) + "</strIsbn><strimageUrl>"
				+ esc(cover(k, base)) + "</strimageUrl>" + extra + "</libtech>";
	}

	private Reply noticeFeed() {
		StringBuilder b = new StringBuilder("<libtechs>");
		for (Notice n : notices)
			b.append("<libtech><strId>").append(esc(n.id)).append("</strId><strTitle>").append(esc(n.title)).append("</strTitle><strAuthor>")
					.append(esc(n.author)).append("</strAuthor><strDate>").append(esc(n.date)).append("</strDate></libtech>");
		return xml(b.append("</libtechs>").toString());
	}

	/** verb=list&bbs_id=1&pn=page&cp=count */
	private Reply openNotice(Map<String, String> q) {
		int pn = Math.max(1, num(q.get("pn"), 1)), cp = Math.max(1, num(q.get("cp"), 10));
		StringBuilder b = new StringBuilder("<rss version=\"2.0\"><channel><title>공지사항</title>");
		if ("list".equals(q.get("verb")) && "1".equals(q.getOrDefault("bbs_id", "1")))
			for (Notice n : notices.subList(Math.min(notices.size(), (pn - 1) * cp), Math.min(notices.size(), pn * cp)))
				b.append("<item><content_id>").append(esc(n.id)).append("</content_id><title>").append(esc(n.title)).append("</title><author>")
						.append(esc(n.author)).append("</author><pubDate>").append(esc(n.date)).append("</pubDate></item>");
		return xml(b.append("</channel></rss>").toString());
	}

	/** The store's details page of ?id=: each field's value sits in two nested .htlgb spans, so the version (the fourth field) is the eighth .htlgb. */
	private Reply storePage(Map<String, String> q) {
		StoreApp a = storeApps.get(q.getOrDefault("id", ""));
		if (a == null) return notFound("/store/apps/details?id=" + q.get("id"));
		String[][] fields = { { "Title", a.title }, { "Offered By", a.developer }, { "Updated", fmt(a.updated, "yyyy. M. d.") }, { "Current Version", a.version } };
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(a.title)).append("</title></head><body>");
		for (String[] f : fields)
			b.append("<div><div>").append(esc(f[0])).append("</div><span class=\"htlgb\"><div><span class=\"htlgb\">").append(esc(f[1])).append("</span></div></span></div>");
		return new Reply(200, "text/html; charset=utf-8", b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	static int num(String s, int d) {
		try { return Integer.parseInt(s); } catch (RuntimeException e) { return d; }
	}

	Set<String> imagePaths() {
		Set<String> s = new HashSet<>();
		s.add("/content/images/man_default.png");
		for (Institution i : institutions) s.add(("/Clicker/users/" + i.id + "/clicker_user_logo_for_app.png").toLowerCase());
		for (User u : users.values()) if (!u.photo.isEmpty()) s.add(("/profileupload/" + u.photo).toLowerCase());
		for (Book b : books.values()) if (!b.cover.isEmpty()) s.add(b.cover.toLowerCase());
		for (App a : apps) s.add(a.image.toLowerCase());
		return s;
	}

	// ---------------------------------------------------------------- pages (a WebView here only records its URL)

	static final Map<String, String> POINTS = Map.ofEntries(Map.entry("1", "열람실"), Map.entry("2", "멀티미디어실"), Map.entry("3", "스터디룸"),
			Map.entry("4", "사물함"), Map.entry("5", "캐럴"), Map.entry("6", "My Clicker"), Map.entry("8", "내 좌석정보"), Map.entry("15", "NFC 좌석배정"),
			Map.entry("16", "QR코드 좌석배정"), Map.entry("17", "모바일 학생증"), Map.entry("18", "출석체크"), Map.entry("20", "교육일정"),
			Map.entry("21", "세미나실 예약"), Map.entry("22", "모바일 결제"), Map.entry("24", "도움말"), Map.entry("26", "이용시간표"), Map.entry("27", "멀티미디어실"));

	private Reply mobilePage(Map<String, String> q) {
		String sp = q.getOrDefault("searchpoint", ""), title = POINTS.getOrDefault(sp, "Clicker " + sp);
		User u = auth(q.get("userid"), q.get("userpass"));
		String who = u == null ? "이용자: 비로그인" : "이용자: " + u.name + " (" + u.id + ")";
		if (sp.equals("15") || sp.equals("16")) {
			String code = q.getOrDefault(sp.equals("15") ? "nfctaguid" : "qrcodeuid", "");
			Seat s = seatByCode(code);
			Station st = stationByCode(code);
			Seat mine = u == null ? null : seatOf(u.id);
			String msg = u == null ? "로그인 후 이용하시기 바랍니다."
					: st != null ? (mine != null && !mine.confirmed ? confirm(mine, st.name) : "도착인증할 좌석이 없습니다.")
					: s == null ? "등록되지 않은 코드입니다: " + code
					: Objects.requireNonNullElse(assign(u, s, true), label(s) + "이 배정되었습니다. (" + fmt(s.start, "HH:mm") + "~" + fmt(s.stop, "HH:mm") + ")");
			return page(title, who, msg);
		}
		Room r = rooms.get(q.getOrDefault("id", ""));
		if (r != null) {
			List<String> l = new ArrayList<>(List.of(who, r.name + " (" + r.openMode + ") " + brief(r).get("l_absent") + "석 잔여"));
			for (Seat s : seatsIn(r.id)) l.add(s.number + "번: " + (s.user.isEmpty() ? "빈 좌석" : s.user.equals(u == null ? null : u.id) ? "내 좌석" : "사용중"));
			return page(title, l.toArray(new String[0]));
		}
		Seat s = seats.get(q.getOrDefault("id", ""));
		if (s != null) return page(title, who, label(s), s.user.isEmpty() ? "빈 좌석" : "이용시간 " + fmt(s.start, "HH:mm") + "~" + fmt(s.stop, "HH:mm"));
		Seat mine = u == null ? null : seatOf(u.id);
		return page(title, who, mine == null ? "배정된 좌석이 없습니다." : label(mine) + " " + fmt(mine.start, "HH:mm") + "~" + fmt(mine.stop, "HH:mm"));
	}

	String confirm(Seat s, String where) {
		s.confirmed = true;
		return label(s) + " " + where + " 도착인증되었습니다.";
	}

	/** g_clicker_release_reading_seat: takes the seat; with a beacon id the arrival counts as confirmed. */
	private Reply seatAction(String seatId, Map<String, String> q) {
		User u = auth(q.get("userid"), q.get("userpass"));
		Seat s = seats.get(seatId);
		if (u == null) return page("좌석배정", "로그인 후 이용하시기 바랍니다.");
		// a room id (the room lists open UserSeatActionMobile/<room id>): that room's seat page
		if (s == null && rooms.containsKey(seatId)) { q.put("searchpoint", "1"); q.put("id", seatId); return mobilePage(q); }
		if (s == null) return page("좌석배정", "없는 좌석입니다: " + seatId);
		String err = assign(u, s, !q.getOrDefault("Beacon", "").isEmpty());
		return page("좌석배정", "이용자: " + u.name, err != null ? err : label(s) + "이 배정되었습니다. (" + fmt(s.start, "HH:mm") + "~" + fmt(s.stop, "HH:mm") + ")"
				+ (s.confirmed ? "" : " 도서관 입장 후 도착인증하시기 바랍니다."));
	}

	private Reply timeTable(Map<String, String> q) {
		User u = auth(q.get("UserId"), q.get("UserPass"));
		if (u == null) return page("이용시간표", "로그인 후 이용하시기 바랍니다.");
		List<String> l = new ArrayList<>(List.of("이용자: " + u.name));
		Seat s = seatOf(u.id);
		l.add(s == null ? "배정된 좌석이 없습니다." : label(s) + " " + fmt(s.start, "MM.dd HH:mm") + " ~ " + fmt(s.stop, "MM.dd HH:mm"));
		for (Room r : rooms.values()) l.add(r.name + ": " + r.openMode + " " + r.note);
		return page("이용시간표", l.toArray(new String[0]));
	}

	private Reply tagPage(String code, Map<String, String> q) {
		User u = auth(q.get("userid"), q.get("userpass"));
		Seat s = seatByCode(code);
		Station st = stationByCode(code);
		String who = u == null ? "이용자: 비로그인" : "이용자: " + u.name;
		if (s != null) return page("NFC 좌석정보", who, label(s), s.user.isEmpty() ? "빈 좌석" : s.user.equals(u == null ? null : u.id) ? "내 좌석" : "사용중인 좌석");
		if (st != null) return page("NFC 좌석정보", who, st.name);
		return page("NFC 좌석정보", who, "등록되지 않은 태그입니다: " + code);
	}

	private Reply kcpPage(String p, Map<String, String> q) {
		User u = find(q.get("school_no"));
		return page(p.substring(p.lastIndexOf('/') + 1), "기관: " + q.getOrDefault("school_cd", ""),
				"이용자: " + (u == null ? q.getOrDefault("school_no", "") : u.name + " (" + u.id + ")"), "전화번호: " + q.getOrDefault("phone_no", ""));
	}
}
