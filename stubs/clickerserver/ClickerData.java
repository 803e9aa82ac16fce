/*
 * State of the Clicker server stand-in (see ClickerServer): the library's institutions, users, rooms,
 * seats, confirm stations, beacons, books, loans, notices, apps and push registrations, kept in
 * memory and seeded by seed() below. Fields are public so tests can read and set the state.
 */
package clickerserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.*;

public class ClickerData {

	public static class Institution { public String id, title, prefix; }

	public static class User {
		public String id, password, name, phone, level, status, dept, deptName, photo, loan;
		public boolean admin;
		public String favoriteSeat = "", beforeSeat = "", phoneUid = "", phoneType = "", token = "", passportPhone = "";
	}

	public static class Room { public String id, name, kind, groupCode, groupName, ipPermit = "", openMode = "운영중", note; public boolean beaconCheck; public int order; }

	/** A seat and its assignment: user "" when free; confirmed false while the arrival is not confirmed yet. */
	public static class Seat {
		public String id, roomId, number, uid = "", qr = "", user = "";
		public LocalDateTime start, stop;
		public boolean confirmed = true;
	}

	public static class Station { public String id, name, uid = "", qr = ""; }

	/** type "5": a room-group beacon (groupCode) or a room beacon (roomId); type "6": a message beacon, subType 7-10 for the popups. */
	public static class Beacon { public String uuid, major, minor, type, groupCode = "", roomId = "", subType = "", message = ""; }

	public static class Book {
		public String id, regNo, barcode, callNo, title, author, publisher, year, isbn, cover = "", tagUid = "";
		public boolean isNew, best, mustRead;
	}

	public static class Loan { public String bookId, userId; public LocalDate loanDate, returnDate; }

	public static class Notice { public String id, title, author, date, body; }

	/** An app in the app store: its details page shows these, the version as the store lists it. */
	public static class StoreApp { public String title, developer, version; public LocalDate updated; }

	public static class App { public String id, title, note, image, type, linkAndroid = "", linkTablet = "", linkUrl = ""; public boolean use = true; public int count; }

	public final List<Institution> institutions = new ArrayList<>();
	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<String, Room> rooms = new LinkedHashMap<>();
	public final Map<String, Seat> seats = new LinkedHashMap<>();
	public final List<Station> stations = new ArrayList<>();
	public final List<Beacon> beacons = new ArrayList<>();
	public final Map<String, Book> books = new LinkedHashMap<>();
	public final List<Loan> loans = new ArrayList<>();
	public final List<Notice> notices = new ArrayList<>();
	public final List<App> apps = new ArrayList<>();
	/** the app store's listings by package */
	public final Map<String, StoreApp> storeApps = new LinkedHashMap<>();
	/** push token / GCM registration id by user id */
	public final Map<String, String> pushIds = new LinkedHashMap<>();
	/** lend push messages posted by the app (userid, username, bookId, booktitle, loanDate, returnDate, status, phoneType, time) */
	public final List<Map<String, String>> pushMessages = new ArrayList<>();
	/** beacon popups shown: userid, type, time */
	public final List<String[]> popupLog = new ArrayList<>();
	/** the library's SSIDs and BSSIDs that count for Wi-Fi arrival confirmation */
	public final List<String> libraryWifi = new ArrayList<>();
	/** flags and titles of GetClickerClientLibraryInformation */
	public final Map<String, Object> config = new LinkedHashMap<>();
	public int assignMinutes = 240, extendMinutes = 120, loanDays = 14;

	public static final String BEACON_UUID = "24ddf4118cf1440c87cde368daf9c93e";

	// ---------------------------------------------------------------- seed

