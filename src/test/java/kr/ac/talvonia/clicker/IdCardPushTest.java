/*
 * Robolectric tests drive the app's ID card screen, its NFC pass service, phone registration, the
 * student-card application and push handling against the test server `server`, then check screens,
 * shared preferences, the local push table and the server's user and push-id records. The helpers
 * launch activities, press dialog buttons, decode QR images, drain started intents and deliver GCM
 * pushes by hand. Each test sets server state such as phoneUid before it launches a screen,
 * because the screen asks the server as soon as it starts. The shadow queues of started activities
 * and services are shared by every step of a test, so tests drain them before the step whose
 * intent they inspect.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import clickerserver.ClickerData.User;

import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/** The mobile ID card and its NFC pass, app registration, the student-card application and push messages. */
@RunWith(RobolectricTestRunner.class)
public class IdCardPushTest extends AppTestBase {
	/**
	 * The user id every test works with; tests read and change this user in server.users, so the
	 * server must hold a user with this id.
	 */
	static final String ID = "20190001";
	/**
	 * Used only for GetUsimRead, so the tests compute the same phone uid that the app sends.
	 */
	final LCCommon LC = new LCCommon();
	/**
	 * Reads and writes the preferences the app itself uses, such as "push", "pushMode",
	 * "msgDialog" and "S1UserId".
	 */
	final SharedPreference share = new SharedPreference();

	// ---------------------------------------------------------------- helpers

