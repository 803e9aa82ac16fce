/*
 * Robolectric tests of the beacon screens (BeaconBleCheck, TestBeaconBleCheck and
 * SeatListBleScan), the chain from location to notification to background-scan popup, and the book
 * and loan lists, all against AppTestBase's ClickerServer. A beacon reaches the app as an
 * advertisement built from the server's beacon data. scan hands it to every registered BLE
 * ScanCallback; the legacy screen instead gets it through the single LeScan callback. The main
 * looper is then idled. Outcomes are read from started intents, list rows, dialogs, toasts and the
 * server's own records. Each test writes log-in state with logIn before launching a screen.
 * ServiceThreads are interrupted at the end so they do not outlive the test.
 */
package kr.ac.talvonia.clicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import clickerserver.ClickerData;
import clickerserver.ClickerData.Beacon;

import java.net.InetAddress;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Beacon check-in, the background popup chain and the book screens. */
@RunWith(RobolectricTestRunner.class)
public class BeaconBooksTest extends AppTestBase {

	// ---------------------------------------------------------------- BeaconBleCheck / TestBeaconBleCheck

	@Test
	public void beaconScreenLooksUpTheScannedBeaconAndItsRowOpensTheSeatPage() {
		// Permissions are granted first so that the screen goes straight to scanning.
		grantAll();
		logIn("20190001");
		// Takes the first server beacon tied to a room, so the row should show that room's name
		// and open its seat page.
		Beacon room = beacon(b -> !b.roomId.isEmpty());
		BeaconBleCheck act = launch(BeaconBleCheck.class, beaconIntent(BeaconBleCheck.class));
		scan(room);
		// row() builds the view for position 0, which holds the one beacon scanned.
		View row = row(act.findViewById(R.id.list_ranging));
		assertEquals(room.major, text(row, R.id.recoMajor));
		assertEquals(room.minor, text(row, R.id.recoMinor));
		assertTrue(text(row, R.id.seatBtn).startsWith(server.rooms.get(room.roomId).name));
		row.findViewById(R.id.seatBtn).performClick();
		// The click on the seat button should start ClickerWebView with the room id and the beacon
		// id.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ClickerWebView.class.getName(), next.getComponent().getClassName());
		assertEquals(room.roomId, next.getStringExtra("id"));
		// The beacon id is "uuid-major-minor", as built by beaconId.
		assertEquals(beaconId(room), next.getStringExtra("beaconid"));
	}

