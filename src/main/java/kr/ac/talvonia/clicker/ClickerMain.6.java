package kr.ac.talvonia.clicker;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.navdrawer.SimpleSideDrawer;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen whose feature grid, seat list and media list are built from the configuration JSON
 * handled in ReadLibraryUserInformation_AsyncTask.
 */
public class ClickerMain extends ListActivity implements  View.OnClickListener, SensorEventListener{

    /**
     * These three arrays run in parallel: index i holds the menu key, the display title and the
     * badge text of one grid entry. They are static, so every instance of this activity shares
     * them. The 30 slots cap the grid, and the code below can fill at most 29 (9 optional before
     * the fixed block, 6 fixed or optional in it, 14 optional after).
     */
    static final String[] MOBILE_OS_Boolean = new String[30];
    static final String[] MOBILE_OS = new String[30];
    static final String[] MOBILE_OS_BADGE = new String[30];
	private SimpleSideDrawer mSlidingMenu;
	private ListView listview;
	private ListView mediaList;
	private LinearLayout realSeatMsgInfo;
	private TextView seatMsgTxt;
	private TextView mediaTitle;
	private TextView txtTab2;
	private LinearLayout realMediaInfo;
	private LinearLayout tab2;
	private GridView bestMenu;
	private LinearLayout mainIcons;
	private EditText editLoginID;
	private EditText editLoginPW;
	private NewClickerDialog ShowAlert;
	private String strinfo_wifiMenu;

	Boolean settingFlag;

	String stralert, strClickermessage;
	private String strinfo_seat_title, strinfo_media_title, strinfo_media1_title, strinfo_media2_title, strinfo_media1_groupcode, strinfo_media2_groupcode, strinfo_study_title, strinfo_locker_title, strinfo_carrel_title, strinfo_myclicker_title, strinfo_id_card_title, strinfo_push_title, strinfo_app_signin_title, strinfo_beacon_title, strinfo_library_title,
			strinfo_qrcode_title, strinfo_nfc_title, strinfo_attendance_title, strinfo_schedule_title, strinfo_booking_title, strinfo_mobile_money_title, strinfo_library_app_title, strinfo_faq_title, strinfo_timetable_title, strinfo_wifiMenu_title, strinfo_lendbook_title, strinfo_notice_title, strinfo_newbook_title, strinfo_bestbook_title, strinfo_mustreadbook_title;
	private String strinfo_seat, strinfo_study, strinfo_media, strinfo_media1, strinfo_media2, strinfo_media1_id, strinfo_media2_id, strinfo_locker, strinfo_carrel, strinfo_id_card, strinfo_staff_id_card, strinfo_nfc, strinfo_qr, strinfo_library_app, strinfo_libraryintrourl, strinfo_attendance, strinfo_Schedule, strinfo_booking, strinfo_app_signin, strinfo_mobile_money,
			strinfo_beacon, strinfo_faq, strinfo_timetable, strinfo_lendbook;
	private int strinfo_Schedule_badge, strinfo_lendbook_badge;
	BluetoothAdapter adapter;
	String serverURL;
	private String strLibraryUserInformationErrorMessage;
	SharedPreference prefs;
	LCCommon LC;
	String clickerUserID;
	private String gateconfirm_status;
	private String strClickerSeatID;
	private String strSeatnumber;
	int columnNum;
	private String strSearchPoint;
	private String registerPhoneNumber;
	private String strIdcardType;
	private boolean nativeIDcard;
	TextView txtRandom;
	Handler handler;
	
