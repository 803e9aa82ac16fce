/*
 * Robolectric tests that drive the institution chooser, the library app list, the mobile payment
 * menu and its web page, the FAQ page and TempActivity. Each test launches activities, clicks or
 * touches their views, and reads what was started or stored through Robolectric shadows. The
 * results are compared with the ClickerServer fixture, whose institutions, users, apps and config
 * are the expected data and can be changed before a screen loads. The helpers at the bottom show
 * the required order: grant permissions, store a user and institution, open a screen, wait for its
 * adapter, then tap a row or cell.
 */
package kr.ac.talvonia.clicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import clickerserver.ClickerData;
import clickerserver.ClickerServer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Choosing the institution, library apps, mobile payment pages, the FAQ page and TempActivity. */
@RunWith(RobolectricTestRunner.class)
public class InstitutionAppsTest extends AppTestBase {

	final LCCommon LC = new LCCommon();

	// ---------------------------------------------------------------- ClickerLibraryUsers

	@Test
	public void choosingAnInstitutionPointsTheAppAtItsServerLogsOutAndReloadsTheMainScreen() throws Exception {
		// The directory and the chosen institution's server are a second server, so the reload can
		// only show its state if the app really went there.
		ClickerServer other = ClickerServer.start();
		try {
			// The directory address is pointed at the second server before the main screen starts,
			// so the list request and the later reload both go there.
			app.g_clicker_librarysevice_user_list = other.url() + "/Clicker/GetLibraryServiceUsers";
			grantAll();
			ClickerMain main = StartApp.startToMain(this);
			logInFromTheSideMenu(main, "20190001", "pass1234", "학부생");

			main.findViewById(R.id.layoutlibrarytitle).performClick();
			// ClickerMain asks for the chooser with request code 1; the test launches the chooser
			// itself from that intent.
			ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(1, asked.requestCode);
			ClickerLibraryUsers users = launch(ClickerLibraryUsers.class, asked.intent);
			ListView list = users.findViewById(android.R.id.list);
			// The directory arrives asynchronously, so rows exist only once the adapter is set.
			waitUntil(() -> list.getAdapter() != null);
			List<String> titles = new ArrayList<>();
			for (ClickerData.Institution i : other.institutions) titles.add(i.title);
			List<String> rows = StartApp.rows(list);
			assertEquals(titles.size(), rows.size());
			// Rows must follow the server's institution order, each row containing the matching
			// title.
			for (int i = 0; i < rows.size(); i++) assertTrue(rows.get(i).contains(titles.get(i)));

			ClickerData.Institution chosen = other.institutions.get(1);
			// The first two characters of the second institution's title are typed; the expected
			// count is every title containing them, and the chosen one must come first, which
			// holds only if the fixture's first institution does not contain them.
			String typed = chosen.title.substring(0, 2);
			((EditText) users.findViewById(R.id.search)).setText(typed);
			assertEquals(titles.stream().filter(t -> t.contains(typed)).count(), StartApp.rows(list).size());
			assertTrue(StartApp.rows(list).get(0).contains(chosen.title));

			// The config label is changed before the tap so the main screen can only show it after
			// reloading from this server.
			other.config.put("g_clicker_l_constant_library_app", chosen.title + " 앱");
			row(list, 0).performClick();
			String url = other.url() + chosen.prefix;
			// The stored URL is the server address followed by the institution's prefix, and the
			// stored id and title come straight from the directory row.
			assertEquals(Arrays.asList(chosen.id, url, chosen.title),
					Arrays.asList(LC.GetClickerUserRead(users, "id"), LC.GetClickerUserRead(users, "url"), LC.GetClickerUserRead(users, "title")));
			assertEquals(url, app.GLOBAL_CLICKER_URL);
			// Choosing an institution clears the user id in both the preference store and the
			// login database.
			assertEquals("", LC.GetUserRead(users, "userid"));
			assertEquals("", new LoginDBAdapter(app).SelectLoginData("l_user_id"));
			assertTrue(users.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(users).getResultCode());

			// The test hands the chooser's result back to ClickerMain itself, as it would arrive
			// from the finished activity.
			shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(users).getResultIntent());
			// MOBILE_OS holds the new label only after the main screen has reloaded its config
			// from the second server.
			waitUntil(() -> Arrays.asList(ClickerMain.MOBILE_OS).contains(chosen.title + " 앱"));
			assertEquals(View.GONE, main.findViewById(R.id.logoutBtn).getVisibility());
		} finally {
			// The second server is stopped in finally so a failed assertion does not leave it
			// running.
			other.stop();
		}
	}

	@Test
	public void theProofScreenAsksTooAndTheFilterHighlightsAndRestoresAFirstRunChoiceRestartsMainAFailedDirectoryListsNothing() {
		grantAll();
		ClickerUserProof proof = launch(ClickerUserProof.class, new Intent(app, ClickerUserProof.class));
		proof.findViewById(R.id.layoutlibraryselect).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(proof).getNextStartedActivityForResult();
		assertEquals(ClickerLibraryUsers.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(1, asked.requestCode);

		// With this preference set, picking a row is expected to start ClickerMain instead of
		// returning a result.
		new SharedPreference().putSharedPreference(app, "onlyOne", "yes");
		ClickerLibraryUsers users = launch(ClickerLibraryUsers.class, new Intent(app, ClickerLibraryUsers.class));
		ListView list = users.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		EditText search = users.findViewById(R.id.search);
		ClickerData.Institution last = server.institutions.get(server.institutions.size() - 1);
		// Two characters from inside the last title are typed; the red span must cover exactly
		// them. For a title "ABCDE" and part "BC", the span runs from 1 to 3.
		String part = last.title.substring(1, 3);
		search.setText(part);
		TextView name = row(list, 0).findViewById(R.id.item_libraryname);
		Spanned shown = (Spanned) name.getText();
		ForegroundColorSpan red = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
		assertEquals(last.title.indexOf(part), shown.getSpanStart(red));
		assertEquals(last.title.indexOf(part) + part.length(), shown.getSpanEnd(red));
		// Clearing the filter brings back every institution.
		search.setText("");
		assertEquals(server.institutions.size(), list.getAdapter().getCount());

		row(list, 0).performClick();
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(ClickerMain.class.getName(), restart.getComponent().getClassName());
		assertEquals(server.institutions.get(0).id, LC.GetClickerUserRead(users, "id"));

		// With the shared server stopped, the directory request fails, and the list still gets an
		// adapter, just an empty one.
		server.stop();
		ClickerLibraryUsers none = launch(ClickerLibraryUsers.class, new Intent(app, ClickerLibraryUsers.class));
		ListView empty = none.findViewById(android.R.id.list);
		waitUntil(() -> empty.getAdapter() != null);
		assertEquals(0, empty.getAdapter().getCount());
	}

	// ---------------------------------------------------------------- LibraryAppList

	@Test
	public void theAppCellListsTheLibrarysAppsWithPicturesAndATapCountsAndOpensTheWebService() {
		grantAll();
		ClickerMain main = StartApp.startToMain(this);
		Intent open = tapCell(main, "ebook_true");
		assertEquals(LibraryAppList.class.getName(), open.getComponent().getClassName());
		assertEquals(server.config.get("g_clicker_l_constant_library_app"), open.getStringExtra("title"));
		LibraryAppList apps = launch(LibraryAppList.class, open);
		ListView list = apps.findViewById(R.id.libraryAppList);
		waitUntil(() -> list.getAdapter() != null);

		List<ClickerData.App> used = new ArrayList<>();
		// Only apps whose use flag is set are expected, in the server's order.
		for (ClickerData.App a : server.apps) if (a.use) used.add(a);
		List<String> rows = StartApp.rows(list);
		assertEquals(used.size(), rows.size());
		for (int i = 0; i < used.size(); i++) {
			assertTrue(rows.get(i).contains(used.get(i).title));
			ImageView picture = row(list, i).findViewById(R.id.appImg);
			// The image tag holds the server address plus the app's relative image path; the
			// drawable appears only after the picture has loaded.
			assertEquals(server.url() + used.get(i).image, picture.getTag());
			waitUntil(() -> picture.getDrawable() != null);
		}

		// Type "2" marks a web app; its tap count lives on the server and must go up by one per
		// tap.
		ClickerData.App web = used.stream().filter(a -> a.type.equals("2")).findFirst().get();
		int before = web.count;
		Intent view = tapApp(list, used.indexOf(web));
		assertEquals(before + 1, web.count);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(web.linkUrl, view.getDataString());
	}

	@Test
	public void anAppOpensInstalledOrItsStorePageOnPhoneOrTabletARelativeLinkOnTheServerAndNoLinkOnlyWarns() {
		// Type "1" marks an app with a package name for phones and tablets.
		ClickerData.App phoneApp = server.apps.stream().filter(a -> a.type.equals("1") && a.use).findFirst().get();
		// Apps added to the fixture before openAppList are part of the list the screen fetches.
		ClickerData.App relative = addApp("R01", "2", "Content/guide.html");
		ClickerData.App noLink = addApp("R02", "2", "");
		LibraryAppList apps = openAppList();
		ListView list = apps.findViewById(R.id.libraryAppList);

		Intent store = tapApp(list, indexOf(list, phoneApp));
		// With the package not installed, the tap opens the store page for linkAndroid.
		assertEquals("market://details?id=" + phoneApp.linkAndroid, store.getDataString());
		// A link without a scheme is resolved against the server as server address, a slash and
		// the link.
		assertEquals(server.url() + "/" + relative.linkUrl, tapApp(list, indexOf(list, relative)).getDataString());
		// performItemClick is used directly because tapApp would fail when nothing is started; an
		// empty link must start nothing and leave the count at 0.
		list.performItemClick(row(list, indexOf(list, noLink)), indexOf(list, noLink), 0);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, noLink.count);

		// Registering a launcher activity for the package makes it look installed, so the next tap
		// must start that component; the count is 2 after the two taps.
		ComponentName main = new ComponentName(phoneApp.linkAndroid, phoneApp.linkAndroid + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		assertEquals(main, tapApp(list, indexOf(list, phoneApp)).getComponent());
		assertEquals(2, phoneApp.count);

		// The large qualifier makes the freshly opened list treat the device as a tablet, so the
		// store page uses linkTablet.
		RuntimeEnvironment.setQualifiers("large");
		ListView tabletList = openAppList().findViewById(R.id.libraryAppList);
		assertEquals("market://details?id=" + phoneApp.linkTablet, tapApp(tabletList, indexOf(tabletList, phoneApp)).getDataString());
	}

	// ---------------------------------------------------------------- Mobile_KCP, MobileKCPWebview

	@Test
	public void eachPaymentMenuItemOpensItsPageForTheStoredInstitutionUserAndPhoneAndHomeAndBackReturn() {
		grantAll();
		ClickerMain main = StartApp.startToMain(this);
		ClickerData.User user = server.users.get("20190001");
		ClickerData.Institution inst = server.institutions.get(0);
		storeUserAndInstitution(main, user, inst);
		Intent open = tapCell(main, "mobile_money_true");
		assertEquals(Mobile_KCP.class.getName(), open.getComponent().getClassName());
		assertEquals(server.config.get("g_clicker_l_constant_mobile_money"), open.getStringExtra("customtitle"));
		Mobile_KCP menu = launch(Mobile_KCP.class, open);

		// Each of the six menu items must open exactly one MobileKCPWebview, and the api codes
		// must all differ.
		int[] items = {R.id.layoutmobilepayment, R.id.layoutmobilestore, R.id.layoutmobilepasswordchange, R.id.layoutmobiledelete,
				R.id.layoutmobilepay, R.id.checkCardLayout};
		List<String> codes = new ArrayList<>();
		Intent payment = null;
		for (int id : items) {
			tap(menu, menu.findViewById(id));
			Intent page = shadowOf(app).getNextStartedActivity();
			assertNull(shadowOf(app).getNextStartedActivity());
			assertEquals(MobileKCPWebview.class.getName(), page.getComponent().getClassName());
			assertEquals(LC.ClickerTypeMobileMoney, page.getStringExtra("searchpoint"));
			assertEquals(open.getStringExtra("customtitle"), page.getStringExtra("customtitle"));
			codes.add(page.getStringExtra("mobileapicode"));
			// The first item's intent is kept to check the page it loads.
			if (payment == null) payment = page;
		}
		assertEquals(items.length, codes.stream().distinct().count());

		MobileKCPWebview web = launch(MobileKCPWebview.class, payment);
		String url = shadowOf((WebView) web.findViewById(R.id.librarywebview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.url() + inst.prefix + "/libtechapi/TestMobileCertification?"));
		// school_cd is the first four characters of the institution id; for an id "ABCD01" it
		// would be "ABCD".
		assertTrue(url, url.contains("school_cd=" + inst.id.substring(0, 4) + "&school_no=" + user.id + "&phone_no=" + user.phone));

		web.findViewById(R.id.homeBtn).performClick();
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(Mobile_KCP.class.getName(), home.getComponent().getClassName());
		// Home returns to the menu with FLAG_ACTIVITY_CLEAR_TOP set.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Back also starts Mobile_KCP and carries the menu's title along.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(Mobile_KCP.class.getName(), back.getComponent().getClassName());
		assertEquals(payment.getStringExtra("customtitle"), back.getStringExtra("customtitle"));
	}

	@Test
	public void paymentPagesFollowTheServerVersionAndTheInstitutionCode() {
		grantAll();
		Mobile_KCP menu = launch(Mobile_KCP.class, new Intent(app, Mobile_KCP.class).putExtra("customtitle", "pay"));
		ClickerData.User user = server.users.get("20190002");
		ClickerData.Institution libtech = new ClickerData.Institution();
		// An institution with id "libtech" and an empty prefix; loginEncrypt is set to "no" before
		// the tap.
		libtech.id = "libtech"; libtech.prefix = ""; libtech.title = "t";
		storeUserAndInstitution(menu, user, libtech);
		new SharedPreference().putSharedPreference(app, "loginEncrypt", "no");
		tap(menu, menu.findViewById(R.id.layoutmobilepay));
		MobileKCPWebview list = launch(MobileKCPWebview.class, shadowOf(app).getNextStartedActivity());
		String url = shadowOf((WebView) list.findViewById(R.id.librarywebview)).getLastLoadedUrl();
		// The expected list URL uses the server's /api path without a prefix, and a fixed school
		// code rather than one taken from the id.
		assertEquals(server.url() + "/api/MobilePayList?&school_cd=yeun&school_no=" + user.id + "&phone_no=" + user.phone, url);

		tap(menu, menu.findViewById(R.id.layoutmobilestore));
		MobileKCPWebview store = launch(MobileKCPWebview.class, shadowOf(app).getNextStartedActivity());
		assertEquals(server.url() + "/api/MobileStore", shadowOf((WebView) store.findViewById(R.id.librarywebview)).getLastLoadedUrl());
	}

	// ---------------------------------------------------------------- ClickerFAQpage, TempActivity

	@Test
	public void theFaqPageLoadsTheHelpPageShippedInTheAssetsAndWithoutNetworkOnlyWarns() throws Exception {
		ClickerFAQpage faq = launch(ClickerFAQpage.class, new Intent(app, ClickerFAQpage.class));
		String url = shadowOf((WebView) faq.findViewById(R.id.faqWebview)).getLastLoadedUrl();
		String prefix = "file:///android_asset/";
		assertTrue(url, url.startsWith(prefix));
		// The loaded URL is mapped back to its asset path to prove the page really ships in the
		// assets.
		try (InputStream in = app.getAssets().open(url.substring(prefix.length()))) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
		}
		faq.findViewById(R.id.homeBtn).performClick();
		assertTrue(faq.isFinishing());

		// Removing the active network before the second launch; toasts are counted per test, so 1
		// means only the offline launch warned.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ClickerFAQpage offline = launch(ClickerFAQpage.class, new Intent(app, ClickerFAQpage.class));
		assertNull(shadowOf((WebView) offline.findViewById(R.id.faqWebview)).getLastLoadedUrl());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void tempActivityShowsItsToast() {
		launch(TempActivity.class, new Intent(app, TempActivity.class));
		assertEquals(1, ShadowToast.shownToastCount());
		// Only a non-empty text is checked, not its wording.
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in as a user does: level spinner, id, password and the login button of the side menu. */
	void logInFromTheSideMenu(ClickerMain main, String id, String pw, String level) {
		Spinner levels = main.findViewById(R.id.userLevelSpin);
		// The level is chosen by its label, and idling lets the spinner's selection run before the
		// fields are filled in.
		for (int i = 0; i < levels.getCount(); i++) if (level.equals(levels.getItemAtPosition(i))) levels.setSelection(i);
		idle();
		((EditText) main.findViewById(R.id.edit_id)).setText(id);
		((EditText) main.findViewById(R.id.edit_pw)).setText(pw);
		main.findViewById(R.id.loginBtn).performClick();
		// Login completes asynchronously; the database holding the id is the sign it finished.
		waitUntil(() -> id.equals(new LoginDBAdapter(app).SelectLoginData("l_user_id")));
	}

	/** The user and the institution as Login and ClickerLibraryUsers store them. */
	void storeUserAndInstitution(Activity a, ClickerData.User u, ClickerData.Institution inst) {
		loginAs(u.id);
		LC.SetClickerUserSave(a, inst.id, server.url() + inst.prefix, inst.title);
		// The line number is set in international form, so a local number "01012345678" becomes
		// "+821012345678"; the payment URL is still expected to carry the local form.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+82" + u.phone.substring(1));
	}

	ClickerData.App addApp(String id, String type, String link) {
		ClickerData.App a = new ClickerData.App();
		// The new app reuses the first app's image so its picture can load from the server.
		a.id = id; a.title = "앱 " + id; a.note = ""; a.type = type; a.linkUrl = link; a.image = server.apps.get(0).image;
		server.apps.add(a);
		return a;
	}

	LibraryAppList openAppList() {
		LibraryAppList apps = launch(LibraryAppList.class, new Intent(app, LibraryAppList.class).putExtra("title", "apps"));
		ListView list = apps.findViewById(R.id.libraryAppList);
		waitUntil(() -> list.getAdapter() != null);
		return apps;
	}

	static int indexOf(ListView list, ClickerData.App a) {
		List<String> rows = StartApp.rows(list);
		for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(a.title)) return i;
		// A missing title fails the test instead of returning an index.
		throw new AssertionError("not listed: " + a.title);
	}

	/** Taps a row of the app list and returns what it started. */
	static Intent tapApp(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		// The start can happen after the tap returns, so the helper waits until an activity is
		// queued before taking it.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(started);
		return started;
	}

	/** Taps the main screen's menu cell with the given key and returns what it started. */
	static Intent tapCell(ClickerMain main, String key) {
		// The key's index in MOBILE_OS_Boolean is the cell position, and it must be below
		// columnNum to be a shown cell.
		int position = Arrays.asList(ClickerMain.MOBILE_OS_Boolean).indexOf(key);
		assertTrue(key, position >= 0 && position < main.columnNum);
		AdapterView<?> grid = main.findViewById(R.id.bestIcon);
		// The cell is built from the adapter, so it does not depend on the grid having laid out
		// its children.
		View cell = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(cell, position, position);
		// Returns null when the tap started nothing.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A finger down and up on the view, sent through the activity's window. */
	static void tap(Activity a, View v) {
		idle();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The touch point is the view's centre in window coordinates; at (10, 20) with size 100 by
		// 40 it is (60, 40).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down at the same point, so the window sees a plain
		// tap.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The view the list shows at the position, after a layout pass. */
	static View row(ListView list, int position) {
		idle();
		// Children are indexed from the first visible row; position 5 with the first visible row 3
		// is child 2.
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position, v);
		return v;
	}

	static void idle() {
		// Runs main-looper tasks due within the next 50 ms of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	// ---------------------------------------------------------------- the video lecture log-on, a phone without a line number

	@Test
	public void theVideoLectureAppLogsOnWithTheWholePassword() {
		// This app id gets the user's credentials in its link.
		ClickerData.App video = addApp("20160801105917157", "2", "http://lecture.example");
		LibraryAppList apps = openAppList();
		ClickerData.User u = server.users.get("20190001");
		// The password is stored after the list opens but before the tap, so it is read when the
		// row is tapped.
		LC.LocalFileSave(apps, u.id, "pass&1234", u.name, u.phone, "", "", "", "", u.level, u.status, String.valueOf(u.admin), u.loan);
		ListView list = apps.findViewById(R.id.libraryAppList);
		// The "&" would end the UserPass parameter early unless encoded; getQueryParameter
		// returning the whole password shows it arrived intact.
		assertEquals("pass&1234", tapApp(list, indexOf(list, video)).getData().getQueryParameter("UserPass"));
	}

	@Test
	public void aPhoneWithoutALineNumberOpensThePaymentPageWhichAsksBeforeGivingLocationAndLeavesOnlyOnBack() {
		grantAll();
		Mobile_KCP menu = launch(Mobile_KCP.class, new Intent(app, Mobile_KCP.class).putExtra("customtitle", "pay"));
		storeUserAndInstitution(menu, server.users.get("20190001"), server.institutions.get(0));
		// With no line number, the phone parameter is left empty.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(null);
		tap(menu, menu.findViewById(R.id.layoutmobilepayment));
		MobileKCPWebview web = launch(MobileKCPWebview.class, shadowOf(app).getNextStartedActivity());
		WebView wv = web.findViewById(R.id.librarywebview);
		assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("&phone_no="));

		List<Boolean> answers = new ArrayList<>();
		// The callback records the allow flag; no answer right after the prompt shows it waits for
		// the dialog.
		shadowOf(wv).getWebChromeClient().onGeolocationPermissionsShowPrompt(server.url(), (origin, allow, retain) -> answers.add(allow));
		assertTrue(answers.isEmpty());
		// Choosing the negative button must answer the prompt with false.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Arrays.asList(false), answers);

		// Keys other than back are not consumed.
		assertFalse(web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		shadowOf(wv).setCanGoBack(true);
		// When the page can go back, back navigates inside the web view and starts no activity.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
