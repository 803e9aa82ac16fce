/*
 * Drives ClickerMain's main screen under Robolectric against the in-process server object, whose
 * users, seats, rooms and config each test edits before starting the app, optionally already
 * logged in. After a start, the screen loads its data asynchronously, so tests block on waitUntil
 * for a visible sign of the load before reading views. They then click cells, rows, dialogs and
 * keys, and check both the views and the server's live objects. Started intents are popped one at
 * a time from the application shadow, so every expected start must be taken with next before the
 * following click, or later checks read an older intent.
 */
package kr.ac.talvonia.clicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.webkit.WebView;
import android.widget.TextView;

import clickerserver.ClickerData.Room;
import clickerserver.ClickerData.Seat;
import clickerserver.ClickerData.User;

import com.google.zxing.BarcodeFormat;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs, run from ClickerMain against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

	/**
	 * JUnit builds a fresh test object per test method, so this instance is never shared between
	 * tests.
	 */
	final LCCommon LC = new LCCommon();

	// ---------------------------------------------------------------- jobs

	@Test
	public void configurationBuildsTheMenuGridAndTheRoomListsWithCountsAndFullMarks() {
		// Only non-emptiness matters here, because taken() counts a seat as occupied whenever its
		// user string is non-empty.
		for (Seat s : server.seatsIn("3")) s.user = "x" + s.id;	// room 3 has no free seat left
		ClickerMain main = startAs("20190001");
		// The room list fills after an asynchronous load; waiting for room 3's row ensures the
		// grid and both lists are built before any view is read.
		waitUntil(() -> rowOf(main, android.R.id.list, "3") != null);

		assertEquals(server.config.get("g_clicker_l_constant_reading_seat"), title(cell(main, "seat_true")));
		assertEquals(server.config.get("l_badge_count_schedule_movie").toString(), badge(cell(main, "schedule_true")));
		assertEquals(String.valueOf(server.loansOf("20190001").size()), badge(cell(main, "lendbook_true")));
		// cell returns null when no grid position carries this hidden key, which is how an entry
		// absent for a non-admin shows up.
		assertNull(cell(main, "aceme_true"));	// not an admin

		// Room 3 is full after the loop above and room 1 is not, so only the first row shows the
		// status label.
		View full = rowOf(main, android.R.id.list, "3"), mine = rowOf(main, android.R.id.list, "1");
		assertEquals("Full", text(full, R.id.item_room_status));
		assertEquals(View.VISIBLE, full.findViewById(R.id.item_room_status).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.item_room_status).getVisibility());
		assertEquals(String.valueOf(server.seatsIn("1").size()), text(mine, R.id.item_room_count));
		assertEquals(taken("1"), text(mine, R.id.item_occupied));
		// Media rooms live in a separate list view, so rowOf is pointed at R.id.mediaList instead
		// of android.R.id.list.
		for (String media : new String[] {"11", "12"})
			assertEquals(server.rooms.get(media).name, text(rowOf(main, R.id.mediaList, media), R.id.item_room_name));
	}

	@Test
	public void logInFromTheSideDrawerShowsTheNameAndThePushConsent() {
		ClickerMain main = start();
		User u = server.users.get("20190001");
		main.findViewById(R.id.listSideBtn).performClick();
		assertTrue(drawerShown(main));
		drawerLogin(main, u.id, u.password, 1);	// 학부생 → level C
		// The consent dialog is the last step of a successful login, so once it is up the login
		// data has already been stored.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && title(ShadowDialog.getLatestDialog()).contains("PUSH"));

		assertEquals(u.id, new LoginDBAdapter(main).SelectLoginData("l_user_id"));
		assertTrue(toasted("[" + u.name + "]님 로그인에 성공하였습니다."));
		// Accepting the consent registers a push id on the server and restarts the main screen;
		// that restart is the next started intent and is launched to check the logged-in header.
		press(ShadowDialog.getLatestDialog(), R.id.sb_dialog_button1);
		waitUntil(() -> server.pushIds.containsKey(u.id));
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals(ClickerMain.class.getName(), again.getComponent().getClassName());
		ClickerMain after = launch(ClickerMain.class, again);
		assertEquals(u.name + " 님", text(after, R.id.loginText));
		assertEquals(View.VISIBLE, after.findViewById(R.id.logoutBtn).getVisibility());
	}

	@Test
	public void mySeatCardShowsRoomNumberAndTimeFromTheServer() {
		ClickerMain main = startAs("20190001");
		Seat s = server.seatOf("20190001");
		// The seat number appears only after the user's data is loaded, so it marks the point
		// where the whole seat card can be read.
		waitUntil(() -> text(main, R.id.txtseatnumber).equals(s.number));

		DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
		assertEquals(server.rooms.get(s.roomId).name, text(main, R.id.txtseatname));
		// Start and stop are formatted as HH:mm and joined by "~", so a 09:00 to 13:30 seat reads
		// "09:00~13:30".
		assertEquals(s.start.format(hm) + "~" + s.stop.format(hm), text(main, R.id.txtseattime));
		assertEquals(View.VISIBLE, main.findViewById(R.id.linearlayoutseat).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.randomLayout).getVisibility());
		long left = Duration.between(LocalDateTime.now(), s.stop).toMinutes();	// the graph was drawn a moment ago
		// The leading number before the unit is parsed, so a text like "95분 남음" yields 95.
		int shown = Integer.parseInt(text(main, R.id.spareTime).split("분")[0]);
		// toMinutes truncates, and the screen computed its value slightly earlier, so the shown
		// figure may be one above; with 94 left now, 94 or 95 pass.
		assertTrue(shown + " of " + left, shown >= left && shown <= left + 1);
	}

	@Test
	public void withoutASeatTheCardShowsTheServersMessageAndTheFavouriteAndPreviousSeats() {
		server.config.put("g_clicker_l_clicker_user_message", "오늘 제2열람실은 22시까지 운영합니다.");
		User u = server.users.get("20190001");
		Seat had = server.seatOf(u.id);
		had.user = ""; had.start = had.stop = null; u.beforeSeat = had.id;	// the seat was given back earlier
		ClickerMain main = startAs(u.id);
		// The favourite button turns visible only when the seat-less card is drawn, so it serves
		// as the load marker here.
		waitUntil(() -> main.findViewById(R.id.favoriteBtn).getVisibility() == View.VISIBLE);

		assertEquals(View.GONE, main.findViewById(R.id.linearlayoutseat).getVisibility());
		assertEquals(server.config.get("g_clicker_l_clicker_user_message"), text(main, R.id.txtRandom));
		main.findViewById(R.id.favoriteBtn).performClick();
		// Each button starts an activity whose "id" extra names the seat, the favourite one or the
		// previous one.
		assertEquals(u.favoriteSeat, shadowOf(app).getNextStartedActivity().getStringExtra("id"));
		main.findViewById(R.id.beforeBtn).performClick();
		assertEquals(u.beforeSeat, shadowOf(app).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void cancelMySeatFreesItInTheServerAndRefreshesCardAndCounts() {
		ClickerMain main = startAs("20190001");
		Seat s = server.seatOf("20190001");
		// Both the card and the room row must be loaded, otherwise the occupied count compared
		// below could still be empty.
		waitUntil(() -> text(main, R.id.txtseatnumber).equals(s.number) && rowOf(main, android.R.id.list, s.roomId) != null);
		String before = taken(s.roomId);
		assertEquals(before, text(rowOf(main, android.R.id.list, s.roomId), R.id.item_occupied));

		// The seat image opens a confirmation dialog, and its first button sends the cancellation.
		main.findViewById(R.id.imgviewseat3).performClick();
		press(ShadowDialog.getLatestDialog(), R.id.sb_dialog_button1);
		waitUntil(() -> toasted("배정 취소되었습니다."));
		assertNull(server.seatOf("20190001"));
		// The server's count changes at once, but the row is refreshed asynchronously, hence the
		// wait that follows instead of a direct assert.
		assertFalse(before.equals(taken(s.roomId)));
		waitUntil(() -> taken(s.roomId).equals(text(rowOf(main, android.R.id.list, s.roomId), R.id.item_occupied)));
		assertEquals(View.GONE, main.findViewById(R.id.linearlayoutseat).getVisibility());
	}

	@Test
	public void extendMySeatMovesItsEndInTheServer() {
		// The beacon flag is switched off before start, and the test then relies only on the
		// extend button becoming visible.
		server.config.put("g_clicker_l_flag_beacon", "false");
		ClickerMain main = startAs("20190001");
		Seat s = server.seatOf("20190001");
		LocalDateTime end = s.stop;
		waitUntil(() -> main.findViewById(R.id.seatExtend).getVisibility() == View.VISIBLE);

		main.findViewById(R.id.seatExtend).performClick();
		press(ShadowDialog.getLatestDialog(), R.id.sb_dialog_button1);
		// s is the server's live Seat, so the loop ends as soon as the server has moved its stop
		// field.
		waitUntil(() -> !s.stop.equals(end));

		// The new end is the old end plus the server's step, e.g. 13:30 with a 60-minute step
		// gives 14:30.
		assertEquals(end.plusMinutes(server.extendMinutes), s.stop);
		waitUntil(() -> title(ShadowDialog.getLatestDialog()).equals("연장되었습니다."));
	}

	@Test
	public void logOutWithASeatReturnsTheSeatFirst() {
		ClickerMain main = startAs("20190001");
		Seat s = server.seatOf("20190001");
		waitUntil(() -> text(main, R.id.txtseatnumber).equals(s.number));

		main.findViewById(R.id.logoutBtn).performClick();
		press(ShadowDialog.getLatestDialog(), R.id.sb_dialog_button1);
		// The seat is freed on the server before the logged-out state is checked, showing the
		// return runs as part of logout.
		waitUntil(() -> s.user.isEmpty());
		assertLoggedOut(main, server.users.get("20190001"));
	}

	@Test
	public void logOutWithoutASeat() {
		ClickerMain main = startAs("prof01");
		main.findViewById(R.id.logoutBtn).performClick();
		assertLoggedOut(main, server.users.get("prof01"));
		// Logout also clears this stored preference to an empty string.
		assertEquals("", new SharedPreference().getSharedPreference(main, "S1UserId"));
	}

	@Test
	public void wifiArrivalConfirmationConfirmsTheSeatAndReloadsMyInformation() {
		ClickerMain main = startAs("20190002");
		// The first library network name is set as the current Wi-Fi, which the confirmation then
		// accepts.
		onWifi(server.libraryWifi.get(0));
		waitUntil(() -> main.findViewById(R.id.gatestatus).getVisibility() == View.VISIBLE);

		click(main, cell(main, "wifi_true"));
		Dialog d = ShadowDialog.getLatestDialog();
		// Checked right after the click without waiting, so confirmation is already on the server
		// by the time the dialog shows.
		assertTrue(server.seatOf("20190002").confirmed);
		assertEquals("가배정받은 좌석이 Wifi 도착인증되어 배정 확정되었습니다.", title(d));
		press(d, R.id.sb_dialog_button1);
		// Pressing the dialog's button reloads the user's data, after which the pending-arrival
		// marker disappears.
		waitUntil(() -> main.findViewById(R.id.gatestatus).getVisibility() == View.GONE);
	}

	@Test
	public void theQrCellOpensTheScannerAndAScannedSeatCodeOpensTheQrSeatPage() throws Exception {
		ClickerMain main = startAs("20190003");
		Seat seat = server.seats.get("102");
		click(main, cell(main, "qrcode_true"));
		ClickerQrRead qr = launch(ClickerQrRead.class, next(ClickerQrRead.class));
		// The scanner hands the code straight on: it finishes and starts the web page with the
		// code as the "qrcodeuid" extra.
		NfcQrAdminTest.scan(qr, seat.qr, BarcodeFormat.QR_CODE);
		assertTrue(qr.isFinishing());
		Intent next = next(ClickerWebView.class);
		assertEquals(seat.qr, next.getStringExtra("qrcodeuid"));
		// Fetching the page the web view would load is what performs the assignment on the server,
		// checked on the next line.
		String page = fetch(NfcQrAdminTest.loadedUrl(next));
		assertEquals(seat.id, server.seatOf("20190003").id);
		assertTrue(page, page.contains(server.users.get("20190003").name));
	}

	@Test
	public void languageIsKeptAndTheMainScreenComesBackInIt() {
		ClickerMain main = start();
		main.findViewById(R.id.selectLanguageLayout).performClick();
		ClickerLanguage lang = launch(ClickerLanguage.class, next(ClickerLanguage.class));
		lang.findViewById(R.id.englishLayout).performClick();

		// The language screen stores the choice under "lancode" and starts the main screen again,
		// taken as the next intent.
		assertEquals("en", new SharedPreference().getSharedPreference(lang, "lancode"));
		ClickerMain back = launch(ClickerMain.class, next(ClickerMain.class));
		// columnNum becomes positive once the menu grid is built, the point at which texts in the
		// new language can be read.
		waitUntil(() -> back.columnNum > 0);
		assertEquals("English", text(back, R.id.txtLanguageType));
		assertEquals(back.getString(R.string.seat), text(back, R.id.seatMsgTxt));
		ClickerLanguage again = launch(ClickerLanguage.class, new Intent(app, ClickerLanguage.class));
		assertEquals(View.VISIBLE, again.findViewById(R.id.check_en).getVisibility());
	}

	@Test
	public void shakeOpensTheIdCardOnlyWhileTheGestureIsSwitchedOn() throws Exception {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Without an accelerometer registered before start, the screen would have no sensor to
		// listen to for shakes.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ClickerMain main = startAs("20190001");
		main.findViewById(R.id.gestureLayout).performClick();
		GestureSetting gesture = launch(GestureSetting.class, next(GestureSetting.class));
		gesture.findViewById(R.id.motionSwitch).performClick();
		// The switch persists its state as the string "true" or "false", not as a boolean.
		assertEquals("true", pref("motion"));

		shake(sm);
		Intent card = next(StaffIdCard.class);
		assertEquals(cfg("g_clicker_l_id_card_type"), card.getStringExtra("idcardType"));
		assertEquals(cfg("g_clicker_l_constant_id_card"), card.getStringExtra("customtitle"));

		gesture.findViewById(R.id.motionSwitch).performClick();
		assertEquals("false", pref("motion"));
		// Waiting past SHAKE_SKIP_TIME means the second shake cannot be dropped just for coming
		// soon after the first, so no start proves the switch is off.
		Thread.sleep(main.SHAKE_SKIP_TIME + 100);
		shake(sm);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void pushAndBeaconPopupSwitchesStoreTheirState() {
		User u = server.users.get("20190001");
		new SharedPreference().putSharedPreference(app, "push", "true");	// as the consent dialog left it
		new SharedPreference().putSharedPreference(app, "msgDialog", "hiddenNo");
		server.pushIds.put(u.id, "earlier-token");
		ClickerMain main = startAs(u.id);
		CheckBox beacon = main.findViewById(R.id.beaconPopMsgCheck), push = main.findViewById(R.id.PushCheck);
		// The preferences and push id set before start are what make both boxes come up checked.
		assertTrue(beacon.isChecked() && push.isChecked());

		beacon.performClick();
		assertEquals("false", pref("beaconPopup"));
		// The beacon box only flips its preference and shows a toast; it contacts no server.
		assertTrue(toasted("비콘 팝업 수신 동의하지 않으셨습니다."));
		beacon.performClick();
		assertEquals("true", pref("beaconPopup"));

		push.performClick();
		assertEquals("PUSH 서비스가 해제되었습니다.", title(ShadowDialog.getLatestDialog()));
		press(ShadowDialog.getLatestDialog(), R.id.sb_dialog_button1);
		waitUntil(() -> !server.pushIds.containsKey(u.id));
		assertEquals("false", pref("push"));
		// Each push change restarts the main screen; taking that intent keeps the next expectation
		// from reading it.
		next(ClickerMain.class);
		push.performClick();
		assertEquals("PUSH 서비스가 설정되었습니다.", title(ShadowDialog.getLatestDialog()));
		press(ShadowDialog.getLatestDialog(), R.id.sb_dialog_button1);
		waitUntil(() -> server.pushIds.containsKey(u.id));
		assertEquals("true", pref("push"));
		next(ClickerMain.class);
	}

	@Test
	public void backClosesTheDrawerFirstThenTwoPressesWithinTwoSecondsLeave() {
		ClickerMain main = start();
		String once = "'뒤로' 버튼 한번 더 누르면 종료됩니다.";
		main.findViewById(R.id.listSideBtn).performClick();
		// With the drawer open, the first back press only closes it and shows no exit toast.
		back(main);
		assertFalse(drawerShown(main));
		assertEquals(0, toasts(once));
		back(main);
		assertEquals(1, toasts(once));
		// After more than two seconds the earlier press no longer counts, so this press only shows
		// the toast again (count 2).
		StartApp.waitFor(2100);	// the second press came too late
		back(main);
		assertEquals(2, toasts(once));
		assertFalse(main.isFinishing());
		// A second press within two seconds of the last one finishes the activity.
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void feedbackMailUpgradeAndFindLoginInfoHandTheirIntentsToOtherApps() {
		ClickerMain main = start();
		main.findViewById(R.id.callLayout).performClick();
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length > 0);
		// The mail body carries the app version as read by the helper, so the version line is
		// matched by substring.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Application Version : " + LC.GetMyPhoneVersion(main)));

		main.findViewById(R.id.upgradeLayout).performClick();
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The upgrade link is the store URI built from this app's package name.
		assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());

		main.findViewById(R.id.findLoginInfoLayout).performClick();
		press(ShadowDialog.getLatestDialog(), R.id.sb_dialog_button1);
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, home.getAction());
		// Only after the dialog is confirmed does the find-login-info action open the server
		// address in a browser.
		assertEquals(server.url() + "/clicker/k", home.getDataString());
	}

	@Test
	public void everyMenuCellTabAndAdminEntryOpensItsScreenWithItsExtras() {
		// NFC hardware, the NFC feature, NFC enabled and Bluetooth on are all set so NFC- and
		// beacon-gated cells open their screens instead of prompting.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		User u = server.users.get("staff01");	// an admin with a staff card
		u.phoneUid = LC.GetUsimRead(Robolectric.buildActivity(Activity.class).create().get());	// this phone is registered
		ClickerMain main = startAs(u.id);
		// The staff card cell and admin entry appear only after the admin's data loads, so both
		// are awaited.
		waitUntil(() -> cell(main, "staff_idcard_true") != null && main.findViewById(R.id.adminLayout).getVisibility() == View.VISIBLE);
		Room m1 = server.rooms.get("11"), m2 = server.rooms.get("12");
		assertTrue(m1.name.contains("멀티미디어") && !m2.name.contains("멀티미디어"));

		// Each row holds a cell key, the activity it must start, then pairs of extra name and
		// expected string value.
		Object[][] cells = {
			{"lendbook_true", LendBookList.class, "title", cfg("g_clicker_l_constant_lend_books")},
			{"seat_true", ClickerRooms.class, "searchpoint", LC.ClickerTypeReadingRoom, "beaconYN", cfg("g_clicker_l_flag_beacon")},
			{"media_sub1_true", ClickerWebView.class, "searchpoint", LC.ClickerTypeMediaSubRoom, "id", m1.id, "groupcode", m1.groupCode, "customtitle", m1.name},
			{"media_sub2_true", ClickerWebView.class, "searchpoint", LC.ClickerTypeMediaSubRoom, "id", m2.id, "groupcode", m2.groupCode, "customtitle", m2.name},
			{"study_true", ClickerWebView.class, "searchpoint", LC.ClickerTypeStudyRoom, "customtitle", cfg("g_clicker_l_constant_study_room")},
			{"carrel_true", ClickerWebView.class, "searchpoint", LC.ClickerTypeCarrel, "customtitle", cfg("g_clicker_l_constant_carrel")},
			{"beacon_true", BeaconBleCheck.class, "title", cfg("g_clicker_l_constant_beacon")},
			{"idcard_true", StaffIdCard.class, "idcardType", cfg("g_clicker_l_id_card_type"), "customtitle", cfg("g_clicker_l_constant_id_card")},
			{"notice_true", GetBookInformation.class, "code", "10"},
			{"newbook_true", GetBookInformation.class, "code", "7"},
			{"bestbook_true", GetBookInformation.class, "code", "8"},
			{"mustreadbook_true", GetBookInformation.class, "code", "9"},
			{"myclicker_true", ClickerWebView.class, "searchpoint", LC.ClickerTypeMyClicker},
			{"app_singin_true", AppRequestCancleManage.class},
			{"push_true", MyPushList.class},
			{"locker_true", ClickerWebView.class, "searchpoint", LC.ClickerTypeLockerRoom, "customtitle", cfg("g_clicker_l_constant_locker_room")},
			{"nfc_true", ClickerNFCRead.class},
			{"qrcode_true", ClickerQrRead.class},
			{"schedule_true", ClickerWebView.class, "searchpoint", LC.ClickerTypeSchedule, "customtitle", cfg("g_clicker_l_constant_schedule_education")},
			{"mobile_money_true", Mobile_KCP.class, "customtitle", cfg("g_clicker_l_constant_mobile_money")},
			{"ebook_true", LibraryAppList.class, "title", cfg("g_clicker_l_constant_library_app")},
			{"attendance_true", ClickerWebView.class, "searchpoint", LC.ClickerTypeAttendance, "customtitle", cfg("g_clicker_l_constant_attendance")},
			{"booking_true", ClickerWebView.class, "searchpoint", LC.ClickerTypeBooking, "customtitle", cfg("g_clicker_l_constant_mobile_booking")},
			{"timetable_true", ClickerWebView.class, "searchpoint", LC.ClickerTypeTimeTable, "customtitle", cfg("g_clicker_l_constant_clicker_timetable")},
			{"faq_true", ClickerWebView.class, "searchpoint", LC.ClickerTypeFAQ, "customtitle", cfg("g_clicker_l_constant_clicker_help")},
			{"staff_idcard_true", StaffIdCard.class, "idcardType", cfg("g_clicker_l_id_card_type"), "customtitle", main.getString(R.string.staffIdCard)},
		};
		// For a row of six entries the inner loop checks c[2] against c[3] and c[4] against c[5],
		// stepping by two from index 2.
		for (Object[] c : cells) {
			View v = cell(main, (String) c[0]);
			assertNotNull(c[0] + " is not in the grid", v);
			click(main, v);
			Intent i = next((Class<?>) c[1]);
			for (int k = 2; k < c.length; k += 2) assertEquals(c[0] + " " + c[k], c[k + 1], i.getStringExtra((String) c[k]));
		}
		// These two cells open outside activities by data or action, so they are checked apart
		// from the table.
		click(main, cell(main, "homepage_true"));
		assertEquals(cfg("g_clicker_l_library_url"), shadowOf(app).getNextStartedActivity().getDataString());
		click(main, cell(main, "aceme_true"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		// The table has 26 rows, so the grid must hold 29 entries: these plus wifi_true,
		// homepage_true and aceme_true.
		assertEquals(cells.length + 3, main.columnNum);	// with wifi_true (its own test), nothing is left out

		// Bottom tabs 2 to 4 and the admin entry are plain views outside the grid, clicked
		// directly.
		main.findViewById(R.id.mainTab2).performClick();
		assertEquals(cfg("g_clicker_l_id_card_type"), next(StaffIdCard.class).getStringExtra("idcardType"));
		main.findViewById(R.id.mainTab3).performClick();
		Intent my = next(ClickerWebView.class);
		assertEquals(LC.ClickerTypeMyClicker, my.getStringExtra("searchpoint"));
		assertEquals(cfg("g_clicker_l_constant_my_clicker"), my.getStringExtra("customtitle"));
		main.findViewById(R.id.mainTab4).performClick();
		next(MyPushList.class);
		main.findViewById(R.id.adminLayout).performClick();
		next(ClickerAdmin.class);
	}

	@Test
	public void clickerRoomsListsTheRoomsAndATapOpensTheRoomsSeatPage() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		ClickerMain main = startAs("20190001");
		click(main, cell(main, "seat_true"));
		ClickerRooms rooms = launch(ClickerRooms.class, next(ClickerRooms.class));
		ListView list = rooms.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter() != null);

		// Expected rows are the server's reading rooms sorted by their order field, matching the
		// list's order one to one.
		java.util.List<Room> reading = server.rooms.values().stream().filter(r -> r.kind.equals("reading"))
				.sorted(java.util.Comparator.comparingInt(r -> r.order)).collect(java.util.stream.Collectors.toList());
		assertEquals(reading.size(), list.getAdapter().getCount());
		for (int i = 0; i < reading.size(); i++) {
			// Passing null as convertView builds a fresh row for each position, so no recycled
			// view can hide wrong data.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(reading.get(i).name, text(row, R.id.item_room_name));
			assertEquals(taken(reading.get(i).id), text(row, R.id.item_occupied));
			assertEquals(String.valueOf(server.seatsIn(reading.get(i).id).size()), text(row, R.id.item_room_count));
		}
		for (int i = 0; i < reading.size(); i++) {
			Room r = reading.get(i);
			// Rows are clicked in turn and each start is taken at once, keeping the intent queue
			// aligned with the rooms.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			Intent page = next(r.beaconCheck ? SeatListBleScan.class : ClickerWebView.class);	// a beacon room is checked first
			assertEquals(r.id, page.getStringExtra("id"));
			assertEquals(LC.ClickerTypeReadingRoom, page.getStringExtra("searchpoint"));
			// Only a beacon-checked room passes its group code as "beacongroup" to the scan
			// screen.
			if (r.beaconCheck) assertEquals(r.groupCode, page.getStringExtra("beacongroup"));
		}
	}

	@Test
	public void clickerWebViewLoadsTheServerPageBuiltForItsSearchpointAndExtras() throws Exception {
		loginAs("20190001");
		User u = server.users.get("20190001");
		Room room = server.rooms.get("3"), media = server.rooms.get("11");
		String[][] cases = {	// searchpoint, id, groupcode, path of the page, what the page must show
			{LC.ClickerTypeReadingRoom, room.id, "", "/Clicker/UserSeatActionMobile/" + room.id + "?", room.name},
			{LC.ClickerTypeMediaSubRoom, media.id, media.groupCode, "/Clicker/MobilePage?searchpoint=" + LC.ClickerTypeMediaSubRoom + "&", media.name},
			{LC.ClickerTypeTimeTable, "", "", "/Clicker/TimeTableMobile?", ""},
		};
		for (String[] c : cases) {
			// The screen builds its URL only from these three extras, so each case launches a new
			// instance with its own values.
			Intent in = new Intent(app, ClickerWebView.class).putExtra("searchpoint", c[0]).putExtra("id", c[1]).putExtra("groupcode", c[2]);
			ClickerWebView web = launch(ClickerWebView.class, in);
			String url = shadowOf((WebView) web.findViewById(R.id.librarywebview)).getLastLoadedUrl();
			// The loaded URL must begin with the server address plus the expected path and its
			// query start.
			assertTrue(url, url.startsWith(server.url() + c[3]));
			if (!c[2].isEmpty()) assertTrue(url, url.contains("groupcode=" + c[2]));
			String page = fetch(url);
			// For the timetable case the expected text is empty, so only the user's name really
			// has to appear.
			assertTrue(page, page.contains(u.name) && page.contains(c[4]));
		}
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void logInCatchesMissingInputsAndShowsTheServersMessageForAWrongPassword() throws Exception {
		ClickerMain main = start();
		User u = server.users.get("20190001");
		// Spinner position 0 means no level chosen, which is caught before any other input.
		drawerLogin(main, u.id, u.password, 0);
		assertTrue(toasted("신분을 입력해주세요."));
		drawerLogin(main, "", u.password, 1);
		assertTrue(toasted("아이디를 입력해주세요."));
		// A password of a single space is rejected as missing just like an empty one.
		drawerLogin(main, u.id, " ", 1);
		assertTrue(toasted("비밀번호를 입력해주세요."));
		// All three checks happen before any request, so no dialog has been shown yet.
		assertNull(ShadowDialog.getLatestDialog());

		drawerLogin(main, u.id, "wrong", 1);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		// The expected message is taken from the server's own answer to the same request, the user
		// id being the level letter followed by the id.
		String answer = new org.json.JSONObject(fetch(server.url() + "/Clicker/GetMyInformation?userid=" + u.level + u.id + "&userpass=wrong"))
				.getString("l_communication_message");
		assertEquals(answer, title(ShadowDialog.getLatestDialog()));
		// A refused login leaves nothing in the local login database.
		assertEquals("", new LoginDBAdapter(main).SelectLoginData("l_user_id"));

		User prof = server.users.get("prof01");
		prof.password = "pro&f1234";	// "&" is sent as "＆" after a warning
		drawerLogin(main, prof.id, prof.password, 4);	// 교수 → level A
		// The warning names the characters that get replaced, and the login continues only after
		// its button is pressed.
		assertTrue(title(ShadowDialog.getLatestDialog()).contains("&, %"));
		press(ShadowDialog.getLatestDialog(), R.id.sb_dialog_button1);
		waitUntil(() -> title(ShadowDialog.getLatestDialog()).contains("PUSH"));
		assertEquals(prof.id, new LoginDBAdapter(main).SelectLoginData("l_user_id"));
	}

	@Test
	public void extendRefusedByTheServerShowsItsMessage() {
		server.config.put("g_clicker_l_flag_beacon", "false");
		ClickerMain main = startAs("20190001");
		Seat s = server.seatOf("20190001");
		waitUntil(() -> main.findViewById(R.id.seatExtend).getVisibility() == View.VISIBLE);
		s.user = "";	// the seat was returned at the desk meanwhile
		LocalDateTime end = s.stop;

		main.findViewById(R.id.seatExtend).performClick();
		press(ShadowDialog.getLatestDialog(), R.id.sb_dialog_button1);
		// The refusal text comes from the server's answer and is shown as a dialog title.
		waitUntil(() -> title(ShadowDialog.getLatestDialog()).equals("연장할 수 있는 좌석이 없습니다."));
		// The stop time stays as it was, so a refused extension changes nothing on the server.
		assertEquals(end, s.stop);
	}

	@Test
	public void wifiConfirmationOffWifiOrAwayFromTheLibraryShowsTheServersMessage() {
		ClickerMain main = startAs("20190002");
		waitUntil(() -> main.findViewById(R.id.gatestatus).getVisibility() == View.VISIBLE);
		String away = "도서관 Wi-Fi에 연결하신 후 인증하시기 바랍니다.";
		click(main, cell(main, "wifi_true"));	// on no Wi-Fi: the platform's "<unknown ssid>"
		assertEquals(away, title(ShadowDialog.getLatestDialog()));
		press(ShadowDialog.getLatestDialog(), R.id.sb_dialog_button1);
		// A network name not in the library list gets the same message as having no Wi-Fi at all.
		onWifi("Cafe-Guest");
		click(main, cell(main, "wifi_true"));
		assertEquals(away, title(ShadowDialog.getLatestDialog()));
		// Neither attempt reached the server's confirmation.
		assertFalse(server.seatOf("20190002").confirmed);
	}

	@Test
	public void aFailedConfigurationReadIsReportedOnceAndWithoutNetworkTheAppAsksToRestart() {
		ClickerMain main = start();
		String error = "소속기관 URL에 문제가 발생되었습니다.";
		main.findViewById(R.id.layoutlibrarytitle).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ClickerLibraryUsers.class.getName(), pick.intent.getComponent().getClassName());
		// The library picker is started for a result with request code 1, which the result calls
		// below answer.
		assertEquals(1, pick.requestCode);

		// A status of "1" in the config answer makes the read fail, which must produce exactly one
		// error toast.
		server.config.put("l_communication_status", "1");
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, null);
		waitUntil(() -> toasts(error) == 1);
		server.config.remove("l_communication_status");
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, null);
		waitUntil(() -> main.findViewById(R.id.mainSetProgressBar).getVisibility() == View.GONE);
		// The successful reload leaves the count at 1, so the error is not repeated on a later
		// read.
		assertEquals(1, toasts(error));

		// With no active network the reload asks the user to check the connection, and the button
		// closes the app.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, null);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && title(ShadowDialog.getLatestDialog()).startsWith("WiFi 또는 LTE 연결 상태를 확인 후"));
		press(ShadowDialog.getLatestDialog(), R.id.sb_dialog_button1);
		assertTrue(main.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	String taken(String roomId) { return String.valueOf(server.seatsIn(roomId).stream().filter(x -> !x.user.isEmpty()).count()); }

	/**
	 * Throws if the key is missing from the config, which surfaces a bad key name at once.
	 */
	String cfg(String key) { return server.config.get(key).toString(); }
	String pref(String key) { return new SharedPreference().getSharedPreference(app, key); }

	/**
	 * Counts every shown toast with a custom view whose text field equals s exactly; toasts
	 * without a view are skipped.
	 */
	long toasts(String s) {
		return shadowOf(app).getShownToasts().stream().filter(t -> t.getView() != null
				&& s.equals(((TextView) t.getView().findViewById(R.id.strtoast)).getText().toString())).count();
	}

	/**
	 * Only a key-down event is sent, which is all the screen's onKeyDown reacts to.
	 */
	static void back(ClickerMain main) { main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); }

	static void shake(SensorManager sm) {
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A z value of 30 is far above the roughly 9.8 of gravity at rest, so it reads as a shake.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {0f, 0f, 30f}).build());
	}

	ClickerMain start() {
		// Permissions are granted before startup so the start path does not stop at a permission
		// prompt.
		grantAll();
		return StartApp.startToMain(this);
	}

	ClickerMain startAs(String id) {
		// The login is stored before the app starts, so the screen comes up already logged in.
		loginAs(id);
		return start();
	}

	void drawerLogin(ClickerMain main, String id, String pw, int level) {
		((EditText) main.findViewById(R.id.edit_id)).setText(id);
		((EditText) main.findViewById(R.id.edit_pw)).setText(pw);
		((Spinner) main.findViewById(R.id.userLevelSpin)).setSelection(level);
		// Running queued main-thread work lets the spinner's selection take effect before the
		// login button reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.loginBtn).performClick();
	}

	/**
	 * Checks every trace of logout: the toast, both stored ids, the guest header and the visible
	 * login form.
	 */
	void assertLoggedOut(ClickerMain main, User u) {
		assertTrue(toasted("[" + u.name + "]님 로그아웃되었습니다."));
		assertEquals("", new LoginDBAdapter(main).SelectLoginData("l_user_id"));
		assertEquals("", LC.GetUserRead(main, "userid"));
		assertEquals(main.getString(R.string.loginNotice), text(main, R.id.loginText));
		assertEquals("Guest", text(main, R.id.nameText_userid));
		assertEquals(View.VISIBLE, main.findViewById(R.id.loginLayout).getVisibility());
	}

	void onWifi(String ssid) {
		// A connection is faked by its network name only; addresses stay at the platform defaults.
		android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/**
	 * Pops the next started intent and fails if none started or it targets another activity.
	 */
	Intent next(Class<?> cls) {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing started, expected " + cls.getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The grid cell whose hidden key is the given one, or null. */
	static View cell(ClickerMain main, String key) {
		GridView grid = main.findViewById(R.id.bestIcon);
		// Scans only the first columnNum positions, building each view fresh; null means no
		// position carries the key.
		for (int i = 0; i < main.columnNum; i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			if (key.equals(text(v, R.id.grid_item_title_gone))) return v;
		}
		return null;
	}

	static void click(ClickerMain main, View cell) {
		GridView grid = main.findViewById(R.id.bestIcon);
		// Position and id are 0 for every cell, so the tests rely on the click handler reading the
		// item from the view it gets.
		grid.performItemClick(cell, 0, 0);
	}

	/**
	 * Both read a text view inside a grid cell: the visible title or the badge count.
	 */
	static String title(View cell) { return text(cell, R.id.grid_item_title); }
	static String badge(View cell) { return text(cell, R.id.badgeCountTxt); }

	/** The row of a room list that shows the given room id, or null. */
	static View rowOf(ClickerMain main, int list, String roomId) {
		ListView l = main.findViewById(list);
		// A list whose adapter is not yet set yields null, which the wait loops use to keep
		// polling.
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			if (roomId.equals(text(v, R.id.item_room_id))) return v;
		}
		return null;
	}

	static String title(Dialog d) { return ((TextView) d.findViewById(R.id.sb_dialog_title_text)).getText().toString(); }
	/**
	 * Idling after the click lets the button's queued work finish before the caller asserts.
	 */
	static void press(Dialog d, int button) { d.findViewById(button).performClick(); shadowOf(android.os.Looper.getMainLooper()).idle(); }
	static boolean toasted(String s) { return ShadowToast.showedCustomToast(s, R.id.strtoast); }

	/**
	 * Walks up from the login button to the direct child of the content view, taken as the drawer,
	 * and reports its visibility.
	 */
	static boolean drawerShown(ClickerMain main) {
		View v = main.findViewById(R.id.loginBtn), content = main.findViewById(android.R.id.content);
		while (v.getParent() != content) v = (View) v.getParent();
		return v.getVisibility() == View.VISIBLE;
	}

	@Test
	public void theStaffCardCellOnAPhoneWithoutNfcAsksForNfcInsteadOfOpeningTheCard() {
		// NFC is not switched on here, unlike in the test with all the cells.
		ClickerMain main = startAs("staff01");
		waitUntil(() -> cell(main, "staff_idcard_true") != null);
		// Starts queued during startup are cleared so the final null check sees only what the
		// click did.
		shadowOf(app).clearNextStartedActivities();
		click(main, cell(main, "staff_idcard_true"));
		assertTrue(toasted("NFC를 연결하신 후에 실행하시기 바랍니다."));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aRoomTappedOnTheLibraryWifiConfirmsArrivalForAPasswordWithAnAmpersand() {
		server.config.put("g_clicker_l_flag_beacon", "false");
		User u = server.users.get("20190002");
		u.password = "pass&5678";
		Room room = server.rooms.get(server.seatOf(u.id).roomId);
		room.ipPermit = "127.0.0.*";
		android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(java.net.InetAddress.getLoopbackAddress());
		shadowOf((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// The Wi-Fi network is reported as connected so the arrival check runs on the tapped room.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		ClickerMain main = startAs(u.id);
		waitUntil(() -> main.findViewById(R.id.gatestatus).getVisibility() == View.VISIBLE && rowOf(main, android.R.id.list, room.id) != null);

		((ListView) main.findViewById(android.R.id.list)).performItemClick(rowOf(main, android.R.id.list, room.id), 0, 0);
		// The tap confirms arrival on the server before the room's page opens with the room id.
		waitUntil(() -> server.seatOf(u.id).confirmed);
		assertEquals(room.id, next(ClickerWebView.class).getStringExtra("id"));
	}

	@Test
	public void aRecycledGridCellShowsTheItemOfItsNewPosition() {
		ClickerMain main = start();
		GridView grid = main.findViewById(R.id.bestIcon);
		// The first cell's view is then passed back as convertView for position 1, as a recycling
		// list would.
		View first = grid.getAdapter().getView(0, null, grid);
		View second = grid.getAdapter().getView(1, first, grid);
		// A reused view must be rebound to the new position's key, not keep the first one's.
		assertEquals(ClickerMain.MOBILE_OS_Boolean[1], text(second, R.id.grid_item_title_gone));
	}

	@Test
	public void logInAgainstAnAddressThatAnswersNoJsonAsksToLogInAgain() {
		ClickerMain main = start();
		User u = server.users.get("20190001");
		app.GLOBAL_CLICKER_URL = server.url() + "/moved";	// the institution's address answers a "not found" page
		drawerLogin(main, u.id, u.password, 1);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		// A non-JSON answer ends in this dialog, and nothing is stored as logged in.
		assertEquals("다시 로그인하시기 바랍니다.", title(ShadowDialog.getLatestDialog()));
		assertEquals("", new LoginDBAdapter(main).SelectLoginData("l_user_id"));
	}

	@Test
	public void aShortSimLineNumberStillStartsTheMainScreen() {
		// A seven-digit line number must still let startup finish and show the user's name.
		shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5551234");
		ClickerMain main = startAs("20190001");
		assertEquals(LC.GetUserRead(main, "username") + " 님", text(main, R.id.loginText));
	}
}
