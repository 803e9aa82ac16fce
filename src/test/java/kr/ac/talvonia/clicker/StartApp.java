/*
 * Starts the app from its launcher intent, walks through the splash screen and, when it appears,
 * the permission guide, then prints the main screen's library name, login text, menu titles and
 * room rows. startToMain returns ClickerMain once its configuration is read. rows and texts
 * flatten a list's rows into strings and are also used by NfcQrAdminTest.
 */
package kr.ac.talvonia.clicker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app from the launcher intent with the server stand-in,
 * answers the permission guide as a user who allows everything, and prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		ClickerMain main = startToMain(this);
		System.out.println("== Clicker main screen ==");
		System.out.println("library : " + ((TextView) main.findViewById(R.id.txtLibraryname)).getText());
		System.out.println("login   : " + ((TextView) main.findViewById(R.id.loginText)).getText());
		StringBuilder menu = new StringBuilder();
		// The menu grid's cells are read through its adapter; only cells with a title view add to
		// the line.
		android.widget.GridView grid = main.findViewById(R.id.bestIcon);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {	// the title each cell shows; empty cells have none
			TextView title = grid.getAdapter().getView(i, null, grid).findViewById(R.id.grid_item_title);
			if (title != null) menu.append(i == 0 ? "" : " | ").append(title.getText());
		}
		System.out.println("menu    : " + menu);
		ListView rooms = main.findViewById(android.R.id.list);
		System.out.println("rooms   :");
		for (String row : rows(rooms)) System.out.println("  " + row);
	}

	/** Launcher intent → splash → permission guide (all allowed) → ClickerMain with its configuration read. */
	static ClickerMain startToMain(AppTestBase t) {
		Intent launch = t.app.getPackageManager().getLaunchIntentForPackage(t.app.getPackageName());
		ClickerStartBg splash = launch(ClickerStartBg.class, launch);
		// Advances the main looper 1100 ms so the splash screen's delayed start of the next screen
		// runs.
		waitFor(1100);
		Intent next = shadowOf(t.app).getNextStartedActivity();
		// The permission guide only appears on some starts; otherwise the splash leads straight to
		// ClickerMain.
		if (next.getComponent().getClassName().equals(FirstPermissionPopup.class.getName())) {
			FirstPermissionPopup guide = launch(FirstPermissionPopup.class, next);
			org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.okTextview).performClick();
			String[] asked = shadowOf(guide).getLastRequestedPermission().requestedPermissions;
			t.grantAll();
			// A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so every
			// requested permission reads as granted.
			int[] granted = new int[asked.length];
			guide.onRequestPermissionsResult(1000, asked, granted);
			next = shadowOf(t.app).getNextStartedActivity();
		}
		ClickerMain main = launch(ClickerMain.class, next);
		// columnNum turns positive once the main screen has read its configuration.
		waitUntil(() -> main.columnNum > 0);
		return main;
	}

	static void waitFor(long ms) {
		// Moves the main looper's clock forward, running the messages posted with delays within
		// that time.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** The texts of each row a list shows. */
	static java.util.List<String> rows(ListView list) {
		java.util.List<String> out = new java.util.ArrayList<>();
		ListAdapter a = list.getAdapter();
		// A list with no adapter yields an empty result.
		for (int i = 0; a != null && i < a.getCount(); i++) out.add(texts(a.getView(i, null, list)));
		return out;
	}

	/**
	 * A TextView gives its text. A group joins its children's trimmed, non-empty texts with single
	 * spaces, and any other view gives "". A row of TextViews "A" and " B " beside an ImageView
	 * gives "A B".
	 */
	static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				String s = texts(g.getChildAt(i)).trim();
				if (!s.isEmpty()) b.append(b.length() == 0 ? "" : " ").append(s);
			}
		}
		return b.toString();
	}
}
