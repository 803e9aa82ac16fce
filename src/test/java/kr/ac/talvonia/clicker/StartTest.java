package kr.ac.talvonia.clicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import clickerserver.ClickerData.StoreApp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void startWithoutPermissionsShowsTheGuide() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		launch(ClickerStartBg.class, launch);
		StartApp.waitFor(1100);
		assertEquals(FirstPermissionPopup.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startWithPermissionsReachesTheMainScreenWithTheServersRooms() {
		grantAll();
		ClickerMain main = StartApp.startToMain(this);
		List<String> rows = StartApp.rows((ListView) main.findViewById(android.R.id.list));
		// Only rooms of kind "reading" count. In the seeded data these are rooms 1, 2 and 3, so
		// there are three rows, and room 1 comes first because the room lists sort by order.
		assertEquals(server.rooms.values().stream().filter(r -> r.kind.equals("reading")).count(), rows.size());
		assertTrue(rows.get(0).contains(server.rooms.get("1").name));
		assertEquals(main.getString(R.string.loginNotice), ((TextView) main.findViewById(R.id.loginText)).getText().toString());
		assertEquals("Guest", ((TextView) main.findViewById(R.id.nameText_userid)).getText().toString());
	}

	@Test
	public void theStartOffersTheUpdateOnlyWhenTheStoreListsANewerVersion() throws Exception {
		grantAll();
		String mine = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		StoreApp listing = server.storeApps.get(app.getPackageName());
		listing.version = mine;
		StartApp.startToMain(this);
		assertNull(updateOffer());
		listing.version = "Varies with device";	// the store shows no number
		StartApp.startToMain(this);
		assertNull(updateOffer());

		// Integer.parseInt needs the installed versionName to be a plain integer, or this line
		// throws. The two listings checked before it (an equal version and one with no number)
		// must both give no offer.
		listing.version = String.valueOf(Integer.parseInt(mine) + 1);
		StartApp.startToMain(this);
		Dialog offer = updateOffer();
		assertNotNull(offer);
		// Clearing the queue drops activities the start already queued, so the next read after the
		// click gets the market intent.
		shadowOf(app).clearNextStartedActivities();
		Button update = offer.findViewById(R.id.sb_dialog_button1);
		assertEquals("업데이트", update.getText().toString());
		update.performClick();
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
	}

	static Dialog updateOffer() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof NewClickerDialog && ((TextView) d.findViewById(R.id.sb_dialog_title_text)).getText().toString().startsWith("최신버전이 있습니다.")) return d;
		return null;
	}

	@Test
	public void aDeniedPermissionInTheGuideEndsTheStart() {
		FirstPermissionPopup guide = launch(FirstPermissionPopup.class, new Intent(app, FirstPermissionPopup.class));
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		String[] asked = {android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE};
		// Request code 1000 with CAMERA denied and READ_PHONE_STATE granted: one denial alone
		// finishes the guide and starts nothing.
		guide.onRequestPermissionsResult(1000, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
		assertTrue(guide.isFinishing());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