	/**
	 * onPostExecute runs on the UI thread and turns the configuration JSON into the feature grid,
	 * seat list, media list and ID card tab.
	 */
	private class ReadLibraryUserInformation_AsyncTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... sUrl) {
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {

			// This runs before the response is examined, so the right drawer toggles whenever the
			// "onlyOne" preference is "yes", whether or not parsing succeeds.
			if (prefs.getSharedPreference(ClickerMain.this, "onlyOne").equals("yes")) {
				mSlidingMenu.toggleRightDrawer();
				settingFlag = false;
			}
			// Keys read with get(), getInt() or getString() are required. If one is missing, the
			// JSONException jumps to the catch, which only logs. Fields and views set before that
			// point keep their new values, and no toast is shown. Keys guarded by isNull() are
			// optional, since isNull() is true both for an absent key and for a JSON null.
			try {
				if (jsonObject != null) {
					if (!jsonObject.isNull("l_communication_status")) {
						// Only status "0" goes on to configure the screen; any other value sets
						// the error message shown at the end.
						if (jsonObject.get("l_communication_status").toString().equals("0")) {
							
							// Login hint
							editLoginID.setHint(R.string.id_hint);
							editLoginPW.setHint(R.string.pw_hint);
							
							// Login 암호화 처리 붙임
							if(!jsonObject.isNull("g_clicker_server_code_name")){
								// Encrypted login is switched on only for this server code name
								// with a version at or above the threshold. getInt() throws when
								// the version key is absent, which ends the parse.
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
							
							// An absent token flag is stored as "false". Like the scan minute and
							// MAC flag below, it lives on the Application object, so it outlives
							// this activity.
							if(!jsonObject.isNull("g_clicker_l_flag_token_secure")){
								((LibtechGlobal) getApplication()).Flag_Token_Secure = jsonObject.get("g_clicker_l_flag_token_secure").toString();  
							}else{
								((LibtechGlobal) getApplication()).Flag_Token_Secure = "false";
							}

							strinfo_seat = jsonObject.get("g_clicker_l_flag_reading_seat").toString();
							strinfo_media = jsonObject.get("g_clicker_l_flag_media_room").toString();

							if (strinfo_media.equals("true")) {
								// A room whose name contains the multimedia substring is stored as
								// sub-room 1, and any other room as sub-room 2. When several rooms
								// of one kind arrive, the last one in the array wins.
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

							// A missing carrel flag becomes "false"; the library app, beacon, FAQ,
							// timetable and Wi-Fi flags below default the same way.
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
								
								// A missing or non-positive count gives badge 0. The badge is left
								// untouched when the schedule flag key itself is absent.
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
								strinfo_timetable_title = jsonObject.getString("g_clicker_l_constant_clicker_timetable").toString();
							}else{
								strinfo_timetable = "false";
							}
							
							// Left unchanged when the key is absent.
							if(!jsonObject.isNull("g_clicker_beacon_scan_minute")){
								((LibtechGlobal) ClickerMain.this.getApplication()).GLOBAL_BEACON_SCAN_MINUTE = jsonObject.getInt("g_clicker_beacon_scan_minute");
							}

							strinfo_seat_title = jsonObject.get("g_clicker_l_constant_reading_seat").toString();
							// An empty "lancode" is treated like "ko", so the server-supplied
							// title is shown. The bundled string resource is used only for other
							// language codes. The media and ID card titles below follow the same
							// rule.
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
								
								// The registration check runs only for a logged-in user and only
								// while the global AppSingInCheck is false.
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
									// The popup shows only while the global main-popup check is
									// true. Its confirm button clears that check, so later runs
									// skip the popup until the check is set again.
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
										// nextInt() throws IllegalArgumentException for a bound of
										// 0, so array_notice must hold at least one entry.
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

							// The arrays are static and still hold the previous run's entries, so
							// every slot is cleared before the list is rebuilt. Slots past the new
							// count stay "false", "false" and "".
							for (int i = 0; i < MOBILE_OS_Boolean.length; i++) {
								MOBILE_OS_Boolean[i] = "false";
								MOBILE_OS[i] = "false";
								MOBILE_OS_BADGE[i] = "";
							}
							
							// maxextent is both the next free slot and the number of entries
							// filled so far, and append order sets grid position. For example,
							// with only lendbook and seat switched on, they take slots 0 and 1 and
							// the notice entry lands in slot 2.
							int maxextent = 0;
							// The lendbook badge stays blank when the "userid" value read is
							// empty; otherwise it shows the lendbook badge count.
							if (strinfo_lendbook.equals("true")) {
								MOBILE_OS_Boolean[maxextent] = "lendbook_true";
								MOBILE_OS[maxextent] = strinfo_lendbook_title;
								if(LC.GetUserRead(ClickerMain.this, "userid").equals(""))
									MOBILE_OS_BADGE[maxextent] = "";
								else
									MOBILE_OS_BADGE[maxextent] = Integer.toString(strinfo_lendbook_badge);
								maxextent++;
							}
							if (strinfo_seat.equals("true")) {
								MOBILE_OS_Boolean[maxextent] = "seat_true";
								MOBILE_OS[maxextent] = strinfo_seat_title;
								// Any non-empty seat number shows badge "1".
								if(strSeatnumber.equals(""))
									MOBILE_OS_BADGE[maxextent] = "";
								else
									MOBILE_OS_BADGE[maxextent] = "1";
								maxextent++;
							}
							// Each media sub-room gets its own grid entry, so two rooms take two
							// slots.
							if (strinfo_media.equals("true")) {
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
                            
                            // These entries (notice, new books, best books, must-read books, my
                            // clicker, and push below) are added on every run, so the grid always
                            // has at least six items.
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

							if (!strinfo_library_title.equals("")) {
								MOBILE_OS_Boolean[maxextent] = "homepage_true";
								MOBILE_OS[maxextent] = strinfo_library_title;
								maxextent++;
							}
							if (strinfo_Schedule.equals("true")) {
								MOBILE_OS_Boolean[maxextent] = "schedule_true";
								MOBILE_OS[maxextent] = strinfo_schedule_title;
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
							
							// The admin entry appears when the "useradmin" value is neither empty
							// nor "false".
							if (!LC.GetUserRead(ClickerMain.this, "useradmin").equals("") && !LC.GetUserRead(ClickerMain.this, "useradmin").equals("false")) {
								MOBILE_OS_Boolean[maxextent] = "aceme_true";
								MOBILE_OS[maxextent] = "관리자기능";
								maxextent++;
							}
							
							if(strinfo_staff_id_card.equals("true") && !LC.isNullOrWhiteSpace(LC.GetUserRead(ClickerMain.this, "userid"))){
								MOBILE_OS_Boolean[maxextent] = "staff_idcard_true";
								MOBILE_OS[maxextent] = getString(R.string.staffIdCard);
								maxextent++;
							}

							bestMenu.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							// The adapter receives all 30 slots; columnNum carries the real entry
							// count.
							if (MOBILE_OS[0] != null) {
								columnNum = maxextent;
								prefs.putSharedPreference(ClickerMain.this, "enterRow", "empty");
								bestMenu.setAdapter(new ImageAdapter(ClickerMain.this, MOBILE_OS_Boolean, MOBILE_OS, MOBILE_OS_BADGE));
								mainIcons.setVisibility(View.VISIBLE);
							}
							
							// Returning true for ACTION_MOVE consumes drags so the grid does not
							// scroll. Taps and other actions fall through to the item click
							// listener.
							bestMenu.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent motionEvent) {
									return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
								}
							});

							ViewTreeObserver vto = bestMenu.getViewTreeObserver();
				            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								// onGlobalLayout fires on every layout pass; this flag limits the
								// resize to the first pass after the listener is added.
								boolean gridViewResized = false;
				                @Override
				                public void onGlobalLayout() {
				                	if (!gridViewResized){
				                    	gridViewResized = true;
				                    	resizeGridView(bestMenu, columnNum, 4, MOBILE_OS_Boolean[4]);
				                	}
				                }
				            });
							
							// Dispatch is by the hidden key text of the tapped cell, not by
							// position, so each string tested here must match a key written into
							// MOBILE_OS_Boolean above.
							bestMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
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
										// Login-required entries share this pattern: with no user
										// ID, show a toast, open the right drawer and clear
										// settingFlag instead of opening the screen.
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
											// With nativeIDcard set, the native ID card screen
											// opens with strIdcardType; otherwise the web view
											// opens.
											if(nativeIDcard){
												Intent gotoTarget = new Intent(ClickerMain.this, NativeIDcard.class);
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
											if (nativeIDcard) {
												NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
												if (nfcAdapter.isEnabled()) {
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
                                            // A registerPhoneNumber of "0" blocks the lent-books
                                            // list.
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
											// API level 18 (Android 4.3) is the first with
											// Bluetooth Low Energy; older devices get the toast
											// below.
											if (android.os.Build.VERSION.SDK_INT >= 18) {
												// STATE_TURNING_ON counts as on, so the screen may
												// open before the adapter is fully up.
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

															// enable() returns before Bluetooth is on. The 1500
															// ms delay gives it time to come up before the next
															// screen opens, and the state is not checked again.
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
											// The dialog title is computed at tap time from
											// strClickerSeatID; confirming closes the dialog and
											// calls ReadMyInformation().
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
							// opt() returns null for an absent key, so the presence of
							// g_clicker_server_version picks the configuration endpoint. Without
							// it, the reading-room brief endpoint and the reading-room search
							// point are used, and the media section below stays hidden.
							if (jsonObject.opt("g_clicker_server_version") != null) {
								serverURL = ((LibtechGlobal) getApplicationContext()).g_clicker_client_configuration;
								version = true;
							} else {
								serverURL = ((LibtechGlobal) getApplicationContext()).g_clicker_get_reading_room_brief_information;
								strSearchPoint = LC.ClickerTypeReadingRoom;
								version = false;
							}
							// Called only after serverURL and strSearchPoint are chosen above.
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
										// Falls back to the web view when any of these holds: no
										// logged-in user, beacon feature off, the row not marked
										// beacon-valid, no group code, or an API level below 18.
										// Only when all checks pass does the beacon scan path run.
										if (clickerUserID.equals("") || !strinfo_beacon.equals("true") || !beaconCheck.equals("true") || strGroupcode.equals("") || android.os.Build.VERSION.SDK_INT < 18) {
											// The MAC address is used when the global
											// Return_Wifi_Mac_Address is "true", otherwise the IP
											// address.
											String wifiAddress = (((LibtechGlobal) ClickerMain.this.getApplication()).Return_Wifi_Mac_Address.equals("true") ? LC.GetWifiMacAddress(ClickerMain.this) : LC.WifiIpAddress(ClickerMain.this));
											if(!iplist.equals("") && LC.IsValidIpRange(ClickerMain.this, iplist, wifiAddress)){
												LC.clickerToast(ClickerMain.this, "도서관 Wifi 인증되었습니다.");
												
												// The extra action runs only when gateconfirm_status
												// is "1", and only after the iplist match.
												if(gateconfirm_status.equals("1")){
												    LC.DoClickerWifiAction(ClickerMain.this, strGroupcode);
												}
											}
											
											Intent gotoClickerTarget = new Intent(ClickerMain.this, ClickerWebView.class);
											gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeReadingRoom);
											gotoClickerTarget.putExtra("customtitle", gTxtRoom.getText().toString());
											gotoClickerTarget.putExtra("id", gTxtID.getText().toString());
						                    // NO_HISTORY keeps the room screen out of the back
						                    // stack once the user leaves it.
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
													// Declining Bluetooth takes the same Wi-Fi and web
													// view path as the non-beacon branch above, so keep
													// the two in step.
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
											// Uses the same room-name substring as the parse loop
											// to pick between the two stored group codes.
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

							// Only the literal "false" hides tab2; any other value, including an
							// unexpected one, shows it.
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

							// Sent last, after the grid, lists and tabs are set up.
							handler.sendEmptyMessage(0);

						} else {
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

}
