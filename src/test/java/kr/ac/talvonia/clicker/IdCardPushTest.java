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
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import clickerserver.ClickerData.User;

import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the mobile ID card and its NFC pass, app registration, the student-card application and push messages. */
@RunWith(RobolectricTestRunner.class)
public class IdCardPushTest extends AppTestBase {
	static final String ID = "20190001";
	final LCCommon LC = new LCCommon();
	final SharedPreference share = new SharedPreference();

	// ---------------------------------------------------------------- helpers

	/** A phone has an ANDROID_ID, which GetUsimRead sends when it has no line number (Robolectric's has none). */
	@Before
	public void phoneId() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	/** Stores the log-in as Login does after the server accepted it. */
	Activity loggedIn(String id) {
		User u = server.users.get(id);
		Activity a = Robolectric.buildActivity(Activity.class).get();
		new LoginDBAdapter(a).InsertLoginData(u.id, u.password);
		LC.LocalFileSave(a, u.id, u.password, u.name, u.phone, "", "", "", "", u.level, u.status, String.valueOf(u.admin), u.loan);
		return a;
	}

	/** The id this phone sends as its phone uid. */
	String phone() {
		return LC.GetUsimRead(Robolectric.buildActivity(Activity.class).get());
	}

	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.strtoast)).getText().toString();
	}

	/** The NewClickerDialog shown last, or null. */
	static Dialog dialog() {
		List<Dialog> l = ShadowDialog.getShownDialogs();
		for (int i = l.size() - 1; i >= 0; i--)
			if (l.get(i) instanceof NewClickerDialog && l.get(i).isShowing()) return l.get(i);
		return null;
	}

	static String title(Dialog d) {
		return ((TextView) d.findViewById(R.id.sb_dialog_title_text)).getText().toString();
	}

	static void press(Dialog d, boolean positive) {
		d.findViewById(positive ? R.id.sb_dialog_button1 : R.id.sb_dialog_button3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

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

	Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	void drainStarted() {
		while (shadowOf(app).getNextStartedActivity() != null) ;
		while (shadowOf(app).getNextStartedService() != null) ;
	}

	/** Runs the card to its end, logged in and registered on this phone. */
	StaffIdCard card() {
		server.users.get(ID).phoneUid = phone();
		Intent i = new Intent(app, StaffIdCard.class).putExtra("idcardType", "type1").putExtra("customtitle", "ID");
		StaffIdCard card = launch(StaffIdCard.class, i);
		waitUntil(() -> card.allLayout.getVisibility() == View.VISIBLE || card.isFinishing() || toast() != null);
		return card;
	}

	// ---------------------------------------------------------------- 1. StaffIdCard

	@Test
	public void idCardCellShowsTheCardWithTheQrOfTheUserIdAndStartsThePass() {
		loggedIn(ID);
		User u = server.users.get(ID);
		u.phoneUid = phone();
		ClickerMain main = StartApp.startToMain(this);
		drainStarted();
		int cell = java.util.Arrays.asList(ClickerMain.MOBILE_OS_Boolean).indexOf("idcard_true");
		GridView grid = main.findViewById(R.id.bestIcon);
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
		Intent i = nextActivity();
		assertEquals(StaffIdCard.class.getName(), i.getComponent().getClassName());
		assertEquals(server.config.get("g_clicker_l_id_card_type"), i.getStringExtra("idcardType"));

		StaffIdCard card = launch(StaffIdCard.class, i);
		waitUntil(() -> card.allLayout.getVisibility() == View.VISIBLE && card.profileImg.getDrawable() != null);
		assertEquals(u.name, card.idcardName.getText().toString());
		assertEquals(u.id, card.idcardID.getText().toString());
		assertEquals(u.deptName, card.idcardDepartment.getText().toString());
		assertEquals("000000" + u.id.substring(u.id.length() - 5) + "05", qr(card.qrImg));
		assertEquals(BaseApduService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(qr(card.qrImg), share.getSharedPreference(app, "S1UserId"));
	}
}
