/*
 * Emulates an NFC card on the phone. Each command APDU from a reader goes to CommandManager on a
 * background thread with the site key, the stored user id and nDegree, and the returned response
 * APDU is sent back through sendResponseApdu. onCreate loads the key file text from a raw resource
 * into CommandManager and keeps the result in loadKeyFile; responses are produced only while it
 * equals 1, and onDestroy clears it. When started as a regular service, it shows a minimal
 * foreground notification and stops itself one second later.
 */
package kr.ac.talvonia.clicker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.nfc.cardemulation.HostApduService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.s1.mobilecard.s1mobilecard.ByteUtil;
import kr.co.s1.mobilecard.s1mobilecard.apdu.CommandManager;
import kr.co.s1.mobilecard.s1mobilecard.apdu.CommandResult;

public class BaseApduService extends HostApduService {

	// 사이트 연동 AES128 키 이며, 사이트 연동 시 반드시 변경 적용 해야 합니다.
	public static String strSiteKey = "YOUR_SITE_KEY";

	// 카드번호.
	public static String strCardNum = "1234567890123";

	// apk 인증 완료를 위한 Master 키가 저장된 파일의 내용.
	public static String strKeyFile = "";

	// 인증 후 획득한 증명서를 읽어들이기 위한 CommandManager SDK.
	public static CommandManager commandManager = null;

	// Masterkey 키가 정상적으로 로드되었는지 판단 여부.
	public static int loadKeyFile = 1;

	public static final String TAG = BaseApduService.class.getSimpleName();

	ApduRunable apduRunable = null;

	SharedPreference prefs = new SharedPreference();

	/**
	 * Application context saved in onCreate. It is static so readTxtfile can reach resources
	 * through it.
	 */
	public static Context mContext = null;

	/**
	 * Passed unchanged to getAuthenticationValue with every command, and this class never assigns
	 * it beyond the initial 0.
	 */
	public static int nDegree = 0;


	/**
	 * Nothing is released when the reader link ends, since no per-session state is kept.
	 */
	@Override
	public void onDeactivated(int reason) {
	}

	@Override
	public void onCreate() {
		Log.i(TAG, " >> onCreate");

		// mContext is assigned first because readTxtfile opens the raw resource through it.
		mContext = getApplication();

		commandManager = new CommandManager(getApplicationContext());

		// raw 리소스의 키 파일 내용을 string 형태로 읽어와 로드 합니다.
		strKeyFile = readTxtfile();
		// The loader's return value is kept as is; worker threads treat 1 as loaded and any other
		// value as unusable.
		loadKeyFile = commandManager.loadKeyFile(strKeyFile);

		if (loadKeyFile == 1)
			Log.i("S1", "에스원 리더기 정상 로드하였습니다.");
		else
			Log.i("S1",
					"에스원 리더기 로드 실패하였습니다. 다시 실행하시기 바랍니다.");

		super.onCreate();

	}

