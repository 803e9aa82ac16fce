/*
 * Runs the app's home screen for a library seat service. It loads the stored login and language,
 * then asks the server for the library configuration, the user's seat status and the room
 * occupancy, and turns the replies into a menu grid, room lists and a seat panel. Each request is
 * an AsyncTask. Its URL is a configured template whose %@n placeholders are filled from the stored
 * ID, password and device values, and its onPostExecute writes into the activity's strinfo_*
 * flags, seat fields and views. The configuration reply decides which menu cells exist, which path
 * ReadRooms requests, and whether room clicks go through a Bluetooth beacon scan or a web view.
 * onResume reloads seat status and rooms every time the screen returns, and every registered view
 * click goes through onClick.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.navdrawer.SimpleSideDrawer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener, so each view given setOnClickListener(this) lands in onClick.
 * It also implements SensorEventListener, so accelerometer readings reach onSensorChanged between
 * the registerListener call in onResume and the unregisterListener call in onPause.
 */
public class ClickerMain extends ListActivity implements
		View.OnClickListener, SensorEventListener
{
	/**
	 * onCreate sets both static references to the newest instance. Each later instance overwrites
	 * them, so they always point at the last one created.
	 */
	public static Context mContext;
	
	// 메인 메뉴
	static final String[] MOBILE_OS_BADGE = new String[30];
	public static Activity aActivity;
	public Boolean strpushalert = true;

	Login login = new Login();
	LCCommon LC = new LCCommon();
	SharedPreference prefs = new SharedPreference();
	PushMsgCheck pushMsg = new PushMsgCheck();
	/**
	 * Read once when the activity object is built. Its getState decides every beacon flow in
	 * onClick and in the menu and room click handlers: STATE_OFF or STATE_TURNING_OFF leads to an
	 * enable prompt, and the other states go on to the scan.
	 */
	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * Relative path for the room request. The configuration handler sets it to the
	 * client-configuration path when the reply carries g_clicker_server_version, and to the
	 * reading-room brief path otherwise. Until then it is empty, so an earlier ReadRooms call
	 * requests the base URL alone.
	 */
	String serverURL = "";
	/**
	 * Stored credentials, re-read from loginDB in onCreate, ReadMyInformation, SetLoginForm and
	 * onActivityResult. An empty ID is the logged-out state that the tab, menu, checkbox and
	 * request checks all test for.
	 */
	String clickerUserID = "";
	String clickerUserPW = "";

	/**
	 * onCreate replaces this default with the device's API level, parsed from Build.VERSION.SDK.
	 * The 14 is used only before that.
	 */
	private int sdkVersion = 14;

	/**
	 * Tab labels and bars that onResume, the tab clicks and onActivityResult recolour. The active
	 * tab gets yellow text and a yellow bar; the other tabs get white text and grey bars.
	 */
	private View tabView1;
	private View tabView2;
	private View tabView3;
	private View tabView4;
	private LinearLayout tab1;
	private LinearLayout tab2;
	private LinearLayout tab3;
	private LinearLayout tab4;
	private TextView txtTab1;
	private TextView txtTab2;
	private TextView txtTab3;
	private TextView txtTab4;
	private TextView txtLibraryname;
	private LinearLayout realMediaInfo;
	private LinearLayout realSeatMsgInfo;
	private TextView seatMsgTxt;
	TextView txtseat;
	TextView txtseatname;
	TextView txtseatnumbertitle;
	TextView txtseatnumber;
	TextView txtseattimetitle;
	TextView txtseattime;
	TextView txtRandom;

	// 홈 탭 항목
	private String strinfo_seat_title = "";
	/**
	 * Display titles from the configuration reply. The strinfo_* flags below hold "true"/"false"
	 * strings from the same reply, and the menu build tests them with equals("true"). An optional
	 * key the server leaves out therefore keeps its empty default, which counts as off.
	 */
	private String strinfo_media_title = "";
	private String strinfo_media1_title = "";
	private String strinfo_media2_title = "";
	private String strinfo_media1_groupcode = "";
	private String strinfo_media2_groupcode = "";
	private String strinfo_study_title = "";
	private String strinfo_locker_title = "";
	private String strinfo_carrel_title = "";
	private String strinfo_myclicker_title = "";
	private String strinfo_id_card_title = "";
	private String strinfo_push_title = "";
	private String strinfo_app_signin_title = "";
	private String strinfo_beacon_title = "";
	private String strinfo_library_title = "";
	private String strinfo_qrcode_title = "";
	private String strinfo_nfc_title = "";
	private String strinfo_attendance_title = "";
	private String strinfo_schedule_title = "";
	private String strinfo_booking_title = "";
	private String strinfo_mobile_money_title = "";
	private String strinfo_library_app_title = "";
	private String strinfo_faq_title = "";
	private String strinfo_timetable_title = "";
	private String strinfo_wifiMenu_title = "";
	private String strinfo_lendbook_title = "";
	private String strinfo_notice_title = "";
	private String strinfo_newbook_title = "";
	private String strinfo_bestbook_title = "";
	private String strinfo_mustreadbook_title = "";

	/**
	 * Unlike the other flags this one starts null, not empty. The successful configuration parse
	 * always assigns it, either the server value or "false", before the menu code compares it.
	 */
	private String strinfo_wifiMenu;

	/**
	 * Seat IDs for the favorite and previous-seat buttons. The my-information reply sets them only
	 * when the favorite feature key is present and the matching ID key is non-null; otherwise they
	 * keep their earlier values. onClick sends them as the id extra.
	 */
	private String strinfo_favorite_seat_id = "";
	private String strinfo_before_seat_id = "";
	private String strinfo_seat = "";	// 좌석배정여부
	private String strinfo_study = "";
	private String strinfo_media = "";
	private String strinfo_media1 = "";
	private String strinfo_media2 = "";
	private String strinfo_media1_id = "";
	private String strinfo_media2_id = "";
	private String strinfo_locker = "";
	private String strinfo_carrel = "";
	private String strinfo_id_card = "";
	private String strinfo_staff_id_card = "";
	private String strinfo_nfc = "";
	private String strinfo_qr = "";
	private String strinfo_library_app = "";
	private String strinfo_libraryintrourl = "";
	private String strinfo_attendance = "";
	private String strinfo_Schedule = "";
	/**
	 * Badge count for the schedule cell. It is set only when the schedule flag key exists, and it
	 * stays 0 unless the server count is above zero.
	 */
	private int strinfo_Schedule_badge = 0;
	private String strinfo_booking = "";
	private String strinfo_app_signin = "";
	private String strinfo_mobile_money = "";
	private String strinfo_beacon = "";
	private String strinfo_faq = "";
	private String strinfo_timetable = "";

	/**
	 * Favorite feature flag from the my-information reply. It is forced to "false" when the key is
	 * missing, and only "true" lets MainPageListMessg show the favorite/previous-seat row.
	 */
	private String strinfo_favorite_before_seat = "";
	private String strinfo_extend_btn = "";

	private String strinfo_lendbook = "";
	/**
	 * Set by the my-information reply, or 0 when its key is null. The menu build copies it into
	 * the lend-book badge only when a user ID is stored, and uses whatever value is current at
	 * that moment.
	 */
	private int strinfo_lendbook_badge = 0;

	/**
	 * Compared in ListViewAdapter.getView, where two specific codes change the count and occupied
	 * labels. ReadLibraryUserInformation hands a copy of it to its task.
	 */
	String strLibraryCode = "";

	/**
	 * 로그인 사용자 정보 조회 에러 메시지
	 */
	private String strMyInformationErrorMessage = "";

	/**
	 * 도서관 사용자 정보 조회 에러 메시지
	 */
	private String strLibraryUserInformationErrorMessage = "";

	/**
	 * 도서관 출입 여부
	 */
	private String gateconfirm_status = "";

	/**
	 * Home message text. onCreate picks a random entry of R.array.array_notice, and the
	 * configuration reply replaces it when the server sends a user message. MainPageListMessg
	 * shows it while no seat is held.
	 */
	String strClickermessage = "";

	String Tag = "CHECK!!";

	// Clicker 화면
	private ListView listview;
	/**
	 * Rebuilt on every room reply around mylist, which is cleared and refilled in place. mylist
	 * holds reading rooms, or in the old format the single list chosen by strSearchPoint.
	 */
	private ListViewAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> mylist;

	// 미디어 연관 탭
	private ListView mediaList;
	/**
	 * Media rooms, filled only from combined-format room replies and shown through mediaAdapter.
	 */
	private ArrayList<HashMap<String, Object>> mylist2;
	private ListViewAdapter mediaAdapter;

	private ImageButton menulist;

	// 새 알림창
	private NewClickerDialog ShowAlert;

	// 로그인 ID
	private TextView UserIdInfo;
	private TextView versionNow;

	/**
	 * Seat panel text. The my-information reply fills it when the user holds a seat.
	 * ReadMyInformation clears it before each request, so a reply without a seat leaves it empty.
	 * The logout button and the seat badge both treat an empty strSeatnumber as "no seat held".
	 */
	private String strSeatnumbertitle = "";
	private String strSeattimetitle = "";
	private String strRoomname = "";
	private String strClickerSeatID = "";
	private String strSeatnumber = "";
	private String strSeattime = "";
	/**
	 * Server count from g_clicker_user_clicker_count. MainPageListMessg shows the no-seat layout
	 * for the exact string "0" and the seat panel for any other value.
	 */
	private String strSeatRoomCount = "0";
	/**
	 * Set only to the reading-room type, and only when the configuration lacks a server version.
	 * The old-format room reply then uses it to pick which array to parse.
	 */
	private String strSearchPoint = "";

	// 로그인 경우 나타나는 화면
	private LinearLayout loginLayout;
	private TextView loginText;
	private TextView mediaTitle;
	private LinearLayout libraryTitleLayout;
	private RelativeLayout adminLayout;
	private Button logoutBtn;

	// 비로그인의 경우 나타나는 화면
	private EditText editLoginID;
	private EditText editLoginPW;
	private Button loginBtn;
	private LinearLayout linearlayoutimageview;
	private LinearLayout linearlayoutseat;

	private RelativeLayout gestureSetLayout;
	/**
	 * Read from the "lancode" preference in onCreate. Any value other than the eight listed codes,
	 * an empty one included, falls back to Korean.
	 */
	private String lancode; //설정 언어팩 받기

	// 좌측 메뉴
	private SimpleSideDrawer mSlidingMenu;

	// 일반적인 백키 처리를 위한 핸들러 변수
	private Handler    backHandler;

	/**
	 * Number of menu cells built, copied from maxextent. The grid's one-shot layout listener
	 * passes it to resizeGridView as the item count.
	 */
	int columnNum = 0;
	private RelativeLayout languageLayout;

	//설정 언어 받기
	private ImageView languageBtn;
	private TextView languageUse;

	// 아이비콘 등록상태
	private LinearLayout beaconSetLayout;
	private CheckBox beaconPopBox;

	String strRadioButtonGubun = "1";

	// PUSH
	private LinearLayout pushSetLayout;
	private CheckBox pushcheckbox;

	private ProgressBar mainProgressBar;

	/**
	 * Parallel menu arrays sharing one index: MOBILE_OS_Boolean holds the key each click is
	 * dispatched on, MOBILE_OS the title, and MOBILE_OS_BADGE the badge text. They are static, so
	 * every instance shares them, and each configuration reply overwrites them.
	 */
	static final String[] MOBILE_OS_Boolean = new String[30];
	static final String[] MOBILE_OS = new String[30];

	private LinearLayout mainView;
	private LinearLayout randomLayout;

	// NFC 처리
	Boolean NfcYes = false;
	/**
	 * True only when the configuration has the native-app key, the server code name matches, and
	 * that key's boolean is true. When true, ExecuteIDCard and the ID-card menu cells open
	 * StaffIdCard instead of the web view.
	 */
	private boolean nativeIDcard = false;

	// 설정 화면 보여주기 유무 플래그
	Boolean settingFlag = true;

	LoginDBAdapter loginDB;

	/**
	 * Card type from the configuration. It is read only when nativeIDcard is true and is passed to
	 * StaffIdCard as the idcardType extra.
	 */
	private String strIdcardType = "";
	private LinearLayout addViewLayout;
	private LinearLayout mainIcons;

	/**
	 * Phone validity value from the ID-card check reply. The lend-book cell refuses only when it
	 * equals "0", so the empty default before that reply lets the user in.
	 */
	private String registerPhoneNumber = "";

	private GridView bestMenu;

	private boolean mFlag     = false;
	/**
	 * Time of the last accepted shake in epoch milliseconds. Starting at 0 means the first strong
	 * shake is never skipped.
	 */
	long mShakeTime;
	int SHAKE_SKIP_TIME = 500; // milliseconds
	SensorManager mSensorManager;
	Sensor mSensor;

	/**
	 * Prefix letter for the login ID, set by the spinner. "none" blocks the login button, while
	 * the "other" choice sets an empty prefix, so that ID is sent unchanged.
	 */
	String selectedUserLevel = "none"; // default : 선택되지 않은 신분
	String stralert = "";

	boolean reLogin = false;

	/**
	 * Every instance appends itself to this static list in onCreate, and the same list object is
	 * then assigned to LC.actLists.
	 */
	public static ArrayList<Activity> actList = new ArrayList<Activity>();

	// 진행 표시줄을 숨긴다
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Any message hides the bar, whatever its what value. The only sender here is the end
			// of a successful configuration parse, so after a failed or missing reply the bar
			// stays visible.
			mainProgressBar.setVisibility(View.GONE);
		}
	};

	/**
	 * Sets up the screen in a fixed order. The locale is set before any view text is chosen, the
	 * stored credentials are read before the checkbox and logged-in layout decisions, the
	 * network-dependent loads come next, and SensorInit runs last. onResume runs right after this
	 * and calls registerListener on mSensorManager, so SensorInit must have run by then.
	 */
	@SuppressWarnings("static-access")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Above API 8 the thread policy is replaced by one that permits everything, so the
		// blocking network and disk calls made from the UI thread are neither reported nor
		// stopped.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		mContext = this;
		aActivity = this;

		// Build.VERSION.SDK is the API level as a string. It is parsed here so the later checks
		// can compare it with VERSION_CODES constants.
		sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		// Each of the eight known codes is passed on to setLocale unchanged, and anything else,
		// including an empty preference, becomes "ko". A second chain below maps the same codes to
		// a label and flag icon, so a new language needs an entry in both.
		lancode = prefs.getSharedPreference(this, "lancode");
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

		actList.add(this);
		LC.actLists = actList;

		// 블루투스 상태 변경 수신
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(new BluetoothCheckReceiver(),
					new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		}

		// 기본 화면관련
		loginDB = new LoginDBAdapter(this);
		// An empty l_user_id from the local store means logged out, and every check below uses
		// that.
		clickerUserID = loginDB.SelectLoginData("l_user_id");
		clickerUserPW = loginDB.SelectLoginData("l_user_pw");
		mainView = (LinearLayout) findViewById(R.id.mainAllLayout);
		addViewLayout = (LinearLayout) findViewById(R.id.addViewLayout);

		// 메뉴관련
		mSlidingMenu = new SimpleSideDrawer(this); // 이 부분도 생성시 바로 생성해주기
		// Only the right drawer gets content. Every toggleRightDrawer call in this class opens or
		// closes that drawer.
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
		// nextInt(length) returns 0 to length-1, so with five notices any of indexes 0 to 4 is
		// chosen. An empty array would make nextInt throw.
		strClickermessage = arrayStr[rnd.nextInt(arrayStr.length)]; // 배열의 데이터중 한개를 무작위로 선택

		languageBtn = (ImageView) findViewById(R.id.changeLanguageImg);
		languageBtn.setOnClickListener(this);
		languageLayout = (RelativeLayout) findViewById(R.id.selectLanguageLayout);
		languageUse = (TextView) findViewById(R.id.txtLanguageType);
		languageLayout.setOnClickListener(this);
		// Same code-to-language mapping as above, used here for the label and flag shown in the
		// drawer. An empty or unknown code shows the Korean entry.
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
		// A logged-in user gets both boxes from preferences. Only the exact string "false"
		// unchecks a box, so a preference that was never written shows it checked. A logged-out
		// user gets both boxes disabled. These setChecked calls run before the listeners are
		// attached, so they do not start any push or beacon change.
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

		// GLOBAL_USERID is set only for a logged-in user. The code here never clears it, so an
		// earlier value can remain.
		if (!clickerUserID.equals("")) {
			((LibtechGlobal) getApplicationContext()).GLOBAL_USERID = clickerUserID;
		}
		// Checking the box starts the PushCheck "add" flow. Unchecking goes straight to
		// PushService(false) when msgDialog is "hidden", and through the "cancle" flow otherwise.
		// SetLoginForm sets "hidden" before calling setChecked(false), so logging out switches
		// push off without a dialog.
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

		// The choice is saved in the "beaconPopup" preference that onCreate reads back on the next
		// start. The refusal toast appears only while clickerUserID is non-empty, so
		// SetLoginForm's setChecked(false), made after it re-reads the credentials, stays silent
		// once they are gone.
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
		// The version string is split into four, two and two characters, so "12345678" is shown as
		// "1234.56.78". A result shorter than eight characters would make substring throw.
		versionNowCheck = LC.GetMyPhoneVersion(ClickerMain.this); // 버전체크
		versionNow.append(" "
                + versionNowCheck.substring(0, 4)
                + "."
                + versionNowCheck.substring(4, 6)
                + "."
                + versionNowCheck.substring(6, 8));

		// Without a network only a toast appears. The configuration, seat and room loads are
		// skipped, and the logged-in and logged-out layouts below are not applied.
		if (!LC.GetNetworkInfo(ClickerMain.this)) { // 네트워크 접속 관련해서 처리하기 위해..

			LC
					.clickerToast(ClickerMain.this,
							"Wifi 또는 LTE 연결 상태를 확인하시기 바랍니다.");
		} else {

			LC.AndroidVersionCheck(ClickerMain.this);// 안드로이드 버전 체크하기 위해서

			// Starts the my-information and configuration requests. The configuration reply later
			// triggers ReadRooms and builds the menu grid.
			LibraryClickerInfoRead();

			String url1 = (((LibtechGlobal) this.getApplication()).GLOBAL_CLICKER_URL)
					+ "/Clicker/users/cheongju/clicker_user_logo_for_app.png";
			// The logo downloads in LogBitmap while the library name and the icon area are set at
			// once. LogBitmap shows a null logo if the download fails.
			new LogBitmap().execute(url1);
			txtLibraryname.setText("청주대학교 도서관");
			mainIcons.setVisibility(View.VISIBLE);
			// Logged in: the drawer shows the user name, the logout button and the push, beacon
			// and gesture rows, and hides the login form. Logged out: only those three rows are
			// hidden, and the form stays as the layout defines it.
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

		// The first entry is a prompt that contains "신분", so the listener ignores it and
		// selectedUserLevel stays "none" until the user picks a real choice.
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
				// Mapping: professor gives A, staff B, undergraduate C, graduate D and exchange
				// student F. "Other" gives an empty prefix. The prompt entry and empty text leave
				// the previous value in place.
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


		// Message 0 clears mFlag, which ends the window in which a second back press leaves the app.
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
		// Each return to the screen highlights the home tab, restarts shake listening and reloads
		// seat status and rooms. ReadRooms uses serverURL as it stands, so before the first
		// configuration reply it requests an empty path.
		super.onResume();
		txtTab1.setTextColor(Color.rgb(253, 205, 0));
		txtTab2.setTextColor(Color.rgb(255, 255, 255));
		txtTab3.setTextColor(Color.rgb(255, 255, 255));
		txtTab4.setTextColor(Color.rgb(255, 255, 255));
		tabView1.setBackgroundColor(Color.rgb(253, 205, 0));
		tabView2.setBackgroundColor(Color.rgb(133, 133, 133));
		tabView3.setBackgroundColor(Color.rgb(133, 133, 133));
		tabView4.setBackgroundColor(Color.rgb(133, 133, 133));

		// Registered here and removed in onPause, so shake readings arrive only while the screen
		// is in front.
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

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
        // Cache files are removed and the session cookies dropped before super.onDestroy runs.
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

            // Dividing by GRAVITY_EARTH, about 9.81 m/s², gives each axis in units of g.
            float gX = x / SensorManager.GRAVITY_EARTH;
            float gY = y / SensorManager.GRAVITY_EARTH;
            float gZ = z / SensorManager.GRAVITY_EARTH;

            // gForce will be close to 1 when there is no movement.
            float gForce = (float) Math.sqrt(Float.valueOf(gX * gX + gY * gY
                    + gZ * gZ).doubleValue());

            // A phone lying still reads about 1 g. 2.7 g needs a hard shake: 30 m/s² on x plus
            // gravity on z gives sqrt(3.06² + 1²) ≈ 3.2. Accepted shakes less than 500 ms apart
            // count once, and the ID card opens only when the "motion" preference is exactly
            // "true".
            if (gForce > 2.7f) {
                // 딜레이 시간 체크하여 무시 처리
                long curTime = System.currentTimeMillis();
                if ((mShakeTime + SHAKE_SKIP_TIME) > curTime) {
                    return;
                }
                mShakeTime = curTime;
                if(prefs.getSharedPreference(ClickerMain.this, "motion").equals("true")){
                	ExecuteIDCard();
                }
            }
        }
    }

    // 캐시 디렉터리 내 파일을 재귀적으로 삭제
	private void clearApplicationCache(java.io.File dir){
        // A null argument means start at getCacheDir; recursive calls pass the subdirectory. Only
        // files are deleted, so subdirectories are emptied but left in place. Any exception ends
        // this level silently, and so does the one from looping over a null listFiles result;
        // entries after it are left.
        if(dir==null){
            dir = this.getCacheDir();
        }
        if(dir==null){
            return;
        }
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

	/**
	 * Handles clicks on the views that have this activity as their listener, dispatched by view id.
	 * The strinfo_* flags are strings and are compared against the literals "true" and "false".
	 */
	@SuppressWarnings("static-access")
	@Override
	public void onClick(View v) {

		Intent intent;

		String strApplicationMessage;
		String strAndroidOsVersion;
		String strApplicationVersion;
		final String seatID;

		switch (v.getId()) {

		// Every drawer toggle sets settingFlag to false, so the next back press closes the drawer
		// instead of starting the exit sequence.
		case R.id.listSideBtn:
			mSlidingMenu.toggleRightDrawer(); 	
			settingFlag = false;
			break;

		case R.id.findLoginInfoLayout : //ID,PW찾기

			// OK opens, in a browser, an institution page built on GLOBAL_CLICKER_URL. The login
			// state does not change.
			ShowAlert = new NewClickerDialog.Builder(this)
			.setTitle("클리커 로그인은 개인정보와 관련하여 각 도서관 시스템의 인사연동을 통해 이루어지고 있습니다.\n따라서 ID, PW 찾기 기능은 기관 홈페이지에서 이용하실 수 있습니다.")
			.setPositiveButton("홈페이지 이동", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {

					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL + "/clicker/k"));
					startActivity(intent);

				}
			})
			.setNegativeButton("닫기", new DialogInterface.OnClickListener() {					
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			})					
			.create();
			ShowAlert.show();

			break;

		case R.id.mainTab2 :			

			// A logged-out tap on tab 2, 3 or 4 opens the drawer with the login form and returns
			// before any tab colour changes.
			if(clickerUserID.equals("")){
				mSlidingMenu.toggleRightDrawer();
				settingFlag = false; 
				LC.clickerToast(this, "로그인을 하시기 바랍니다.");
				return;
			}

			// The chosen tab gets yellow text and a yellow bar; the rest get white text and grey
			// bars. This is the same scheme onResume applies to tab 1.
			txtTab1.setTextColor(Color.rgb(255,255,255));
			txtTab2.setTextColor(Color.rgb(253,205,00));
			txtTab3.setTextColor(Color.rgb(255,255,255));
			txtTab4.setTextColor(Color.rgb(255,255,255));

			tabView1.setBackgroundColor(Color.rgb(133,133,133));
			tabView2.setBackgroundColor(Color.rgb(253,205,0));
			tabView3.setBackgroundColor(Color.rgb(133,133,133));
			tabView4.setBackgroundColor(Color.rgb(133,133,133));


			// A configuration flag of exactly "false" hides the tab instead of opening the card.
			// Any other value, including the empty default before the configuration arrives, runs
			// ExecuteIDCard.
			if(strinfo_id_card.equals("false")){
				tab2.setVisibility(View.GONE);
			}

			else{

				ExecuteIDCard();  //아이디카드 실행
			}


			break;

		case R.id.mainTab3 : 	

			if(clickerUserID.equals("")){
				mSlidingMenu.toggleRightDrawer(); 	
				settingFlag = false; 	
				LC.clickerToast(this, "로그인을 하시기 바랍니다.");
				return;
			}

			txtTab1.setTextColor(Color.rgb(255,255,255));
			txtTab2.setTextColor(Color.rgb(255,255,255));
			txtTab3.setTextColor(Color.rgb(253,205,00));
			txtTab4.setTextColor(Color.rgb(255,255,255));

			tabView1.setBackgroundColor(Color.rgb(133,133,133));
			tabView2.setBackgroundColor(Color.rgb(133,133,133));
			tabView3.setBackgroundColor(Color.rgb(253,205,0));
			tabView4.setBackgroundColor(Color.rgb(133,133,133));

			intent = new Intent(this, ClickerWebView.class);
			// The My Clicker page opens in the web view, titled with the configuration's title.
			intent.putExtra("searchpoint", LC.ClickerTypeMyClicker);  //마이클리커부분
			intent.putExtra("customtitle", strinfo_myclicker_title);

			startActivity(intent);
			break;

		case R.id.mainTab4 : 

			if(clickerUserID.equals("")){
				mSlidingMenu.toggleRightDrawer(); 	
				settingFlag = false; 
				LC.clickerToast(this, "로그인을 하시기 바랍니다.");
				return;
			}

			txtTab1.setTextColor(Color.rgb(255,255,255));
			txtTab2.setTextColor(Color.rgb(255,255,255));
			txtTab3.setTextColor(Color.rgb(255,255,255));
			txtTab4.setTextColor(Color.rgb(253,205,00));

			tabView1.setBackgroundColor(Color.rgb(133,133,133));
			tabView2.setBackgroundColor(Color.rgb(133,133,133));
			tabView3.setBackgroundColor(Color.rgb(133,133,133));
			tabView4.setBackgroundColor(Color.rgb(253,205,0));

			startActivity(new Intent(this, MyPushList.class));  //나의 푸쉬목록
			break;


		case R.id.seatExtend :
			ShowAlert = new NewClickerDialog.Builder(this)
			.setTitle("연장하시겠습니까?")
			.setPositiveButton("확인", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// A beacon check is tried only when the library enables beacons and the device
					// is API 18 or newer. Otherwise the extension is requested at once with an
					// empty time.
					if(strinfo_beacon.equals("true") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){  //베이컨사용 스마트폰인 경우(18부터 블루투스4지원)
						// Only in those states is the user asked to turn Bluetooth on; any other
						// state goes straight to the beacon scan.
						if(adapter.getState() == BluetoothAdapter.STATE_TURNING_OFF || adapter.getState() == BluetoothAdapter.STATE_OFF){

							NewClickerDialog.Builder builder = new NewClickerDialog.Builder(ClickerMain.this)
							.setTitle("Clicker 비콘 탐색을 위해 블루투스를 연결해야합니다.\n허용하시겠습니까?")
							.setPositiveButton("확인", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {									

									// The scan screen starts on a fixed 1500 ms delay after enable
									// is requested. It opens with NO_HISTORY, so it leaves no
									// back-stack entry.
									adapter.enable(); //블루투스 on시키기

									new Handler().postDelayed(new Runnable(){ //1.5초뒤에 소스코드 실행함
										@Override
										public void run() {
											Intent intent = new Intent(ClickerMain.this, SeatListBleScan.class);
											intent.putExtra("searchpoint", LC.ClickerTypeSeatExtend);
											intent.putExtra("id", strClickerSeatID);
											intent.putExtra("gateconfirm", gateconfirm_status);
											intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
											startActivity(intent);	
										}}, 1500);

								}
							})
							.setNegativeButton("취소", new DialogInterface.OnClickListener() {					
								public void onClick(DialogInterface dialog, int which) {
									ShowAlert.cancel();
									// Refusing Bluetooth still extends the seat, by calling
									// DoSeatExtend directly with no beacon scan.
									DoSeatExtend(strClickerSeatID, "");
								}
							});	

							ShowAlert = builder.create();
							ShowAlert.show();

						}

						else{
							Intent intent = new Intent(ClickerMain.this, SeatListBleScan.class);
							intent.putExtra("searchpoint", LC.ClickerTypeSeatExtend);
							intent.putExtra("id", strClickerSeatID);
							intent.putExtra("gateconfirm", gateconfirm_status);	
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(intent);	
						}
					}

					else{
						DoSeatExtend(strClickerSeatID, "");
					}
				}})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog, int which) {
						ShowAlert.cancel();
					}
				})						
				.create();
			ShowAlert.show();
			break;



		case R.id.imgviewseat4:  //내좌석

			// Same beacon gate as the extension. Here, refusing Bluetooth opens the seat page in
			// the web view instead, and that intent carries no gateconfirm extra.
			if(strinfo_beacon.equals("true") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){  //베이컨사용 스마트폰인 경우(18부터 블루투스4지원)

				if(adapter.getState() == BluetoothAdapter.STATE_TURNING_OFF || adapter.getState() == BluetoothAdapter.STATE_OFF){

					ShowAlert = new NewClickerDialog.Builder(ClickerMain.this)
					.setTitle("Clicker 비콘 탐색을 위해 블루투스를 연결해야합니다.\n허용하시겠습니까?")
					.setPositiveButton("확인", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {								
							adapter.enable();  //블루투스 on시키기

							new Handler().postDelayed(new Runnable(){ //1.5초뒤에 소스코드 실행함
								@Override
								public void run() {
									Intent intent = new Intent(ClickerMain.this, SeatListBleScan.class);
									intent.putExtra("searchpoint", LC.ClickerTypeMySeatInformation);
									intent.putExtra("id", strClickerSeatID);	
									intent.putExtra("gateconfirm", gateconfirm_status);	
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									startActivity(intent);	
								}}, 1500);

						}
					})
					.setNegativeButton("취소", new DialogInterface.OnClickListener() {					
						public void onClick(DialogInterface dialog, int which) {
							ShowAlert.cancel();

							Intent intent = new Intent(ClickerMain.this, ClickerWebView.class);
							intent.putExtra("searchpoint", LC.ClickerTypeMySeatInformation);
							intent.putExtra("id", strClickerSeatID);
							startActivity(intent);	
						}
					})
					.create();
					ShowAlert.show();

				}

				else{
					intent = new Intent(ClickerMain.this, SeatListBleScan.class);
					intent.putExtra("searchpoint", LC.ClickerTypeMySeatInformation);
					intent.putExtra("id", strClickerSeatID);
					intent.putExtra("gateconfirm", gateconfirm_status);	
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);	
				}

			}

			else{
				intent = new Intent(ClickerMain.this, ClickerWebView.class);
				intent.putExtra("searchpoint", LC.ClickerTypeMySeatInformation);
				intent.putExtra("id", strClickerSeatID);
				startActivity(intent);					
			}		
			break;

		case R.id.imgviewseat3:						

			ShowAlert = new NewClickerDialog.Builder(ClickerMain.this)
			.setTitle("취소시 10분 이내 동일좌석은 배정이 불가합니다.\n배정취소하시겠습니까?")
			.setPositiveButton("확인", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The two refresh calls start right after ReadingCancel sends its request, so
					// their replies can arrive before the cancellation is done.
					// ReadingCancel_AsyncTask reloads again through LibraryClickerInfoRead when it
					// succeeds.
					ReadingCancel();  // 예약취소하기
					ReadRooms(); //열람실정보 읽어오기(Refresh)
					ReadMyInformation(); //로그인한 사용자 정보 출력					
				}})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog, int which) {
						ShowAlert.cancel();
					}
				})						
				.create();
				ShowAlert.show();
				break;

		case R.id.beforeBtn : 
		case R.id.favoriteBtn : 
			// Both buttons share this case. The clicked view's id picks which stored seat ID is
			// sent, and the scan gets an empty beacongroup.
			if(v.getId() == R.id.favoriteBtn)
				seatID = strinfo_favorite_seat_id;
			else
				seatID = strinfo_before_seat_id;

			if(strinfo_beacon.equals("true") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){

				if(adapter.getState() == BluetoothAdapter.STATE_TURNING_OFF || adapter.getState() == BluetoothAdapter.STATE_OFF){
					
					ShowAlert = new NewClickerDialog.Builder(ClickerMain.this)
					.setTitle("Clicker 비콘 탐색을 위해 블루투스를 연결해야합니다.\n허용하시겠습니까?")
					.setPositiveButton("확인", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {									

							adapter.enable(); //블루투스 on시키기

							new Handler().postDelayed(new Runnable(){ //1.5초뒤에 소스코드 실행함
								@Override
								public void run() {
									Intent intent = new Intent(ClickerMain.this, SeatListBleScan.class);
									intent.putExtra("searchpoint", LC.ClickerTypeMySeatInformation);
									intent.putExtra("id", seatID);
									intent.putExtra("beacongroup", "");
									intent.putExtra("gateconfirm", gateconfirm_status);	
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									startActivity(intent);	
								}}, 1500);

						}
					})
					.setNegativeButton("취소", new DialogInterface.OnClickListener() {					
						public void onClick(DialogInterface dialog, int which) {
							ShowAlert.cancel();

							Intent intent = new Intent(ClickerMain.this, ClickerWebView.class);
							intent.putExtra("searchpoint", LC.ClickerTypeMySeatInformation);
							intent.putExtra("id", seatID);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(intent);								
						}
					})
					.create();
					ShowAlert.show();
				}

				else{
					intent = new Intent(ClickerMain.this, SeatListBleScan.class);
					intent.putExtra("searchpoint", LC.ClickerTypeMySeatInformation);
					intent.putExtra("id", seatID);
					intent.putExtra("beacongroup", "");
					intent.putExtra("gateconfirm", gateconfirm_status);	
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);	
				}
			}

			else{

				intent = new Intent(ClickerMain.this, ClickerWebView.class);
				intent.putExtra("searchpoint", LC.ClickerTypeMySeatInformation);
				intent.putExtra("id", seatID);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);	
			}
			break;

		case R.id.logoutBtn :

			// With no seat held (strSeatnumber is empty) the user is logged out at once. Holding a
			// seat brings a confirmation first, because that seat gets cancelled.
			if(strSeatnumber.equals("")){ 

				prefs.putSharedPreference(ClickerMain.this, "S1UserId", "");  //S1USERID값 지우기
				loginDB.DeleteLoginData();
				LC.clickerToast(ClickerMain.this, "["+LC.GetUserRead(ClickerMain.this, "username") + "]님 로그아웃되었습니다.");
				LC.LocalFileSave(ClickerMain.this, "", "", "", "", "", "","","","","","","");
				// SetLoginForm re-reads the credentials from the store just cleared and resets the
				// drawer and preferences to the guest state. LibraryClickerInfoRead then reloads
				// everything with no user.
				SetLoginForm();				//Info Reset
				LibraryClickerInfoRead();
			}

			else{
				ShowAlert = new NewClickerDialog.Builder(ClickerMain.this)
				.setTitle("로그아웃 시, 배정받은 좌석이 반납됩니다.\n로그아웃하시겠습니까?")
				.setPositiveButton("확인", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ReadingCancel builds its URL from clickerUserID and clickerUserPW right
						// away, before DeleteLoginData and SetLoginForm replace those fields, so
						// this order keeps the user in the cancel request. Unlike the no-seat
						// branch, this one does not clear S1UserId or call LibraryClickerInfoRead
						// itself.
						ReadingCancel();  // 예약취소하기
						loginDB.DeleteLoginData();
						LC.clickerToast(ClickerMain.this, "["+LC.GetUserRead(ClickerMain.this, "username") + "]님 로그아웃되었습니다.");
						LC.LocalFileSave(ClickerMain.this, "", "", "", "", "", "","","","","","","");
						SetLoginForm();
					}})
					.setNegativeButton("취소", new DialogInterface.OnClickListener() {					
						public void onClick(DialogInterface dialog, int which) {
							ShowAlert.cancel();
						}
					})						
					.create();
					ShowAlert.show();
			}
			break;

		case R.id.selectLanguageLayout : 		
		case R.id.changeLanguageImg:

			startActivity(new Intent(this, ClickerLanguage.class)); 
			break;

		case R.id.callLayout : 
			// ACTION_SEND with type plain/text. Among the matching activities, the last one whose
			// package ends in ".gm" or whose activity name has the given substring is targeted
			// directly. When none matches, the system resolves the intent as usual.
			intent = new Intent(android.content.Intent.ACTION_SEND); 
			intent.setType("plain/text"); 
			PackageManager pm2 = getPackageManager();

			final List<ResolveInfo> matches2 = pm2.queryIntentActivities(intent, 0);
			ResolveInfo best2 = null;

			// Gmail 앱이 있으면 그 앱으로 보냄
			for(final ResolveInfo info : matches2) {
				if (info.activityInfo.packageName.endsWith(".gm") ||info.activityInfo.name.toLowerCase().contains("gmail")) {
					best2 = info;
				}
			}

			if (best2 != null) {
				intent.setClassName(best2.activityInfo.packageName, best2.activityInfo.name);
			}

			String[] tos2 = {"feedback1@mail.example", "feedback2@mail.example"};
			intent.putExtra(Intent.EXTRA_EMAIL, tos2);

			intent.putExtra(Intent.EXTRA_SUBJECT, "한빛대학교 중앙도서관 앱에 대한 개선사항입니다.");
			strAndroidOsVersion 	= android.os.Build.VERSION.RELEASE;
			strApplicationVersion	= LC.GetMyPhoneVersion(this);
			// The body lists the device model, the OS release and the app version above the prompt
			// for the user's text.
			strApplicationMessage 	= "Device Model : " + android.os.Build.MODEL +
					"\nAndroid OS : " + strAndroidOsVersion + 
					"\nApplication Version : " + strApplicationVersion + 
					"\n소속기관 : 한빛대학교 도서관" +
					"\n\n한빛대학교 중앙도서관 앱에 대한 개선사항을 입력하세요.";

			intent.putExtra(Intent.EXTRA_TEXT, strApplicationMessage);
			startActivity(intent); 
			break;
			
		case R.id.upgradeLayout : 
			// Opens the store details page for this app's own package name.
			String Url = "market://details?id=" + getPackageName(); 
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(Url));
			startActivity(intent);
			break;

		case R.id.gestureLayout:  //제스쳐사용설정부분

			startActivity(new Intent(ClickerMain.this, GestureSetting.class));
			break;

		case R.id.adminLayout :
			startActivity(new Intent(ClickerMain.this, ClickerAdmin.class));
			break;

		case R.id.layoutlibrarytitle :
			// Request code 1 is the value onActivityResult checks before it applies the library
			// switch.
			startActivityForResult(new Intent(ClickerMain.this, ClickerLibraryUsers.class), 1);
			break;

		case R.id.loginBtn : 	//로그인
			
			// Both fields are trimmed, so input of spaces only counts as empty. The checks run ID,
			// then password, then level, and each failure shows a toast and stops the login.
			final String loginUserId = editLoginID.getText().toString().trim();
			final String loginUserPw = editLoginPW.getText().toString().trim();

			if(loginUserId.equals("")){
				LC.clickerToast(this, "아이디를 입력해주세요.");			
				break;
			}

			if(loginUserPw.equals("")){
				LC.clickerToast(this, "비밀번호를 입력해주세요.");			
				break;
			}

			if(selectedUserLevel.equals("none")){
				LC.clickerToast(this, "신분을 입력해주세요.");			
				break;
			}

			// The stored credentials are deleted before the login attempt, whatever its result.
			loginDB.DeleteLoginData();

			// With % or & in the password, the login runs only from the warning's OK button, and
			// dismissing the dialog any other way skips it. The ID sent is the level prefix plus
			// the typed ID: undergraduate "C" with "abc" gives "Cabc".
			if(loginUserPw.contains("%") || loginUserPw.contains("&")){   //비밀번호에 포함된 &,%는 오작동을 일으킬 수 있음

				ShowAlert = new NewClickerDialog.Builder(ClickerMain.this)
				.setTitle("비밀번호에 포함된 &, %는 오작동을 일으킬 수 있습니다.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						login.UserLogin(ClickerMain.this, selectedUserLevel  + loginUserId, loginUserPw, strRadioButtonGubun, "pushyes", "");
					}})																						
					.create();
					ShowAlert.show();
			}

			else{
				login.UserLogin(ClickerMain.this, selectedUserLevel  + loginUserId, loginUserPw, strRadioButtonGubun, "pushyes", "");
			}
			break;
		}
	}

	public void ReadingCancel()
	{
		// ClickerSTD_Quit Library API 호출
		String ReleaseReadingURL = ((LibtechGlobal)getApplicationContext()).g_clicker_release_reading_cancel;		
		ReleaseReadingURL = ((LibtechGlobal)getApplication()).GLOBAL_CLICKER_URL + ReleaseReadingURL;
		ReleaseReadingURL=ReleaseReadingURL.replace("%@1", strClickerSeatID).replace("%@2", clickerUserID).replace("%@3", LCCommon.TxtEncodeer(clickerUserPW));
		new ReadingCancel_AsyncTask().execute(ReleaseReadingURL);
	}

	// DoSeatExtend - 좌석연장 작업을위한 프로세스를 진행합니다.
	public void DoSeatExtend(String SeatNumber, String SeatTime)
	{
		// Global 옵션에 따라 - %@4가 바뀌게됩니다.
		String WifiMacAddress = "";
		if ( ((LibtechGlobal)getApplication()).Return_Wifi_Mac_Address.equals("true") )
		{
			WifiMacAddress = LC.GetWifiMacAddress(this);
		} else { // WIFI에 연결되어 있으면 WIFI의 SSID 값을 Input 하고, 아닐경우에는 빈값으로 대체합니다.
			// The SSID comes wrapped in double quotes, which replaceAll strips, so "Lib" in quotes
			// becomes Lib.
			WifiMacAddress = LC.CheckWifiConnection(this).booleanValue() ? new NetInfo(this).getWiFiSSID().replaceAll("\"", "") : "";
		}

		// 클리커 토큰 생성 적용시에만 변수값 생성 (미적용시 빈값 대입)
		String clickerToken = "";
		if (((LibtechGlobal)getApplication()).Flag_Token_Secure.equals("true")) {
			clickerToken = LC.GetClickerToken(this);
		}

		//좌석 연장 API 호출
		String ExtendURL = ((LibtechGlobal)getApplicationContext()).g_clicker_seat_extend;		
		ExtendURL = ((LibtechGlobal)getApplication()).GLOBAL_CLICKER_URL + ExtendURL;
		// Seven placeholders: %@1 the first argument, which every caller here fills with the held
		// seat ID; %@2 the user ID; %@3 the encoded password; %@4 the Wi-Fi value above; %@5 the
		// time argument, empty from every caller here; %@6 the MAC address whatever the flag; %@7
		// the token or empty.
		ExtendURL = ExtendURL.replace("%@1", SeatNumber).replace("%@2", clickerUserID).replace("%@3", LCCommon.TxtEncodeer(clickerUserPW)).replace("%@4", WifiMacAddress).replace("%@5", SeatTime).replace("%@6", LC.GetWifiMacAddress(this)).replace("%@7", clickerToken);
		new DoSeatExtend_AsyncTask().execute(ExtendURL);

	}


	// ReadMyInformation - 마이 인포매이션 값을 읽습니다.
	private void ReadMyInformation()
	{
		// The seat text fields are cleared before the request, so a reply without a seat, or a
		// skipped request, leaves the seat panel text empty.
		strMyInformationErrorMessage = ""; strSeatnumbertitle = ""; strSeattimetitle = ""; 
		strSeatnumber = ""; strSeattime = ""; 
		clickerUserID = loginDB.SelectLoginData("l_user_id");
		clickerUserPW = loginDB.SelectLoginData("l_user_pw");

		// 조회시 유심정보를 가져옵니다.
		String strMobileUSIM = LC.GetUsimRead(this);			
		// No request is sent unless both the stored ID and password are non-empty. In that case
		// the seat fields stay cleared and no reply updates the views.
		if ( !clickerUserID.equals("") && !clickerUserPW.equals(""))
		{
			String MyInformationURL = ((LibtechGlobal)getApplicationContext()).g_clicker_my_information;
			// %@1 and %@2 are the encoded ID and password and %@3 is strRadioButtonGubun. %@4 and
			// %@5 are fixed at "false" and empty, and %@6 is the encrypted USIM value read above.
			// Here the path's placeholders are filled first and the base URL is added after.
			MyInformationURL = MyInformationURL.replace("%@1", LCCommon.TxtEncodeer(clickerUserID)).replace("%@2", LCCommon.TxtEncodeer(clickerUserPW)).replace("%@3", strRadioButtonGubun).replace("%@4", "false").replace("%@5", "").replace("%@6", LC.GetSpongeEncryptString(strMobileUSIM));
			MyInformationURL = ((LibtechGlobal)getApplication()).GLOBAL_CLICKER_URL + MyInformationURL;	
			new ReadMyInformation_AsyncTask().execute(MyInformationURL);
		}
	}


	// ReadClientConfiguration - 기본환경정보 읽기
	public void ReadLibraryUserInformation()
	{
		String ClientConfigurationURL = ((LibtechGlobal)getApplication()).GLOBAL_CLICKER_URL + ((LibtechGlobal) getApplicationContext()).g_clicker_client_configuration;
		ReadLibraryUserInformation_AsyncTask LibraryUserInfoTask = new ReadLibraryUserInformation_AsyncTask();
		// The task keeps this copy of the library code; the room rows read ClickerMain's own.
		LibraryUserInfoTask.strLibraryCode = strLibraryCode;
		LibraryUserInfoTask.execute(ClientConfigurationURL);
	}

	/**
	 * Only a successful return from the library list (request 1) applies. It resets the title,
	 * logo and tab colours, removes any added views, shows the main view and reloads everything.
	 * If no user is stored afterwards, the guest form is applied.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == 1)
		{
			txtLibraryname.setText("한빛학원 자료실");
			txtLibraryname.setTextColor(Color.BLACK);
			String LogoURL = ((LibtechGlobal)getApplication()).GLOBAL_CLICKER_URL + "/Clicker/users/samplelib/clicker_user_logo_for_app.png";
			new LogBitmap().execute(LogoURL);

			txtTab1.setTextColor(Color.rgb(253, 205, 0)); 
			txtTab2.setTextColor(Color.rgb(253, 255, 255)); 
			txtTab3.setTextColor(Color.rgb(255, 255, 255)); 
			txtTab4.setTextColor(Color.rgb(255, 255, 255)); 

			tabView1.setBackgroundColor(Color.rgb(253, 205, 0));
			tabView2.setBackgroundColor(Color.rgb(133, 133, 133));
			tabView3.setBackgroundColor(Color.rgb(133, 133, 133));
			tabView4.setBackgroundColor(Color.rgb(133, 133, 133));

			addViewLayout.removeAllViews();
			mainView.setVisibility(View.VISIBLE);
			LibraryClickerInfoRead();
			clickerUserID = loginDB.SelectLoginData("l_user_id");
			if(clickerUserID.equals(""))
				SetLoginForm();

			strpushalert = false;
		}
	}

	/**
	 * Puts the screen in the guest state. It re-reads the credentials, clears AppSingInCheck so
	 * the next configuration can run the ID-card check again, hides the seat, admin and gate
	 * views, and turns push and beacon popups off in both the preferences and the checkboxes.
	 * setChecked(false) fires the listeners, so "hidden" is written first for push to go off
	 * without a dialog.
	 */
	private void SetLoginForm() {
		clickerUserID = loginDB.SelectLoginData("l_user_id");
		clickerUserPW = loginDB.SelectLoginData("l_user_pw");
		((LibtechGlobal)getApplication()).AppSingInCheck = false;
		((LinearLayout) findViewById(R.id.seatHistoryView)).setVisibility(View.GONE);
		logoutBtn.setVisibility(View.GONE);
		adminLayout.setVisibility(View.GONE);
		UserIdInfo.setText("Guest");
		loginText.setText(R.string.loginNotice);
		loginLayout.setVisibility(View.VISIBLE);
		randomLayout.setVisibility(View.VISIBLE);
		linearlayoutseat.setVisibility(View.GONE);
		prefs.putSharedPreference(this, "msgDialog", "hidden");
		pushcheckbox.setChecked(false);
		pushcheckbox.setEnabled(false);
		pushSetLayout.setVisibility(View.GONE);
		gestureSetLayout.setVisibility(View.GONE);
		beaconSetLayout.setVisibility(View.GONE);
		prefs.putSharedPreference(this, "beaconPopup", "false");
		prefs.putSharedPreference(this, "noBeaconPopupToday", "");
		beaconPopBox.setChecked(false);
		beaconPopBox.setEnabled(false);
		((TextView) findViewById(R.id.gatestatus)).setVisibility(View.GONE);
	}


	private void LibraryClickerInfoRead() {
		// The bar shown here is hidden only by the handler message at the end of a successful
		// configuration parse.
		mainProgressBar = (ProgressBar) findViewById(R.id.mainSetProgressBar);
		mainProgressBar.setVisibility(View.VISIBLE);

		// The network check runs on a new thread. Without a network, a dialog posted to the UI
		// thread offers only an OK button, which finishes the activity. With a network, both
		// requests are started from this worker thread.
		new Thread(new Runnable() {
			public void run(){
				if (!LC.GetNetworkInfo(ClickerMain.this))
				{
					runOnUiThread(new Runnable() { public void run() {
					NewClickerDialog.Builder ncb = new NewClickerDialog.Builder(ClickerMain.this)
							.setTitle("WiFi 또는 LTE 연결 상태를 확인 후\n앱을 다시 실행하시기 바랍니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
					ShowAlert = ncb.create(); // 다이얼로그를 생성함
					ShowAlert.show( );				
					}});
				}
				else {
					ReadMyInformation();

					ReadLibraryUserInformation();
				}
			}
		}).start();
	}



	// 사용자 ID카드 정보를 서버에 확인합니다.
	private void UserClickerUidCheck() {		
		String IdCardInformationURL = ((LibtechGlobal)getApplication()).GLOBAL_CLICKER_URL + ((LibtechGlobal)getApplication()).GLOBAL_IDCARD_INFORMATION;
		// All four values pass through GetSpongeEncryptString, and the first three also through
		// TxtEncodeer. %@3 is the USIM value and %@4 is the encrypted platform name.
		IdCardInformationURL = IdCardInformationURL.replace("%@1", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID))).replace("%@2", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW))).replace("%@3", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(this)))).replace("%@4", LC.GetSpongeEncryptString("android"));
		new UserClickerUidCheck_AsyncTask().execute(IdCardInformationURL);	
	}


	private void ReadRooms()
	{
		// The path comes from serverURL, so the reply's format depends on what the last
		// configuration reply chose.
		String RoomsURL = ((LibtechGlobal)getApplication()).GLOBAL_CLICKER_URL + serverURL;		
		new ReadRooms_AsyncTask().execute(RoomsURL);
	}


	/**
	 * Removes every optionally signed run of digits and checks that nothing is left. "42" and "-7"
	 * pass; "1.5" leaves "." and fails. An empty string also passes.
	 */
	public boolean isNumeric(String s) {  
		return s.replaceAll("[+-]?\\d+", "").equals("");
	}


	/**
	 * Measures each row with no size limits and adds one divider between each pair of rows. Three
	 * rows of 60 px with 2 px dividers give 180 + 2×2 = 184. With that fixed height the list shows
	 * every row without scrolling.
	 */
	public void listViewHeightSet(Adapter listAdapter, ListView myListView) { // 총 높이를 보여줌 
		int totalHeight = 0;
		int adapterCount = listAdapter.getCount();
		for (int i = 0; i < adapterCount; i++) {
			View listItem = listAdapter.getView(i, null, myListView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		} 
		ViewGroup.LayoutParams params = myListView.getLayoutParams();
		params.height = totalHeight + (myListView.getDividerHeight() * (listAdapter.getCount() - 1));
		myListView.setLayoutParams(params);
	}

	/**
	 * Treats the grid's current height as one row and multiplies it by ceil(size/column) rows. Ten
	 * items in 4 columns make 3 rows, so a 200 px grid becomes 600 px. getHeight is 0 before
	 * layout, so this runs from a layout listener. With more than 4 items, prefsVal is stored
	 * under "enterRow".
	 */
	private void resizeGridView(GridView gridView, int size, int column, String prefsVal) { // 총 높이를 보여줌 
		if(size>4) prefs.putSharedPreference(this, "enterRow", prefsVal);
		int totalHeight = 0;
		int gridHeight = gridView.getHeight();
		int gridGeneralLine = (int) Math.ceil((double) size / column);
		totalHeight = gridHeight * gridGeneralLine;
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height =  totalHeight;
		gridView.setLayoutParams(params);
	}

	private void DrawCircleGraph(String seatTime, String totalSeatTime) {
		//좌석 시간 표현을 위해 추가 - 24시로 표현되어져 오기 때문에 00으로 표시되도록
		if(seatTime.substring(8,10).equals("24")){
			seatTime = seatTime.substring(0,8) + "00" + seatTime.substring(10, 14);
		}
		if(totalSeatTime.substring(8,10).equals("24")){
			totalSeatTime = totalSeatTime.substring(0,8) + "00" + totalSeatTime.substring(10, 14);
		}
		
		Calendar startReadingTime = LCCommon.CalendarFromString(seatTime);
		Calendar endReadingTime = LCCommon.CalendarFromString(totalSeatTime);
		Calendar currentTime = Calendar.getInstance();
		// Integer division already cuts the millisecond differences to whole minutes. The
		// remaining minutes turn negative once the end time has passed.
		int timeComparison = Math.round(((endReadingTime.getTimeInMillis()-startReadingTime.getTimeInMillis())/1000)/60);
		int spareTimeCalc = Math.round(((endReadingTime.getTimeInMillis()-currentTime.getTimeInMillis())/1000)/60);

		Float totalTimeCompareFloat = (float) timeComparison;
		Float spareTimeCalcFloat = (float) spareTimeCalc;

		ImageView outlineImageView = (ImageView) findViewById(R.id.outlineImageView);
		ImageView graphImageview = (ImageView) findViewById(R.id.graphImageview);
		ImageView backgroundImageView = (ImageView) findViewById(R.id.backgroundImageView);
		ImageView inlineImageview = (ImageView) findViewById(R.id.inlineImageview);

		Bitmap bitmap = Bitmap.createBitmap(dpToPx(this, 100), dpToPx(this, 100), Bitmap.Config.ARGB_8888);
		Bitmap backgroundBitmap = Bitmap.createBitmap(dpToPx(this, 100), dpToPx(this, 100), Bitmap.Config.ARGB_8888);
		Bitmap outlineBitmap = Bitmap.createBitmap(dpToPx(this, 100), dpToPx(this, 100), Bitmap.Config.ARGB_8888);
		Bitmap inlineBitmap = Bitmap.createBitmap(dpToPx(this, 100), dpToPx(this, 100), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		Canvas backgroundCanvas = new Canvas(backgroundBitmap);
		Canvas outlineCanvas = new Canvas(outlineBitmap);
		Canvas inlineCanvas = new Canvas(inlineBitmap);

		// The fraction left is rounded to tenths and scaled by 36°. With 60 of 240 minutes left,
		// 0.25×10 = 2.5, and 2.5×36 = 90°. The replace turns a locale's decimal comma into a point
		// so parseFloat accepts it. abs keeps the angle positive after the end time.
		float spareTimeGraph = Math.abs(Float.parseFloat(String.format("%.1f", (spareTimeCalcFloat/totalTimeCompareFloat)*10).replace(",", ".")) * 36);

		Paint paint = new Paint(); 	// 그릴 타원의 색과 스타일을 설정할 객체 생성
		paint.setAntiAlias(true);	// 계단 현상 없애기
		paint.setStyle( Paint.Style.STROKE ); 
		paint.setStrokeWidth( fDpToPx(this, 11) );
		paint.setAlpha(0);		
		// setColor with an opaque Color.rgb value resets alpha to 255, so every stroke here is
		// drawn opaque even though setAlpha(0) was called.
		paint.setColor(Color.rgb(254, 252, 244));

		Paint backgroundPaint = new Paint(); 	// 그릴 타원의 색과 스타일을 설정할 객체 생성
		backgroundPaint.setAntiAlias(true);	// 계단 현상 없애기
		backgroundPaint.setStyle( Paint.Style.STROKE ); 
		backgroundPaint.setStrokeWidth( fDpToPx(this, 11) );
		backgroundPaint.setAlpha(0);
		backgroundPaint.setColor(Color.rgb(253, 205, 2));

		Paint outlinePaint = new Paint(); 	// 그릴 타원의 색과 스타일을 설정할 객체 생성
		outlinePaint.setAntiAlias(true);	// 계단 현상 없애기
		outlinePaint.setStyle( Paint.Style.STROKE ); 
		outlinePaint.setStrokeWidth( fDpToPx(this, 1) );
		outlinePaint.setAlpha(0);
		outlinePaint.setColor(Color.rgb(150, 60, 186));

		Paint inlinePaint = new Paint(); 	// 그릴 타원의 색과 스타일을 설정할 객체 생성
		inlinePaint.setAntiAlias(true);	// 계단 현상 없애기
		inlinePaint.setStyle( Paint.Style.STROKE ); 
		inlinePaint.setStrokeWidth( fDpToPx(this, 1) );
		inlinePaint.setAlpha(0);
		inlinePaint.setColor(Color.rgb(150, 60, 186));

		RectF mRectF1 = new RectF(dpToPx(this, 18), dpToPx(this, 10), dpToPx(this, 84), dpToPx(this, 75));
		RectF mRectFBackground = new RectF(dpToPx(this, 18), dpToPx(this, 10),dpToPx(this, 84), dpToPx(this, 75));
		RectF mRectFOutline = new RectF(dpToPx(this, 12), dpToPx(this, 4),dpToPx(this, 90), dpToPx(this, 81));
		RectF mRectFInLine = new RectF(dpToPx(this, 24), dpToPx(this, 16), dpToPx(this, 78), dpToPx(this, 70));

		// The progress arc starts at the top (−90°) and sweeps 360 minus the remaining angle, so
		// the example above draws 270°. The other three canvases draw full circles.
		canvas.drawArc( mRectF1, -90, 360-spareTimeGraph, false, paint);
		backgroundCanvas.drawArc( mRectFBackground, -90, 360, false, backgroundPaint);
		outlineCanvas.drawArc( mRectFOutline, -90, 360, false, outlinePaint);
		inlineCanvas.drawArc( mRectFInLine, -90, 360, false, inlinePaint);

		graphImageview.setImageBitmap(bitmap);
		backgroundImageView.setImageBitmap(backgroundBitmap);
		outlineImageView.setImageBitmap(outlineBitmap);
		inlineImageview.setImageBitmap(inlineBitmap);

		TextView spareTime = (TextView) findViewById(R.id.spareTime);
		// Shows whole minutes left, a negative number once the end time has passed.
		spareTime.setText(spareTimeCalc+"분\n남음");
	}

	/**
	 * Scales by the horizontal physical dpi over the 160 dpi baseline, not by the display density.
	 * At an xdpi of 320, 100 dp becomes 200 px.
	 */
	public static int dpToPx(Context context, int dp) {
		return Math.round((float) dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * Same scale, but the rounded result comes back as a float. At an xdpi of 320, 11 dp gives
	 * 22.0.
	 */
	public static float fDpToPx(Context context, float dp) {
		return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * Back first closes the drawer while settingFlag is false. Otherwise the first press shows a
	 * toast and opens a 2000 ms window, and a second press inside it moves the task to the back,
	 * calls Exit and then falls through to super. The first two cases return without calling
	 * super, so the default back action never starts.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){

		//back 버튼 처리
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(settingFlag ==false)
			{
				mSlidingMenu.toggleRightDrawer();
				settingFlag = true;
				return false;
			}
			if(mFlag == false){
				LC.clickerToast(this, "'뒤로' 버튼 한번 더 누르면 종료됩니다.");
				mFlag = true;
				backHandler.sendEmptyMessageDelayed(0, 2000);
				return false;
			}
			else{
				this.moveTaskToBack(true);
				LC.Exit();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Shared by the ID-card tab and shake detection. With nativeIDcard true it opens StaffIdCard
	 * with the stored card type; otherwise it opens the web view at the ID-card page. Both pass
	 * the configuration's card title.
	 */
	public void ExecuteIDCard(){
		if(nativeIDcard) {
			Intent idCardIntent = new Intent(this, StaffIdCard.class);
			idCardIntent.putExtra("idcardType", strIdcardType);
			idCardIntent.putExtra("customtitle", strinfo_id_card_title);
			startActivity(idCardIntent);
		}
		else {
			Intent idCardIntent = new Intent(this, ClickerWebView.class);
			idCardIntent.putExtra("searchpoint", LC.ClickerTypeReadingIdcard);
			idCardIntent.putExtra("customtitle", strinfo_id_card_title);
			startActivity(idCardIntent);
		}
	}

	/** Adapter */
	public class ListViewAdapter extends BaseAdapter {
		/**
		 * Holds the caller's list itself, not a copy. When ReadRooms_AsyncTask clears and refills
		 * mylist, an adapter already built on it changes too.
		 */
		private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

		public ListViewAdapter(Context context, List<HashMap<String, Object>> list) {
			mData = list;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.roomlistviews4, parent, false);
			TextView txtId = (TextView) view.findViewById(R.id.item_room_id);
			TextView txtName = (TextView) view.findViewById(R.id.item_room_name);
			TextView txtStatus = (TextView) view.findViewById(R.id.item_room_status);
			TextView txtCount = (TextView) view.findViewById(R.id.item_room_count);
			
			// The group code, IP list and beacon flag go into views of the row so that the room
			// click handler can read them back from the clicked row.
			TextView txtOccupied = (TextView) view.findViewById(R.id.item_occupied);
			TextView txtGroupCode = (TextView) view.findViewById(R.id.item_group_code);
			TextView txtIpValidation = (TextView) view.findViewById(R.id.item_ip_list);
			TextView txtBeaconValidation = (TextView) view.findViewById(R.id.item_beacon_validation);
			ProgressBar seekbarpercentage = (ProgressBar) view.findViewById(R.id.item_progressbar);

			String temp = (String) mData.get(position).get("l_percentage_integer");

			// A percentage that isNumeric rejects (such as "1.5") counts as 0, so the bar is empty and
			// uses the lowest drawable.
			int tempValue = 0;
			if (isNumeric(temp)) {
				tempValue = Integer.parseInt((String) mData.get(position).get("l_percentage_integer"));
			}
			// 80 and above uses bg3, 50 to 79 uses bg2, and anything below 50 uses bg1. For
			// example 80 gives bg3, 50 gives bg2 and 49 gives bg1.
			if (tempValue > 79) { // 만석
				seekbarpercentage.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg3));
			} else if (tempValue > 49) { // 반석
				seekbarpercentage.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg2));
			} else { // 공석
				seekbarpercentage.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg1));
			}
			seekbarpercentage.setProgress(tempValue);

			txtId.setText((String) mData.get(position).get("l_id"));
			txtName.setText((String) mData.get(position).get("l_room_name"));
			// Two library codes change the count and occupied labels. Every other code shows the
			// raw server values.
			if (strLibraryCode.equals("yeungnam")) {
				txtCount.setText("전체 " + (String) mData.get(position).get("l_count") + "석");
			} else {
				txtCount.setText((String) mData.get(position).get("l_count"));
			}
			if (strLibraryCode.equals("yeungjin")) {
				txtOccupied.setText("잔여좌석 : " + (String) mData.get(position).get("l_absent"));
			} else if (strLibraryCode.equals("yeungnam")) {
				txtOccupied.setText((String) mData.get(position).get("l_occupied") + "석 사용중");
			} else
				txtOccupied.setText((String) mData.get(position).get("l_occupied"));

			// An open room ("운영중") shows a red "Full" only when it has seats and its absent count
			// is "0". A mode containing "휴실중" (closed) or "정비중" (maintenance) shows that word in
			// dark red on a grey row. Any other mode hides the status on white. l_count must parse
			// as an integer for open rooms.
			if (mData.get(position).get("l_open_mode").toString().equals("운영중")) {
				if (Integer.parseInt(mData.get(position).get("l_count").toString()) > 0 && mData.get(position).get("l_absent").toString().equals("0")) {
					txtStatus.setVisibility(View.VISIBLE);
					txtStatus.setText("Full");
					txtStatus.setTextColor(Color.rgb(255, 0, 18));
				} else {
					txtStatus.setVisibility(View.GONE);
				}
			} else if (mData.get(position).get("l_open_mode").toString().contains("휴실중")) {
				txtStatus.setVisibility(View.VISIBLE);
				txtStatus.setText("휴실중");
				txtStatus.setTextColor(Color.rgb(165, 0, 0));
				view.setBackgroundColor(Color.rgb(247, 248, 249));
			} else if (mData.get(position).get("l_open_mode").toString().contains("정비중")) {
				txtStatus.setVisibility(View.VISIBLE);
				txtStatus.setText("정비중");
				txtStatus.setTextColor(Color.rgb(165, 0, 0));
				view.setBackgroundColor(Color.rgb(247, 248, 249));
			} else {
				txtStatus.setVisibility(View.GONE);
				view.setBackgroundColor(Color.rgb(255, 255, 255));
			}

			// Rows in the old format have no such keys, so these views get null, which TextView
			// shows as empty. The room click handler then sees empty strings.
			txtGroupCode.setText((String) mData.get(position).get("l_group_code"));
			txtIpValidation.setText((String) mData.get(position).get("l_ip_group_permit"));
			txtBeaconValidation.setText((String) mData.get(position).get("l_flag_beacon_validation"));

			return view;
		}

	}

		// Background Task
		private class ReadRooms_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
			JSONObject jsonobject = null;

			@Override
			protected JSONObject doInBackground(String... arg0) {
				// Any download error is logged and leaves null. onPostExecute ignores a null
				// reply, so the lists keep their earlier rows.
				try {
					jsonobject = new JSONmethod().downloadUrl(arg0[0], ClickerMain.this);
				} catch (Exception e) {
					Log.d("Background Task", e.toString());
				}

				return jsonobject;
			}

			protected void onPostExecute(JSONObject result) {
				if (result != null) {
					try {
						// Both lists are cleared before parsing. A JSONException part-way through
						// leaves them partly filled and skips the adapter refresh below.
						mylist.clear();
						mylist2.clear();
						// A reply with g_clicker_server_version is the combined format, with both
						// reading and media arrays. Otherwise one array is chosen by
						// strSearchPoint, falling back to reading rooms when both the seat and
						// media flags are "true". When nothing matches, no rows are added.
						if (result.opt("g_clicker_server_version") != null) {
							JSONArray reading_room_list;
							reading_room_list = result.getJSONArray("_Model_lg_clicker_reading_room_brief_list");
							for (int i = 0; i < reading_room_list.length(); i++) {
								HashMap<String, Object> item = new HashMap<String, Object>();
								JSONObject order = reading_room_list.getJSONObject(i);
				
								item.put("l_id", order.getString("l_id"));
								item.put("l_room_name", order.getString("l_room_name"));
								item.put("l_order", order.getString("l_order"));
								item.put("l_count", order.getString("l_count"));
								item.put("l_occupied", order.getString("l_occupied"));
								item.put("l_open_mode", order.getString("l_open_mode"));
								item.put("l_absent", order.getString("l_absent"));
								item.put("l_percentage", order.getString("l_percentage"));
								item.put("l_class", order.getString("l_class"));
								item.put("l_location_note", order.getString("l_location_note"));
								item.put("l_tooltip", order.getString("l_tooltip"));
								item.put("l_percentage_integer", order.getString("l_percentage_integer"));
								// The three optional keys default to empty strings. An empty group
								// code or beacon flag later sends a room click down the web-view
								// path.
								if (order.opt("l_group_code") != null) {
									item.put("l_group_code", order.getString("l_group_code"));
								} else {
									item.put("l_group_code", "");
								}
								if (order.opt("l_ip_group_permit") != null) {
									item.put("l_ip_group_permit", order.getString("l_ip_group_permit"));
								} else {
									item.put("l_ip_group_permit", "");
								}
								if (order.opt("l_flag_beacon_validation") != null) {
									item.put("l_flag_beacon_validation", order.getString("l_flag_beacon_validation"));
								} else {
									item.put("l_flag_beacon_validation", "");
								}
								
								mylist.add(item);
							}
							// 멀티미디어 라인임.
							JSONArray media_room_list = result.getJSONArray("_Model_lg_clicker_media_room_brief_list");

							for (int i = 0; i < media_room_list.length(); i++) {
								HashMap<String, Object> item2 = new HashMap<String, Object>();
								JSONObject order2 = media_room_list.getJSONObject(i);
								item2.put("l_id", order2.getString("l_id"));
								item2.put("l_room_name", order2.getString("l_room_name"));
								// A name containing "멀티미디어" (multimedia) sets media room 1's ID,
								// and any other name sets room 2's. With several rooms of one
								// kind, the last one wins.
								if (order2.getString("l_room_name").contains("멀티미디어")) {
									strinfo_media1_id = order2.getString("l_id");
								} else {
									strinfo_media2_id = order2.getString("l_id");
								}
								item2.put("l_order", order2.getString("l_order"));
								item2.put("l_count", order2.getString("l_count"));
								item2.put("l_occupied", order2.getString("l_occupied"));
								item2.put("l_open_mode", order2.getString("l_open_mode"));
								item2.put("l_absent", order2.getString("l_absent"));
								item2.put("l_percentage", order2.getString("l_percentage"));
								item2.put("l_class", order2.getString("l_class"));
								item2.put("l_location_note", order2.getString("l_location_note"));
								item2.put("l_tooltip", order2.getString("l_tooltip"));
								item2.put("l_percentage_integer", order2.getString("l_percentage_integer"));
								mylist2.add(item2);
							}
						} else {
							JSONArray room_list = null;
							if (strSearchPoint.equals(LC.ClickerTypeReadingRoom)) {
								room_list = result.getJSONArray("_Model_lg_clicker_reading_room_brief_list");
							} else if (strSearchPoint.equals(LC.ClickerTypeMediaRoom)) {
								room_list = result.getJSONArray("_Model_lg_clicker_media_room_brief_list");
							} else if (strSearchPoint.equals(LC.ClickerTypeLockerRoom)) {
								room_list = result.getJSONArray("_Model_lg_clicker_locker_room_brief_list");
							} else if (strinfo_seat.equals("true") && strinfo_media.equals("true")) {
								room_list = result.getJSONArray("_Model_lg_clicker_reading_room_brief_list");
							}
							if (room_list != null) {
								for (int i = 0; i < room_list.length(); i++) {
									HashMap<String, Object> item = new HashMap<String, Object>();
									JSONObject order = room_list.getJSONObject(i);
									item.put("l_id", order.getString("l_id"));
									item.put("l_room_name", order.getString("l_room_name"));
									item.put("l_order", order.getString("l_order"));
									item.put("l_count", order.getString("l_count"));
									item.put("l_occupied", order.getString("l_occupied"));
									item.put("l_open_mode", order.getString("l_open_mode"));
									item.put("l_absent", order.getString("l_absent"));
									item.put("l_percentage", order.getString("l_percentage"));
									item.put("l_class", order.getString("l_class"));
									item.put("l_location_note", order.getString("l_location_note"));
									item.put("l_tooltip", order.getString("l_tooltip"));
									item.put("l_percentage_integer", order.getString("l_percentage_integer"));
									mylist.add(item);
								}
							}
						}
						// New adapters are attached every time, and each list's height is fixed
						// from its rows so both lists show in full.
						mAdapter = new ListViewAdapter(ClickerMain.this, mylist);
						mAdapter.notifyDataSetChanged();
						listview.setAdapter(mAdapter);
						listViewHeightSet(mAdapter, listview);

						mediaAdapter = new ListViewAdapter(ClickerMain.this, mylist2);
						mediaAdapter.notifyDataSetChanged();
						mediaList.setAdapter(mediaAdapter);
						listViewHeightSet(mediaAdapter ,mediaList);

					} catch (JSONException e) {
						Log.e("log_tag5", "Error parsing data " + e.toString());
					}
				}
			}

		}

	private class UserClickerUidCheck_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
		JSONObject jsonobject = null;

		@Override
		protected JSONObject doInBackground(String... arg0) {
			try {
				jsonobject = new JSONmethod().downloadUrl(arg0[0], ClickerMain.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		protected void onPostExecute(JSONObject result) {
			// A null reply does nothing, so AppSingInCheck stays false and the next configuration
			// reply can start the check again.
			if (result != null) {
				try {					
					String strAppAuthSuccess = result.get("libtechAccountSuccess").toString();
					String strAppAuthUid = result.get("libtechAccountPhoneUid").toString();
					
					// AppSingInCheck becomes true on every parsed reply, so the configuration
					// handler will not start this check again until SetLoginForm clears it. Only a
					// success of "1" with an empty phone UID asks whether to register the app. OK
					// then sends IDcardRequest with the encrypted ID, password and phone value.
					if (strAppAuthSuccess.equals("1") && strAppAuthUid.equals("")) {
						
						((LibtechGlobal)getApplication()).AppSingInCheck = true;
						
						NewClickerDialog.Builder builder = new NewClickerDialog.Builder(ClickerMain.this).setTitle("App 사용등록을 하시겠습니까?");
						builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String strUserID = LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID));
								String strUserPW = LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW));
								String strPhoneNumber = LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(ClickerMain.this)));
								String strPlatform = "android";
								RequestIDcard requestAppSign = new RequestIDcard();
								if (requestAppSign.IDcardRequest(ClickerMain.this, strUserID, strUserPW, strPhoneNumber, strPlatform)) {
									LC.clickerToast(ClickerMain.this, "앱 사용등록이 성공적으로 되었습니다.");
								}
							}
						});
						builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di, int i) {
								ShowAlert.cancel();
							}
						});
						ShowAlert = builder.create();
						ShowAlert.show();
					} else {
						((LibtechGlobal)getApplication()).AppSingInCheck = true;
						
					}	
					
					// A missing key makes getString throw JSONException here, after any dialog has
					// already been shown.
					registerPhoneNumber = result.getString("libtechAccountPhoneValid");
				} catch (JSONException e) {
					Log.e(Tag, e.toString());
				}
			}
		}
	}	
	// 로고 백그라운드 태스크
		private class LogBitmap extends AsyncTask<String, Integer, Bitmap> {
			Bitmap bitmap = null;

			@Override
			protected Bitmap doInBackground(String... args) {
				// Any failure leaves the bitmap null. The connection is closed whether or not
				// decoding worked.
				HttpURLConnection http = null;
				try {
					URL url = new URL(args[0]);
					http = (HttpURLConnection) url.openConnection();
					http.setDoInput(true);
					http.connect();
					bitmap = BitmapFactory.decodeStream(http.getInputStream());
				} catch (Exception e) {
					try {
						Log.e("log_bitmap", "Error parsing data " + e.toString());
					} catch (Exception e1) {
						Log.d("Background Task", e1.toString());
					}
				}
				if (http != null)
					http.disconnect();
				return bitmap;
			}

			/**
			 * A null bitmap clears the logo image. hideLoading runs after the image is set, and
			 * any exception is only logged.
			 */
			protected void onPostExecute(Bitmap bitmap) {
				try {
					ImageView logoImageView = (ImageView) ClickerMain.this.findViewById(R.id.librarylogo);
					logoImageView.setImageBitmap(bitmap);
					CDialog.hideLoading();
				} catch (java.lang.Exception e) {
					Log.e("log_image", e.toString());
				}
			}
		}

	private class ReadLibraryUserInformation_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
		JSONObject jsonobject = null;
		String strLibraryCode = "";

		@Override
		protected JSONObject doInBackground(String... arg0) {
			try {
				jsonobject = new JSONmethod().downloadUrl(arg0[0], ClickerMain.this);
			} catch (Exception e) {
				Log.d(Tag + "  Background Task", e.toString());
			}
			return jsonobject;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {

			// With the "onlyOne" preference at "yes", every configuration reply opens the drawer
			// before any parsing.
			if (prefs.getSharedPreference(ClickerMain.this, "onlyOne").equals("yes")) {
				mSlidingMenu.toggleRightDrawer();
				settingFlag = false;
			}
			try {
				if (jsonObject != null) {
					// Only a status of "0" is parsed. A missing status sets no message and shows
					// no toast, and in both cases the progress bar stays visible.
					if (!jsonObject.isNull("l_communication_status")) {
						if (jsonObject.get("l_communication_status").toString().equals("0")) {
							strLibraryUserInformationErrorMessage = "";
							
							// Login hint
							editLoginID.setHint(R.string.id_hint);
							editLoginPW.setHint(R.string.pw_hint);
							
							// Login 암호화 처리 붙임
							if(!jsonObject.isNull("g_clicker_server_code_name")){
								// loginEncrypt becomes "yes" only for the matching server code
								// name at or above the version number in the check. A missing code
								// name or any other server gives "no".
								if(jsonObject.getString("g_clicker_server_code_name").equals("spongeclicker") && jsonObject.getInt("g_clicker_server_version") >= 20150119){
									prefs.putSharedPreference(ClickerMain.this, "loginEncrypt", "yes");
								}else{
									prefs.putSharedPreference(ClickerMain.this, "loginEncrypt", "no");
								}
							}else{
								prefs.putSharedPreference(ClickerMain.this, "loginEncrypt", "no");
							}

							if(!jsonObject.isNull("g_clicker_l_flag_id_card_check")){
								String idCardCheck = jsonObject.get("g_clicker_l_flag_id_card_check").toString();
							}
							
							if(!jsonObject.isNull("g_clicker_l_flag_token_secure")){
								((LibtechGlobal) getApplication()).Flag_Token_Secure = jsonObject.get("g_clicker_l_flag_token_secure").toString();  
							}else{
								((LibtechGlobal) getApplication()).Flag_Token_Secure = "false";
							}

							// Keys read with get or getString and no isNull guard are required. A
							// missing one throws, and the rest of the parse, menu and room loading
							// included, is skipped.
							strinfo_seat = jsonObject.get("g_clicker_l_flag_reading_seat").toString();
							strinfo_media = jsonObject.get("g_clicker_l_flag_media_room").toString();

							// Each media room sets one of two slots by name: a name with "멀티미디어"
							// fills slot 1, anything else slot 2. These fields are never cleared
							// between replies, so a slot filled once keeps its menu cell.
							if (strinfo_media.equals("true")) {
								JSONArray jArray = jsonObject.getJSONArray("_Model_lg_clicker_mediaroom_list");

								for (int i = 0; i < jArray.length(); i++) {
									HashMap<String, String> map = new HashMap<String, String>(); // 맵 생성
									JSONObject jsonData = jArray.getJSONObject(i);
									if (jsonData.getString("l_room_name").contains("멀티미디어")) {
										strinfo_media1 = "media_sub1_true";
										strinfo_media1_title = jsonData.getString("l_room_name");
										strinfo_media1_groupcode = jsonData.getString("l_group_code");
									} else {
										strinfo_media2 = "media_sub2_true";
										strinfo_media2_title = jsonData.getString("l_room_name");
										strinfo_media2_groupcode = jsonData.getString("l_group_code");
									}
								}
							}

							strinfo_study = jsonObject.get("g_clicker_l_flag_study_room").toString();
							strinfo_locker = jsonObject.get("g_clicker_l_flag_locker_room").toString();

							if (!jsonObject.isNull("g_clicker_l_flag_carrel")) {
								strinfo_carrel = jsonObject.getString("g_clicker_l_flag_carrel");
							} else {
								strinfo_carrel = "false";
							}
							strinfo_id_card = jsonObject.get("g_clicker_l_flag_id_card").toString();
							
							if (!jsonObject.isNull("g_clicker_l_flag_attendance")) {
								strinfo_attendance = jsonObject.getString("g_clicker_l_flag_attendance");
							}
							
							if(!jsonObject.isNull("g_clicker_l_flag_schedule_education")) {
								strinfo_Schedule = jsonObject.get("g_clicker_l_flag_schedule_education").toString();
								
								// The badge is set only for a count above zero and is 0 otherwise.
								// The whole block runs only when the schedule flag key exists.
								if(!jsonObject.isNull("l_badge_count_schedule_movie") && jsonObject.getInt("l_badge_count_schedule_movie") > 0)
									strinfo_Schedule_badge = jsonObject.getInt("l_badge_count_schedule_movie");
								else
									strinfo_Schedule_badge = 0;
							}

							if(!jsonObject.isNull("g_clicker_l_flag_mobile_booking")) {
								strinfo_booking = jsonObject.get("g_clicker_l_flag_mobile_booking").toString();
							}
							
							if(!jsonObject.isNull("g_clicker_l_flag_mobile_money")){
								strinfo_mobile_money = jsonObject.get("g_clicker_l_flag_mobile_money").toString();
							}
                            
                            if(!jsonObject.isNull("g_clicker_l_flag_lend_books")){
                                strinfo_lendbook = jsonObject.get("g_clicker_l_flag_lend_books").toString();
                            }
							
							if(!jsonObject.isNull("g_clicker_l_flag_nfc")){
								strinfo_nfc = jsonObject.get("g_clicker_l_flag_nfc").toString();
								strinfo_qr = jsonObject.get("g_clicker_l_flag_qr").toString();
								strinfo_qrcode_title = jsonObject.get("g_clicker_l_constant_qr").toString();
							}
							if(!jsonObject.isNull("g_clicker_l_flag_library_app")){
								strinfo_library_app = jsonObject.get("g_clicker_l_flag_library_app").toString();
								strinfo_library_app_title = jsonObject.getString("g_clicker_l_constant_library_app");
							}else{
								strinfo_library_app = "false";
							}
							
							if(!jsonObject.isNull("g_clicker_l_flag_beacon")){
								strinfo_beacon = jsonObject.get("g_clicker_l_flag_beacon").toString();
								strinfo_beacon_title = jsonObject.getString("g_clicker_l_constant_beacon");
							}else{
								strinfo_beacon = "false";
							}
							
							if(!jsonObject.isNull("g_clicker_l_flag_clicker_help")){
								strinfo_faq = jsonObject.get("g_clicker_l_flag_clicker_help").toString();
								strinfo_faq_title = jsonObject.getString("g_clicker_l_constant_clicker_help");
							}else{
								strinfo_faq = "false";
							}
							
							if(!jsonObject.isNull("g_clicker_l_flag_clicker_timetable")){
								strinfo_timetable = jsonObject.get("g_clicker_l_flag_clicker_timetable").toString();
								strinfo_timetable_title = jsonObject.getString("g_clicker_l_constant_clicker_timetable");
							}else{
								strinfo_timetable = "false";
							}
							
							if(!jsonObject.isNull("g_clicker_beacon_scan_minute")){
								((LibtechGlobal) ClickerMain.this.getApplication()).GLOBAL_BEACON_SCAN_MINUTE = jsonObject.getInt("g_clicker_beacon_scan_minute");
							}

							strinfo_seat_title = jsonObject.get("g_clicker_l_constant_reading_seat").toString();
							// Any language other than Korean (an empty preference counts as
							// Korean) uses the app's own seat string instead of the server's
							// title.
							if (!prefs.getSharedPreference(ClickerMain.this, "lancode").equals("ko") && !prefs.getSharedPreference(ClickerMain.this, "lancode").equals("")) {
								seatMsgTxt.setText(R.string.seat);
							} else {
								seatMsgTxt.setText(strinfo_seat_title);
							}
							strinfo_media_title = jsonObject.get("g_clicker_l_constant_media_room").toString();
							strinfo_study_title = jsonObject.get("g_clicker_l_constant_study_room").toString();
							strinfo_locker_title = jsonObject.get("g_clicker_l_constant_locker_room").toString();
							if (!jsonObject.isNull("g_clicker_l_constant_carrel")) {
								strinfo_carrel_title = jsonObject.get("g_clicker_l_constant_carrel").toString();
							}
							strinfo_myclicker_title = jsonObject.get("g_clicker_l_constant_my_clicker").toString();
							strinfo_library_title = jsonObject.get("g_clicker_l_constant_library_home").toString();
							strinfo_id_card_title = jsonObject.get("g_clicker_l_constant_id_card").toString();
				
							strinfo_lendbook_title = jsonObject.get("g_clicker_l_constant_lend_books").toString();
							
							if (!jsonObject.isNull("g_clicker_l_constant_attendance")) {
								strinfo_attendance_title = jsonObject.get("g_clicker_l_constant_attendance").toString();
							}
							
							if (!jsonObject.isNull("g_clicker_l_constant_schedule_education")) {
								strinfo_schedule_title = jsonObject.getString("g_clicker_l_constant_schedule_education");
							}
							
							if (!jsonObject.isNull("g_clicker_l_constant_mobile_booking")) {
								strinfo_booking_title = jsonObject.getString("g_clicker_l_constant_mobile_booking");
							}

							if (!jsonObject.isNull("g_clicker_l_constant_mobile_money")) {
								strinfo_mobile_money_title = jsonObject.getString("g_clicker_l_constant_mobile_money");
							}
							
							// nativeIDcard is recalculated only when this key exists and the code
							// name matches; if the key is missing it is forced false. The ID-card
							// check starts only when the flag is "true", a user is stored and
							// AppSingInCheck is still false.
							if(!jsonObject.isNull("g_clicker_l_flag_smartid_native_app")){
								strinfo_app_signin_title = "App 등록관리";
								strinfo_app_signin = jsonObject.getString("g_clicker_l_flag_smartid_native_app");
								
								//자체 앱 개발 대상체크
								if(jsonObject.get("g_clicker_server_code_name").toString().equals("spongeclicker")){
									nativeIDcard = jsonObject.getBoolean("g_clicker_l_flag_smartid_native_app");
									
									if(nativeIDcard){
										strIdcardType = jsonObject.getString("g_clicker_l_id_card_type");
									}
								}
								
								if(strinfo_app_signin.equals("true") && !clickerUserID.equals("") && !((LibtechGlobal) ClickerMain.this.getApplication()).AppSingInCheck){
									UserClickerUidCheck();
								}
							}else{
								strinfo_app_signin = "false";
								nativeIDcard = false;
							}
							
							if(!jsonObject.isNull("g_clicker_l_flag_return_wifi_mac_address")){
								((LibtechGlobal) ClickerMain.this.getApplication()).Return_Wifi_Mac_Address  = jsonObject.getString("g_clicker_l_flag_return_wifi_mac_address");
							}else{
								((LibtechGlobal) ClickerMain.this.getApplication()).Return_Wifi_Mac_Address  = "false";
							}
							
							if(!jsonObject.isNull("g_clicker_l_flag_clicker_wifi_confirm")){
								strinfo_wifiMenu = jsonObject.get("g_clicker_l_flag_clicker_wifi_confirm").toString();
								
								if(!jsonObject.isNull("g_clicker_l_constant_clicker_wifi_confirm")){
									strinfo_wifiMenu_title = jsonObject.getString("g_clicker_l_constant_clicker_wifi_confirm");
								}
							}else{
								strinfo_wifiMenu = "false";
							}
							
							strinfo_push_title = "메시지";
							strinfo_nfc_title = "NFC";

							strinfo_libraryintrourl = jsonObject.get("g_clicker_l_library_url").toString();
							
							//메인 Alert
							if(!jsonObject.isNull("g_clicker_l_alert_message")){
								stralert = jsonObject.get("g_clicker_l_alert_message").toString();
								Boolean mainCheck = ((LibtechGlobal)getApplicationContext()).getMainPopUpCheck();
								
								if(!TextUtils.isEmpty(stralert)){
									if(mainCheck){
										
										NewClickerDialog.Builder builder = new NewClickerDialog.Builder(ClickerMain.this);
										builder.setTitle(stralert).setPositiveButton("확인", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												((LibtechGlobal)getApplicationContext()).setMainPopUpCheck(false);
											}
										});
										ShowAlert = builder.create();
										ShowAlert.show();
									}
								}
								
								if(!jsonObject.isNull("g_clicker_l_clicker_user_message")){
									if(!TextUtils.isEmpty(jsonObject.get("g_clicker_l_clicker_user_message").toString())){
										strClickermessage = jsonObject.get("g_clicker_l_clicker_user_message").toString();
										txtRandom.setText(strClickermessage);
										txtRandom.setTextColor(Color.parseColor("#963CBA"));
									}else{
										//랜덤 공지
										String[] arrayNotice = getResources().getStringArray(R.array.array_notice);
										int randomIndex = new Random().nextInt(arrayNotice.length); //Random Index 생성
										String spinNotice = arrayNotice[randomIndex]; //Random Notice 추출
										txtRandom.setText(spinNotice);
										txtRandom.setTextColor(Color.parseColor("#4B4B4B"));
									}
								}else{
									//랜덤 공지
									String[] arrayNotice = getResources().getStringArray(R.array.array_notice);
									int randomIndex = new Random().nextInt(arrayNotice.length); //Random Index 생성
									String spinNotice = arrayNotice[randomIndex]; //Random Notice 추출
									txtRandom.setText(spinNotice);
									txtRandom.setTextColor(Color.parseColor("#4B4B4B"));
								}
							}

							// All 30 slots are reset first, so entries from an earlier build
							// cannot remain past the new count.
							for (int i = 0; i < MOBILE_OS_Boolean.length; i++) {
								MOBILE_OS_Boolean[i] = "false";
								MOBILE_OS[i] = "false";
								MOBILE_OS_BADGE[i] = "";
							}
							
							// maxextent is the next free slot and ends as the entry count. The
							// order here is the grid order: optional entries around a fixed core
							// of notice, new, best and must-read books, My Clicker and messages.
							// With every flag on, 29 slots are used, one fewer than the array
							// size.
							int maxextent = 0;
							if (strinfo_lendbook.equals("true")) {
								MOBILE_OS_Boolean[maxextent] = "lendbook_true";
								MOBILE_OS[maxextent] = strinfo_lendbook_title;
								// The lend-book badge is shown only when a user ID is stored and
								// holds the count last read from the my-information reply.
								if(LC.GetUserRead(ClickerMain.this, "userid").equals(""))
									MOBILE_OS_BADGE[maxextent] = "";
								else
									MOBILE_OS_BADGE[maxextent] = Integer.toString(strinfo_lendbook_badge);
								maxextent++;
							}
							if (strinfo_seat.equals("true")) {
								MOBILE_OS_Boolean[maxextent] = "seat_true";
								MOBILE_OS[maxextent] = strinfo_seat_title;
								// The seat badge is "1" while strSeatnumber is non-empty, using
								// whatever the latest my-information reply has set by now.
								if(strSeatnumber.equals(""))
									MOBILE_OS_BADGE[maxextent] = "";
								else
									MOBILE_OS_BADGE[maxextent] = "1";
								maxextent++;
							}
							if (strinfo_media.equals("true")) {
								// Media sub-rooms get cells only through the two slot values set
								// in the media loop. Neither gets a badge.
								if (!strinfo_media1.equals("")) {
									if (strinfo_media1.contains("true")) {
										MOBILE_OS_Boolean[maxextent] = strinfo_media1;
										MOBILE_OS[maxextent] = strinfo_media1_title;
										maxextent++;
									}
								}
								if (!strinfo_media2.equals("")) {
									if (strinfo_media2.contains("true")) {
										MOBILE_OS_Boolean[maxextent] = strinfo_media2;
										MOBILE_OS[maxextent] = strinfo_media2_title;
										maxextent++;
									}
								}

							}
							if (strinfo_study.equals("true")) {
								MOBILE_OS_Boolean[maxextent] = "study_true";
								MOBILE_OS[maxextent] = strinfo_study_title;
								maxextent++;
							}
							
							if (strinfo_carrel.equals("true")) {
								MOBILE_OS_Boolean[maxextent] = "carrel_true";
								MOBILE_OS[maxextent] = strinfo_carrel_title;
								maxextent++;
							}
							
							if (strinfo_beacon.equals("true")) {
								MOBILE_OS_Boolean[maxextent] = "beacon_true";
								MOBILE_OS[maxextent] = strinfo_beacon_title;
								maxextent++;
							}
							
							if (strinfo_wifiMenu.equals("true")) {
								MOBILE_OS_Boolean[maxextent] = "wifi_true";
								MOBILE_OS[maxextent] = strinfo_wifiMenu_title;
								maxextent++;
							}
							
							if (strinfo_id_card.equals("true")) {
								MOBILE_OS_Boolean[maxextent] = "idcard_true";
								MOBILE_OS[maxextent] = strinfo_id_card_title;
								maxextent++;
							}
                            
                            MOBILE_OS[maxextent] = strinfo_notice_title;
                            MOBILE_OS_Boolean[maxextent] = "notice_true";
                            maxextent++;
                            
                            MOBILE_OS[maxextent] = strinfo_newbook_title;
                            MOBILE_OS_Boolean[maxextent] = "newbook_true";
                            maxextent++;
                            
                            MOBILE_OS[maxextent] = strinfo_bestbook_title;
                            MOBILE_OS_Boolean[maxextent] = "bestbook_true";
                            maxextent++;
                            
                            MOBILE_OS[maxextent] = strinfo_mustreadbook_title;
                            MOBILE_OS_Boolean[maxextent] = "mustreadbook_true";
                            maxextent++;

							MOBILE_OS[maxextent] = strinfo_myclicker_title;
							MOBILE_OS_Boolean[maxextent] = "myclicker_true";
							maxextent++;
							
							if (strinfo_app_signin.equals("true")) {
								MOBILE_OS_Boolean[maxextent] = "app_singin_true";
								MOBILE_OS[maxextent] = strinfo_app_signin_title;
								maxextent++;
							}
							
							MOBILE_OS[maxextent] = strinfo_push_title;
							MOBILE_OS_Boolean[maxextent] = "push_true";
							maxextent++;

							if (strinfo_locker.equals("true")) {
								MOBILE_OS_Boolean[maxextent] = "locker_true";
								MOBILE_OS[maxextent] = strinfo_locker_title;
								maxextent++;
							}
							
							if (strinfo_nfc.equals("true")) {
								MOBILE_OS_Boolean[maxextent] = "nfc_true";
								MOBILE_OS[maxextent] = strinfo_nfc_title;
								maxextent++;
							}
							if (strinfo_qr.equals("true")) {
								MOBILE_OS_Boolean[maxextent] = "qrcode_true";
								MOBILE_OS[maxextent] = strinfo_qrcode_title;
								maxextent++;
							}

							// The homepage cell appears whenever the configuration sent a
							// non-empty library title, with no separate flag.
							if (!strinfo_library_title.equals("")) {
								MOBILE_OS_Boolean[maxextent] = "homepage_true";
								MOBILE_OS[maxextent] = strinfo_library_title;
								maxextent++;
							}
							if (strinfo_Schedule.equals("true")) {
								MOBILE_OS_Boolean[maxextent] = "schedule_true";
								MOBILE_OS[maxextent] = strinfo_schedule_title;
								// Only the schedule cell, besides lend-book and seat, carries a
								// badge; it is the count parsed above, "0" included.
								MOBILE_OS_BADGE[maxextent] = Integer.toString(strinfo_Schedule_badge);
								maxextent++;
							}
							if (strinfo_mobile_money.equals("true")) {
								MOBILE_OS_Boolean[maxextent] = "mobile_money_true";
								MOBILE_OS[maxextent] = strinfo_mobile_money_title;
								maxextent++;
							}
							if (strinfo_library_app.equals("true")) {
								MOBILE_OS[maxextent] = strinfo_library_app_title;
								MOBILE_OS_Boolean[maxextent] = "ebook_true";
								maxextent++;
							}
							if (strinfo_attendance.equals("true")) {
								MOBILE_OS_Boolean[maxextent] = "attendance_true";
								MOBILE_OS[maxextent] = strinfo_attendance_title;
								maxextent++;
							}
							
							if (strinfo_booking.equals("true")) {
								MOBILE_OS_Boolean[maxextent] = "booking_true";
								MOBILE_OS[maxextent] = strinfo_booking_title;
								maxextent++;
							}
							
							if (strinfo_timetable.equals("true")) {
								MOBILE_OS_Boolean[maxextent] = "timetable_true";
								MOBILE_OS[maxextent] = strinfo_timetable_title;
								maxextent++;
							}
							
							if (strinfo_faq.equals("true")) {
								MOBILE_OS_Boolean[maxextent] = "faq_true";
								MOBILE_OS[maxextent] = strinfo_faq_title;
								maxextent++;
							}
							
							// Any stored useradmin value other than empty or "false" adds the
							// admin cell.
							if (!LC.GetUserRead(ClickerMain.this, "useradmin").equals("") && !LC.GetUserRead(ClickerMain.this, "useradmin").equals("false")) {
								MOBILE_OS_Boolean[maxextent] = "aceme_true";
								MOBILE_OS[maxextent] = "관리자기능";
								maxextent++;
							}
							
							// The staff card needs the flag from the my-information reply and a
							// stored user ID that is not blank.
							if(strinfo_staff_id_card.equals("true") && !LC.isNullOrWhiteSpace(LC.GetUserRead(ClickerMain.this, "userid"))){
								MOBILE_OS_Boolean[maxextent] = "staff_idcard_true";
								MOBILE_OS[maxextent] = getString(R.string.staffIdCard);
								maxextent++;
							}

							bestMenu.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							// The adapter gets all three arrays. columnNum and the "enterRow"
							// reset are set here for the layout listener below.
							if (MOBILE_OS[0] != null) {
								columnNum = maxextent;
								prefs.putSharedPreference(ClickerMain.this, "enterRow", "empty");
								bestMenu.setAdapter(new ImageAdapter(ClickerMain.this, MOBILE_OS_Boolean, MOBILE_OS, MOBILE_OS_BADGE));
								mainIcons.setVisibility(View.VISIBLE);
							}
							
							// Returning true for ACTION_MOVE consumes drags, so the grid never
							// scrolls. Down and up events still pass through, so taps still reach
							// the item click listener.
							bestMenu.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent motionEvent) {
									return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
								}
							});

							// Each configuration reply adds a new listener. Each one resizes only
							// on its first call, through its own gridViewResized flag.
							ViewTreeObserver vto = bestMenu.getViewTreeObserver();
				            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								boolean gridViewResized = false;
				                @Override
				                public void onGlobalLayout() {
				                	if (!gridViewResized){
				                    	gridViewResized = true;
				                    	// Passes the entry count and 4 columns, and the fifth key
				                    	// as the value stored under "enterRow" when there are more
				                    	// than 4 entries.
				                    	resizeGridView(bestMenu, columnNum, 4, MOBILE_OS_Boolean[4]);
				                	}
				                }
				            });
							
							bestMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
									// Dispatch goes by the key text in the cell's hidden title
									// view. These are the same key strings written to
									// MOBILE_OS_Boolean above.
									TextView gridtitleTV = (TextView) v.findViewById(R.id.grid_item_title_gone);

									if (gridtitleTV.getText().toString().equals("seat_true")) {
										Intent gotoClickerTarget = new Intent(ClickerMain.this, ClickerRooms.class);
										gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeReadingRoom);
										gotoClickerTarget.putExtra("gateconfirm", gateconfirm_status);
										gotoClickerTarget.putExtra("beaconYN", strinfo_beacon);
										startActivity(gotoClickerTarget);
									} else if (gridtitleTV.getText().toString().equals("media_true")) {
										Intent gotoClickerTarget = new Intent(ClickerMain.this, ClickerWebView.class);
										gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeMediaRoom);
										gotoClickerTarget.putExtra("customtitle", strinfo_media_title);
										startActivity(gotoClickerTarget);
									} else if (gridtitleTV.getText().toString().equals("media_sub1_true")) {
										Intent gotoClickerTarget = new Intent(ClickerMain.this, ClickerWebView.class);
										gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeMediaSubRoom);
										gotoClickerTarget.putExtra("customtitle", strinfo_media1_title);
										gotoClickerTarget.putExtra("id", strinfo_media1_id);
										gotoClickerTarget.putExtra("groupcode", strinfo_media1_groupcode);
										startActivity(gotoClickerTarget);
									} else if (gridtitleTV.getText().toString().equals("media_sub2_true")) {
										Intent gotoClickerTarget = new Intent(ClickerMain.this, ClickerWebView.class);
										gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeMediaSubRoom);
										gotoClickerTarget.putExtra("customtitle", strinfo_media2_title);
										gotoClickerTarget.putExtra("id", strinfo_media2_id);
										gotoClickerTarget.putExtra("groupcode", strinfo_media2_groupcode);
										startActivity(gotoClickerTarget);
									} else if (gridtitleTV.getText().toString().equals("locker_true")) {
										Intent gotoClickerTarget = new Intent(ClickerMain.this, ClickerWebView.class);
										gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeLockerRoom);
										gotoClickerTarget.putExtra("customtitle", strinfo_locker_title);
										startActivity(gotoClickerTarget);
									} else if (gridtitleTV.getText().toString().equals("study_true")) {
										Intent gotoClickerTarget = new Intent(ClickerMain.this, ClickerWebView.class);
										gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeStudyRoom);
										gotoClickerTarget.putExtra("customtitle", strinfo_study_title);
										startActivity(gotoClickerTarget);
									} else if (gridtitleTV.getText().toString().equals("carrel_true")) {
										// Cells that need a user toast and open the drawer when
										// logged out, and set settingFlag so back closes it.
										if (clickerUserID.equals("")) {
											LC.clickerToast(ClickerMain.this, "로그인 후 이용하시기 바랍니다.");

											/* 생성된 SlidingMenu를 시작한다. */

											mSlidingMenu.toggleRightDrawer();
											settingFlag = false;
										} else {
											Intent gotoClickerTarget = new Intent(ClickerMain.this, ClickerWebView.class);
											gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeCarrel);
											gotoClickerTarget.putExtra("customtitle", strinfo_carrel_title);
											startActivity(gotoClickerTarget);
										}
									} else if (gridtitleTV.getText().toString().equals("idcard_true")) {
										if (clickerUserID.equals("")) {
											LC.clickerToast(ClickerMain.this, "로그인 후 이용하시기 바랍니다.");

											/* 생성된 SlidingMenu를 시작한다. */

											mSlidingMenu.toggleRightDrawer();
											settingFlag = false;
										} else {
											if(nativeIDcard){
												Intent gotoTarget = new Intent(ClickerMain.this, StaffIdCard.class);
												gotoTarget.putExtra("customtitle", strinfo_id_card_title);
												gotoTarget.putExtra("idcardType", strIdcardType);
												startActivity(gotoTarget);
											}else{
												Intent gotoClickerTarget = new Intent(ClickerMain.this, ClickerWebView.class);
												gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeReadingIdcard);
												gotoClickerTarget.putExtra("customtitle", strinfo_id_card_title);
												startActivity(gotoClickerTarget);	
											}
										}
									} else if (gridtitleTV.getText().toString().equals("staff_idcard_true")) {
										if (clickerUserID.equals("")) {
											LC.clickerToast(ClickerMain.this, "로그인 후 이용하시기 바랍니다.");

											/* 생성된 SlidingMenu를 시작한다. */

											mSlidingMenu.toggleRightDrawer();
											settingFlag = false;
										} else {
											// The native staff card also needs NFC present and
											// switched on; otherwise only a toast appears. Without
											// nativeIDcard the ordinary ID-card web page opens
											// instead.
											if (nativeIDcard) {
												NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
												if (nfcAdapter != null && nfcAdapter.isEnabled()) {
													Intent gotoTarget = new Intent(ClickerMain.this, StaffIdCard.class);
													gotoTarget.putExtra("customtitle", getString(R.string.staffIdCard));
													gotoTarget.putExtra("idcardType", strIdcardType);
													startActivity(gotoTarget);
												}else {
													LC.clickerToast(ClickerMain.this, "NFC를 연결하신 후에 실행하시기 바랍니다.");
												}
											} else {
												Intent gotoClickerTarget = new Intent(ClickerMain.this, ClickerWebView.class);
												gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeReadingIdcard);
												gotoClickerTarget.putExtra("customtitle", strinfo_id_card_title);
												startActivity(gotoClickerTarget);
											}
										}
									} else if (gridtitleTV.getText().toString().equals("push_true")) {
										if (clickerUserID.equals("")) {
											LC.clickerToast(ClickerMain.this, "로그인 후 이용하시기 바랍니다.");

											/* 생성된 SlidingMenu를 시작한다. */

											mSlidingMenu.toggleRightDrawer();
											settingFlag = false;
										} else {
											Intent gotoTarget = new Intent(ClickerMain.this, MyPushList.class);
											startActivity(gotoTarget);
										}
									} else if (gridtitleTV.getText().toString().equals("aceme_true")) {
										if (clickerUserID.equals("")) {
											LC.clickerToast(ClickerMain.this, "로그인 후 이용하시기 바랍니다.");

											/* 생성된 SlidingMenu를 시작한다. */

											mSlidingMenu.toggleRightDrawer();
											settingFlag = false;
										} else {
											LC.clickerToast(ClickerMain.this, "도서관 Wifi를 연결하신 후에 이용하실 수 있습니다.");
											Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://smartmanager.library.example/"));
											startActivity(intent);
										}
									} else if (gridtitleTV.getText().toString().equals("myclicker_true")) {
										if (clickerUserID.equals("")) {
											LC.clickerToast(ClickerMain.this, "로그인 후 이용하시기 바랍니다.");

											/* 생성된 SlidingMenu를 시작한다. */

											mSlidingMenu.toggleRightDrawer();
											settingFlag = false;
										} else {
											Intent gotoClickerTarget = new Intent(ClickerMain.this, ClickerWebView.class);
											gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeMyClicker);
											gotoClickerTarget.putExtra("customtitle", "My Clicker");
											startActivity(gotoClickerTarget);
										}
									}  else if (gridtitleTV.getText().toString().equals("schedule_true")) {
										Intent gotoClickerTarget = new Intent(ClickerMain.this, ClickerWebView.class);
										gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeSchedule);
										gotoClickerTarget.putExtra("customtitle", strinfo_schedule_title);
										startActivity(gotoClickerTarget);
									} else if (gridtitleTV.getText().toString().equals("qrcode_true")) {
										Intent gotoTarget = new Intent(ClickerMain.this, ClickerQrRead.class);
										startActivity(gotoTarget);
									} else if (gridtitleTV.getText().toString().equals("nfc_true")) {
										startActivity(new Intent(ClickerMain.this, ClickerNFCRead.class));
									} else if (gridtitleTV.getText().toString().equals("mobile_money_true")) {
										Intent gotoClickerTarget = new Intent(ClickerMain.this, Mobile_KCP.class);
										gotoClickerTarget.putExtra("customtitle", strinfo_mobile_money_title);
										startActivity(gotoClickerTarget);
									} else if (gridtitleTV.getText().toString().equals("ebook_true")) {
										Intent gotoClickerTarget = new Intent(ClickerMain.this, LibraryAppList.class);
										gotoClickerTarget.putExtra("title", strinfo_library_app_title);
										startActivity(gotoClickerTarget);
									} else if (gridtitleTV.getText().toString().equals("booking_true")) {
										Intent gotoClickerTarget = new Intent(ClickerMain.this, ClickerWebView.class);
										gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeBooking);
										gotoClickerTarget.putExtra("customtitle", strinfo_booking_title);
										startActivity(gotoClickerTarget);
									}  else if (gridtitleTV.getText().toString().equals("attendance_true")) {
										Intent gotoClickerTarget = new Intent(ClickerMain.this, ClickerWebView.class);
										gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeAttendance);
										gotoClickerTarget.putExtra("customtitle", strinfo_attendance_title);
										startActivity(gotoClickerTarget);
									} else if (gridtitleTV.getText().toString().equals("homepage_true")) {

										Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(strinfo_libraryintrourl));
										startActivity(intent);
									} else if (gridtitleTV.getText().toString().equals("faq_true")) {
										Intent gotoClickerTarget = new Intent(ClickerMain.this, ClickerWebView.class);
										gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeFAQ);
										gotoClickerTarget.putExtra("customtitle", strinfo_faq_title);
										startActivity(gotoClickerTarget);
									} else if (gridtitleTV.getText().toString().equals("timetable_true")) {
										if (clickerUserID.equals("")) {
											LC.clickerToast(ClickerMain.this, "로그인 후 이용하시기 바랍니다.");

											/* 생성된 SlidingMenu를 시작한다. */

											mSlidingMenu.toggleRightDrawer();
											settingFlag = false;
										} else {
											Intent gotoClickerTarget = new Intent(ClickerMain.this, ClickerWebView.class);
											gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeTimeTable);
											gotoClickerTarget.putExtra("customtitle", strinfo_timetable_title);
											startActivity(gotoClickerTarget);
										}
					                } else if (gridtitleTV.getText().toString().equals("lendbook_true")) {
                                        if (clickerUserID.equals("")) {
											LC.clickerToast(ClickerMain.this, "로그인 후 이용하시기 바랍니다.");

											/* 생성된 SlidingMenu를 시작한다. */

											mSlidingMenu.toggleRightDrawer();
											settingFlag = false;
										} else {
                                            // Only a stored phone value of exactly "0" blocks the
                                            // list, so before the ID-card check reply arrives the
                                            // list opens.
                                            if(!registerPhoneNumber.equals("0")){
                                                Intent gotoClickerTarget = new Intent(ClickerMain.this, LendBookList.class);
                                                gotoClickerTarget.putExtra("title", strinfo_lendbook_title);
                                                startActivity(gotoClickerTarget);
                                            }else{
                                                LC.clickerToast(ClickerMain.this, "등록된 스마트폰이 아니기 때문에 이용하실 수 없습니다.");
                                            }
										}
									} else if (gridtitleTV.getText().toString().equals("beacon_true")) {
										if (clickerUserID.equals("")) {
											LC.clickerToast(ClickerMain.this, "로그인 후 이용하시기 바랍니다.");

											/* 생성된 SlidingMenu를 시작한다. */

											mSlidingMenu.toggleRightDrawer();
											settingFlag = false;
										} else {
											// Beacons need API 18 or newer. With Bluetooth on or
											// turning on the check screen opens at once; otherwise
											// the user is asked, and OK enables Bluetooth and
											// opens the screen 1500 ms later.
											if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
												if(adapter.getState() == BluetoothAdapter.STATE_ON || adapter.getState() == BluetoothAdapter.STATE_TURNING_ON){
													Intent gotoClickerTarget = new Intent(ClickerMain.this,
															BeaconBleCheck.class);
													gotoClickerTarget.putExtra("gateconfirm", gateconfirm_status);
													gotoClickerTarget.putExtra("title", strinfo_beacon_title);
								                	startActivity(gotoClickerTarget);
												}else{
													NewClickerDialog.Builder builder = new NewClickerDialog.Builder(ClickerMain.this);
													builder.setTitle("비콘기능은 블루투스를 연결해야합니다.\n허용하시겠습니까?")
													.setPositiveButton("확인", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {

															adapter.enable();

															Handler handler = new Handler();
															handler.postDelayed(new Runnable() {
																	
																@Override
																public void run() {
																	
																	Intent gotoClickerTarget = new Intent(ClickerMain.this,
																			BeaconBleCheck.class);
																	gotoClickerTarget.putExtra("gateconfirm", gateconfirm_status);
																	gotoClickerTarget.putExtra("title", strinfo_beacon_title);
												                	startActivity(gotoClickerTarget);
																}
															}, 1500);
														
														}
													})
												    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															ShowAlert.cancel();
														}
													});
													ShowAlert = builder.create();
													ShowAlert.show();
												}
												
											}else{
												LC.clickerToast(ClickerMain.this, "이 기기는 안드로이드 4.3버전 이하이므로 이용하실 수 없습니다.");
											}
											
										}
									} else if (gridtitleTV.getText().toString().equals("wifi_true")) {
										if (clickerUserID.equals("")) {
											LC.clickerToast(ClickerMain.this, "로그인 후 이용하시기 바랍니다.");

											/* 생성된 SlidingMenu를 시작한다. */

											mSlidingMenu.toggleRightDrawer();
											settingFlag = false;
										} else {
											NewClickerDialog.Builder builder = new NewClickerDialog.Builder(ClickerMain.this);
											// The dialog title is the result of DoWifiConfirmMenu
											// for the current seat ID, worked out when the cell is
											// tapped. OK refreshes the user's information.
											builder.setTitle(LC.DoWifiConfirmMenu(ClickerMain.this, strClickerSeatID))
											.setPositiveButton("확인", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {

													ShowAlert.cancel();
													
													ReadMyInformation();
												}
											});
									
											ShowAlert = builder.create();
											ShowAlert.show();
										}
									} else if (gridtitleTV.getText().toString().equals("app_singin_true")) {
										if (clickerUserID.equals("")) {
											LC.clickerToast(ClickerMain.this, "로그인 후 이용하시기 바랍니다.");

											/* 생성된 SlidingMenu를 시작한다. */

											mSlidingMenu.toggleRightDrawer();
											settingFlag = false;
										} else {
											Intent gotoClickerTarget = new Intent(ClickerMain.this, AppRequestCancleManage.class);
											startActivity(gotoClickerTarget);
										}
                                    } else if (gridtitleTV.getText().toString().equals("notice_true") ||
                                    		gridtitleTV.getText().toString().equals("newbook_true") ||
                                    		gridtitleTV.getText().toString().equals("bestbook_true") ||
                                    		gridtitleTV.getText().toString().equals("mustreadbook_true")) {
                                        
                                        Intent gotoClickerTarget = new Intent(ClickerMain.this, GetBookInformation.class);
                                        
                                        // The four book and notice cells share one screen and
                                        // differ only in the code extra: 7 new, 8 best, 9
                                        // must-read, 10 notices.
                                        if(gridtitleTV.getText().toString().equals("newbook_true")){
                                        	gotoClickerTarget.putExtra("code", "7");
                                        }else if(gridtitleTV.getText().toString().equals("bestbook_true")){
                                        	gotoClickerTarget.putExtra("code", "8");
                                        }else if(gridtitleTV.getText().toString().equals("mustreadbook_true")){
                                        	gotoClickerTarget.putExtra("code", "9");
                                        }else if(gridtitleTV.getText().toString().equals("notice_true")){
                                        	gotoClickerTarget.putExtra("code", "10");
                                        }
                                        
                                        startActivity(gotoClickerTarget);
                                    }
								}
							});
							Boolean version = true;
							// A server version in this reply selects the combined room format and
							// allows the media list below. Without it, the reading-room brief path
							// and search point are set and the media section is hidden.
							if (jsonObject.opt("g_clicker_server_version") != null) {
								serverURL = ((LibtechGlobal) getApplicationContext()).g_clicker_client_configuration;
								version = true;
							} else {
								serverURL = ((LibtechGlobal) getApplicationContext()).g_clicker_get_reading_room_brief_information;
								strSearchPoint = LC.ClickerTypeReadingRoom;
								version = false;
							}
							// ReadRooms is sent only after serverURL and strSearchPoint are set,
							// so the room reply is read in the format this configuration chose.
							ReadRooms();
							if (strinfo_seat.equals("true")) {
								seatMsgTxt.setVisibility(View.VISIBLE);
								realSeatMsgInfo.setVisibility(View.VISIBLE);
								listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

										TextView gTxtID = (TextView) view.findViewById(R.id.item_room_id);
										TextView gTxtRoom = (TextView) view.findViewById(R.id.item_room_name);
										TextView gTxtGroupCode = (TextView) view.findViewById(R.id.item_group_code);
										TextView gTxtIpList =  (TextView) view.findViewById(R.id.item_ip_list);
										TextView gTxtBeaconCheck = (TextView) view.findViewById(R.id.item_beacon_validation);
										String strGroupcode = gTxtGroupCode.getText().toString();
										String iplist = gTxtIpList.getText().toString();
										String beaconCheck = gTxtBeaconCheck.getText().toString();
										// The beacon scan is used only for a logged-in user, with
										// beacons on for the library, a row beacon flag of "true",
										// a non-empty group code and API 18 or newer. Any other
										// case opens the room in the web view.
										if (clickerUserID.equals("") || !strinfo_beacon.equals("true") || !beaconCheck.equals("true") || strGroupcode.equals("") || android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
											// The address checked against the room's IP list is
											// the MAC address when Return_Wifi_Mac_Address is
											// "true", and the Wi-Fi IP address otherwise.
											String wifiAddress = (((LibtechGlobal) ClickerMain.this.getApplication()).Return_Wifi_Mac_Address.equals("true") ? LC.GetWifiMacAddress(ClickerMain.this) : LC.WifiIpAddress(ClickerMain.this));
											if(!iplist.equals("") && LC.IsValidIpRange(ClickerMain.this, iplist, wifiAddress)){
												LC.clickerToast(ClickerMain.this, "도서관 Wifi 인증되었습니다.");
												
												// The Wi-Fi action runs only when the user's gate
												// status is "1" and the address fell inside the
												// room's IP list. The room page opens either way.
												if(gateconfirm_status.equals("1")){
												    LC.DoClickerWifiAction(ClickerMain.this, strGroupcode);
												}
											}
											
											Intent gotoClickerTarget = new Intent(ClickerMain.this, ClickerWebView.class);
											gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeReadingRoom);
											gotoClickerTarget.putExtra("customtitle", gTxtRoom.getText().toString());
											gotoClickerTarget.putExtra("id", gTxtID.getText().toString());
						                    gotoClickerTarget.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
											startActivity(gotoClickerTarget);
										}else{
											if(adapter.getState() == BluetoothAdapter.STATE_ON || adapter.getState() == BluetoothAdapter.STATE_TURNING_ON){
												Intent gotoClickerTarget = new Intent(ClickerMain.this, SeatListBleScan.class);
												gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeReadingRoom);
												gotoClickerTarget.putExtra("customtitle", gTxtRoom.getText().toString());
												gotoClickerTarget.putExtra("id", gTxtID.getText().toString());
												gotoClickerTarget.putExtra("beacongroup", strGroupcode);
												gotoClickerTarget.putExtra("gateconfirm", gateconfirm_status);
												gotoClickerTarget.putExtra("iplist", iplist);
												gotoClickerTarget.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
												startActivity(gotoClickerTarget);
											}else{
												NewClickerDialog.Builder builder = new NewClickerDialog.Builder(ClickerMain.this);
												builder.setTitle("Clicker 비콘 탐색을 위해 블루투스를 연결해야합니다.\n허용하시겠습니까?")
												.setPositiveButton("확인", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {

														adapter.enable();

														Handler handler = new Handler();
														handler.postDelayed(new Runnable() {
																
															@Override
															public void run() {
																
																Intent gotoClickerTarget = new Intent(ClickerMain.this, SeatListBleScan.class);
																gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeReadingRoom);
																gotoClickerTarget.putExtra("customtitle", gTxtRoom.getText().toString());
																gotoClickerTarget.putExtra("id", gTxtID.getText().toString());
																gotoClickerTarget.putExtra("beacongroup", strGroupcode);
																gotoClickerTarget.putExtra("gateconfirm", gateconfirm_status);
																gotoClickerTarget.putExtra("iplist", iplist);
																gotoClickerTarget.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
																startActivity(gotoClickerTarget);
															}
														}, 1500);
													
													}
												})
											    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														ShowAlert.cancel();
														
								            			String wifiAddress = (((LibtechGlobal) ClickerMain.this.getApplication()).Return_Wifi_Mac_Address.equals("true") ? LC.GetWifiMacAddress(ClickerMain.this) : LC.WifiIpAddress(ClickerMain.this));
								            			if(!iplist.equals("") && LC.IsValidIpRange(ClickerMain.this, iplist, wifiAddress)){
								            				LC.clickerToast(ClickerMain.this, "도서관 Wifi 인증되었습니다.");
								            				
								            				if(gateconfirm_status.equals("1")){
								            				    LC.DoClickerWifiAction(ClickerMain.this, strGroupcode);
								            				}
								            			}
								            			
														Intent gotoClickerTarget = new Intent(ClickerMain.this, ClickerWebView.class);
														gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeReadingRoom);
														gotoClickerTarget.putExtra("customtitle", gTxtRoom.getText().toString());
														gotoClickerTarget.putExtra("id", gTxtID.getText().toString());
									                    gotoClickerTarget.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
														startActivity(gotoClickerTarget);
													}
												});
												ShowAlert = builder.create();
												ShowAlert.show();
											}
										}
									}
								});

							} else {
								seatMsgTxt.setVisibility(View.GONE);
								realSeatMsgInfo.setVisibility(View.GONE);
							}
							// The media list is shown and clickable only in the combined format
							// and only when the media flag is "true".
							if (version) {
								if (strinfo_media.equals("true")) {
									if (!prefs.getSharedPreference(ClickerMain.this, "lancode").equals("ko") && !prefs.getSharedPreference(ClickerMain.this, "lancode").equals("")) {
										mediaTitle.setText(R.string.multi);
									} else {
										mediaTitle.setText(strinfo_media_title);
									}
									mediaTitle.setVisibility(View.VISIBLE);
									realMediaInfo.setVisibility(View.VISIBLE);

									mediaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

											TextView gTxtID = (TextView) view.findViewById(R.id.item_room_id);
											TextView gTxtRoom = (TextView) view.findViewById(R.id.item_room_name);
											Intent gotoClickerTarget = new Intent(ClickerMain.this, ClickerWebView.class);
											gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeMediaSubRoom);
											// The group code is chosen by name the same way as the
											// media slots, so every non-multimedia room uses slot
											// 2's code.
											if (gTxtRoom.getText().toString().contains("멀티미디어")) {
												gotoClickerTarget.putExtra("groupcode", strinfo_media1_groupcode);
											} else {
												gotoClickerTarget.putExtra("groupcode", strinfo_media2_groupcode);
											}

											gotoClickerTarget.putExtra("customtitle", gTxtRoom.getText().toString());
											gotoClickerTarget.putExtra("id", gTxtID.getText().toString());
					                        gotoClickerTarget.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
											startActivity(gotoClickerTarget);
										}
									});
								} else {
									mediaTitle.setVisibility(View.GONE);
									realMediaInfo.setVisibility(View.GONE);
								}
							} else {
								mediaTitle.setVisibility(View.GONE);
								realMediaInfo.setVisibility(View.GONE);
							}

							// Only the exact flag "false" hides the ID-card tab. For a language
							// other than Korean the tab uses the app's own label instead of the
							// server title.
							if (strinfo_id_card.equals("false")) {
								tab2.setVisibility(View.GONE);
							} else {
								tab2.setVisibility(View.VISIBLE);
								if (!prefs.getSharedPreference(ClickerMain.this, "lancode").equals("ko") && !prefs.getSharedPreference(ClickerMain.this, "lancode").equals("")) {
									txtTab2.setText(R.string.idcard);
								}else{
									txtTab2.setText(strinfo_id_card_title);
								}
							}

							// Hides the progress bar, and only once the whole parse has succeeded.
							handler.sendEmptyMessage(0);

						} else {
							// Reached for a non-zero status. The toast below shows it, and the bar
							// stays visible.
							strLibraryUserInformationErrorMessage = "소속기관 URL에 문제가 발생되었습니다.";
						}
					}

				} else {
					strLibraryUserInformationErrorMessage = "소속기관 URL에 문제가 발생되었습니다.";
				}
				
				if(!strLibraryUserInformationErrorMessage.equals("")){
					LC.clickerToast(ClickerMain.this, strLibraryUserInformationErrorMessage);
				}
				
			} catch (JSONException e) {
				Log.e("log_tag3", "Error parsing data " + e.toString());
			}
		}
		
	}

	private class ReadMyInformation_AsyncTask extends AsyncTask<String, Integer, JSONObject> 
	{
		JSONObject jsonobject=null;
		@Override
		protected JSONObject doInBackground(String... url) 
		{
			try {
				jsonobject = new JSONmethod().downloadUrl(url[0],ClickerMain.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonobject) {
			try{
				if(jsonobject != null)
				{
					if(!jsonobject.isNull("l_communication_status"))
					{
					    if(jsonobject.get("l_communication_status").toString().equals("0"))
					    {
							jsonobject.isNull("g_clicker_user_phone_type");
							
							//도서관 관리자 모드...
							if(!LC.GetUserRead(ClickerMain.this,"useradmin").equals("false"))
							{
								// The admin row appears only for admins on devices at API 10 or
								// newer with NFC. Nothing in this handler hides it again;
								// SetLoginForm does that.
								if(sdkVersion>=Build.VERSION_CODES.GINGERBREAD_MR1 && NfcYes == true)
								{
									adminLayout.setVisibility(View.VISIBLE);
								}
							}
							// The favorite and previous-seat IDs change only when the feature key
							// and their own keys are present. MainPageListMessg reads them right
							// after this parse.
							if(!jsonobject.isNull("g_clicker_l_flag_clicker_favorite"))
							{
								strinfo_favorite_before_seat = jsonobject.getString("g_clicker_l_flag_clicker_favorite");
							
								if(!jsonobject.isNull("g_clicker_user_l_favorite_seat_id"))
								{
									strinfo_favorite_seat_id=jsonobject.getString("g_clicker_user_l_favorite_seat_id");
								}
								if(!jsonobject.isNull("g_clicker_user_l_before_seat_id"))
								{
									strinfo_before_seat_id=jsonobject.getString("g_clicker_user_l_before_seat_id");	
								}
								
							}
							else
							{
								strinfo_favorite_before_seat = "false";
							}
							
							// Besides showing the extend button, this wires it to onClick. With
							// the key missing, the button keeps its earlier visibility.
							if(!jsonobject.isNull("g_clicker_l_flag_clicker_button_extend"))
							{
								strinfo_extend_btn = jsonobject.getString("g_clicker_l_flag_clicker_button_extend");
								TextView txtExtend = (TextView)findViewById(R.id.seatExtend);
								if(strinfo_extend_btn.equals("true"))
								{
									txtExtend.setVisibility(View.VISIBLE);
									txtExtend.setOnClickListener(ClickerMain.this);
								}
								else
								{
									txtExtend.setVisibility(View.GONE);
								}
							}
							else
							{
								strinfo_extend_btn ="false";
							}
							if(!jsonobject.isNull("l_badge_count_lend_book"))
							{
								strinfo_lendbook_badge = jsonobject.getInt("l_badge_count_lend_book");
							}
						    else
							{
						    	strinfo_lendbook_badge = 0;
							}
							TextView txtGateStatus = (TextView)findViewById(R.id.gatestatus);
							TextView txtGateConfirm = (TextView)findViewById(R.id.confirmNoticeTxt);
							// A value of "1" shows the red "needs verification" status. Any other
							// value hides both the status and the confirmation notice. A missing
							// key keeps the earlier gateconfirm_status, which is also sent as the
							// gateconfirm extra to scans and room lists.
							if(!jsonobject.isNull("l_clicker_user_status_need_gateconfirm"))
							{
							    gateconfirm_status = jsonobject.get("l_clicker_user_status_need_gateconfirm").toString();//도서관 입장시 인증필
								if(gateconfirm_status.equals("1"))// 1이면
							    {
							       txtGateStatus.setTextColor(Color.parseColor("#fd0000"));
							       txtGateStatus.setText("( 인증 필요 )");
							       txtGateStatus.setVisibility(View.VISIBLE);
							    }
							    else
							    {
							    	txtGateStatus.setVisibility(View.GONE);
							    	txtGateConfirm.setVisibility(View.GONE);
							    }
							}
							if(!jsonobject.isNull("g_clicker_l_flag_staff_id_card"))
							{
							    strinfo_staff_id_card =  jsonobject.get("g_clicker_l_flag_staff_id_card").toString();
							}
							
								// An open status of "1" means a seat is held, and the room name,
								// time window, seat number and seat ID are filled. "2" to "4" show
								// the status text and keep the earlier seat ID. Any other code
								// shows the status text and clears the seat ID.
								String clicker_robby_status = jsonobject.get("l_clicker_user_status_open").toString();
								if(clicker_robby_status.equals("1"))
								{	
						    		if(!jsonobject.get("l_clicker_user_status_seat_room_name").toString().equals("null"))
						    		{
						    			strRoomname = jsonobject.get("l_clicker_user_status_seat_room_name").toString();
						    		}
						    		else
						    		{
						    			strRoomname =jsonobject.get("l_clicker_user_status").toString();
						    		}
						    		String strTotalstarttime = jsonobject.get("l_clicker_user_status_seat_time_start").toString();//총 좌석배정시간
						    		String strTotalstoptime = jsonobject.get("l_clicker_user_status_seat_time_stop").toString();
						    		
						    		DrawCircleGraph(strTotalstarttime,strTotalstoptime);
						    		
						    		strClickerSeatID = jsonobject.get("l_clicker_user_status_seat_id").toString();
						    		if(strTotalstarttime.equals("null")==false)
						    		{
						    			// Characters 8–11 are HHmm, so a start containing 1430 at
						    			// that place shows as 14:30, and the window reads like
						    			// "14:30~18:30".
						    			String time_start = strTotalstarttime.substring(8, 10)+":"+strTotalstarttime.substring(10, 12);
						    			String time_stop = strTotalstoptime.substring(8, 10)+":"+strTotalstoptime.substring(10, 12);
						    			
						    			strSeatnumbertitle = "좌석 : ";
				        				strSeattimetitle = "배정시간 :";
				        				strSeatnumber = jsonobject.get("l_clicker_user_status_seat_number").toString();
				        				strSeattime = time_start+"~"+time_stop;
						    		}
								}
								else if(clicker_robby_status.equals("2"))
					    		{
									strRoomname = jsonobject.get("l_clicker_user_status").toString();
					    		}
					    		else if(clicker_robby_status.equals("3"))
					    		{
					    			strRoomname = jsonobject.get("l_clicker_user_status").toString();
					    		}
					    		else if(clicker_robby_status.equals("4"))
					    		{
					    			strRoomname = jsonobject.get("l_clicker_user_status").toString();
					    		}
					    		else
					    		{
					    			strRoomname = jsonobject.get("l_clicker_user_status").toString();
					    			strClickerSeatID = "";
					    		}
							// This count decides in MainPageListMessg whether the seat panel or
							// the random message and favorites are shown.
							strSeatRoomCount = jsonobject.get("g_clicker_user_clicker_count").toString();
							
							MainPageListMessg();
					    }
					    else if(reLogin==true)
					    {
					    	reLogin = false;
					    	
					    	NewClickerDialog.Builder ad = new NewClickerDialog.Builder(ClickerMain.this);
							ad.setTitle("이용자가 확인되지 않습니다.\n다시 로그인하시기 바랍니다.").setPositiveButton("확인",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										loginDB.DeleteLoginData();
										LC.LocalFileSave(ClickerMain.this, "", "", "", "", "", "", "", "", "", "", "", "");
										SetLoginForm();
										mSlidingMenu.toggleRightDrawer();
										settingFlag = false;
									}
							});
							ShowAlert = ad.create();
							ShowAlert.show();
					    }
					}
				}
				else
				{	
					strMyInformationErrorMessage="소속기관 URL에 문제가 발생되었습니다.";
				}
				if(strMyInformationErrorMessage.equals("") == false)
				{
					LC.clickerToast(ClickerMain.this,strMyInformationErrorMessage);
				}
			}
			catch(JSONException e)
			{
				LC.clickerToast(ClickerMain.this,"모바일 네트워크 및 서버 네트워크의 연결상태가 좋지 않습니다.");
			}	
		}
		private void MainPageListMessg()
		{
			// A seat ID of "null" or empty hides the seat row. Any other ID shows the cancel and
			// my-seat buttons and wires both to onClick.
			if(strClickerSeatID.equals("null") || strClickerSeatID.equals(""))
			{
				linearlayoutseat.setVisibility(View.GONE);
			}
			else
			{
				linearlayoutimageview.setVisibility(View.VISIBLE);							
				TextView imgviewseat3 = (TextView)findViewById(R.id.imgviewseat3);
				TextView imgviewseat4 = (TextView)findViewById(R.id.imgviewseat4);
				imgviewseat3.setText("배정취소");
				imgviewseat3.setOnClickListener(ClickerMain.this);
				imgviewseat4.setOnClickListener(ClickerMain.this);
			}
			//하단 즐겨찾기, 이전좌석
			LinearLayout seatHistoryView = (LinearLayout)findViewById(R.id.seatHistoryView);
			if(strSeatRoomCount.equals("0")==true)
			{
				txtRandom.setText(strClickermessage);
				randomLayout.setVisibility(View.VISIBLE);
				TextView strfavoriteBtnTxt = (TextView)findViewById(R.id.favoriteBtn);
				TextView strbeforeBtnTxt = (TextView)findViewById(R.id.beforeBtn);
				if(strinfo_favorite_before_seat.equals("true"))
				{
					// With both IDs empty the method returns early, and seatHistoryView keeps
					// whatever visibility it had before.
					if(strinfo_favorite_seat_id.equals("") && strinfo_before_seat_id.equals(""))
					{
						return;
					}
					seatHistoryView.setVisibility(View.VISIBLE);
					if(strinfo_favorite_seat_id.equals(""))
					{
						strfavoriteBtnTxt.setVisibility(View.GONE);
					}
					else	//즐겨찾기버튼
					{
						strfavoriteBtnTxt.setVisibility(View.VISIBLE);
						strfavoriteBtnTxt.setOnClickListener(ClickerMain.this);
					}
					if(strinfo_before_seat_id.equals(""))
					{
						strbeforeBtnTxt.setVisibility(View.GONE);
					}
					else	//이전좌석버튼
					{
						strbeforeBtnTxt.setVisibility(View.VISIBLE);
						strbeforeBtnTxt.setOnClickListener(ClickerMain.this);
					}
				}
				else
				{
					seatHistoryView.setVisibility(View.GONE);
				}
			}
			else
			{
				randomLayout.setVisibility(View.GONE);
				seatHistoryView.setVisibility(View.GONE);
				linearlayoutseat.setVisibility(View.VISIBLE);
				txtseatnumber.setText(strSeatnumber);
				txtseattime.setText(strSeattime);
				txtseatname.setText(strRoomname);
				txtseatnumbertitle.setText(strSeatnumbertitle);
				txtseattimetitle.setText(strSeattimetitle);
			}
		}
	}
	private class ReadingCancel_AsyncTask extends AsyncTask<String, Integer, JSONObject>
	{
		JSONObject jsonobject=null;

		@Override
		protected JSONObject doInBackground(String... url) 
		{
			try {
				jsonobject = new JSONmethod().downloadUrl(url[0],ClickerMain.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		@Override
		protected void onPostExecute(JSONObject jsonobject) 
		{
			try
			{
				if(jsonobject != null)
				{
					// Success reloads everything through LibraryClickerInfoRead and then shows the
					// toast. A non-zero or missing status shows nothing at all.
					if(jsonobject.isNull("l_communication_status")==false)
					{
					    if(jsonobject.get("l_communication_status").toString().equals("0"))
					    {
					    	LibraryClickerInfoRead();
					        LC.clickerToast(ClickerMain.this,"배정 취소되었습니다.");
					    }
					}
				}
				else
				{
					LC.clickerToast(ClickerMain.this,"소속기관 URL에 문제가 발생되었습니다.");
				}
			}catch (JSONException e) {
				LC.clickerToast(ClickerMain.this,"모바일 네트워크 및 서버 네트워크의  연결상태가 좋지 않습니다.");
			    Log.e("log_tag1", "Error parsing data "+e.toString());
			}	
		}
	}
	private class DoSeatExtend_AsyncTask extends AsyncTask<String, Integer, JSONObject> 
	{
		JSONObject jsonobject=null;
		
		@Override
		protected JSONObject doInBackground(String... url) 
		{
			try {
				jsonobject = new JSONmethod().downloadUrl(url[0],ClickerMain.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonobject) 
		{
			try
			{
				if(jsonobject != null)
				{
					if(jsonobject.isNull("l_communication_status")==false)
					{
						String strExtendMessage="연장되었습니다.";
					    // A failed extension shows the server's message instead, with <br /> and
					    // <br/> turned into newlines and </span> removed, so "a<br />b</span>"
					    // becomes two lines, "a" and "b". A missing status shows no dialog.
					    if(jsonobject.get("l_communication_status").toString().equals("0")==false)//연장 실패
					    {
					    	strExtendMessage = jsonobject.getString("l_communication_message").replace("<br />", "\n").replace("<br/>", "\n").replace("</span>", "");
					    }
					    NewClickerDialog.Builder ad = new NewClickerDialog.Builder(ClickerMain.this);
						ad.setTitle(strExtendMessage)
						.setPositiveButton("확인",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									ShowAlert.cancel();
								}
						});
						ShowAlert = ad.create();
						ShowAlert.show();
					}
				}
				else
				{
					// A null reply, from a failed download, only suggests trying again. Any
					// exception while building the dialog shows the network toast.
					LC.clickerToast(ClickerMain.this,"다시 연장해보시기 바랍니다.");
				}
			}
			catch(Exception e)
			{
				LC.clickerToast(ClickerMain.this,"모바일 네트워크 및 서버 네트워크의 연결상태가 좋지 않습니다.");	
			}	
		}
	}
}
