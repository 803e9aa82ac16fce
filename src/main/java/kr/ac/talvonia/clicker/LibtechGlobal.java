/*
 * Holds process-wide settings and request templates that every screen shares; callers cast
 * getApplication() or getApplicationContext() to this class and read or write its public fields
 * directly. The API paths are relative templates with numbered %@n placeholders, which callers
 * fill with String.replace and then prefix with GLOBAL_CLICKER_URL. onCreate stores the instance
 * in a static field, so code without an Activity can reach it through getAppContext. That works
 * only after the system has created the application.
 */
package kr.ac.talvonia.clicker;

import android.app.Application;

//Application Class는 독보적이고 유일한 Application객체를 유저에게 전달
public class LibtechGlobal extends Application {

    //Global 변수인 도서관 이름 및 클리커 URL
	public String GLOBAL_LIBRARY_NAME = "예시대학교 도서관";
	/**
	 * Base address prefixed to every relative path below; Login and MyFirebaseInstanceIDService
	 * both build their request addresses from it.
	 */
	public String GLOBAL_CLICKER_URL = "http://clicker.library.example";
	/**
	 * Starts empty; Login sets it to the ID the user typed after a successful login.
	 */
	public String GLOBAL_USERID = "";
	public int GLOBAL_BEACON_SCAN_MINUTE = 0;
	public boolean GLOBAL_LOCATION_SCAN_FLAG = false;

	/**
	 * Static so that getAppContext can return it without a Context; it stays null until onCreate
	 * runs.
	 */
	private static Application _instance;

	//클리커 API URL정보
	public String g_clicker_my_information = "/Clicker/GetMyInformation?userid=%@1&userpass=%@2&l_gubun=%@3&login=%@4&differentapp=%@5&uid=%@6";
	public String g_clicker_release_reading_seat = "/Clicker/UserSeatActionMobile/%@1?userid=%@2&userpass=%@3&Beacon=%@4&devicename=andriod&Guid=%@5&Wifi=%@6&WifiMac=%@7&Token=%@8&RequestDateTime=%@9";
	public String g_clicker_release_reading_cancel = "/Clicker/ReleaseReadingSeat?SeatId=%@1&userid=%@2&userpass=%@3&devicename=andriod";
	public String g_clicker_seat_extend = "/Clicker/ExtendReadingSeat?strId=%@1&strUserId=%@2&strUserPass=%@3&strDeviceName=android&strKiosk=false&Wifi=%@4&Scanner=&Beacon=%@5&WifiMac=%@6&Token=%@7";
	public String g_clicker_timetable = "/Clicker/TimeTableMobile?UserId=%@1&UserPass=%@2&DeviceName=android&culture=&Guid=%@3&PhoneType=android";
	public String g_clicker_get_reading_room_brief_information = "/Clicker/GetClickerReadingRooms";
	public String g_clicker_client_configuration = "/Clicker/GetClickerClientLibraryInformation";
	public String g_clicker_get_mypushmessage = "/pushservice/getmypushmessage?userid=%@1";
	public String g_clicker_get_seat_room_save = "/Clicker/GetOrderedSeatObjects/%@1";
	public String g_clicker_get_clickerstation = "/Clicker/GetClickerStations";
	public String g_clicker_get_seat_room_nfcuid_save = "/Rfid/SetClickerUid/%@1?Uid=%@2"; 	// %@1 열람실번호, %@2 nfcuid값
	public String g_clicker_get_seat_room_qrcode_save = "/Rfid/SetClickerQr/%@1?Qr=%@2";  	// %@1 열람실번호, %@2 qrcode값