	@Override
	public void onDestroy() {
		Log.i(TAG, " >> onDestroy");

		apduRunable = null;
		commandManager = null;
		// 키 파일 내용 초기화.
		strKeyFile = "";
		// With loadKeyFile at 0, a worker that runs after destruction skips the response instead
		// of using the now null commandManager.
		loadKeyFile = 0;

		System.gc();

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, " >> onStartCommand");
        showNotificationItem();
		return START_STICKY;

	}

	// 포그라운드 알림을 띄운 뒤 1초 후 서비스를 종료한다.
	private void showNotificationItem() {
		Log.i(TAG, " >> showNotificationItem");

		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);	
		if( null == nm ) {
			Log.i(TAG, "FUCK NOTIFICATION_SERVICE");
			return;
		}

		// The checks run in this order because Oreo also passes the later SDK > M test. Oreo and
		// later need a notification channel before posting. Every branch uses notification id 1.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {		//KitKat
			Notification n = new Notification.Builder(getApplicationContext())
					.setSmallIcon(R.mipmap.mobile_card_pass_icon)
					.setContentTitle("에스원 모바일 PASS Lib")
					.setContentText("데이터 동기화 중").setPriority(Notification.PRIORITY_MIN)
					.setShowWhen(false).build();
			startForeground(1, n);
		}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){	//oreo

			NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel("mobilecard","MobileCard",NotificationManager.IMPORTANCE_MIN);
			NotificationChannel channel2 = new NotificationChannel("mobilecard","MobileCard",NotificationManager.IMPORTANCE_UNSPECIFIED);
			channel.setShowBadge(false);
			notificationManager.createNotificationChannel(channel);
			notificationManager.createNotificationChannel(channel2);
			Notification notification = new Notification.Builder(getApplicationContext(), "mobilecard").setSmallIcon(R.mipmap.mobile_card_pass_icon)
					.setContentTitle("에스원 모바일 PASS Lib")
					.setContentText("데이터 동기화 중")
					.setVisibility(Notification.VISIBILITY_SECRET)
					.setChannelId("mobilecard")
					.setShowWhen(false).build();
			startForeground(1, notification);

		}else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {		//nougat ~
			Notification n = new Notification.Builder(getApplicationContext())
					.setSmallIcon(R.mipmap.mobile_card_pass_icon)
					.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.mobile_card_pass_icon))
					.setContentTitle("에스원 모바일 PASS Lib")
					.setContentText("데이터 동기화 중")
					.setVisibility(Notification.VISIBILITY_SECRET)
					.setPriority(Notification.PRIORITY_MIN)
					.setShowWhen(false).build();
			startForeground(1, n);
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {		//lollipop ~
			Notification n = new Notification.Builder(getApplicationContext())
					.setSmallIcon(R.mipmap.mobile_card_pass_icon)
					.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.mobile_card_pass_icon))
					.setContentTitle("에스원 모바일 PASS Lib")
					.setContentText("데이터 동기화 중")
					.setVisibility(Notification.VISIBILITY_SECRET)
					.setPriority(Notification.PRIORITY_MIN)
					.setShowWhen(false).build();
			startForeground(1, n);
		}

		// Bound to the main looper that runs onStartCommand, so stopService runs there 1000 ms
		// after startForeground.
		final Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				stopService();
			}
		}, 1000);
	}

	public void stopService() {
		String clsName = BaseApduService.class.getName();
		Log.i(TAG, clsName + " : STOP SERVICE REQUEST!!");
		BaseApduService.this.stopSelf();
	}

	@Override
	public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
		Log.i(TAG, " >> processCommandApdu : " + ByteUtil.byteArrayToHexString(commandApdu));

		if (commandApdu == null) {
			return null;
		} else {
			// Returning null tells the platform that the answer comes later, through the
			// sendResponseApdu call the worker makes.
			new Thread(new ApduRunable(commandApdu)).start();
		}
		return null;
	}

	private class ApduRunable implements Runnable{
		private byte[] commandApdu;

		public ApduRunable(byte[] commandApdu) {
			if (commandApdu != null){
				this.commandApdu = commandApdu;
			}
		}

		@Override
		public void run() {
			Log.i(TAG, "strKeyFile loaded :"+loadKeyFile);
			// Without a loaded key file, no response is sent for this command.
			if (loadKeyFile == 1) {
				CommandResult result = commandManager.getAuthenticationValue(commandApdu, strSiteKey, prefs.getSharedPreference(getApplicationContext(), "S1UserId"),nDegree);

				byte[] strResult = result.responseApdu();
				Log.i(TAG, "ApduRunable result.getResult : "+result.getResult());
				Log.i(TAG, "ApduRunable result.responseApdu : "+ByteUtil.changeString(result.responseApdu()));

				sendResponseApdu(strResult);

			}
		}
	}

	private byte[] makeArrary(String arr, int status) {

		// The result is always 18 bytes: the first 8 come from hexStringToByteArray, index 16 is
		// 0x90 and the rest stay zero. arr needs at least 14 hex digits after padding so that 8
		// bytes exist to copy, or arraycopy throws.
		byte[] arr1 = new byte[18];

		System.arraycopy(hexStringToByteArray(arr, status), 0, arr1, 0, 8);

		arr1[16] = (byte) 0x90;

		return arr1;
	}

	private byte[] hexStringToByteArray(String s, int status) {

		// An odd-length string gets a trailing 0 so the digits pair up. For example, "ABC" with
		// status 5 becomes "ABC0" + "05" and decodes to the bytes AB C0 05.
		if (s.length() % 2 != 0) {
			s = s + "0";
		}

		s += int2Hex(status);

		int len = s.length();

		byte[] data = new byte[len / 2];

		for (int i = 0; i < len; i += 2) {
			// Each pair becomes one byte, the high digit shifted left 4 plus the low digit. So
			// "C0" gives 12 * 16 + 0 = 192, stored as (byte) -64.
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}

		Log.i(TAG, "ApduRunable hexStringToByteArray : "+ByteUtil.byteArrayToHexString(data));
		return data;
	}

	private String int2Hex(int i) {
		// Only values below 16 get padding. status must stay within 0..255 to append exactly one
		// byte, since 256 gives "100" and a negative value gives eight digits.
		String str = Integer.toHexString(i);

		if (str.length() < 2) {
			str = "0" + str;
		}
		return str;
	}

	private String readTxtfile() {
		// Stays empty if reading fails, and loadKeyFile then receives an empty string.
		String text = "".trim();
		InputStream inStream = mContext.getResources().openRawResource(
				R.raw.datafile);

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		int i = -1;
		try {
			// Collects every byte first and decodes the whole file as UTF-8 at the end, so
			// multi-byte characters are never split.
			while ((i = inStream.read()) != -1) {
				outStream.write(i);
			}

			byte[] bytes = outStream.toByteArray();
			text = new String(bytes, "UTF-8").trim();

		} catch (IOException e) {
			e.printStackTrace();
			return text;
		}
		try {
			inStream.close();

		} catch (IOException e) {
		}
		return text;
	}

}
