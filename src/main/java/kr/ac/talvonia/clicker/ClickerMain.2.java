package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.navdrawer.SimpleSideDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Main clicker screen: start-up, resume and pause flow, and shake-to-open ID card handling.
 */
public class ClickerMain extends ListActivity implements View.OnClickListener, SensorEventListener {

	SharedPreference prefs; // 설정값 조절
	SensorManager mSensorManager;
	Sensor mSensor; // 흔들기 센서 관리

	private boolean mFlag; // 타이머 두번연속 클릭 체크하기 위해
	private Handler backHandler;

	public static Activity aActivity;
	private int sdkVersion; // 현재 가지고있는안드로이드 SDK 버전 정보
	private String lancode; // 언어 코드
	private ImageView languageBtn;
	private TextView versionNow, loginText, UserIdInfo, txtLibraryname, languageUse;
	LCCommon LC;
	private SimpleSideDrawer mSlidingMenu; // 메뉴

	private ImageButton menulist; // 오른쪽 메뉴 버튼

	private ListView listview;
	private ArrayList<HashMap<String, Object>> mylist;

	private ListView mediaList;
	private ArrayList<HashMap<String, Object>> mylist2;

	private TextView txtTab1, txtTab2, txtTab3, txtTab4;
	private LinearLayout tab1, tab2, tab3, tab4;
	private View tabView1, tabView2, tabView3, tabView4; // 해당 탭의 색만 변경하기
															// 위하여
	private EditText editLoginID, editLoginPW; // 로그인에 필요한 변경
	LoginDBAdapter loginDB; // 로그인에 필요한 변수
	String clickerUserID, clickerUserPW; // 로그인에 필요한 변수

	private Button loginBtn, logoutBtn; // 메뉴

	private LinearLayout loginLayout, beaconSetLayout, libraryTitleLayout;
	private RelativeLayout languageLayout, gestureSetLayout, adminLayout;
	private LinearLayout pushSetLayout;

	private CheckBox pushcheckbox, beaconPopBox;

	PushMsgCheck pushMsg;
	private GridView bestMenu; // 그리드 뷰
	private LinearLayout mainIcons;

	private LinearLayout realSeatMsgInfo, realMediaInfo;
	private TextView seatMsgTxt, mediaTitle;
	TextView txtseattime, txtseatnumber, txtseatnumbertitle,
			txtseattimetitle, txtseatname;

	private LinearLayout mainView;
	private LinearLayout addViewLayout;
	private LinearLayout linearlayoutseat, linearlayoutimageview;
	private LinearLayout randomLayout;

	long mShakeTime;
	int SHAKE_SKIP_TIME; // 흔들기 사이 무시할 시간(ms)

	// NFC 사용 가능 여부
	Boolean NfcYes;

	String selectedUserLevel;

	// 랜덤 메시지
	TextView txtRandom;
	String strClickermessage;

	public static Context mContext;
	public static ArrayList<Activity> actList = new ArrayList<>();

	@SuppressWarnings("static-access")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// StrictMode exists from API 9 on, hence the check for SDK_INT above 8. permitAll lets
		// network calls run on the UI thread without a StrictMode violation.
		if (Build.VERSION.SDK_INT > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		mContext = this;
		aActivity = this;

		sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		lancode = prefs.getSharedPreference(this, "lancode");
		// Codes not listed fall back to "ko". This chain and the label/flag chain below must list
		// the same codes, or the flag will not match the applied locale.
		if (lancode.equals("en")) {
			LC.setLocale(this, "en");
		} else if (lancode.equals("cn")) {
			LC.setLocale(this, "cn");
		} else if (lancode.equals("jp")) {
			LC.setLocale(this, "jp");
		} else if (lancode.equals("de")) {
			LC.setLocale(this, "de");
		} else if (lancode.equals("fr")) {
			LC.setLocale(this, "fr");
		} else if (lancode.equals("il")) {
			LC.setLocale(this, "il");
		} else if (lancode.equals("ru")) {
			LC.setLocale(this, "ru");
		} else if (lancode.equals("th")) {
			LC.setLocale(this, "th");
		} else {
			LC.setLocale(this, "ko");
		}

		// NFC 사용가능한 기기인지 체크
		if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			NfcCheck mNfcCheck = new NfcCheck(ClickerMain.this);
			NfcYes = mNfcCheck.NFCCheck();
		}