	void seed() {
		inst("cheongju", "청주대학교 도서관", "");
		inst("samplelib", "한빛학원 자료실", "/samplelib");

		user("20190001", "pass1234", "김민준", "01012340001", "C", "재학", "101", "컴퓨터공학과", "20190001.png", false, "Y");
		user("20190002", "pass5678", "이서연", "01012340002", "D", "재학", "102", "경영학과", "", false, "Y");
		user("20190003", "pass0003", "박지호", "01012340003", "C", "휴학", "103", "국어국문학과", "", false, "N");
		user("staff01", "admin1234", "최도윤", "01012340004", "B", "재직", "900", "학술정보원", "staff01.png", true, "Y");
		user("prof01", "prof1234", "정하은", "01012340005", "A", "재직", "201", "물리학과", "", false, "Y");

		room("1", "제1열람실", "reading", "G1", "제1·2열람실", true, 1, 10, "본관 2층");
		room("2", "제2열람실", "reading", "G1", "제1·2열람실", true, 2, 8, "본관 2층");
		room("3", "노트북열람실", "reading", "", "", false, 3, 6, "본관 3층");
		room("11", "멀티미디어실", "media", "M1", "멀티미디어실", false, 11, 4, "본관 1층");
		room("12", "DVD감상실", "media", "M2", "DVD감상실", false, 12, 3, "본관 1층");

		LocalDateTime now = LocalDateTime.now().withNano(0);
		Seat s = seats.get("103");
		s.user = "20190001"; s.start = now.minusHours(1); s.stop = now.plusHours(3);
		s = seats.get("205");
		s.user = "20190002"; s.start = now.minusMinutes(10); s.stop = now.plusMinutes(230); s.confirmed = false;
		users.get("20190001").favoriteSeat = "105";
		users.get("20190001").beforeSeat = "201";
		seats.get("101").uid = "04A1B2C3D4E501";
		seats.get("102").qr = "CLICKER-SEAT-102";
		seats.get("301").uid = "04A1B2C3D4E531";

		station("9001", "본관 출입 확인대", "04C0FFEE900101", "CLICKER-STATION-9001");
		station("9002", "신관 출입 확인대", "", "");

		beacon("10002", "112", "5", "G1", "", "", "");
		beacon("10002", "113", "5", "", "3", "", "");
		beacon("10003", "1", "6", "", "", "", "도서관 1층 안내데스크입니다. 운영시간 09:00~22:00");
		beacon("10004", "7", "6", "", "", "7", "신착도서 안내");
		beacon("10004", "8", "6", "", "", "8", "인기도서 안내");
		beacon("10004", "9", "6", "", "", "9", "필독도서 안내");
		beacon("10004", "10", "6", "", "", "10", "도서관 공지사항");

		book("B0001", "EM0000101", "111000101", "813.7 한12ㅅ", "소년이 온다", "한강", "창비", "2014", "9788936434120", "04112233445501", true, false, true);
		book("B0002", "EM0000102", "111000102", "005.133 김94ㅈ", "자바의 정석", "남궁성", "도우출판", "2016", "9788994492032", "04112233445502", true, true, false);
		book("B0003", "EM0000103", "111000103", "320.1 유59ㅅ", "국가란 무엇인가", "유시민", "돌베개", "2017", "9788971997611", "", false, true, false);
		book("B0004", "EM0000104", "111000104", "181 채38ㅇ", "이기적 유전자", "리처드 도킨스", "을유문화사", "2018", "9788932473901", "04112233445504", false, true, true);
		book("B0005", "EM0000105", "111000105", "813.6 박14ㅌ", "토지 1", "박경리", "마로니에북스", "2012", "9788960530379", "", true, false, true);
		book("B0006", "EM0000106", "111000106", "410 김19ㅅ", "수학의 확실성", "모리스 클라인", "사이언스북스", "2007", "", "04112233445506", false, false, false);
		loan("B0004", "20190001", LocalDate.now().minusDays(10));
		loan("B0005", "20190001", LocalDate.now().minusDays(20));

		notice("501", "도서관 임시 휴관 안내", "학술정보원", "2024.03.02", "시설 점검으로 토요일에 임시 휴관합니다.");
		notice("502", "열람실 좌석배정 시스템 점검", "학술정보원", "2024.03.05", "좌석배정 시스템 점검이 있습니다.");
		notice("503", "신착도서 전시회", "학술정보원", "2024.03.09", "1층 로비에서 신착도서 전시회를 엽니다.");

		app("A01", "전자책 도서관", "전자책 대출 앱", "1", "kr.example.ebook", "kr.example.ebook.tablet", "", true);
		app("A02", "학술DB 검색", "학술 데이터베이스", "2", "", "", "http://db.library.example/", true);
		app("A03", "종료된 서비스", "사용하지 않는 앱", "2", "", "", "http://old.library.example/", false);

		store("kr.ac.talvonia.clicker", "Clicker", "Talvonia University Library", LocalDate.of(2026, 12, 16), "20261216");

		libraryWifi.add("Clicker-Library");
		libraryWifi.add("02:00:00:00:00:01");

		cfg("g_clicker_server_code_name", "spongeclicker", "g_clicker_server_version", 20190101, "g_clicker_l_flag_id_card_check", "true",
				"g_clicker_l_flag_token_secure", "false", "g_clicker_l_flag_reading_seat", "true", "g_clicker_l_constant_reading_seat", "열람실 좌석배정",
				"g_clicker_l_flag_media_room", "true", "g_clicker_l_constant_media_room", "멀티미디어실",
				"g_clicker_l_flag_study_room", "true", "g_clicker_l_constant_study_room", "스터디룸 예약",
				"g_clicker_l_flag_locker_room", "true", "g_clicker_l_constant_locker_room", "사물함",
				"g_clicker_l_flag_carrel", "true", "g_clicker_l_constant_carrel", "캐럴",
				"g_clicker_l_flag_id_card", "true", "g_clicker_l_constant_id_card", "모바일 학생증",
				"g_clicker_l_flag_attendance", "true", "g_clicker_l_constant_attendance", "출석체크",
				"g_clicker_l_flag_schedule_education", "true", "g_clicker_l_constant_schedule_education", "교육일정", "l_badge_count_schedule_movie", 2,
				"g_clicker_l_flag_mobile_booking", "true", "g_clicker_l_constant_mobile_booking", "세미나실 예약",
				"g_clicker_l_flag_mobile_money", "true", "g_clicker_l_constant_mobile_money", "모바일 결제",
				"g_clicker_l_flag_lend_books", "true", "g_clicker_l_constant_lend_books", "스마트 대출",
				"g_clicker_l_flag_nfc", "true", "g_clicker_l_flag_qr", "true", "g_clicker_l_constant_qr", "QR코드",
				"g_clicker_l_flag_library_app", "true", "g_clicker_l_constant_library_app", "도서관 앱",
				"g_clicker_l_flag_beacon", "true", "g_clicker_l_constant_beacon", "비콘",
				"g_clicker_l_flag_clicker_help", "true", "g_clicker_l_constant_clicker_help", "도움말",
				"g_clicker_l_flag_clicker_timetable", "true", "g_clicker_l_constant_clicker_timetable", "이용시간표",
				"g_clicker_beacon_scan_minute", 30, "g_clicker_l_constant_my_clicker", "My Clicker", "g_clicker_l_constant_library_home", "도서관 홈페이지",
				"g_clicker_l_flag_smartid_native_app", true, "g_clicker_l_id_card_type", "type1", "g_clicker_l_flag_return_wifi_mac_address", "false",
				"g_clicker_l_flag_clicker_wifi_confirm", "true", "g_clicker_l_constant_clicker_wifi_confirm", "Wi-Fi 도착인증",
				"g_clicker_l_library_url", "http://library.university.example/", "g_clicker_l_alert_message", "", "g_clicker_l_clicker_user_message", "",
				"g_clicker_l_constant_user_id", "이용자번호");
	}

