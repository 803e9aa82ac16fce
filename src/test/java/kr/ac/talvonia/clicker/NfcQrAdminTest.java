/*
 * Robolectric tests that drive the QR scanner, the NFC read, view, write and push screens, the
 * admin menu and lending by tag through their real activities, then check the server's data,
 * toasts, dialogs and started intents. Camera input is a grey preview frame with a code drawn in
 * it by ZXing. NFC input is a real Tag whose service is a proxy held by FakeTag, which keeps the
 * tag's message and lock. PeerNfcAdapter records what is offered to a peer. open clears pending
 * started intents, so nextStarted sees only what the last step started. tap needs the activity to
 * have enabled foreground dispatch, so it comes after setup.
 */
package kr.ac.talvonia.clicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import clickerserver.ClickerData.Book;
import clickerserver.ClickerData.Seat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

/** NFC and QR check-in, the admin tools and lending by tag, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcQrAdminTest.PeerNfcAdapter.class)
public class NfcQrAdminTest extends AppTestBase {

	/**
	 * Supplies the type codes the admin buttons put into their extras, which
	 * adminButtonsOpenTheirScreens compares against.
	 */
	final LCCommon LC = new LCCommon();

	/**
	 * Runs before each test. It makes NFC present both to the shadow adapter and as a package
	 * feature so the screens find an adapter, and grants every permission so no screen stops to
	 * ask.
	 */
	@Before
	public void device() {
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		grantAll();
	}

	// ------------------------------------------------------------ ClickerQrRead

	@Test
	public void aFrameWithoutCodeKeepsScanningAndALoggedOutUserIsAskedToLogIn() throws Exception {
		// With a null text the frame is all white: the scanner must keep running, and only the
		// seat's QR code with nobody logged in leads to the toast and finishing without starting
		// anything.
		ClickerQrRead qr = open(ClickerQrRead.class, new Intent(app, ClickerQrRead.class)).get();
		scan(qr, null, null);
		assertFalse(qr.isFinishing());
		scan(qr, server.seats.get("102").qr, BarcodeFormat.QR_CODE);
		assertEquals("로그인을 먼저 하신 후, 이용하시기 바랍니다.", toast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(qr.isFinishing());
	}

	@Test
	public void qrRegistrationFromTheSeatSavesTheCodeAndSaysSo() throws Exception {
		// Seat 105 of room 1, reached through the admin menu, the rooms list and the seat list.
		Intent save = seatSaveScreen("1", "105");
		AdminNFCUidSave admin = open(AdminNFCUidSave.class, save).get();
		// The QR button starts the scanner in registration mode, which the scanner's message text
		// confirms.
		admin.findViewById(R.id.butQr).performClick();
		ClickerQrRead qr = open(ClickerQrRead.class, nextStarted(ClickerQrRead.class)).get();
		assertEquals("열람실 좌석에 부착할 QR코드를 읽어주세요.", text(qr, R.id.text_item_room_message));
		scan(qr, "CLICKER-SEAT-105", BarcodeFormat.QR_CODE);
		assertEquals("QR Code 동기화 작업이 잘되었습니다.", syncDialog());
		assertEquals("CLICKER-SEAT-105", server.seats.get("105").qr);
	}

	@Test
	public void qrRegistrationTheServerRefusesShowsTheErrorDialog() throws Exception {
		// Room id 199 is put in directly; the server refuses it, so no seat ends up holding the
		// code.
		ClickerQrRead qr = open(ClickerQrRead.class, new Intent(app, ClickerQrRead.class).putExtra("roomid", "199")).get();
		scan(qr, "CLICKER-SEAT-199", BarcodeFormat.QR_CODE);
		assertEquals("에러 발생함 다시 동기화 작업 하세요.", syncDialog());
		assertNull(server.seatByCode("CLICKER-SEAT-199"));
	}

	@Test
	public void smartLendingLendsTheScannedBookLogsItNotifiesAndShowsTheLoanList() throws Exception {
		loginAs("20190002");
		Book book = server.books.get("B0001");
		ClickerQrRead qr = open(ClickerQrRead.class, lendScanner()).get();
		// The book's barcode is drawn as CODE_128, the format the lending scan reads.
		scan(qr, book.barcode, BarcodeFormat.CODE_128);
		// The dialog appearing marks the end of the loan request, the push message and the
		// notification, so the checks below can run.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof NewClickerDialog);
		assertEquals("20190002", server.loanOf(book).userId);
		assertEquals(book.title, server.pushMessages.get(server.pushMessages.size() - 1).get("booktitle"));
		// Notification id 1 is the one the lending flow posts.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertTrue(n.extras.getString(Notification.EXTRA_TEXT).contains(book.title));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(text(d, R.id.sb_dialog_title_text).contains(book.title));
		// The dialog's first button leads to LendBookList, whose list must then include the book
		// just lent.
		d.findViewById(R.id.sb_dialog_button1).performClick();
		LendBookList list = open(LendBookList.class, nextStarted(LendBookList.class)).get();
		waitUntil(() -> ((ListView) list.findViewById(R.id.bookList)).getAdapter() != null);
		assertTrue(StartApp.rows((ListView) list.findViewById(R.id.bookList)).stream().anyMatch(r -> r.contains(book.title)));
	}

	@Test
	public void aRefusedLoanShowsTheServersReasonLogsNothingAndGoesBackToTheList() throws Exception {
		loginAs("20190002");
		Book lent = server.books.get("B0004");
		// Push count before the attempt; a refused loan must not add a push message.
		int pushes = server.pushMessages.size();
		ClickerQrRead qr = open(ClickerQrRead.class, lendScanner()).get();
		scan(qr, lent.barcode, BarcodeFormat.CODE_128);
		// peek leaves the intent queued, so nextStarted below can still consume and check it.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		// B0004 is already lent to 20190001 in the server data, and that loan must stay unchanged.
		assertEquals("20190001", server.loanOf(lent).userId);
		assertEquals(pushes, server.pushMessages.size());
		assertEquals("이미 대출중인 도서입니다.", toast());
		assertEquals("qrread", nextStarted(LendBookList.class).getStringExtra("callActivity"));
	}

	// ------------------------------------------------------------ ClickerNFCRead, ClickerNFCView

	@Test
	public void nfcSeatAssignmentOpensTheNfcSeatPageForTheTagAndTheSeatIsTaken() throws Exception {
		loginAs("prof01");
		Seat seat = server.seats.get("101");
		ActivityController<ClickerNFCRead> read = open(ClickerNFCRead.class, new Intent(app, ClickerNFCRead.class));
		// An NDEF tag with the seat's uid and no message.
		tap(read, new FakeTag(seat.uid, NDEF, true, null));
		// The read screen hands the uid to ClickerWebView. Fetching the URL that ClickerWebView
		// loads is what seats the user on the server.
		Intent next = nextStarted(ClickerWebView.class);
		assertEquals(seat.uid, next.getStringExtra("nfctaguid"));
		fetch(loadedUrl(next));
		assertEquals(seat.id, server.seatOf("prof01").id);
	}

	@Test
	public void nfcSeatAssignmentLoggedOutShowsTheToastAndTheMainScreen() {
		ActivityController<ClickerNFCRead> read = open(ClickerNFCRead.class, new Intent(app, ClickerNFCRead.class));
		tap(read, new FakeTag(server.seats.get("101").uid, NDEF, true, null));
		assertEquals("로그인된 이용자만 이용할 수 있습니다.", toast());
		nextStarted(ClickerMain.class);
	}

	@Test
	public void nfcViewShowsAndLoadsTheTagsPage() throws Exception {
		loginAs("staff01");
		Seat seat = server.seats.get("301");
		// The first admin button opens ClickerNFCView.
		ActivityController<ClickerNFCView> view = open(ClickerNFCView.class, fromAdmin(R.id.btnadminmenu1, ClickerNFCView.class));
		// The tag carries a message, but the shown URL must be built from the uid.
		tap(view, new FakeTag(seat.uid, NDEF, true, message("Sample Tag Write")));
		String shown = text(view.get(), R.id.text_nfcurl);
		assertTrue(shown, shown.startsWith(server.url()) && shown.contains(seat.uid));
		String loaded = shadowOf((WebView) view.get().findViewById(R.id.nfcwebview)).getLastLoadedUrl();
		// The WebView loads the shown URL, possibly with more appended, so only the prefix is
		// compared.
		assertTrue(loaded.startsWith(shown));
		// The fetched page names the logged-in user and the seat's room.
		String page = fetch(loaded);
		assertTrue(page, page.contains(server.users.get("staff01").name) && page.contains(server.rooms.get(seat.roomId).name));
	}

	// ------------------------------------------------------------ ClickerNFCWrite, ClickerNFCp2p, ClickerAdmin

	@Test
	public void nfcWriteWritesTheNoteToTheTagAndLocksItWhenTicked() {
		// The note and the read-only box are set before the write button, and only that button
		// arms the tag reading (the next test shows nothing is enabled before it).
		ActivityController<ClickerNFCWrite> c = open(ClickerNFCWrite.class, fromAdmin(R.id.btnadminmenu2, ClickerNFCWrite.class));
		((EditText) c.get().findViewById(R.id.note)).setText("room 3 desk 7");
		((CheckBox) c.get().findViewById(R.id.checkBoxNfcReadonly)).setChecked(true);
		c.get().findViewById(R.id.buttonWrite).performClick();
		FakeTag tag = new FakeTag("04AA0000000001", NDEF, true, null);
		tap(c, tag);
		assertEquals("room 3 desk 7", new String(tag.message.getRecords()[0].getPayload(), StandardCharsets.US_ASCII));
		// A ticked box makes the screen lock the tag, which FakeTag records as writable turning
		// false on ndefMakeReadOnly.
		assertFalse(tag.writable);
		assertEquals("NFC 태그에 기록되었습니다.", toast());
	}

	@Test
	public void nfcWriteRefusesALockedTagAndFormatsABlankOneUnlocked() {
		ActivityController<ClickerNFCWrite> c = open(ClickerNFCWrite.class, new Intent(app, ClickerNFCWrite.class));
		assertNull(shadowOf(NfcAdapter.getDefaultAdapter(app)).getEnabledActivity()); // no tag is taken before 쓰기
		((EditText) c.get().findViewById(R.id.note)).setText("hello");
		c.get().findViewById(R.id.buttonWrite).performClick();
		// A locked tag reports read-only through its Ndef card state, so the old message must
		// survive.
		FakeTag locked = new FakeTag("04AA0000000002", NDEF, false, message("old"));
		tap(c, locked);
		assertEquals("Tag가 읽기 전용 입니다.", toast());
		assertEquals("old", new String(locked.message.getRecords()[0].getPayload(), StandardCharsets.US_ASCII));
		// A blank FORMATABLE tag has no NDEF extras. The note must still land on it, and the tag
		// stays writable because the box is unticked.
		FakeTag blank = new FakeTag("04AA0000000003", FORMATABLE, true, null);
		tap(c, blank);
		assertEquals("hello", new String(blank.message.getRecords()[0].getPayload(), StandardCharsets.US_ASCII));
		assertTrue(blank.writable);
	}

	@Test
	public void nfcP2pOffersTheNoteToAPeer() {
		ActivityController<ClickerNFCp2p> c = open(ClickerNFCp2p.class, fromAdmin(R.id.btnadminmenu3, ClickerNFCp2p.class));
		((EditText) c.get().findViewById(R.id.note)).setText("seat 12 is free");
		c.get().findViewById(R.id.buttonWrite).performClick();
		// Shadow.extract returns the PeerNfcAdapter registered in @Config, whose offered field
		// holds the pushed message.
		PeerNfcAdapter nfc = Shadow.extract(NfcAdapter.getDefaultAdapter(app));
		assertEquals("seat 12 is free", new String(nfc.offered.getRecords()[0].getPayload(), StandardCharsets.US_ASCII));
		// Pausing must call disableForegroundNdefPush, which clears offered.
		c.pause();
		assertNull(nfc.offered);
	}

	@Test
	public void adminButtonsOpenTheirScreens() {
		fromAdmin(R.id.btnadminmenu1, ClickerNFCView.class);
		fromAdmin(R.id.btnadminmenu2, ClickerNFCWrite.class);
		fromAdmin(R.id.btnadminmenu3, ClickerNFCp2p.class);
		// Buttons 4 and 9 both open AdminRooms and differ only in the searchpoint type they pass.
		assertEquals(LC.ClickerTypeReadingRoom, fromAdmin(R.id.btnadminmenu4, AdminRooms.class).getStringExtra("searchpoint"));
		fromAdmin(R.id.btnadminmenu5, LendNfcTagRead.class);
		fromAdmin(R.id.btnadminmenu6, BookNFCWrite.class);
		// Button 8 opens the seat list directly, with the confirm-station type as its room id.
		assertEquals(LC.ClickerTypeConfirmStation, fromAdmin(R.id.btnadminmenu8, AdminRoomSeatList.class).getStringExtra("roomid"));
		assertEquals(LC.ClickerTypeMediaRoom, fromAdmin(R.id.btnadminmenu9, AdminRooms.class).getStringExtra("searchpoint"));
		// Button 7 starts nothing, so fromAdmin with a null type returns null.
		assertNull(fromAdmin(R.id.btnadminmenu7, null));
	}

	// ------------------------------------------------------------ AdminRooms → AdminRoomSeatList → AdminNFCUidSave

	@Test
	public void roomsSeatsAndTagRegistrationSaveTheTagAndTheListShowsIt() {
		Intent save = seatSaveScreen("1", "105");
		// The seat screen is expected to get "5" as the room number for seat "105".
		assertEquals("5", save.getStringExtra("roomnumber"));
		ActivityController<AdminNFCUidSave> c = open(AdminNFCUidSave.class, save);
		FakeTag tag = new FakeTag("04BB0000000105", NDEF, true, null);
		// A blank writable NDEF tag: the screen registers its uid, writes the app's own MIME
		// record and locks the tag.
		tap(c, tag);
		assertEquals("NFC TAG 동기화 작업이 잘되었습니다.", syncDialog());
		assertEquals("04BB0000000105", server.seats.get("105").uid);
		// For a MIME record the type bytes are the MIME type, so this checks the record is the
		// app's.
		assertTrue(new String(tag.message.getRecords()[0].getType()).contains("kr.co.libtech.sponge"));
		assertFalse(tag.writable);
		// A freshly opened seat list must show the NFC box ticked for the seat now holding a uid.
		assertTrue(((CheckBox) seatRow("1", "105").findViewById(R.id.checkBoxNfc)).isChecked());
	}

	@Test
	public void aLockedAppTagIsSavedAgainButATagWithoutNdefIsNot() {
		ActivityController<AdminNFCUidSave> c = open(AdminNFCUidSave.class, seatSaveScreen("1", "106"));
		// An NFC_A tag has no NDEF technology, so the screen gets no Ndef for it and refuses it
		// with a toast.
		tap(c, new FakeTag("04BB0000000999", NFC_A, true, null));
		assertEquals("Tag doesn't support NDEF.", toast());
		// A locked tag already carrying the app's record (with an empty note) is still registered
		// to the seat.
		FakeTag ours = new FakeTag("04BB0000000106", NDEF, false, message(""));
		tap(c, ours);
		syncDialog();
		assertEquals("04BB0000000106", server.seats.get("106").uid);
		assertNull(server.seatByCode("04BB0000000999"));
	}

	@Test
	public void mediaRoomsAndConfirmStationsListTheirOwnPlaces() {
		AdminRooms media = open(AdminRooms.class, fromAdmin(R.id.btnadminmenu9, AdminRooms.class)).get();
		ListView rooms = media.findViewById(android.R.id.list);
		waitUntil(() -> rooms.getAdapter() != null);
		// The media room list must show exactly the ids of the server's media rooms, in the
		// server's order.
		assertEquals(server.rooms.values().stream().filter(r -> r.kind.equals("media")).map(r -> r.id).toList(),
				java.util.stream.IntStream.range(0, rooms.getAdapter().getCount()).mapToObj(i -> text(rooms.getAdapter().getView(i, null, rooms), R.id.item_room_id)).toList());
		AdminRoomSeatList stations = open(AdminRoomSeatList.class, fromAdmin(R.id.btnadminmenu8, AdminRoomSeatList.class)).get();
		ListView list = stations.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		// Each confirm-station row shows its name with the 번 자리 suffix. Its box is ticked exactly
		// when the station's uid is not empty.
		assertEquals(server.stations.size(), list.getAdapter().getCount());
		for (int i = 0; i < server.stations.size(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			assertEquals(server.stations.get(i).name + "번 자리", text(row, R.id.text_item_room_number));
			assertEquals(!server.stations.get(i).uid.isEmpty(), ((CheckBox) row.findViewById(R.id.checkBoxNfc)).isChecked());
		}
	}

	// ------------------------------------------------------------ BookNFCWrite

	@Test
	public void bookNfcWriteLooksUpTheScannedBarcodeThenLinksTheTappedTag() throws Exception {
		loginAs("staff01");
		Book book = server.books.get("B0003");
		ActivityController<BookNFCWrite> c = open(BookNFCWrite.class, fromAdmin(R.id.btnadminmenu6, BookNFCWrite.class));
		// The barcode goes through the app's scanner and comes back as an activity result, so the
		// book lookup has finished when this returns.
		barcode(c, book.barcode);
		assertEquals("서명: " + book.title, text(c.get(), R.id.txt_rfid_book_title));
		assertTrue(text(c.get(), R.id.txt_rfid_book_realreg).endsWith(book.regNo));
		tap(c, new FakeTag("04CC0000000003", NDEF, true, null));
		// The server updates the same Book object the test holds, so tagUid changes in place once
		// the link is stored.
		waitUntil(() -> "04CC0000000003".equals(book.tagUid));
		assertSame(book, server.bookByTag("04CC0000000003"));
	}

	@Test
	public void bookNfcWriteRefusesATagBeforeABookAndShowsAnUnknownBarcodesError() throws Exception {
		loginAs("staff01");
		ActivityController<BookNFCWrite> c = open(BookNFCWrite.class, new Intent(app, BookNFCWrite.class));
		// A tag before any barcode is refused with a toast.
		tap(c, new FakeTag("04CC0000000009", NDEF, true, null));
		assertEquals("먼저 동기화할 등록번호를 스캔하세요.", toast());
		// An unknown barcode leaves the title empty and shows an error, and the later tap must
		// still link nothing.
		barcode(c, "999999999");
		assertEquals("", text(c.get(), R.id.txt_rfid_book_title));
		assertEquals("등록되지 않은 바코드입니다.", toast());
		tap(c, new FakeTag("04CC0000000009", NDEF, true, null));
		assertNull(server.bookByTag("04CC0000000009"));
	}

	// ------------------------------------------------------------ LendNfcTagRead → LendBookSearchList

	@Test
	public void aBooksTagShowsTheBookAndTappingItAgainLendsIt() throws Exception {
		loginAs("20190002");
		Book book = server.books.get("B0001");
		// Opens the search screen the way ClickerAdmin's fifth button does, starting from the
		// book's tag.
		ActivityController<LendBookSearchList> shown = lookUp(book);
		assertEquals("서명: " + book.title, text(shown.get(), R.id.txt_book_title));
		// An unlent book shows only the label with no lend date.
		assertEquals("대출일: ", text(shown.get(), R.id.txt_lenddate));
		// Tapping the same tag on the search screen lends the book to the logged-in user.
		tap(shown, new FakeTag(book.tagUid, NDEF, true, null));
		waitUntil(() -> server.loanOf(book) != null);
		assertEquals("20190002", server.loanOf(book).userId);
		waitUntil(() -> toast() != null && toast().contains(book.title));
	}

	@Test
	public void aLentBooksTagShowsItsLoanAndCannotBeLentAgainAndAnUnknownTagOpensNothing() throws Exception {
		loginAs("20190002");
		Book lent = server.books.get("B0004");
		ActivityController<LendBookSearchList> shown = lookUp(lent);
		// The screen shows the return date with dots where the date's string form has dashes.
		assertTrue(text(shown.get(), R.id.txt_retundate).contains(server.loanOf(lent).returnDate.toString().replace('-', '.')));
		tap(shown, new FakeTag(lent.tagUid, NDEF, true, null));
		waitUntil(() -> "이미 대출중인 도서입니다.".equals(toast()));
		assertEquals("20190001", server.loanOf(lent).userId);
		ActivityController<LendNfcTagRead> read = open(LendNfcTagRead.class, new Intent(app, LendNfcTagRead.class));
		// A uid no book holds gives a toast and starts no activity.
		tap(read, new FakeTag("04DD0000000000", NDEF, true, null));
		waitUntil(() -> "등록되지 않은 태그입니다.".equals(toast()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	// ------------------------------------------------------------ helpers

	static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		// Clearing first means nextStarted only sees intents from this activity onward. setup runs
		// create, start and resume, which is when foreground dispatch is enabled.
		shadowOf(app()).clearNextStartedActivities();
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * Static form of the application, for helpers that have no test instance.
	 */
	static LibtechGlobal app() { return (LibtechGlobal) org.robolectric.RuntimeEnvironment.getApplication(); }

	/**
	 * Consumes the next started intent and fails when there is none or it targets another class.
	 */
	Intent nextStarted(Class<?> type) {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Clicks a ClickerAdmin button; the screen it starts (null when none). */
	Intent fromAdmin(int button, Class<?> type) {
		// A new ClickerAdmin is opened for every call, so each button is clicked on a fresh
		// screen.
		open(ClickerAdmin.class, new Intent(app, ClickerAdmin.class)).get().findViewById(button).performClick();
		return type == null ? shadowOf(app).getNextStartedActivity() : nextStarted(type);
	}

	/** ClickerAdmin → AdminRooms (reading rooms) → the room's row → the seat's row: the AdminNFCUidSave intent. */
	Intent seatSaveScreen(String roomId, String seatId) {
		// Reading rooms come from the fourth admin button. The rooms load in the background, hence
		// the wait for an adapter.
		AdminRooms rooms = open(AdminRooms.class, fromAdmin(R.id.btnadminmenu4, AdminRooms.class)).get();
		ListView list = rooms.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		int i = 0;
		while (!text(list.getAdapter().getView(i, null, list), R.id.item_room_id).equals(roomId)) i++;
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// Only checks the room id. seatRow's own open then clears this intent and opens the seat
		// list anew with the same id.
		assertEquals(roomId, shadowOf(app).peekNextStartedActivity().getStringExtra("roomid"));
		// The seat row's NFC image starts AdminNFCUidSave, with the seat id passed as roomid.
		seatRow(roomId, seatId).findViewById(R.id.imgNfcUid).performClick();
		Intent save = nextStarted(AdminNFCUidSave.class);
		assertEquals(seatId, save.getStringExtra("roomid"));
		return save;
	}

	/** The seat's row in AdminRoomSeatList opened as AdminRooms opens it. */
	android.view.View seatRow(String roomId, String seatId) {
		// The list must have one row per seat the server holds for the room; rows are scanned
		// until the seat id matches.
		AdminRoomSeatList seats = open(AdminRoomSeatList.class, new Intent(app, AdminRoomSeatList.class).putExtra("roomid", roomId)).get();
		ListView list = seats.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(server.seatsIn(roomId).size(), list.getAdapter().getCount());
		for (int i = 0; ; i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.text_item_room_id).equals(seatId)) return row;
		}
	}

	/** LendBookList's lend button: the loan check, then the scanner in lending mode. */
	Intent lendScanner() {
		// The lend button first checks the user's loans on the server, so the scanner starts only
		// after that answer.
		LendBookList list = open(LendBookList.class, new Intent(app, LendBookList.class)).get();
		list.findViewById(R.id.lendBookBtn).performClick();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent i = nextStarted(ClickerQrRead.class);
		assertEquals("lendbook", i.getStringExtra("callAct"));
		return i;
	}

	/** BookNFCWrite's barcode button: the app's scanner reads the code and hands it back. */
	void barcode(ActivityController<BookNFCWrite> c, String code) throws Exception {
		c.get().findViewById(R.id.butbarcoderead).performClick();
		// The screen starts the scanner for a result; the request is captured so the scanner can
		// be opened with that same intent.
		ShadowActivity.IntentForResult asked = shadowOf(c.get()).getNextStartedActivityForResult();
		ClickerQrRead qr = open(ClickerQrRead.class, asked.intent).get();
		scan(qr, code, BarcodeFormat.CODE_128);
		assertTrue(qr.isFinishing());
		// Hands the scanner's result code and intent back to BookNFCWrite as its activity result.
		shadowOf(c.get()).receiveResult(asked.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
		// The screen's progress dialog closes when the barcode lookup finishes.
		waitUntil(() -> !c.get().progressDialog.isShowing());
	}

	/** LendNfcTagRead (ClickerAdmin's fifth button) with the book's tag: the LendBookSearchList it opens. */
	ActivityController<LendBookSearchList> lookUp(Book book) {
		ActivityController<LendNfcTagRead> read = open(LendNfcTagRead.class, fromAdmin(R.id.btnadminmenu5, LendNfcTagRead.class));
		tap(read, new FakeTag(book.tagUid, NDEF, true, null));
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent i = nextStarted(LendBookSearchList.class);
		// The book's title travels to the search screen as the l_title extra.
		assertEquals(book.title, i.getStringExtra("l_title"));
		return open(LendBookSearchList.class, i);
	}

	/** The URL ClickerWebView loads for the intent. */
	static String loadedUrl(Intent intent) {
		ClickerWebView web = open(ClickerWebView.class, intent).get();
		// Reads the last URL loaded into the screen's WebView.
		return shadowOf((WebView) web.findViewById(R.id.librarywebview)).getLastLoadedUrl();
	}

	static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

	/** The message of the 동기화 작업 dialog, once it shows (the list screens' progress dialogs are AlertDialogs too). */
	static String syncDialog() {
		// ProgressDialog is an AlertDialog as well, so it is skipped to reach the sync result
		// dialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static NdefMessage message(String note) {
		// A MIME record with the app's type and the note's ASCII bytes; message("") gives a record
		// with an empty payload.
		return new NdefMessage(NdefRecord.createMime("application/kr.co.libtech.sponge", note.getBytes(StandardCharsets.US_ASCII)));
	}

	/**
	 * The camera shows a code: the surface comes up (preview starts), then one preview frame, a Y800 grey
	 * plane of the preview size with the code drawn in it (text null: an empty frame).
	 */
	static void scan(ClickerQrRead qr, String text, BarcodeFormat format) throws Exception {
		// The scanner's camera is read by reflection from its mCamera field.
		Camera camera = ReflectionHelpers.getField(qr, "mCamera");
		SurfaceView preview = (SurfaceView) ((FrameLayout) qr.findViewById(R.id.cameraPreview)).getChildAt(0);
		// If the preview is not running yet, or has stopped after a pause, each holder callback
		// gets surfaceCreated, where the scanner starts it.
		if (!shadowOf(camera).isPreviewing())
			for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(preview.getHolder());
		Camera.Size size = camera.getParameters().getPreviewSize();
		// One luminance byte per pixel. A 640x480 preview gives 307200 bytes, all set to 255
		// (white).
		byte[] frame = new byte[size.width * size.height];
		Arrays.fill(frame, (byte) 255);
		if (text != null) {
			// Leaves a 20-pixel margin on each side of the shorter edge. At 640x480 the side is
			// 440, so a QR code is 440x440 and a CODE_128 code is 440 wide and 146 tall.
			int side = Math.min(size.width, size.height) - 40;
			BitMatrix m = new MultiFormatWriter().encode(text, format, side, format == BarcodeFormat.QR_CODE ? side : side / 3);
			// Centers the matrix: a 440-wide matrix in a 640-wide frame starts at x0 = 100.
			int x0 = (size.width - m.getWidth()) / 2, y0 = (size.height - m.getHeight()) / 2;
			for (int y = 0; y < m.getHeight(); y++)
				for (int x = 0; x < m.getWidth(); x++) if (m.get(x, y)) frame[(y0 + y) * size.width + x0 + x] = 0;
		}
		// Delivers the frame to the scanner's preview callback, which decodes it.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/**
	 * The NFC service's foreground dispatch: the tag goes to the activity that enabled it, as
	 * TAG_DISCOVERED when its filters ask for that, else as NDEF_DISCOVERED with the tag's message.
	 */
	void tap(ActivityController<?> c, FakeTag t) {
		ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
		// Only the activity that enabled foreground dispatch may receive the tag, so a tap on the
		// wrong or paused screen fails here.
		assertSame(c.get(), nfc.getEnabledActivity());
		String action = NfcAdapter.ACTION_NDEF_DISCOVERED;
		// Any filter asking for TAG_DISCOVERED sets the action; otherwise the NDEF action is kept.
		for (IntentFilter f : nfc.getFilters()) if (f.hasAction(NfcAdapter.ACTION_TAG_DISCOVERED)) action = NfcAdapter.ACTION_TAG_DISCOVERED;
		// EXTRA_ID carries the uid bytes the screens read the tag's id from.
		Intent i = new Intent(action).putExtra(NfcAdapter.EXTRA_TAG, t.tag).putExtra(NfcAdapter.EXTRA_ID, t.tag.getId());
		// The message extra is only added when the tag holds a message, so a blank or plain tag
		// has none.
		if (t.message != null) i.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] { t.message });
		// Delivers the intent to the running activity as a new intent.
		c.newIntent(i);
	}

	/** A tag in the field, as the NFC service holds it (NDEF, or blank and NDEF-formatable): its message and lock. */
	static final int NFC_A = 1, NDEF = 6, FORMATABLE = 7; // TagTechnology

	/**
	 * Serves as the INfcTag service behind a real Tag. Its message and writable fields are the
	 * tag's contents and lock: writes and lock calls change them, and tests read them back.
	 */
	static class FakeTag implements InvocationHandler {
		final Tag tag;
		NdefMessage message;
		boolean writable;

		/** tech: NDEF, FORMATABLE (blank) or NFC_A (no NDEF at all) */
		FakeTag(String uid, int tech, boolean writable, NdefMessage onTag) {
			message = onTag;
			this.writable = writable;
			Bundle extras = new Bundle();
			// Only an NDEF tag gets Ndef extras. Its card state follows writable, so a locked tag
			// already reads as read-only before any write.
			if (tech == NDEF) {
				extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
				extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
				extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
				extras.putParcelable(Ndef.EXTRA_NDEF_MSG, onTag);
			}
			// Two hex digits per byte: "04AA0000000001" becomes 7 bytes, starting 0x04 and 0xAA.
			byte[] id = new byte[uid.length() / 2];
			for (int i = 0; i < id.length; i++) id[i] = (byte) Integer.parseInt(uid.substring(2 * i, 2 * i + 2), 16);
			INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] { INfcTag.class }, this);
			// The Tag lists this single technology with its extras and routes its service calls to
			// the proxy.
			tag = new Tag(id, new int[] { tech }, new Bundle[] { extras }, 1, 0, service);
			tag.setConnectedTechnology(tech); // Robolectric's BasicTagTechnology.connect() only flips a flag
		}

		@Override
		public Object invoke(Object proxy, Method m, Object[] a) {
			switch (m.getName()) {
			case "ndefWrite":
				if (!writable) return -1;
				message = (NdefMessage) a[1];
				return 0;
			case "ndefMakeReadOnly":
				writable = false;
				return 0;
			case "formatNdef": return 0;
			case "isTagUpToDate": case "isPresent": case "isNdef": case "canMakeReadOnly": return true;
			case "ndefIsWritable": return writable;
			case "hashCode": return System.identityHashCode(proxy);
			case "equals": return proxy == a[0];
			default: return m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false : null;
			}
		}
	}

	/** NfcAdapter as Robolectric has it, plus what a peer device is offered (foreground NDEF push, a no-op on SDK 35). */
	@Implements(NfcAdapter.class)
	public static class PeerNfcAdapter extends ShadowNfcAdapter {
		/**
		 * The message last offered through enableForegroundNdefPush; null once the push is
		 * disabled.
		 */
		NdefMessage offered;

		@Implementation
		protected void enableForegroundNdefPush(Activity activity, NdefMessage message) { offered = message; }

		@Implementation
		protected void disableForegroundNdefPush(Activity activity) { offered = null; }
	}

	// ------------------------------------------------------------ scanner after a pause, cards without NDEF, the rooms' loading dialog

	@Test
	public void aPausedAndResumedScannerScansWithTheCameraTakenAgain() throws Exception {
		ActivityController<ClickerQrRead> c = open(ClickerQrRead.class, new Intent(app, ClickerQrRead.class));
		// After pause and resume the scanner must take the camera again. scan restarts the preview
		// through the surface callbacks if it is not running.
		c.pause().resume();
		scan(c.get(), server.seats.get("102").qr, BarcodeFormat.QR_CODE);
		assertEquals("로그인을 먼저 하신 후, 이용하시기 바랍니다.", toast());
	}

	@Test
	public void nfcScreensTakeACardWithoutNdefAndReleaseTheReaderWhenPaused() {
		loginAs("prof01");
		Seat seat = server.seats.get("101");
		ActivityController<ClickerNFCRead> read = open(ClickerNFCRead.class, new Intent(app, ClickerNFCRead.class));
		// A card with no NDEF must still reach the seat page, through the screen's TAG_DISCOVERED
		// filter.
		plainCard(read, seat.uid);
		assertEquals(seat.uid, nextStarted(ClickerWebView.class).getStringExtra("nfctaguid"));
		// Pausing must disable foreground dispatch for the same activity.
		read.pause();
		assertSame(read.get(), shadowOf(NfcAdapter.getDefaultAdapter(app)).getDisabledActivity());

		ActivityController<ClickerNFCView> view = open(ClickerNFCView.class, new Intent(app, ClickerNFCView.class));
		plainCard(view, seat.uid);
		assertTrue(text(view.get(), R.id.text_nfcurl).contains(seat.uid));
		view.pause();
		assertSame(view.get(), shadowOf(NfcAdapter.getDefaultAdapter(app)).getDisabledActivity());
	}

	/** A card with no NDEF message (a plain ID card): the NFC service hands it only to a TAG_DISCOVERED filter. */
	void plainCard(ActivityController<?> c, String uid) {
		// Requires a TAG_DISCOVERED filter, because an NFC_A card without a message is only
		// delivered to one.
		assertTrue(Arrays.stream(shadowOf(NfcAdapter.getDefaultAdapter(app)).getFilters()).anyMatch(f -> f.hasAction(NfcAdapter.ACTION_TAG_DISCOVERED)));
		tap(c, new FakeTag(uid, NFC_A, true, null));
	}

	@Test
	public void adminRoomsKeepsItsLoadingDialogUntilTheRoomsArrive() throws Exception {
		AdminRooms rooms;
		synchronized (server) { // the stand-in answers once the block ends
			rooms = open(AdminRooms.class, new Intent(app, AdminRooms.class).putExtra("searchpoint", LC.ClickerTypeReadingRoom)).get();
			// Leaves time for the room request to reach the server, whose answer is held back by
			// the lock. Idling the main looper then lets the loading dialog show.
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		// Once the lock is released the rooms arrive, the adapter is set, and the dialog must be
		// gone.
		ListView list = rooms.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