	public String g_get_lend_book_list ="/Rfid/GetLendBookUid/%@1?uid=%@2&Guid=%@3&devicename=android";
	public String g_get_lend_book ="/Rfid/SetBookLend/%@1?uid=%@2&Guid=%@3&UniqueId=%@4&devicename=android";
	public String g_get_lend_return ="/Rfid/SetBookReturn/%@1?uid=%@2&bookid=%@3&Guid=%@4&devicename=android";
	public String g_get_bookdata="/Rfid/GetBookDataRead/%@1?&Guid=%@1&devicename=android";
	public String g_library_get_book_nfcuid_save="/Rfid/SetBookUidSave/%@1?Uid=%@2&Userid=%@3&Password=%@4";


	//학생증 인식에 필요한 정보
    public String GLOBAL_IDCARD_INFORMATION = "/account/RequestClickerSmartCardInformation?l_user_id=%@1&l_user_pass=%@2&l_user_phone_uid=%@3&l_user_phone_type=%@4";
    public String GLOBAL_IDCARD_REQUEST = "/account/RequestClickerAppSignin?l_user_id=%@1&l_user_pass=%@2&l_user_phone_uid=%@3&l_user_phone_type=%@4";
    public String GLOBAL_IDCARD_STOP = "/account/RequestClickerAppSignout?l_user_id=%@1&l_user_pass=%@2&l_user_phone_uid=%@3&l_user_phone_type=%@4";
	public String g_library_app_list="/Sponge/GetUserApps";
	public String g_clicker_user_passport_application = "/Clicker/UserPassportApplication?userid=%@1&userpass=%@2&phone=%@3";
	/**
	 * Unlike the other paths, this is a complete address and needs no GLOBAL_CLICKER_URL prefix.
	 */
	public String g_clicker_librarysevice_user_list = "http://clicker.library.example/Clicker/GetLibraryServiceUsers";
	public String g_clicker_mobile_page = "/Clicker/MobilePage?searchpoint=%@1&userid=%@2&userpass=%@3&id=%@4&groupcode=%@5&beaconid=%@6&qrcodeuid=%@7&nfctaguid=%@8&devicename=android";


	//비콘 / WiFi 관련 URL
    public String GLOBAL_BEACON_JSONURL = "/Beacon/DoClickerBeaconAction?Uid=%@1&Mac=%@2&UserId=%@3&UserPass=%@4&Name=%@5&Major=%@6&Minor=%@7&Rssi=%@8&Wifi=%@9&WifiMac=%@w&Token=%@t";
    public String GROUPCODE_WIFI_ACTION = "/Beacon/DoClickerWifiAction?GroupCode=%@1&UserId=%@2&UserPass=%@3";
    public String Return_Wifi_Mac_Address = "false";
    public String Wifi_Confirm_Menu_Action = "/Clicker/WiFiAction?UserId=%@1&UserPass=%@2&DeviceName=%@3&Guid=%@4&Wifi=%@5&WifiMac=%@6&Token=%@7";
    public String  Flag_Token_Secure ="false";
    public String Get_Clicker_Token_URL = "/Clicker/GetClickerToken?UserId=%@1&Guid=%@2";


    public boolean Time_Out_Flag = false;
    /**
     * Returns null if called before the application's onCreate; MyFirebaseInstanceIDService casts
     * the result to LibtechGlobal.
     */
    public static Application getAppContext() {
        return _instance;
    }

    //Flag변수
    private Boolean MainPopUpCheck = true;
	public Boolean LoginPassword	=false;
	public Boolean AppSingInCheck =false;
	public Boolean BluetoothConnection =false;
	public Boolean WifiConnection =false;
	public Boolean BackgroudScanFlag =false;
	public Boolean LibraryLocationFlag =false;

	public Boolean getMainPopUpCheck(){
		return MainPopUpCheck;
	}
	public void setMainPopUpCheck(Boolean mainPopUpCheck){
		MainPopUpCheck =mainPopUpCheck;
	}

    @Override
	public void onCreate() {
		super.onCreate();
		// Assigned after super.onCreate, so getAppContext is valid for any code that runs later in
		// the process.
		_instance =this;
    }


}
