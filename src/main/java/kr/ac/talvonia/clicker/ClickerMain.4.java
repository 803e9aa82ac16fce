package kr.ac.talvonia.clicker;

import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.navdrawer.SimpleSideDrawer;
import java.util.Calendar;

/**
 * Main clicker screen. It builds the server request URLs for seat, reading and ID-card actions and
 * manages the login, tab and drawer state.
 */
public class ClickerMain extends ListActivity implements android.view.View.OnClickListener, SensorEventListener{

	private TextView UserIdInfo;
	private Button logoutBtn;
	private LinearLayout loginLayout, mainView;
	private RelativeLayout adminLayout;
	private LinearLayout randomLayout;
	private LinearLayout linearlayoutseat;

	private View tabView1, tabView2, tabView3, tabView4;
	private TextView txtTab1, txtTab2, txtTab3, txtTab4, txtLibraryname ;
	private LinearLayout addViewLayout;
	private ProgressBar mainProgressBar;

	private RelativeLayout gestureSetLayout;
	private LinearLayout pushSetLayout, beaconSetLayout;
	LoginDBAdapter loginDB;
	private TextView loginText;



	private CheckBox pushcheckbox;
	private CheckBox beaconPopBox;

	private NewClickerDialog ShowAlert;

	// back 버튼 두번 누름 판정을 처리할 핸들러 변수
	private Handler backHandler;
	private String strIdcardType;
	public Boolean strpushalert; 


	private boolean mFlag;	//back버튼 인식 변수
	private SimpleSideDrawer mSlidingMenu;
	Boolean settingFlag;	//slidingmenu 인식 변수

	private String strSeatnumbertitle; //좌석번호 타이틀 for lang
	private String strSeattimetitle; //퇴실시간 타이틀 for lang


	String serverURL, clickerUserID, clickerUserPW;
	LCCommon LC;
	SharedPreference prefs;

	// Clicker LibraryCode - strLibraryCode
	String strRadioButtonGubun, strLibraryCode;
	// 마지막 사용좌석번호, 퇴실시간을 가질 변수입니다.
	private String strMyInformationErrorMessage, strSeatnumber, strSeattime;

	private String strinfo_id_card_title; //id카드 타이틀

	private boolean nativeIDcard; // 실물카드 사용 , 폰사용 구분자
	private String strClickerSeatID;


	public void ReadingCancel()
	{
		// ClickerSTD_Quit Library API 호출
		String ReleaseReadingURL = ((LibtechGlobal)getApplicationContext()).g_clicker_release_reading_cancel;		
		ReleaseReadingURL = ((LibtechGlobal)getApplication()).GLOBAL_CLICKER_URL + ReleaseReadingURL;
		// Only the password goes through TxtEncodeer. The seat ID and user ID are inserted as they
		// are.
		ReleaseReadingURL=ReleaseReadingURL.replace("%@1", strClickerSeatID).replace("%@2", clickerUserID).replace("%@3", LCCommon.TxtEncodeer(clickerUserPW));
		new ReadingCancel_AsyncTask().execute(ReleaseReadingURL);
	}