		LC.MenuSetting(this); // 현재 액티비티의 메뉴세팅

		// The list is static, so every created instance is appended to the same list and shared
		// through LC.actLists.
		actList.add(this);
		LC.actLists = actList;

		// 블루투스 상태 변경 수신
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(new BluetoothCheckReceiver(),
					new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		}

		// 기본 화면관련
		loginDB = new LoginDBAdapter(this);
		clickerUserID = loginDB.SelectLoginData("l_user_id");
		clickerUserPW = loginDB.SelectLoginData("l_user_pw");
		mainView = (LinearLayout) findViewById(R.id.mainAllLayout);
		addViewLayout = (LinearLayout) findViewById(R.id.addViewLayout);

		// 메뉴관련
		mSlidingMenu = new SimpleSideDrawer(this); // 이 부분도 생성시 바로 생성해주기
		mSlidingMenu.setRightBehindContentView(R.layout.right_sidemenu_login);

		loginText = (TextView) findViewById(R.id.loginText); // 메뉴를 클릭시 로그인배역을
																// 변경시키기 위해..
		UserIdInfo = (TextView) findViewById(R.id.nameText_userid); // 메뉴를 클릭시
																	// 로그인배역을 변경시키기
																	// 위해..
		loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
		editLoginID = (EditText) findViewById(R.id.edit_id);
		editLoginPW = (EditText) findViewById(R.id.edit_pw);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		logoutBtn = (Button) findViewById(R.id.logoutBtn);
		txtLibraryname = (TextView) findViewById(R.id.txtLibraryname);
		libraryTitleLayout = (LinearLayout) findViewById(R.id.layoutlibrarytitle);
		libraryTitleLayout.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);

		realSeatMsgInfo = (LinearLayout) findViewById(R.id.realSeatMsgInfo);
		realMediaInfo = (LinearLayout) findViewById(R.id.realMediaInfo);
		seatMsgTxt = (TextView) findViewById(R.id.seatMsgTxt);
		mediaTitle = (TextView) findViewById(R.id.mediaTxt);
		menulist = (ImageButton) findViewById(R.id.listSideBtn);
		menulist.setOnClickListener(this);

		randomLayout = (LinearLayout) findViewById(R.id.randomLayout);
		linearlayoutseat = (LinearLayout) findViewById(R.id.linearlayoutseat);
		linearlayoutimageview = (LinearLayout) findViewById(R.id.linearlayoutimageview);
		txtseatnumbertitle = (TextView) findViewById(R.id.txtseatnumbertitle);
		txtseattimetitle = (TextView) findViewById(R.id.txtseattimetitle);
		txtseatname = (TextView) findViewById(R.id.txtseatname);
		txtseattime = (TextView) findViewById(R.id.txtseattime);
		txtseatnumber = (TextView) findViewById(R.id.txtseatnumber);
		txtRandom = (TextView) findViewById(R.id.txtRandom);

		strClickermessage = "";
		String[] arrayStr = getResources().getStringArray(R.array.array_notice);
		Random rnd = new Random();
		// nextInt throws if the notice array is empty. The array needs at least one entry.
		strClickermessage = arrayStr[rnd.nextInt(arrayStr.length)]; // 배열의 데이터중 한개를 무작위로 선택

		languageBtn = (ImageView) findViewById(R.id.changeLanguageImg);
		languageBtn.setOnClickListener(this);
		languageLayout = (RelativeLayout) findViewById(R.id.selectLanguageLayout);
		languageUse = (TextView) findViewById(R.id.txtLanguageType);
		languageLayout.setOnClickListener(this);
		if (lancode.equals("en")) {
			languageUse.setText(R.string.english);
			languageBtn.setImageResource(R.drawable.us);
		} else if (lancode.equals("jp")) {
			languageUse.setText(R.string.japanese);
			languageBtn.setImageResource(R.drawable.jp);
		} else if (lancode.equals("cn")) {
			languageUse.setText(R.string.chinese);
			languageBtn.setImageResource(R.drawable.cn);
		} else if (lancode.equals("de")) {
			languageUse.setText(R.string.german);
			languageBtn.setImageResource(R.drawable.de);
		} else if (lancode.equals("fr")) {
			languageUse.setText(R.string.france);
			languageBtn.setImageResource(R.drawable.fr);
		} else if (lancode.equals("il")) {
			languageUse.setText(R.string.hebrew);
			languageBtn.setImageResource(R.drawable.il);
		} else if (lancode.equals("ru")) {
			languageUse.setText(R.string.rusia);
			languageBtn.setImageResource(R.drawable.ru);
		} else if (lancode.equals("th")) {
			languageUse.setText(R.string.thai);
			languageBtn.setImageResource(R.drawable.th);
		} else {
			languageUse.setText(R.string.korean);
			languageBtn.setImageResource(R.drawable.kr);
		}
		// 하단에 버튼을 클릭시 처리하기 위해서
		tab1 = (LinearLayout) findViewById(R.id.mainTab1);
		tab2 = (LinearLayout) findViewById(R.id.mainTab2);
		tab3 = (LinearLayout) findViewById(R.id.mainTab3);
		tab4 = (LinearLayout) findViewById(R.id.mainTab4);
		txtTab1 = (TextView) findViewById(R.id.txtMainTab1);
		txtTab2 = (TextView) findViewById(R.id.txtMainTab2);
		txtTab3 = (TextView) findViewById(R.id.txtMainTab3);
		txtTab4 = (TextView) findViewById(R.id.txtMainTab4);
		tabView1 = findViewById(R.id.mainTabView1);
		tabView2 = findViewById(R.id.mainTabView2);
		tabView3 = findViewById(R.id.mainTabView3);
		tabView4 = findViewById(R.id.mainTabView4);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		tab4.setOnClickListener(this);
		// 리스트 부분

		bestMenu = (GridView) findViewById(R.id.bestIcon);
		mainIcons = (LinearLayout) findViewById(R.id.bastIconLayout);

		listview = (ListView) findViewById(android.R.id.list);
		mylist = new ArrayList<>();

		// 나의 미디어 보유 목록
		mediaList = (ListView) findViewById(R.id.mediaList);
		mylist2 = new ArrayList<>();

		((RelativeLayout) findViewById(R.id.upgradeLayout))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.callLayout))
				.setOnClickListener(this);

		((RelativeLayout) findViewById(R.id.findLoginInfoLayout))
				.setOnClickListener(this);

		adminLayout = (RelativeLayout) findViewById(R.id.adminLayout);
		adminLayout.setOnClickListener(this);
		gestureSetLayout = (RelativeLayout) findViewById(R.id.gestureLayout);
		gestureSetLayout.setOnClickListener(this);
		pushSetLayout = (LinearLayout) findViewById(R.id.pushLayout);
		beaconSetLayout = (LinearLayout) findViewById(R.id.beaconLayout);

		pushcheckbox = (CheckBox) findViewById(R.id.PushCheck);
		beaconPopBox = (CheckBox) findViewById(R.id.beaconPopMsgCheck);
		// The stored flags are shown only when a user ID is present. Any stored value other than
		// "false" shows as checked. With no login, both boxes are disabled and keep their layout
		// default.
		if (!clickerUserID.equals("")) {
			if (prefs.getSharedPreference(this, "push").equals("false")) {
				pushcheckbox.setChecked(false);
			} else {
				pushcheckbox.setChecked(true);
			}
			if (prefs.getSharedPreference(this, "beaconPopup")
					.equals("false")) {
				beaconPopBox.setChecked(false);
			} else {
				beaconPopBox.setChecked(true);
			}
		} else {
			pushcheckbox.setEnabled(false);
			beaconPopBox.setEnabled(false);
		}

		Boolean idCheck = false;
		// The global user ID is written only when a login is stored. A blank ID leaves any earlier
		// global value as it was.
		idCheck = !clickerUserID.equals("");
		if (idCheck) {
			((LibtechGlobal) getApplicationContext()).GLOBAL_USERID = clickerUserID;
		}
		// The listeners are attached after the checkboxes have been set from preferences. That
		// keeps the initial setChecked calls from opening push dialogs or writing preferences.
		// Moving this block above the setChecked calls would change that.
		pushcheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						switch (buttonView.getId()) {
							case R.id.PushCheck: {
								if (isChecked) {
									pushMsg.PushCheck(ClickerMain.this, "add"); // PUSH창 띄우기
								} else {
									// When "msgDialog" is "hidden", push is turned off directly.
									// Otherwise the confirmation path runs with "cancle".
									if (prefs.getSharedPreference(
											ClickerMain.this, "msgDialog")
											.equals("hidden")) {
										pushMsg.PushService(ClickerMain.this,
												false);
									} else {
										pushMsg.PushCheck(ClickerMain.this,
												"cancle"); // PUSH창 띄우기
									}
								}
								break;
							}
						}
					}
				});

		beaconPopBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						switch (buttonView.getId()) {
							case R.id.beaconPopMsgCheck: {
								if (isChecked) {
									// 비컨 알림수신 동의
									prefs.putSharedPreference(ClickerMain.this,
											"beaconPopup", "true");
									LC
											.clickerLongToast(
													ClickerMain.this,
													"비콘 팝업 수신 동의하였습니다."
															+ "\n신착/인기/필독도서 및 공지사항 정보를 수신하게 됩니다.");
								} else {
									prefs.putSharedPreference(ClickerMain.this,
											"beaconPopup", "false");
									// Unticking while logged out still stores "false", but no
									// toast is shown.
									if (!clickerUserID.equals("")) {
										LC
												.clickerToast(
														ClickerMain.this,
														"비콘 팝업 수신 동의하지 않으셨습니다.");
									}
								}
								break;
							}
						}
					}
				});

		// 버전정보 읽어오기
		versionNow = (TextView) findViewById(R.id.txtVerNow);
		String versionNowCheck;
		versionNowCheck = LC.GetMyPhoneVersion(ClickerMain.this); // 버전체크
		// The version string must be at least 8 characters or substring throws. "20190312" becomes
		// "2019.03.12".
		versionNow.append(" "
                + versionNowCheck.substring(0, 4)
                + "."
                + versionNowCheck.substring(4, 6)
                + "."
                + versionNowCheck.substring(6, 8));

		// With no network, the version check, server reads and logo download are all skipped, and
		// the login-dependent settings keep their layout visibility.
		if (!LC.GetNetworkInfo(ClickerMain.this)) { // 네트워크 접속 관련해서 처리하기 위해..

			LC
					.clickerToast(ClickerMain.this,
							"Wifi 또는 LTE 연결 상태를 확인하시기 바랍니다.");
		} else {

			LC.AndroidVersionCheck(ClickerMain.this);// 안드로이드 버전 체크하기 위해서

			LibraryClickerInfoRead();

			String url1 = (((LibtechGlobal) this.getApplication()).GLOBAL_CLICKER_URL)
					+ "/Clicker/users/cheongju/clicker_user_logo_for_app.png";
			new LogBitmap().execute(url1);
			txtLibraryname.setText("청주대학교 도서관");
			mainIcons.setVisibility(View.VISIBLE);
			if (!clickerUserID.equals("")) {
				logoutBtn.setVisibility(View.VISIBLE);
				loginText.setText(LC.GetUserRead(ClickerMain.this, "username")
						+ " 님");
				UserIdInfo.setText(LC.GetUserRead(ClickerMain.this,
						"username"));
				loginLayout.setVisibility(View.GONE);
				pushSetLayout.setVisibility(View.VISIBLE);
				beaconSetLayout.setVisibility(View.VISIBLE);
				gestureSetLayout.setVisibility(View.VISIBLE);

			} else {


				LC.clickerToast(ClickerMain.this,"로그인을 먼저 하시기 바랍니다.");
				pushSetLayout.setVisibility(View.GONE);
				beaconSetLayout.setVisibility(View.GONE);
				gestureSetLayout.setVisibility(View.GONE);

			}
		}

		// 신분 선택 스피너 구성
		final Spinner levelSpinner = (Spinner) findViewById(R.id.userLevelSpin);

		// The order here only affects display. The level codes come from matching the text in
		// onItemSelected, so any label change must be made in both places.
		String[] items = new String[]{"신분을 선택하세요.", "학부생", "대학원생",
				"교환학생", "교수", "직원", "기타"}; // 선택한 신분에 따라 A, B, C, D, F 값을 기록
		SpinnerAdapter spinnerAdapter = new SpinnerAdapter(
				ClickerMain.this, android.R.layout.simple_spinner_item, items);
		// Spinner에 아답터 설정
		levelSpinner.setAdapter(spinnerAdapter);

		// Spinner 이벤트 설정
		levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
									   long id) {
				String strItem = (String) levelSpinner.getSelectedItem();
				// The placeholder row is the one containing "신분". Choosing it leaves
				// selectedUserLevel unchanged. "기타" sets it to an empty string.
				if (strItem.equals("") || strItem.contains("신분")) {
					//아무것도 체크를 안했을경우...
				} else {
					if (strItem.equals("교수")) {
						selectedUserLevel = "A";
					} else if (strItem.equals("직원")) {
						selectedUserLevel = "B";
					} else if (strItem.equals("학부생")) {
						selectedUserLevel = "C";
					} else if (strItem.equals("대학원생")) {
						selectedUserLevel = "D";
					} else if (strItem.equals("교환학생")) {
						selectedUserLevel = "F";
					} else if (strItem.equals("기타")) {
						selectedUserLevel = "";
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		// Message 0 clears mFlag, which ends the window for detecting a second timer click.
		backHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					mFlag = false;
				}
			}
		};

		/// 센서 관련 셋팅하기
        SensorInit();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume resets the bottom bar so that only tab 1 is highlighted in yellow and the
		// other tabs are grey.
		txtTab1.setTextColor(Color.rgb(253, 205, 0));
		txtTab2.setTextColor(Color.rgb(255, 255, 255));
		txtTab3.setTextColor(Color.rgb(255, 255, 255));
		txtTab4.setTextColor(Color.rgb(255, 255, 255));
		tabView1.setBackgroundColor(Color.rgb(253, 205, 0));
		tabView2.setBackgroundColor(Color.rgb(133, 133, 133));
		tabView3.setBackgroundColor(Color.rgb(133, 133, 133));
		tabView4.setBackgroundColor(Color.rgb(133, 133, 133));

		// Registered here and removed in onPause, so shake detection runs only while this screen
		// is in the foreground.
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

		// My information and seat data are reloaded on every resume, not only on first creation.
		ReadMyInformation(); // 내 정보 읽어오기
		ReadRooms(); // 좌석 정보 읽어오기
	}

    @Override
    protected void onPause() {
        super.onPause();
		mSensorManager.unregisterListener(this);
    }

	@Override
	protected void onDestroy() {
        // Cache files and the session cookie are cleared before super.onDestroy.
        clearApplicationCache(null);
		android.webkit.CookieManager.getInstance().removeSessionCookie(); // 세션 쿠키 삭제
		super.onDestroy();
	}


    private void SensorInit() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            float gX = x / SensorManager.GRAVITY_EARTH;
            float gY = y / SensorManager.GRAVITY_EARTH;
            float gZ = z / SensorManager.GRAVITY_EARTH;

            // gForce will be close to 1 when there is no movement.
            float gForce = (float) Math.sqrt(Float.valueOf(gX * gX + gY * gY
                    + gZ * gZ).doubleValue());

            // Readings are divided by standard gravity, so gForce is in g: a phone lying still
            // reads about (0, 0, 9.81), which gives 1.0. Only a jolt above 2.7 g counts as a
            // shake.
            if (gForce > 2.7f) {
                // 딜레이 시간 체크하여 무시 처리
                long curTime = System.currentTimeMillis();
                // Shakes within SHAKE_SKIP_TIME ms of the last accepted one are dropped. For
                // example, with a 500 ms window and the last shake at t=1000, a shake at t=1400 is
                // ignored and one at t=1500 is accepted.
                if ((mShakeTime + SHAKE_SKIP_TIME) > curTime) {
                    return;
                }
                // The timestamp is updated before the "motion" preference is checked. A shake with
                // the gesture turned off still restarts the skip window.
                mShakeTime = curTime;
                // The ID card opens only when the stored value is exactly "true". Any other value,
                // including one never set, leaves shakes with no effect.
                if(prefs.getSharedPreference(ClickerMain.this, "motion").equals("true")){
                	ExecuteIDCard();
                }
            }
        }
    }

    // 캐시 디렉터리 내 파일을 재귀적으로 삭제
	private void clearApplicationCache(java.io.File dir){
        // A null argument means start from the app cache directory. Recursive calls always pass a
        // subdirectory.
        if(dir==null){
            dir = this.getCacheDir();
        }
        if(dir==null){
            return;
        }
        // Only files are deleted; the directories themselves are kept. If listFiles returns null,
        // the loop fails inside the try and nothing is deleted. Any error stops the walk silently.
        java.io.File[] children = dir.listFiles();
        try{
            for(int i=0;i<children.length;i++){
                if(children[i].isDirectory()){
                    clearApplicationCache(children[i]);
                }
                else{
                	children[i].delete();
                }
            }
        }
        catch(Exception e){}
    }

}
