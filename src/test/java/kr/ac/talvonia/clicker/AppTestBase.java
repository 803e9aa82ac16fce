/*
 * Base for Robolectric tests. Before each test it starts a ClickerServer, routes all plain-http
 * traffic to it through the proxy properties, and points LibtechGlobal's URLs at it. After each
 * test it stops the server and clears the proxy. The helpers grant permissions, run the main
 * looper until a condition holds, launch activities, write log-in state, and read view texts and
 * the latest toast. Tests may use server only between startServer and stopServer.
 */
package kr.ac.talvonia.clicker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import clickerserver.ClickerData.User;
import clickerserver.ClickerServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the server stand-in and points the app at it, as ClickerLibraryUsers does. */
public abstract class AppTestBase {
	protected ClickerServer server;
	protected LibtechGlobal app;

	/** https fetches (the store's page) open the same host and path over http, which http.proxyHost routes to the stand-in; set once per JVM. */
	static {
		// URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a
		// second call. A system property records that the call was made; putIfAbsent returns null
		// only the first time.
		if (System.getProperties().putIfAbsent("clicker.https.handler", "http") == null)
			URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
				}
			});
	}

	@Before
	public void startServer() throws Exception {
		server = ClickerServer.start();
		// Plain http connections read these properties, so a request to any host reaches the
		// server's port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		app = (LibtechGlobal) RuntimeEnvironment.getApplication();
		// The app builds its request URLs from these fields, so screens launched later talk to the
		// running server.
		app.GLOBAL_CLICKER_URL = server.url();
		app.g_clicker_librarysevice_user_list = server.url() + "/Clicker/GetLibraryServiceUsers";
	}

	@After
	public void stopServer() {
		server.stop();
		// Cleared so that later tests without a server do not send traffic to a closed port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	protected void grantAll() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	protected static void waitUntil(BooleanSupplier condition) {
		// Gives a 15-second deadline; if the condition is still false after that, the test fails
		// with "timed out".
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// Background work runs on real threads and posts its results to the main looper.
			// Idling runs those posts so that the condition can change.
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		// One last idle runs anything posted in the same pass that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// the returned activity is on screen.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Stores the log-in as Login does: the login DB row and LocalFileSave. */
	protected void loginAs(String id) {
		User u = server.users.get(id);
		// A bare Activity is created only to supply a context for the two writes.
		Activity a = Robolectric.buildActivity(Activity.class).create().get();
		new LoginDBAdapter(a).InsertLoginData(u.id, u.password);
		new LCCommon().LocalFileSave(a, u.id, u.password, u.name, u.phone, "", "", "", "", u.level, u.status, String.valueOf(u.admin), u.loan);
	}

	protected static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
	}

	protected static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
	protected static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

	/** The text of the latest LC.clickerToast. */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// The app's toasts use a custom view with R.id.strtoast, so the text is read from that
		// view. Returns null when no toast has been shown.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.strtoast)).getText().toString();
	}
}