	/** A phone has an ANDROID_ID, which GetUsimRead sends when it has no line number (Robolectric's has none). */
	@Before
	public void phoneId() {
		// Runs before every test, so phone() and the app read the same id through the content
		// resolver.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	/** The id this phone sends as its phone uid. */
	String phone() {
		// The throwaway Activity only gives GetUsimRead a context; tests put the result in a
		// user's phoneUid so that the server counts this phone as registered.
		return LC.GetUsimRead(Robolectric.buildActivity(Activity.class).get());
	}

	/** The NewClickerDialog shown last, or null. */
	static Dialog dialog() {
		// Dialogs stay in the shown list after they close, so the list is walked from the newest
		// entry and only a NewClickerDialog that is still showing is returned.
		List<Dialog> l = ShadowDialog.getShownDialogs();
		for (int i = l.size() - 1; i >= 0; i--)
			if (l.get(i) instanceof NewClickerDialog && l.get(i).isShowing()) return l.get(i);
		return null;
	}

	/**
	 * The positive choice is button1 and the other is button3; idling the main looper lets the
	 * click handler's posted work finish before the test asserts.
	 */
	static void press(Dialog d, boolean positive) {
		d.findViewById(positive ? R.id.sb_dialog_button1 : R.id.sb_dialog_button3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Decodes the code from the view's bitmap with ZXing; the drawable must be a BitmapDrawable,
	 * and a failed decode becomes an AssertionError, so the test fails at this point.
	 */
	static String qr(ImageView v) {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Each call takes one intent off the queue, so a second call returns the activity started
	 * after that one.
	 */
	Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Empties both queues so that a later getNextStarted... call returns only what the next step
	 * starts.
	 */
	void drainStarted() {
		while (shadowOf(app).getNextStartedActivity() != null) ;
		while (shadowOf(app).getNextStartedService() != null) ;
	}

	/** The server's own answer to a request (to compare a message the app shows with it). */
	JSONObject ask(String pathAndQuery) throws Exception {
		// Tests compare the app's message with this answer, so they need not hard-code the
		// server's wording.
		return new JSONObject(fetch(server.url() + pathAndQuery));
	}

	/** Starts the card as ClickerMain does and waits until it has the server's answer. */
	StaffIdCard card() {
		// The same extras that ClickerMain puts on the intent; refreshBtn later restarts the card
		// with them.
		Intent i = new Intent(app, StaffIdCard.class).putExtra("idcardType", "type1").putExtra("customtitle", "모바일 학생증");
		StaffIdCard card = launch(StaffIdCard.class, i);
		// The failure paths only show a toast and never show the layout, so the wait ends on
		// either one.
		waitUntil(() -> card.allLayout.getVisibility() == View.VISIBLE || toast() != null);
		return card;
	}

	/**
	 * Counts the rows in the local push table; gcmPush waits for this count to grow.
	 */
	int pushRows() {
		return new DBAdapter(app).GetPushData().size();
	}

	/** A GCM push as the push service delivers it: the app's GCM service started with the message. */
	void gcmPush(String title, String message) {
		int before = pushRows();
		// The RECEIVE action plus an explicit class lets the service handle the intent as a
		// delivered message.
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
				.putExtra("title", title).putExtra("message", message);
		// Robolectric does not run started services, so the service is created and given the
		// command here, with flags 0 and start id 1.
		Robolectric.buildService(GCMIntentService.class, i).create().startCommand(0, 1);
		// Returns only once the message is stored, so callers can read the table at once.
		waitUntil(() -> pushRows() > before);
	}

	static Notification posted() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns the notification posted under id 0, or null when none has been posted.
		return shadowOf(nm).getNotification(0);
	}

	static long vibrated() {
		// Length of the last vibration in milliseconds; 0 after ShadowVibrator.reset when nothing
		// has vibrated.
		return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	void logInFromDrawer(ClickerMain main, User u) {
		((Spinner) main.findViewById(R.id.userLevelSpin)).setSelection(java.util.Arrays.asList("", "C", "D", "F", "A", "B").indexOf(u.level));
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) main.findViewById(R.id.edit_id)).setText(u.id);
		((EditText) main.findViewById(R.id.edit_pw)).setText(u.password);
		main.findViewById(R.id.loginBtn).performClick();
		// After login the drawer shows a dialog; the push-consent tests press it.
		waitUntil(() -> dialog() != null);
	}

	// ---------------------------------------------------------------- StaffIdCard

	@Test
	public void idCardCellShowsTheCardWithTheQrOfTheUserIdAndStartsThePass() {
		loginAs(ID);
		User u = server.users.get(ID);
		// With this phone registered the card loads; without it the card opens
		// AppRequestCancleManage, as the logged-in case of the refusal test shows.
		u.phoneUid = phone();
		ClickerMain main = StartApp.startToMain(this);
		// Removes what startToMain started, so the service check below sees only what the card
		// started.
		drainStarted();
		Intent i = InstitutionAppsTest.tapCell(main, "idcard_true");
		assertEquals(StaffIdCard.class.getName(), i.getComponent().getClassName());
		// The card type comes from the server config key g_clicker_l_id_card_type.
		assertEquals(server.config.get("g_clicker_l_id_card_type"), i.getStringExtra("idcardType"));

		StaffIdCard card = launch(StaffIdCard.class, i);
		// The profile image is waited for as well as the layout, because it arrives after the text
		// fields.
		waitUntil(() -> card.allLayout.getVisibility() == View.VISIBLE && card.profileImg.getDrawable() != null);
		assertEquals(u.name, card.idcardName.getText().toString());
		assertEquals(u.id, card.idcardID.getText().toString());
		assertEquals(u.deptName, card.idcardDepartment.getText().toString());
		// The QR text is six zeros, the id's last five digits and "05"; for ID 20190001 that is
		// 0000009000105.
		assertEquals("000000" + u.id.substring(u.id.length() - 5) + "05", qr(card.qrImg));
		// Opening the card starts the NFC pass service, which is handed the same value through
		// S1UserId.
		assertEquals(BaseApduService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(qr(card.qrImg), share.getSharedPreference(app, "S1UserId"));
	}

	@Test
	public void cardQrTapZoomsRefreshReloadsAndHomeOrBackStopThePass() {
		loginAs(ID);
		server.users.get(ID).phoneUid = phone();
		StaffIdCard card = card();
		drainStarted();
		// Tapping the QR opens ImageZoom, which has to show the same code.
		card.qrImg.performClick();
		Intent zoom = nextActivity();
		assertEquals(ImageZoom.class.getName(), zoom.getComponent().getClassName());
		ImageZoom z = launch(ImageZoom.class, zoom);
		assertEquals(qr(card.qrImg), qr((ImageView) z.findViewById(R.id.zoomImg)));

		// Refresh starts a new card with the same extras and finishes this one.
		card.refreshBtn.performClick();
		Intent again = nextActivity();
		assertEquals(StaffIdCard.class.getName(), again.getComponent().getClassName());
		assertEquals(card.getIntent().getStringExtra("customtitle"), again.getStringExtra("customtitle"));
		assertEquals(card.getIntent().getStringExtra("idcardType"), again.getStringExtra("idcardType"));
		assertTrue(card.isFinishing());

		StaffIdCard home = card();
		drainStarted();
		home.homeBtn.performClick();
		// Home stops the pass service, clears S1UserId and returns to ClickerMain.
		assertEquals(BaseApduService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("", share.getSharedPreference(app, "S1UserId"));
		assertEquals(ClickerMain.class.getName(), nextActivity().getComponent().getClassName());

		StaffIdCard back = card();
		// Back does the same as home but finishes the card.
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(BaseApduService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("", share.getSharedPreference(app, "S1UserId"));
		assertTrue(back.isFinishing());
	}

	@Test
	public void cardCancelAsksTheServerToStopTheCard() {
		loginAs(ID);
		server.users.get(ID).phoneUid = phone();
		StaffIdCard card = card();
		card.cancleBtn.performClick();
		waitUntil(() -> dialog() != null);
		// The server clears the registration before the confirmation dialog appears; pressing it
		// only closes the card.
		assertEquals("", server.users.get(ID).phoneUid);
		press(dialog(), true);
		assertTrue(card.isFinishing());
	}

	@Test
	public void cardLoggedOutUnregisteredOrRefusedByTheServer() throws Exception {
		// With no login the card toasts, goes to ClickerMain and never starts the pass service.
		launch(StaffIdCard.class, new Intent(app, StaffIdCard.class));
		assertNotNull(toast());
		assertEquals(ClickerMain.class.getName(), nextActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());

		loginAs(ID);
		ShadowToast.reset();
		card();
		// Logged in but with no phone registered, the card sends the user to registration instead.
		assertEquals(AppRequestCancleManage.class.getName(), nextActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());

		server.users.get(ID).phoneUid = phone();
		// A changed server password makes the card's request fail; the same request with another
		// wrong password gives the message the toast must match.
		server.users.get(ID).password = "changed";
		ShadowToast.reset();
		StaffIdCard refused = card();
		String said = ask("/account/RequestClickerSmartCardInformation?l_user_id=" + ID + "&l_user_pass=x").getString("libtechAccountErrorMessage");
		assertEquals(said, toast());
		assertTrue(refused.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
	}

	// ---------------------------------------------------------------- BaseApduService

	@Test
	public void passShowsItsNotificationStopsItselfAndAnApduStopsAtTheKeyCheck() throws Exception {
		loginAs(ID);
		server.users.get(ID).phoneUid = phone();
		card();
		Intent start = shadowOf(app).getNextStartedService();
		// Builds the pass from the exact intent the card started.
		BaseApduService pass = Robolectric.buildService(BaseApduService.class, start).create().startCommand(0, 1).get();
		assertNotNull(shadowOf(pass).getLastForegroundNotification());
		assertFalse(shadowOf(pass).isStoppedBySelf());

		// A marker value: the checks below prove it never reaches the log, and that no result is
		// logged once the key check stops the command.
		BaseApduService.strKeyFile = "site master key";
		pass.processCommandApdu(new byte[] { 0x00, (byte) 0xA4, 0x04, 0x00, 0x07, (byte) 0xD4, 0x10, 0x00, 0x00, 0x03, 0x00, 0x01, 0x00 }, null);
		// Waits until the service has logged its strKeyFile line; the 100 ms sleep gives any
		// background work time to log a result before the absence of one is checked.
		waitUntil(() -> ShadowLog.getLogsForTag(BaseApduService.TAG).stream().anyMatch(l -> l.msg.startsWith("strKeyFile")));
		Thread.sleep(100);
		assertFalse(ShadowLog.getLogsForTag(BaseApduService.TAG).stream().anyMatch(l -> l.msg.startsWith("ApduRunable result")));
		assertFalse(ShadowLog.getLogsForTag(BaseApduService.TAG).stream().anyMatch(l -> l.msg.contains("site master key")));

		// After one second of main-looper time the pass has stopped itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shadowOf(pass).isStoppedBySelf());
	}

	// ---------------------------------------------------------------- App registration

	@Test
	public void afterLogInMainOffersToRegisterThisPhone() {
		loginAs(ID);
		StartApp.startToMain(this);
		waitUntil(() -> dialog() != null);
		ShadowToast.reset();
		// Confirming the registration offer stores this phone's uid on the server and shows a
		// toast.
		press(dialog(), true);
		assertEquals(phone(), server.users.get(ID).phoneUid);
		assertNotNull(toast());
	}

	@Test
	public void appRequestCancleManageRegistersAndCancelsThisPhone() {
		loginAs(ID);
		AppRequestCancleManage m = launch(AppRequestCancleManage.class, new Intent(app, AppRequestCancleManage.class));
		// The request button appears only after the status has been loaded, so the status text
		// read next is the unregistered one.
		waitUntil(() -> m.requestBtn.getVisibility() == View.VISIBLE);
		String unregistered = m.statusTxt.getText().toString();
		m.requestBtn.performClick();
		assertEquals(phone(), server.users.get(ID).phoneUid);
		waitUntil(() -> m.cancleBtn.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, m.requestBtn.getVisibility());
		// After the request succeeds the status text changes and only the cancel button shows.
		assertFalse(unregistered.equals(m.statusTxt.getText().toString()));

		m.cancleBtn.performClick();
		waitUntil(() -> dialog() != null);
		assertEquals("", server.users.get(ID).phoneUid);
		press(dialog(), true);
		assertTrue(m.isFinishing());
	}

	@Test
	public void anotherPhoneRegisteredIsShownAndTheServerRefusesThisOne() throws Exception {
		loginAs(ID);
		User u = server.users.get(ID);
		// Another phone is already registered, so the server refuses this phone and the record
		// keeps "other-phone".
		u.phoneUid = "other-phone";
		AppRequestCancleManage m = launch(AppRequestCancleManage.class, new Intent(app, AppRequestCancleManage.class));
		waitUntil(() -> m.requestBtn.getVisibility() == View.VISIBLE);
		String said = ask("/account/RequestClickerAppSignin?l_user_id=" + ID + "&l_user_pass=" + u.password + "&l_user_phone_uid=" + phone()).getString("libtechAccountErrorMessage");
		m.requestBtn.performClick();
		assertEquals(said, toast());
		assertEquals("other-phone", u.phoneUid);
		assertEquals(View.GONE, m.cancleBtn.getVisibility());
	}

	// ---------------------------------------------------------------- ClickerUserProof

	ClickerUserProof proofSent(User u) {
		ClickerUserProof proof = launch(ClickerUserProof.class, new Intent(app, ClickerUserProof.class));
		// Waits until intCheckUniversity is 0 before filling in the form.
		waitUntil(() -> proof.intCheckUniversity == 0);
		((EditText) proof.findViewById(R.id.edtuserid)).setText(u.id);
		((EditText) proof.findViewById(R.id.edtuserpassword)).setText(u.password);
		((EditText) proof.findViewById(R.id.edtuserphone)).setText(u.phone);
		// Drained so that the next started service is the GCM registration the send triggers.
		drainStarted();
		proof.findViewById(R.id.btnUserPassport).performClick();
		// A send that gets an answer, accepted or refused, finishes the activity.
		waitUntil(proof::isFinishing);
		return proof;
	}

	@Test
	public void userProofSendsTheApplicationAndRegistersForGcm() {
		User u = server.users.get(ID);
		proofSent(u);
		// The server records the submitted phone as passportPhone.
		assertEquals(u.phone, u.passportPhone);
		Intent registration = shadowOf(app).getNextStartedService();
		// The registration service is run by hand; the id it registers must reach server.pushIds.
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		waitUntil(() -> server.pushIds.containsKey(ID));
		assertEquals(GCMRegistrar.getRegistrationId(app), server.pushIds.get(ID));
	}

	@Test
	public void userProofRefusedByTheServerRegistersNothing() throws Exception {
		User u = server.users.get(ID);
		User typed = new User();
		// The password gets an extra "x", so the server refuses the application.
		typed.id = u.id; typed.password = u.password + "x"; typed.phone = u.phone;
		proofSent(typed);
		String said = ask("/Clicker/UserPassportApplication?userid=" + ID + "&userpass=x&phone=1").getString("l_message");
		// The app wraps the server's l_message in square brackets.
		assertEquals("[" + said + "]", toast());
		assertEquals("", u.passportPhone);
		assertNull(shadowOf(app).getNextStartedService());
	}

	// ---------------------------------------------------------------- Push consent

	@Test
	public void acceptingPushAfterLogInRegistersTheToken() {
		// No loginAs here; logging in through the drawer is what brings up the consent dialog.
		ClickerMain main = StartApp.startToMain(this);
		logInFromDrawer(main, server.users.get(ID));
		press(dialog(), true);
		waitUntil(() -> server.pushIds.containsKey(ID));
		// Accepting sends the Firebase token and stores "true" under "push".
		assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), server.pushIds.get(ID));
		assertEquals("true", share.getSharedPreference(app, "push"));
	}

	@Test
	public void decliningPushAfterLogInUnregisters() {
		// An earlier token lets the test see the server entry removed.
		server.pushIds.put(ID, "earlier-token");
		ClickerMain main = StartApp.startToMain(this);
		logInFromDrawer(main, server.users.get(ID));
		press(dialog(), false);
		waitUntil(() -> !server.pushIds.containsKey(ID));
		assertEquals("false", share.getSharedPreference(app, "push"));
	}

	@Test
	public void drawerSwitchOffAsksThenUnregistersOnAddedAgainAndHiddenOffUnregistersAtOnce() {
		loginAs(ID);
		server.users.get(ID).phoneUid = phone();
		share.putSharedPreference(app, "push", "true");
		server.pushIds.put(ID, "earlier-token");
		ClickerMain main = StartApp.startToMain(this);
		CheckBox box = main.findViewById(R.id.PushCheck);
		assertTrue(box.isChecked());
		// Unchecking while msgDialog is not "hidden" asks first; confirming unregisters and stores
		// "false" and "no".
		box.performClick();
		waitUntil(() -> dialog() != null);
		press(dialog(), true);
		waitUntil(() -> !server.pushIds.containsKey(ID));
		assertEquals("false", share.getSharedPreference(app, "push"));
		assertEquals("no", share.getSharedPreference(app, "msgDialog"));

		// Checking the box again also asks and registers again.
		box.performClick();
		waitUntil(() -> dialog() != null);
		press(dialog(), true);
		waitUntil(() -> server.pushIds.containsKey(ID));
		assertEquals("true", share.getSharedPreference(app, "push"));

		// With msgDialog "hidden", unchecking unregisters with no dialog.
		share.putSharedPreference(app, "msgDialog", "hidden");
		box.performClick();
		waitUntil(() -> !server.pushIds.containsKey(ID));
		assertNull(dialog());
	}

	// ---------------------------------------------------------------- FCM and GCM messages, MyPushList

	@Test
	public void fcmMessageIsShownAsANotificationThatOpensMyPushList() {
		// The service reads the title and body extras from the start intent.
		Intent push = new Intent(app, MyFirebaseMessagingService.class).putExtra("title", "도서 반납 안내").putExtra("body", "내일이 반납일입니다.");
		Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
		waitUntil(() -> posted() != null);
		Notification n = posted();
		assertEquals(push.getStringExtra("title"), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(push.getStringExtra("body"), n.extras.getString(Notification.EXTRA_TEXT));
		// The notification's content intent opens MyPushList.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MyPushList.class.getName(), open.getComponent().getClassName());
		assertNotNull(launch(MyPushList.class, open).findViewById(R.id.pushList));
	}

	@Test
	public void gcmMessageFollowsThePushModeIsShownAndLogged() {
		// The "noSound" mode turns a normal ringer silent when a push arrives.
		share.putSharedPreference(app, "pushMode", "noSound");
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		String title = "좌석 반납", message = "좌석이 반납되었습니다.";
		gcmPush(title, message);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(title, posted().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(message, posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The table is empty before this push, so row 0 is the new message.
		MyPushTableClass row = new DBAdapter(app).GetPushData().get(0);
		assertEquals(title, row.GetTitle());
		assertEquals(message, row.GetMessage());
	}

	@Test
	public void gcmPushModeRules() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// With no pushMode and a normal ringer a push vibrates for 1000 ms.
		gcmPush("a", "no mode, ringer on");
		assertEquals(1000, vibrated());

		// Reset so that 0 below means no vibration at all for the silent ringer.
		ShadowVibrator.reset();
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		gcmPush("b", "no mode, ringer silent");
		assertEquals(0, vibrated());

		// The "sound" mode sets the silent ringer back to normal and does not vibrate.
		share.putSharedPreference(app, "pushMode", "sound");
		gcmPush("c", "sound");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(0, vibrated());
	}

	@Test
	public void myPushListListsTheLogNewestFirstAndDeletesOneOrAll() {
		gcmPush("첫 알림", "first");
		gcmPush("둘째 알림", "second");
		MyPushList list = launch(MyPushList.class, new Intent(app, MyPushList.class));
		ListView lv = list.findViewById(R.id.pushList);
		List<String> rows = StartApp.rows(lv);
		assertEquals(2, rows.size());
		// The list shows the newest push first.
		assertTrue(rows.get(0).contains("second") && rows.get(1).contains("first"));

		// Tapping row 0, the newest, and confirming deletes it, so only "first" remains in the
		// table and the list.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		press(dialog(), true);
		assertEquals("first", new DBAdapter(app).GetPushData().get(0).GetMessage());
		assertEquals(1, StartApp.rows(lv).size());

		// Delete-all also asks first; after confirming, the table and the list are both empty.
		list.findViewById(R.id.allDeleteBtn).performClick();
		press(dialog(), true);
		assertEquals(0, pushRows());
		assertEquals(0, StartApp.rows(lv).size());
	}

	// ---------------------------------------------------------------- PushMsgSetting

	@Test
	public void pushMsgSettingStoresModeAndOnOffAndTheModeIsUsed() {
		loginAs(ID);
		share.putSharedPreference(app, "push", "true");
		share.putSharedPreference(app, "msgDialog", "hidden");
		server.pushIds.put(ID, "earlier-token");
		PushMsgSetting s = launch(PushMsgSetting.class, new Intent(app, PushMsgSetting.class));
		assertTrue(s.OnOffCheck.isChecked());
		// Checking mode 2 after mode 0 stores "vibration" and unchecks mode 0, so only one mode
		// stays checked.
		s.ckboxArray[0].performClick();
		s.ckboxArray[2].performClick();
		assertEquals("vibration", share.getSharedPreference(app, "pushMode"));
		assertFalse(s.ckboxArray[0].isChecked());

		// Turning push off here asks even though msgDialog is "hidden", and afterwards msgDialog
		// is no longer "hidden".
		s.OnOffCheck.performClick();
		waitUntil(() -> dialog() != null);
		press(dialog(), true);
		waitUntil(() -> !server.pushIds.containsKey(ID));
		assertEquals("false", share.getSharedPreference(app, "push"));
		assertFalse("hidden".equals(share.getSharedPreference(app, "msgDialog")));

		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// The stored "vibration" mode vibrates for 1000 ms even though the ringer is silent.
		gcmPush("모드", "vibration");
		assertEquals(1000, vibrated());

		// A new instance shows the stored settings: push off and only mode 2 checked.
		PushMsgSetting again = launch(PushMsgSetting.class, new Intent(app, PushMsgSetting.class));
		assertFalse(again.OnOffCheck.isChecked());
		assertTrue(again.ckboxArray[2].isChecked() && !again.ckboxArray[0].isChecked() && !again.ckboxArray[1].isChecked());
	}

	// ---------------------------------------------------------------- the card without the user's data, push registration offline

	@Test
	public void cardWithAnAnswerThatIsNoJsonSaysSo() {
		loginAs(ID);
		// The request goes to a path whose plain-text answer cannot be parsed as JSON.
		app.GLOBAL_CLICKER_URL = server.url() + "/down"; // the server's error page, plain text
		StaffIdCard card = card();
		assertEquals("이용자 정보를 받아올 수 없습니다. 다시 실행해보시기 바랍니다.", toast());
		// On that answer the card shows its message and leaves the layout hidden.
		assertEquals(View.GONE, card.allLayout.getVisibility());
	}

	@Test
	public void registeringForPushOfflineBeforeAnyTokenRegistersNothing() {
		loginAs(ID);
		// With no active network the call below sends nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Called directly before any token exists; after idling, the server must still have no
		// entry for the user.
		new MyFirebaseInstanceIDService().sendRegistrationToServer();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(server.pushIds.containsKey(ID));
	}
}
