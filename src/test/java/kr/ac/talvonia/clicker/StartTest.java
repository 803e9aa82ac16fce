package kr.ac.talvonia.clicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals(server.rooms.values().stream().filter(r -> r.kind.equals("reading")).count(), rows.size());
		assertTrue(rows.get(0).contains(server.rooms.get("1").name));
	}

	@Test
	public void aDeniedPermissionInTheGuideEndsTheStart() {
		FirstPermissionPopup guide = launch(FirstPermissionPopup.class, new Intent(app, FirstPermissionPopup.class));
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		String[] asked = {android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE};
		guide.onRequestPermissionsResult(1000, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
		assertTrue(guide.isFinishing());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
