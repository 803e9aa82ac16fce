package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.navdrawer.SimpleSideDrawer;
import java.util.ArrayList;
import java.util.HashMap;

public class ClickerMain extends ListActivity implements
		View.OnClickListener, SensorEventListener
{
	/**
	 * A static field holds only the last value assigned, even when several instances exist.
	 */
	public static Context mContext;
	
	// 메인 메뉴
	static final String[] MOBILE_OS_BADGE = new String[30];
	public static Activity aActivity;
	/**
	 * This is a boxed Boolean, so a later assignment of null would throw when it is unboxed.
	 */
	public Boolean strpushalert = true;

	Login login = new Login();
	LCCommon LC = new LCCommon();
	SharedPreference prefs = new SharedPreference();
	PushMsgCheck pushMsg = new PushMsgCheck();
	/**
	 * This runs while the activity is being constructed. On a device without Bluetooth the
	 * platform returns null here, so every use of adapter has to handle null.
	 */
	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	String serverURL = "";
	String clickerUserID = "";
	String clickerUserPW = "";

	private int sdkVersion = 14;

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

	private String strinfo_wifiMenu;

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
	 * Badge counters start at 0 until they are filled.
	 */
	private int strinfo_Schedule_badge = 0;
	private String strinfo_booking = "";
	private String strinfo_app_signin = "";
	private String strinfo_mobile_money = "";
	private String strinfo_beacon = "";
	private String strinfo_faq = "";
	private String strinfo_timetable = "";

	private String strinfo_favorite_before_seat = "";
	private String strinfo_extend_btn = "";

	private String strinfo_lendbook = "";
	private int strinfo_lendbook_badge = 0;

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

	String strClickermessage = "";

	String Tag = "CHECK!!";

	// Clicker 화면
	private ListView listview;
	private ListViewAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> mylist;

	// 미디어 연관 탭
	private ListView mediaList;
	private ArrayList<HashMap<String, Object>> mylist2;
	private ListViewAdapter mediaAdapter;

	private ImageButton menulist;

	// 새 알림창
	private NewClickerDialog ShowAlert;

	// 로그인 ID
	private TextView UserIdInfo;
	private TextView versionNow;

	private String strSeatnumbertitle = "";
	private String strSeattimetitle = "";
	private String strRoomname = "";
	private String strClickerSeatID = "";
	private String strSeatnumber = "";
	private String strSeattime = "";
	/**
	 * This count is kept as text with an initial value of "0", not as a number.
	 */
	private String strSeatRoomCount = "0";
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
	private String lancode; //설정 언어팩 받기

	// 좌측 메뉴
	private SimpleSideDrawer mSlidingMenu;

	// 일반적인 백키 처리를 위한 핸들러 변수
	private Handler    backHandler;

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
	 * These arrays have the same 30-slot size as MOBILE_OS_BADGE, so one index can address the
	 * matching entry in each.
	 */
	static final String[] MOBILE_OS_Boolean = new String[30];
	static final String[] MOBILE_OS = new String[30];

	private LinearLayout mainView;
	private LinearLayout randomLayout;

	// NFC 처리
	Boolean NfcYes = false;
	private boolean nativeIDcard = false;

	// 설정 화면 보여주기 유무 플래그
	Boolean settingFlag = true;

	LoginDBAdapter loginDB;

	private String strIdcardType = "";
	private LinearLayout addViewLayout;
	private LinearLayout mainIcons;

	private String registerPhoneNumber = "";

	private GridView bestMenu;

	private boolean mFlag     = false;
	long mShakeTime;
	/**
	 * This value is the shake interval in milliseconds. mShakeTime is a long and starts at 0.
	 */
	int SHAKE_SKIP_TIME = 500; // milliseconds
	SensorManager mSensorManager;
	Sensor mSensor;

	/**
	 * "none" marks a user level that has not been chosen yet.
	 */
	String selectedUserLevel = "none"; // default : 선택되지 않은 신분
	String stralert = "";

	boolean reLogin = false;

	/**
	 * This list is static, so it is shared across all instances and lives as long as the process.
	 */
	public static ArrayList<Activity> actList = new ArrayList<Activity>();

	// 진행 표시줄을 숨긴다
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mainProgressBar.setVisibility(View.GONE);
		}
	};

}