	// DoSeatExtend - 좌석연장 작업을위한 프로세스를 진행합니다.
	public void DoSeatExtend(String SeatNumber, String SeatTime)
	{
		// Global 옵션에 따라 - %@4가 바뀌게됩니다.
		String WifiMacAddress = "";
		String 	Return_WifiMacAddress;
		if ( ((LibtechGlobal)getApplication()).Return_Wifi_Mac_Address.equals("true") )
		{
			WifiMacAddress = LC.GetWifiMacAddress(this);
		} else { // WIFI에 연결되어 있으면 WIFI의 SSID 값을 Input 하고, 아닐경우에는 빈값으로 대체합니다.
			// The SSID has its double quotes stripped. It is empty when Wi‑Fi is not connected.
			Return_WifiMacAddress = LC.CheckWifiConnection(this).booleanValue() ? new NetInfo(this).getWiFiSSID().replaceAll("\"", "") : "";
			WifiMacAddress = Return_WifiMacAddress;
		}

		// 클리커 토큰 생성 적용시에만 변수값 생성 (미적용시 빈값 대입)
		String clickerToken = "";
		if (((LibtechGlobal)getApplication()).Flag_Token_Secure.equals("true")) {
			clickerToken = LC.GetClickerToken(this);
		}

		//좌석 연장 API 호출
		String ExtendURL = ((LibtechGlobal)getApplicationContext()).g_clicker_seat_extend;		
		ExtendURL = ((LibtechGlobal)getApplication()).GLOBAL_CLICKER_URL + ExtendURL;
		// %@4 carries either the MAC or the SSID, depending on the option, while %@6 always
		// carries the MAC. %@7 is empty unless token security is on.
		ExtendURL = ExtendURL.replace("%@1", SeatNumber).replace("%@2", clickerUserID).replace("%@3", LCCommon.TxtEncodeer(clickerUserPW)).replace("%@4", WifiMacAddress).replace("%@5", SeatTime).replace("%@6", LC.GetWifiMacAddress(this)).replace("%@7", clickerToken);
		new DoSeatExtend_AsyncTask().execute(ExtendURL);

	}


	// ReadMyInformation - 마이 인포매이션 값을 읽습니다.
	private void ReadMyInformation()
	{
		strMyInformationErrorMessage = ""; strSeatnumbertitle = ""; strSeattimetitle = ""; 
		strSeatnumber = ""; strSeattime = ""; 
		clickerUserID = loginDB.SelectLoginData("l_user_id");
		clickerUserPW = loginDB.SelectLoginData("l_user_pw");

		// 조회시 유심정보를 가져옵니다.
		String strMobileUSIM = LC.GetUsimRead(this);			
		// The request is sent only when both a stored ID and a stored password exist.
		if ( !clickerUserID.equals("") && !clickerUserPW.equals(""))
		{
			String ReleaseReadingURL = ((LibtechGlobal)getApplicationContext()).g_clicker_my_information;
			// Placeholders are filled before the base URL is prefixed. %@4 is fixed to "false" and
			// %@5 to empty.
			ReleaseReadingURL = ReleaseReadingURL.replace("%@1", LCCommon.TxtEncodeer(clickerUserID)).replace("%@2", LCCommon.TxtEncodeer(clickerUserPW)).replace("%@3", strRadioButtonGubun).replace("%@4", "false").replace("%@5", "").replace("%@6", LC.GetSpongeEncryptString(strMobileUSIM));
			ReleaseReadingURL = ((LibtechGlobal)getApplication()).GLOBAL_CLICKER_URL + ReleaseReadingURL;	
			new ReadMyInformation_AsyncTask().execute(ReleaseReadingURL);
		}
	}


	// ReadClientConfiguration - 기본환경정보 읽기
	public void ReadLibraryUserInformation()
	{
		String ClientConfigurationURL = ((LibtechGlobal)getApplication()).GLOBAL_CLICKER_URL + ((LibtechGlobal) getApplicationContext()).g_clicker_client_configuration;
		ReadLibraryUserInformation_AsyncTask LibraryUserInfoTask = new ReadLibraryUserInformation_AsyncTask();
		// The library code must be set on the task before execute so the background work sees it.
		LibraryUserInfoTask.strLibraryCode = strLibraryCode;
		LibraryUserInfoTask.execute(ClientConfigurationURL);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 1 resets the screen.
		if(resultCode == RESULT_OK && requestCode == 1)
		{
			txtLibraryname.setText("한빛학원 자료실");
			txtLibraryname.setTextColor(Color.BLACK);
			String ClientConfigurationURL = ((LibtechGlobal)getApplication()).GLOBAL_CLICKER_URL + "/Clicker/users/samplelib/clicker_user_logo_for_app.png";
			new LogBitmap().execute(ClientConfigurationURL);

			// Tab 1 is marked selected in yellow and the others are reset to the unselected
			// colours.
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
			// With no stored ID after the reload, the screen falls back to the guest login form.
			if(clickerUserID.equals(""))
				SetLoginForm();

			strpushalert = false;
		}
	}