	/**
	 * Checks three kinds of server answer in turn. A group beacon opens ClickerRooms with its
	 * group code. A type "6" beacon with no sub type only shows its message and hides the seat
	 * button. For user 20190002, a group beacon makes the server confirm arrival at seat 205.
	 */
	@Test
	public void beaconRowsFollowTheServersTask() {
		grantAll();
		logIn("20190001");
		Beacon group = beacon(b -> b.groupCode.equals("G1")), info = beacon(b -> b.type.equals("6") && b.subType.isEmpty());
		// 그룹 비콘: 실별 좌석배정 (ClickerRooms)
		BeaconBleCheck act = launch(BeaconBleCheck.class, beaconIntent(BeaconBleCheck.class));
		scan(group);
		row(act.findViewById(R.id.list_ranging)).findViewById(R.id.seatBtn).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ClickerRooms.class.getName(), next.getComponent().getClassName());
		assertEquals(group.groupCode, next.getStringExtra("groupcode"));
		assertEquals(beaconId(group), next.getStringExtra("beaconid"));
		// 안내 비콘 (type 6): 메시지만
		act = launch(BeaconBleCheck.class, beaconIntent(BeaconBleCheck.class));
		// A new screen is launched for each case, so each list holds only the beacon just scanned.
		scan(info);
		View row = row(act.findViewById(R.id.list_ranging));
		assertEquals(info.message, text(row, R.id.returnTxt));
		assertEquals(View.GONE, row.findViewById(R.id.seatBtn).getVisibility());
		// 도착인증 대기 좌석의 그룹 비콘 (gcc): 서버가 인증하고 메시지를 보여준다
		logIn("20190002");
		act = launch(BeaconBleCheck.class, beaconIntent(BeaconBleCheck.class));
		scan(group);
		// The server's seat record is checked directly, which shows the scan reached the server
		// and changed its state.
		assertTrue(server.seats.get("205").confirmed);
		assertTrue(text(row(act.findViewById(R.id.list_ranging)), R.id.returnTxt).contains("도착인증"));
	}

	/**
	 * In the first part nothing is scanned. In the second part location is denied, and the
	 * explanation dialog's first button closes the screen.
	 */
	@Test
	public void noBeaconInTheScanTimeSaysNotFound_andDeniedLocationExplains() {
		grantAll();
		logIn("20190001");
		BeaconBleCheck act = launch(BeaconBleCheck.class, beaconIntent(BeaconBleCheck.class));
		// No beacon arrives while StartApp.waitFor(10000) runs. Afterwards the not-found text must
		// be visible and the list hidden.
		StartApp.waitFor(10000);
		assertEquals(View.VISIBLE, act.findViewById(R.id.findReturnTxt).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.list_ranging).getVisibility());

		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		act = launch(BeaconBleCheck.class, beaconIntent(BeaconBleCheck.class));
		// The permissions the screen itself asked for are echoed back as denied, with request code
		// 1000.
		String[] asked = shadowOf(act).getLastRequestedPermission().requestedPermissions;
		act.onRequestPermissionsResult(1000, asked, new int[] { PackageManager.PERMISSION_DENIED });
		// The dialog title must contain GLOBAL_LIBRARY_NAME.
		assertTrue(dialogTitle().contains(app.GLOBAL_LIBRARY_NAME));
		ShadowDialog.getLatestDialog().findViewById(R.id.sb_dialog_button1).performClick();
		assertTrue(act.isFinishing());
	}

	/**
	 * The legacy screen is driven through BluetoothAdapter's LeScan callback with raw record bytes
	 * rather than a ScanResult, and grantAll is not called first.
	 */
	@Test
	public void olderBeaconScreenRunsTheSameWay() {
		logIn("20190001");
		Beacon group = beacon(b -> b.groupCode.equals("G1"));
		TestBeaconBleCheck act = launch(TestBeaconBleCheck.class, beaconIntent(TestBeaconBleCheck.class));
		// -60 is the signal strength passed along with the advertisement; the callback takes it as
		// an int.
		shadowOf(adapter()).getSingleLeScanCallback().onLeScan(reco(), -60, record(group));
		shadowIdle();
		View row = row(act.findViewById(R.id.list_ranging));
		assertEquals(group.minor, text(row, R.id.recoMinor));
		row.findViewById(R.id.seatBtn).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ClickerRooms.class.getName(), next.getComponent().getClassName());
		assertEquals(group.groupCode, next.getStringExtra("groupcode"));
		assertEquals(beaconId(group), next.getStringExtra("beaconid"));
	}

	// ---------------------------------------------------------------- SeatListBleScan

	@Test
	public void readingRoomGateOpensTheSeatPageWithTheRoomsGroupBeacon() {
		grantAll();
		logIn("20190001");
		// Room "1" is opened with gateconfirm "0". Scanning the beacon whose group code matches
		// the room's should open its seat page with searchpoint "1" and close the gate screen.
		ClickerData.Room room = server.rooms.get("1");
		SeatListBleScan act = launch(SeatListBleScan.class, gate(room, "0"));
		Beacon group = beacon(b -> b.groupCode.equals(room.groupCode));
		scan(group);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ClickerWebView.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("searchpoint"));
		assertEquals(room.id, next.getStringExtra("id"));
		assertEquals(beaconId(group), next.getStringExtra("beaconid"));
		assertTrue(act.isFinishing());
	}

	@Test
	public void mySeatAndExtensionTakeTheScannedBeacon() {
		grantAll();
		logIn("20190001");
		Beacon group = beacon(b -> b.groupCode.equals("G1"));
		// searchpoint "8" with seat 103 should just pass the scanned beacon id on to the seat
		// page.
		launch(SeatListBleScan.class, new Intent(app, SeatListBleScan.class).putExtra("searchpoint", "8").putExtra("id", "103").putExtra("gateconfirm", "0"));
		scan(group);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ClickerWebView.class.getName(), next.getComponent().getClassName());
		assertEquals("8", next.getStringExtra("searchpoint"));
		assertEquals(beaconId(group), next.getStringExtra("beaconid"));

		// The stop time is read before the "25" run. After the scan, the server must have moved it
		// by exactly extendMinutes; for example, 18:00 with an extendMinutes of 60 becomes 19:00.
		LocalDateTime stop = server.seats.get("103").stop;
		launch(SeatListBleScan.class, new Intent(app, SeatListBleScan.class).putExtra("searchpoint", "25").putExtra("id", "103").putExtra("gateconfirm", "0"));
		scan(group);
		// The extension result comes back from the server asynchronously, so the test waits for
		// the NewClickerDialog before reading its title.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof NewClickerDialog);
		assertEquals(stop.plusMinutes(server.extendMinutes), server.seats.get("103").stop);
		assertEquals("연장되었습니다.", dialogTitle());
	}

	@Test
	public void anotherGroupsBeaconIsPassedOver_andAfterTheScanTimeWifiInTheRoomsRangeConfirmsArrival() throws Exception {
		grantAll();
		logIn("20190002");
		ClickerData.Room room = server.rooms.get("2");
		byte[] ip = InetAddress.getLoopbackAddress().getAddress();
		wifi(InetAddress.getLoopbackAddress());
		room.ipPermit = (ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + ((ip[2] & 0xff) + 1) + ".*";
		launch(SeatListBleScan.class, gate(room, "1"));
		// A room beacon is scanned, and no screen may start right away.
		scan(beacon(b -> !b.roomId.isEmpty()));
		assertNull(shadowOf(app).getNextStartedActivity());
		// Once the scan time is over, the address is outside the permit. The seat page opens
		// without a beacon id, and seat 205 stays unconfirmed on the server.
		StartApp.waitFor(10000);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ClickerWebView.class.getName(), next.getComponent().getClassName());
		assertEquals(room.id, next.getStringExtra("id"));
		assertNull(next.getStringExtra("beaconid"));
		assertFalse(server.seats.get("205").confirmed);

		room.ipPermit = (ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[2] & 0xff) + ".*";
		// With the matching permit, the server confirms seat 205 after the scan time, and then the
		// seat page opens.
		launch(SeatListBleScan.class, gate(room, "1"));
		StartApp.waitFor(10000);
		waitUntil(() -> server.seats.get("205").confirmed);
		assertEquals(ClickerWebView.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Location is denied without grantAll. The gate toasts a message that names the library
	 * between arrows and contains no double quotes, and still opens the room's seat page.
	 */
	@Test
	public void deniedLocationNamesTheLibraryAndFallsBackToTheSeatPage() {
		logIn("20190001");
		ClickerData.Room room = server.rooms.get("1");
		SeatListBleScan act = launch(SeatListBleScan.class, gate(room, "0"));
		act.onRequestPermissionsResult(1000, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_DENIED });
		String msg = toast();
		assertTrue(msg.contains("→ " + app.GLOBAL_LIBRARY_NAME + " →"));
		assertFalse(msg.contains("\""));
		assertEquals(room.id, shadowOf(app).getNextStartedActivity().getStringExtra("id"));
	}

	// ---------------------------------------------------------------- background chain and popups

	@Test
	public void locationInTheLibraryLeadsToABeaconPopupAndItsDetails() {
		grantAll();
		logIn("20190001");
		new SharedPreference().putSharedPreference(app, "beaconPopup", "true");
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// After the provider is enabled and the looper idles, the app should be asking for network
		// location updates; the next test checks that directly.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true); // PROVIDERS_CHANGED
		shadowIdle();
		// This fix is treated as inside the library. It must post notification 1, whose content
		// intent opens CheckBluetoothDialog.
		shadowOf(lm).simulateLocation(fix(36.6522, 127.4946));
		shadowIdle();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		Intent ask = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(CheckBluetoothDialog.class.getName(), ask.getComponent().getClassName());

		launch(CheckBluetoothDialog.class, ask);
		// Pressing the question's first button should start BackgroundScanService within the 1500
		// that StartApp.waitFor lets pass.
		ShadowDialog.getLatestDialog().findViewById(R.id.sb_dialog_button1).performClick();
		StartApp.waitFor(1500);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BackgroundScanService.class.getName(), service.getComponent().getClassName());

		// popupFor runs the service until it sees a sub type "7" beacon and returns the popup it
		// started, which must be PopupNewBookInfoDialog.
		Intent popup = popupFor(service, beacon(b -> b.subType.equals("7")));
		assertEquals(PopupNewBookInfoDialog.class.getName(), popup.getComponent().getClassName());
		launch(PopupNewBookInfoDialog.class, popup);
		Dialog d = popupDialog();
		// The popup logs the user id and sub type with the server, then shows a new book. Its
		// first button opens GetBookInformation with code "7".
		assertEquals("20190001", server.popupLog.get(0)[0]);
		assertEquals("7", server.popupLog.get(0)[1]);
		String title = ((TextView) d.findViewById(R.id.booktitle)).getText().toString();
		assertTrue(server.books.values().stream().anyMatch(b -> b.isNew && b.title.equals(title)));
		d.findViewById(R.id.sb_dialog_button1).performClick();
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(GetBookInformation.class.getName(), details.getComponent().getClassName());
		assertEquals("7", details.getStringExtra("code"));
	}

	/**
	 * The two fixes differ only in latitude, by 0.0008 degrees, which is about 89 m. The first fix
	 * posts nothing and leaves the location request in place. After the 30000 wait, the inside fix
	 * posts notification 1 and the request is removed.
	 */
	@Test
	public void aFixOutsideTheLibraryPostsNothing_andTheFirstFixInsideEndsTheUpdates() {
		grantAll();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowIdle();
		shadowOf(lm).simulateLocation(fix(36.6530, 127.4946));
		shadowIdle();
		assertNull(shadowOf(nm).getNotification(1));
		assertFalse(shadowOf(lm).getLegacyLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
		StartApp.waitFor(30000); // the updates come at most every 30 s
		shadowOf(lm).simulateLocation(fix(36.6522, 127.4946));
		shadowIdle();
		assertNotNull(shadowOf(nm).getNotification(1));
		assertTrue(shadowOf(lm).getLegacyLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
	}

	/**
	 * Sub types "8", "9" and "10" must open the best-book, must-read and notice popups in that
	 * order. The test expects popupLog to gain one entry per popup, in sequence, so index i holds
	 * sub type types[i].
	 */
	@Test
	public void eachSubTypeOpensItsPopupWithARecordOfItsOwnFeed() {
		logIn("20190001");
		new SharedPreference().putSharedPreference(app, "beaconPopup", "true");
		Class<?>[] popups = { PopupBestBookInfoDialog.class, PopupMustReadBookInfoDialog.class, PopupNoticeInfoDialog.class };
		String[] types = { "8", "9", "10" };
		for (int i = 0; i < types.length; i++) {
			String type = types[i];
			Intent popup = popupFor(new Intent(app, BackgroundScanService.class), beacon(b -> b.subType.equals(type)));
			assertEquals(popups[i].getName(), popup.getComponent().getClassName());
			launch(popups[i].asSubclass(Activity.class), popup);
			Dialog d = popupDialog();
			assertEquals(type, server.popupLog.get(i)[1]);
			d.findViewById(R.id.sb_dialog_button1).performClick();
			Intent details = shadowOf(app).getNextStartedActivity();
			// The notice popup shows the first notice's title, and its button opens a page whose
			// address ends with "1_" plus that notice's id.
			if (type.equals("10")) {
				ClickerData.Notice first = server.notices.get(0);
				assertTrue(((TextView) d.findViewById(R.id.sb_dialog_title_text)).getText().toString().contains(first.title));
				assertTrue(details.getDataString().endsWith("1_" + first.id));
			} else {
				String title = ((TextView) d.findViewById(R.id.booktitle)).getText().toString();
				// Sub type "8" is checked against the best books and "9" against the must-read
				// books.
				assertTrue(server.books.values().stream().anyMatch(b -> (type.equals("8") ? b.best : b.mustRead) && b.title.equals(title)));
				assertEquals(type, details.getStringExtra("code"));
			}
		}
	}

	/**
	 * Pressing the popup's second button should make the next service start stop its thread
	 * without registering any LeScan callback.
	 */
	@Test
	public void notTodayStopsTheBackgroundScanForTheDay() {
		logIn("20190001");
		new SharedPreference().putSharedPreference(app, "beaconPopup", "true");
		launch(PopupMustReadBookInfoDialog.class, new Intent(app, PopupMustReadBookInfoDialog.class).putExtra("code", "9"));
		popupDialog().findViewById(R.id.sb_dialog_button2).performClick();
		ServiceController<BackgroundScanService> sc = Robolectric.buildService(BackgroundScanService.class, new Intent(app, BackgroundScanService.class)).create().startCommand(0, 1);
		// Waits for the service to clear its thread field, then wakes any ServiceThread still
		// asleep before checking the callbacks.
		waitUntil(() -> sc.get().thread == null);
		endServiceThreads();
		assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
	}

	// ---------------------------------------------------------------- GetBookInformation / LendBookList

	@Test
	public void bookScreensListTheFeedsAndANoticeOpensItsPage() {
		// Codes "7", "8" and "9" list new, best and must-read books. Each list must match the
		// server's titles for that feed, in the server's order; code "10" lists notices.
		String[] codes = { "7", "8", "9" };
		for (String code : codes) {
			GetBookInformation act = launch(GetBookInformation.class, new Intent(app, GetBookInformation.class).putExtra("code", code));
			waitUntil(() -> ((ListView) act.findViewById(R.id.bookList)).getAdapter() != null);
			List<String> want = server.books.values().stream().filter(b -> code.equals("7") ? b.isNew : code.equals("8") ? b.best : b.mustRead)
					.map(b -> b.title).collect(Collectors.toList());
			assertEquals(want, titles(act.findViewById(R.id.bookList)));
		}
		GetBookInformation act = launch(GetBookInformation.class, new Intent(app, GetBookInformation.class).putExtra("code", "10"));
		ListView list = act.findViewById(R.id.bookList);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(server.notices.stream().map(n -> n.title).collect(Collectors.toList()), titles(list));
		// Row 1, the second notice, is clicked. The resulting view intent's data must end with
		// "1_" plus that notice's id.
		list.getAdapter().getView(1, null, list).findViewById(R.id.bookInfoLayout).performClick();
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().endsWith("1_" + server.notices.get(1).id));
	}

	@Test
	public void myLoansAreListedAndTheLendButtonOpensTheScannerInLendingMode() {
		grantAll();
		logIn("20190001");
		// A loan dated today is added, so one row must end with "오늘대출"; its return date is today
		// plus loanDays.
		ClickerData.Loan today = new ClickerData.Loan();
		today.bookId = "B0002"; today.userId = "20190001"; today.loanDate = LocalDate.now(); today.returnDate = today.loanDate.plusDays(server.loanDays);
		server.loans.add(today);
		LendBookList act = launch(LendBookList.class, new Intent(app, LendBookList.class).putExtra("title", "스마트 대출"));
		waitUntil(() -> ((ListView) act.findViewById(R.id.bookList)).getAdapter() != null);
		List<ClickerData.Loan> loans = server.loansOf("20190001");
		// The summary counts the user's loans as the server reports them; for example, three loans
		// give "현재 3권 대출중입니다.".
		assertEquals("현재 " + loans.size() + "권 대출중입니다.", ((TextView) act.findViewById(R.id.noticeTxt)).getText().toString());
		ListView list = act.findViewById(R.id.bookList);
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy.MM.dd");
		for (int i = 0; i < loans.size(); i++) {
			ClickerData.Loan l = loans.get(i);
			View row = list.getAdapter().getView(i, null, list);
			String dates = text(row, R.id.loanDateTxt);
			assertEquals(server.books.get(l.bookId).title, text(row, R.id.bookTitle));
			assertTrue(dates.contains(l.loanDate.format(f) + " ~ " + l.returnDate.format(f)));
			// Each suffix must appear exactly when its condition holds: a loan date of today ends
			// the text with 오늘대출, and a return date before today ends it with 연체중.
			assertEquals(l.loanDate.equals(LocalDate.now()), dates.endsWith("오늘대출"));
			assertEquals(l.returnDate.isBefore(LocalDate.now()), dates.endsWith("연체중"));
		}
		act.findViewById(R.id.lendBookBtn).performClick();
		// The start is waited for rather than read at once. It must be ClickerQrRead with callAct
		// "lendbook".
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ClickerQrRead.class.getName(), next.getComponent().getClassName());
		assertEquals("lendbook", next.getStringExtra("callAct"));
	}

	@Test
	public void aUserWhoMayNotBorrowIsToldWhy_andNoLoansHideTheList() {
		// User 20190003 is expected to have no loans and not be allowed to borrow. The list area
		// is hidden, and the lend button only shows a toast and starts nothing.
		grantAll();
		logIn("20190003");
		LendBookList act = launch(LendBookList.class, new Intent(app, LendBookList.class).putExtra("title", "스마트 대출"));
		waitUntil(() -> act.findViewById(R.id.lendlist).getVisibility() == View.GONE);
		assertEquals("현재 대출중인 도서가 없습니다.", ((TextView) act.findViewById(R.id.noticeTxt)).getText().toString());
		assertEquals(View.GONE, act.findViewById(R.id.lendlist).getVisibility());
		act.findViewById(R.id.lendBookBtn).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("대출을 할 수 없는 상태입니다.", toast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- helpers

	/** Log-in state as Login stores it. */
	private void logIn(String id) {
		// Unlike AppTestBase.loginAs, this writes the department fields and no login DB row.
		ClickerData.User u = server.users.get(id);
		new LCCommon().LocalFileSave(Robolectric.buildActivity(Activity.class).setup().get(), u.id, u.password, u.name, u.phone, u.dept, u.deptName,
				"", "", u.level, u.status, String.valueOf(u.admin), u.loan);
	}

	/** The extras ClickerMain gives the beacon screen. */
	private Intent beaconIntent(Class<?> screen) {
		// Gives the screen a gateconfirm of "0" and a title.
		return new Intent(app, screen).putExtra("gateconfirm", "0").putExtra("title", "비콘");
	}

	/** The extras ClickerRooms gives the beacon gate of a reading room. */
	private Intent gate(ClickerData.Room room, String gateconfirm) {
		// Carries the room's group code and IP permit pattern, so the gate can check either a
		// beacon or the Wi-Fi address.
		return new Intent(app, SeatListBleScan.class).putExtra("searchpoint", "1").putExtra("customtitle", room.name).putExtra("id", room.id)
				.putExtra("beacongroup", room.groupCode).putExtra("gateconfirm", gateconfirm).putExtra("iplist", room.ipPermit);
	}

	/** Runs the service until its scan reports the beacon; returns the popup it starts. */
	private Intent popupFor(Intent service, Beacon b) {
		// startCommand(0, 1) passes flags 0 and start id 1.
		ServiceController<BackgroundScanService> sc = Robolectric.buildService(BackgroundScanService.class, service).create().startCommand(0, 1);
		// Waits until the service thread has registered its LeScan callback, because an
		// advertisement delivered earlier would have no listener.
		waitUntil(() -> !shadowOf(adapter()).getLeScanCallbacks().isEmpty());
		shadowOf(adapter()).getSingleLeScanCallback().onLeScan(reco(), -60, record(b));
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		// Joining beaconThread ensures that the service has finished with the beacon before it is
		// destroyed.
		try { sc.get().beaconThread.join(); } catch (InterruptedException e) { throw new AssertionError(e); }
		sc.destroy();
		endServiceThreads();
		return shadowOf(app).getNextStartedActivity();
	}

	/** A stopped ServiceThread sleeps out its 100 s; wake it so it ends. */
	private static void endServiceThreads() {
		// Every live thread in the JVM is checked, so ServiceThreads left from earlier steps of
		// the test are woken as well.
		Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof ServiceThread).forEach(Thread::interrupt);
	}

	private static Location fix(double latitude, double longitude) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		// Both the wall-clock time and the elapsed-realtime clock are set to now, so the fix
		// carries current times.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		return l;
	}

	private Beacon beacon(Predicate<Beacon> p) {
		// If no server beacon matches, get() throws NoSuchElementException, which fails the test.
		return server.beacons.stream().filter(p).findFirst().get();
	}

	private static String beaconId(Beacon b) {
		// For example, uuid "ab", major "1" and minor "2" give "ab-1-2".
		return b.uuid + "-" + b.major + "-" + b.minor;
	}

	private static BluetoothAdapter adapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	private static BluetoothDevice reco() {
		// A fixed remote device address, so every advertisement in these tests comes from the same
		// device.
		BluetoothDevice d = adapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(d).setName("RECO Beacon");
		return d;
	}

	/** An iBeacon advertisement (62 bytes with the empty scan response) of the beacon's UUID, major and minor. */
	private static byte[] record(Beacon b) {
		// The 62 bytes hold a nine-byte header at 0..8, the 16 UUID bytes at 9..24, major and
		// minor in big-endian order at 25..28, and one set byte at 29. The remaining bytes are
		// zero.
		byte[] r = new byte[62];
		System.arraycopy(new byte[] { 2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15 }, 0, r, 0, 9);
		r[29] = (byte) 0xC5;
		// The UUID is read as 32 hex digits taken in pairs, so it must contain no dashes. For
		// example, a UUID starting "0a" puts 0x0A at index 9.
		for (int i = 0; i < 16; i++) r[9 + i] = (byte) Integer.parseInt(b.uuid.substring(2 * i, 2 * i + 2), 16);
		int major = Integer.parseInt(b.major), minor = Integer.parseInt(b.minor);
		// For example, major 1001 gives r[25] = 3 and r[26] = 0xE9 (233); the casts keep only the
		// low eight bits.
		r[25] = (byte) (major >> 8); r[26] = (byte) major; r[27] = (byte) (minor >> 8); r[28] = (byte) minor;
		return r;
	}

	/** Hands the advertisement to every running BLE scan. */
	private static void scan(Beacon b) {
		ScanResult result = new ScanResult(reco(), ScanRecord.parseFromBytes(record(b)), -60, 0);
		// The callbacks are copied first because one of them may stop its scan and remove itself
		// while the loop is running.
		for (ScanCallback cb : new ArrayList<>(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks())) cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
		shadowIdle();
	}

	private void wifi(InetAddress ip) {
		// Marks Wi-Fi as the connected network and gives its WifiInfo the given address, which is
		// where the gate's IP check reads it.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		WifiInfo w = ShadowWifiInfo.newInstance();
		shadowOf(w).setInetAddress(ip);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(w);
	}

	private static View row(ListView list) {
		assertNotNull(list.getAdapter());
		// Always builds position 0, the first row. assertNotNull fails first if the list has no
		// adapter yet.
		return list.getAdapter().getView(0, null, list);
	}

	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<>();
		// Returns an empty list when there is no adapter, instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) out.add(text(list.getAdapter().getView(i, null, list), R.id.bookTitle));
		return out;
	}

	/** The book or notice dialog a popup shows once its log post and feed are back. */
	private static Dialog popupDialog() {
		// Waits until the popup's dialog both exists and is showing, which happens only after its
		// log post and feed request have completed.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String dialogTitle() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sb_dialog_title_text)).getText().toString();
	}

	private static void shadowIdle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void withoutBluetoothTheBeaconQuestionClosesAndStartsNoScan() {
		// With Bluetooth reported as unsupported, the question screen must finish at once, and no
		// service may be started after 1500.
		org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		CheckBluetoothDialog ask = launch(CheckBluetoothDialog.class, new Intent(app, CheckBluetoothDialog.class));
		assertTrue(ask.isFinishing());
		StartApp.waitFor(1500);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aLoanWithoutAuthorOrPublisherIsListed_andOnlyTheBackKeyOpensTheMainScreen() {
		logIn("20190001");
		// The user's first loan loses its author and publisher, and the row must still show the
		// title. Volume up must start nothing, while back must start ClickerMain.
		ClickerData.Book book = server.books.get(server.loansOf("20190001").get(0).bookId);
		book.author = "";
		book.publisher = "";
		LendBookList act = launch(LendBookList.class, new Intent(app, LendBookList.class).putExtra("title", "스마트 대출"));
		ListView list = act.findViewById(R.id.bookList);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(book.title, text(row(list), R.id.bookTitle));
		act.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP));
		assertNull(shadowOf(app).getNextStartedActivity());
		act.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals(ClickerMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPasswordAndNetworkNameWithSpacesAndAmpersandsReachTheServer() throws Exception {
		grantAll();
		// A password containing a space and an ampersand, and the SSID "Library & Cafe", are
		// passed through every beacon path: both beacon screens, the gate, the extension and the
		// popup service. Each step checks the answer that came back from the server.
		server.users.get("20190001").password = "pass 12&34";
		logIn("20190001");
		wifi(InetAddress.getLoopbackAddress());
		shadowOf(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setSSID("Library & Cafe");
		Beacon group = beacon(b -> b.groupCode.equals("G1"));
		TestBeaconBleCheck old = launch(TestBeaconBleCheck.class, beaconIntent(TestBeaconBleCheck.class));
		shadowOf(adapter()).getSingleLeScanCallback().onLeScan(reco(), -60, record(group));
		shadowIdle();
		assertEquals(group.minor, text(row(old.findViewById(R.id.list_ranging)), R.id.recoMinor));
		BeaconBleCheck act = launch(BeaconBleCheck.class, beaconIntent(BeaconBleCheck.class));
		scan(group);
		assertEquals(group.minor, text(row(act.findViewById(R.id.list_ranging)), R.id.recoMinor));
		launch(SeatListBleScan.class, gate(server.rooms.get("1"), "0"));
		scan(group);
		assertEquals(beaconId(group), shadowOf(app).getNextStartedActivity().getStringExtra("beaconid"));
		LocalDateTime stop = server.seats.get("103").stop;
		launch(SeatListBleScan.class, new Intent(app, SeatListBleScan.class).putExtra("searchpoint", "25").putExtra("id", "103").putExtra("gateconfirm", "0"));
		scan(group);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof NewClickerDialog);
		assertEquals(stop.plusMinutes(server.extendMinutes), server.seats.get("103").stop);
		new SharedPreference().putSharedPreference(app, "beaconPopup", "true");
		Intent popup = popupFor(new Intent(app, BackgroundScanService.class), beacon(b -> b.subType.equals("7")));
		assertEquals(PopupNewBookInfoDialog.class.getName(), popup.getComponent().getClassName());
	}

	@Test
	public void aBeaconIdOtherThanTheBuiltOneStillSetsUpTheRow() {
		grantAll();
		logIn("20190001");
		Beacon room = beacon(b -> !b.roomId.isEmpty());
		// Upper-casing the UUID changes the case of the stored id text, so the id the app builds
		// from the scan may differ from it. The row must still show the room name on both screens,
		// with no CDialog shown.
		room.uuid = room.uuid.toUpperCase();
		String name = server.rooms.get(room.roomId).name;
		TestBeaconBleCheck old = launch(TestBeaconBleCheck.class, beaconIntent(TestBeaconBleCheck.class));
		shadowOf(adapter()).getSingleLeScanCallback().onLeScan(reco(), -60, record(room));
		shadowIdle();
		assertTrue(text(row(old.findViewById(R.id.list_ranging)), R.id.seatBtn).startsWith(name));
		assertFalse(CDialog.isShowingDialog());
		BeaconBleCheck act = launch(BeaconBleCheck.class, beaconIntent(BeaconBleCheck.class));
		scan(room);
		assertTrue(text(row(act.findViewById(R.id.list_ranging)), R.id.seatBtn).startsWith(name));
	}

	@Test
	public void bluetoothOffLeavesTheBeaconScreensOpen() {
		grantAll();
		logIn("20190001");
		// With Bluetooth off and scanning not always available, getBluetoothLeScanner returns
		// null. Both screens must stay open, with no CDialog shown.
		shadowOf(adapter()).setEnabled(false);
		shadowOf(adapter()).setBleScanAlwaysAvailable(false);
		assertNull(adapter().getBluetoothLeScanner());
		assertFalse(launch(BeaconBleCheck.class, beaconIntent(BeaconBleCheck.class)).isFinishing());
		assertFalse(CDialog.isShowingDialog());
		assertFalse(launch(SeatListBleScan.class, gate(server.rooms.get("1"), "0")).isFinishing());
	}

	@Test
	public void leavingTheGateBeforeTheScanEndsOpensNothingLater() {
		grantAll();
		logIn("20190001");
		// The gate is taken through pause, stop and destroy before its scan time ends. Afterwards
		// nothing starts, and no scan callback is left registered.
		Robolectric.buildActivity(SeatListBleScan.class, gate(server.rooms.get("1"), "0")).setup().pause().stop().destroy();
		StartApp.waitFor(10000);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
	}

	@Test
	public void aFixInsideTheLibraryIsFoundWhereDecimalsAreWrittenWithCommas_andPostedOnAChannel() {
		grantAll();
		Locale before = Locale.getDefault();
		// The German locale writes decimals with commas. The inside fix must still post
		// notification 1, and that notification's channel must be registered. The finally block
		// restores the default locale for the tests that follow.
		Locale.setDefault(Locale.GERMANY);
		try {
			LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
			shadowIdle();
			shadowOf(lm).simulateLocation(fix(36.6522, 127.4946));
			shadowIdle();
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			assertNotNull(nm.getNotificationChannel(shadowOf(nm).getNotification(1).getChannelId()));
		} finally {
			Locale.setDefault(before);
		}
	}
}