	void inst(String id, String title, String prefix) {
		Institution i = new Institution();
		i.id = id; i.title = title; i.prefix = prefix;
		institutions.add(i);
	}

	void user(String id, String pw, String name, String phone, String level, String status, String dept, String deptName, String photo, boolean admin, String loan) {
		User u = new User();
		u.id = id; u.password = pw; u.name = name; u.phone = phone; u.level = level; u.status = status;
		u.dept = dept; u.deptName = deptName; u.photo = photo; u.admin = admin; u.loan = loan;
		users.put(id, u);
	}

	/** Seat ids are the room id followed by a two-digit seat number (room 1, seat 3: "103"). */
	void room(String id, String name, String kind, String group, String groupName, boolean beaconCheck, int order, int count, String note) {
		Room r = new Room();
		r.id = id; r.name = name; r.kind = kind; r.groupCode = group; r.groupName = groupName; r.beaconCheck = beaconCheck; r.order = order; r.note = note;
		rooms.put(id, r);
		for (int n = 1; n <= count; n++) {
			Seat s = new Seat();
			s.id = id + String.format("%02d", n); s.roomId = id; s.number = String.valueOf(n);
			seats.put(s.id, s);
		}
	}

	void station(String id, String name, String uid, String qr) {
		Station s = new Station();
		s.id = id; s.name = name; s.uid = uid; s.qr = qr;
		stations.add(s);
	}

	void beacon(String major, String minor, String type, String group, String room, String subType, String message) {
		Beacon b = new Beacon();
		b.uuid = BEACON_UUID; b.major = major; b.minor = minor; b.type = type; b.groupCode = group; b.roomId = room; b.subType = subType; b.message = message;
		beacons.add(b);
	}

	void book(String id, String regNo, String barcode, String callNo, String title, String author, String publisher, String year, String isbn,
			String tag, boolean isNew, boolean best, boolean mustRead) {
		Book b = new Book();
		b.id = id; b.regNo = regNo; b.barcode = barcode; b.callNo = callNo; b.title = title; b.author = author; b.publisher = publisher;
		b.year = year; b.isbn = isbn; b.tagUid = tag; b.isNew = isNew; b.best = best; b.mustRead = mustRead; b.cover = "/Clicker/BookCover/" + id + ".png";
		books.put(id, b);
	}

	void loan(String bookId, String userId, LocalDate date) {
		Loan l = new Loan();
		l.bookId = bookId; l.userId = userId; l.loanDate = date; l.returnDate = date.plusDays(loanDays);
		loans.add(l);
	}

	void notice(String id, String title, String author, String date, String body) {
		Notice n = new Notice();
		n.id = id; n.title = title; n.author = author; n.date = date; n.body = body;
		notices.add(n);
	}

	void app(String id, String title, String note, String type, String android, String tablet, String link, boolean use) {
		App a = new App();
		a.id = id; a.title = title; a.note = note; a.type = type; a.linkAndroid = android; a.linkTablet = tablet; a.linkUrl = link; a.use = use;
		a.image = "/Content/apps/" + id + ".png";
		apps.add(a);
	}

	void store(String pkg, String title, String developer, LocalDate updated, String version) {
		StoreApp a = new StoreApp();
		a.title = title; a.developer = developer; a.updated = updated; a.version = version;
		storeApps.put(pkg, a);
	}

	void cfg(Object... kv) {
		for (int i = 0; i < kv.length; i += 2) config.put((String) kv[i], kv[i + 1]);
	}
}