	/**
	 * Puts the screen in guest state, hiding member-only sections and disabling the push and
	 * beacon options.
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
		// The beacon popup preferences are cleared so they do not carry over to the next user.
		prefs.putSharedPreference(this, "beaconPopup", "false");
		prefs.putSharedPreference(this, "noBeaconPopupToday", "");
		beaconPopBox.setChecked(false);
		beaconPopBox.setEnabled(false);
		((TextView) findViewById(R.id.gatestatus)).setVisibility(View.GONE);
	}


	private void LibraryClickerInfoRead() {
		mainProgressBar = (ProgressBar) findViewById(R.id.mainSetProgressBar);
		mainProgressBar.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {
			public void run(){
				// The network check runs off the main thread. When there is no connection, the
				// dialog's button closes the activity.
				if (!LC.GetNetworkInfo(ClickerMain.this))
				{
					NewClickerDialog.Builder ncb = new NewClickerDialog.Builder(ClickerMain.this)
							.setTitle("WiFi 또는 LTE 연결 상태를 확인 후\n앱을 다시 실행하시기 바랍니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
					ShowAlert = ncb.create(); // 다이얼로그를 생성함
					ShowAlert.show( );				
				}
				else {
					// My information is requested before the library configuration.
					ReadMyInformation();

					ReadLibraryUserInformation();
				}
			}
		}).start();
	}



	// 사용자 ID카드 정보를 서버에 확인합니다.
	private void UserClickerUidCheck() {		
		String ClientConfigurationURL = ((LibtechGlobal)getApplication()).GLOBAL_CLICKER_URL + ((LibtechGlobal)getApplication()).GLOBAL_IDCARD_INFORMATION;
		ClientConfigurationURL = ClientConfigurationURL.replace("%@1", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID))).replace("%@2", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW))).replace("%@3", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(this)))).replace("%@4", LC.GetSpongeEncryptString("android"));
		new UserClickerUidCheck_AsyncTask().execute(ClientConfigurationURL);	
	}


	private void ReadRooms()
	{
		String MyInfURL = ((LibtechGlobal)getApplication()).GLOBAL_CLICKER_URL + serverURL;		
		new ReadRooms_AsyncTask().execute(MyInfURL);
	}


	public boolean isNumeric(String s) {  
		// Every optionally signed run of digits is removed and the rest must be empty, so "12" and
		// "-3" pass and "1.5" fails. An empty string also passes.
		return s.replaceAll("[+-]?\\d+", "").equals("");
	}


	public void listViewHeightSet(Adapter listAdapter, ListView myListView) { // 총 높이를 보여줌 
		int totalHeight = 0;
		int adapterCount = listAdapter.getCount();
		for (int size = 0; size < adapterCount; size++) {
			View listItem = listAdapter.getView(size, null, myListView);
			// Both measure specs are unspecified, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		} 
		ViewGroup.LayoutParams params = myListView.getLayoutParams();
		// Dividers sit only between items, hence one fewer than the item count.
		params.height = totalHeight + (myListView.getDividerHeight() * (listAdapter.getCount() - 1));
		myListView.setLayoutParams(params);
	}

	private void resizeGridView(GridView gridView, int size, int column, String prefsVal) { // 총 높이를 보여줌 
		// The row setting is stored only when there are more than four items.
		if(size>4) prefs.putSharedPreference(this, "enterRow", prefsVal);
		int totalHeight = 0;
		int gridHeight = gridView.getHeight();
		// The grid's current height is taken as one row, so this assumes the grid shows a single
		// row when called. Seven items in three columns give three rows.
		int gridGeneralLine = (int) Math.ceil((double) size / column);
		totalHeight = gridHeight * gridGeneralLine;
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height =  totalHeight;
		gridView.setLayoutParams(params);
	}

	/**
	 * Both timestamps are read as digit strings with the hour at positions 8–9 and at least 14
	 * characters, so an hour of "24" is rewritten to "00" without changing the date digits.
	 */
	private void DrawCircleGraph(String seatTime, String totalSeatTime) {
		//좌석 시간 표현을 위해 추가 - 24시로 표현되어져 오기 때문에 00으로 표시되도록
		if(seatTime.substring(8,10).equals("24")){
			String seatTime2 = seatTime.substring(0,8) + "00" + seatTime.substring(10, 14);
			seatTime = seatTime2;
		}
		if(totalSeatTime.substring(8,10).equals("24")){
			String totalSeatTime2 = totalSeatTime.substring(0,8) + "00" + totalSeatTime.substring(10, 14);
			totalSeatTime = totalSeatTime2;
		}
		
		Calendar startReadingTime = LCCommon.CalendarFromString(seatTime);
		Calendar endReadingTime = LCCommon.CalendarFromString(totalSeatTime);
		Calendar currentTime = Calendar.getInstance();
		// Long division truncates toward zero before rounding, so partial minutes are dropped. The
		// remaining minutes go negative once the end time has passed, and the abs below keeps the
		// angle positive.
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

		// The remaining fraction, rounded to one decimal, is turned into degrees, so a 240-minute
		// session with 60 minutes left gives 2.5 × 36 = 90 and an arc of 270. The comma is swapped
		// because some locales format the decimal with a comma, which parseFloat rejects.
		float spareTimeGraph = Math.abs(Float.parseFloat(String.format("%.1f", (spareTimeCalcFloat/totalTimeCompareFloat)*10).replace(",", ".")) * 36);

		Paint paint = new Paint(); 	// 그릴 타원의 색과 스타일을 설정할 객체 생성
		paint.setAntiAlias(true);	// 계단 현상 없애기
		paint.setStyle( Paint.Style.STROKE ); 
		paint.setStrokeWidth( fDpToPx(this, 11) );
		paint.setAlpha(0);		
		// setColor replaces the alpha set above with the colour's own alpha, which is opaque for
		// Color.rgb.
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

		canvas.drawArc( mRectF1, -90, 360-spareTimeGraph, false, paint);
		backgroundCanvas.drawArc( mRectFBackground, -90, 360, false, backgroundPaint);
		outlineCanvas.drawArc( mRectFOutline, -90, 360, false, outlinePaint);
		inlineCanvas.drawArc( mRectFInLine, -90, 360, false, inlinePaint);

		graphImageview.setImageBitmap(bitmap);
		backgroundImageView.setImageBitmap(backgroundBitmap);
		outlineImageView.setImageBitmap(outlineBitmap);
		inlineImageview.setImageBitmap(inlineBitmap);

		TextView spareTime = (TextView) findViewById(R.id.spareTime);
		spareTime.setText(spareTimeCalc+"분\n남음");
	}

	public static int dpToPx(Context context, int dp) {
		// This uses the horizontal physical density rather than the density bucket, so on a 320
		// xdpi screen 100 dp gives 200 px.
		return Math.round((float) dp * ((float) context.getResources().getDisplayMetrics().xdpi / 160f));
	}

	public static float fDpToPx(Context context, float dp) {
		// The result is rounded, so it is always a whole number of pixels.
		return Math.round((float) dp * ((float) context.getResources().getDisplayMetrics().xdpi / 160f));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){

		//back 버튼 처리
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The first back press closes the drawer and is consumed.
			if(settingFlag ==false)
			{
				mSlidingMenu.toggleRightDrawer();
				settingFlag = true;
				return false;
			}
			if(mFlag == false){
				LC.clickerToast(this, "'뒤로' 버튼 한번 더 누르면 종료됩니다.");
				mFlag = true;
				// A second press while mFlag is still true exits the app. This message is sent
				// after two seconds.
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

	/**
	 * Accuracy changes are ignored.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void ExecuteIDCard(){
		// The native card screen gets the card type, while the web view is opened at the ID-card
		// page.
		if(nativeIDcard) {
			Intent IntroWebView = new Intent(this, NativeIDcard.class);
			IntroWebView.putExtra("idcardType", strIdcardType);
			IntroWebView.putExtra("customtitle", strinfo_id_card_title);
			startActivity(IntroWebView);
		}
		else {
			Intent IntroWebView = new Intent(this, ClickerWebView.class);
			IntroWebView.putExtra("searchpoint", LC.ClickerTypeReadingIdcard);
			IntroWebView.putExtra("customtitle", strinfo_id_card_title);
			startActivity(IntroWebView);
		}
	}

}
