package kr.ac.talvonia.clicker;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.navdrawer.SimpleSideDrawer;
import java.util.List;

public class ClickerMain extends ListActivity implements View.OnClickListener, SensorEventListener {

	String clickerUserID;
	private String strinfo_myclicker_title;
	private String strinfo_favorite_seat_id;
	private String strinfo_before_seat_id;
	private String strinfo_id_card;
	private String strinfo_beacon;
	private String gateconfirm_status;
	
	private String strClickerSeatID; 
	private String strSeatnumber;	

	private TextView txtTab1;
	private TextView txtTab2;
	private TextView txtTab3;
	private TextView txtTab4;
	private View tabView1;
	private View tabView2;
	private View tabView3;
	private View tabView4;
	private LinearLayout tab2;
	Boolean settingFlag;
	private NewClickerDialog ShowAlert;

	Login login;
	LCCommon LC;
	String strRadioButtonGubun;
	SharedPreference prefs;
	String selectedUserLevel;

	BluetoothAdapter adapter;

	private EditText editLoginID;
	private EditText editLoginPW;

	private Button loginBtn;
	private Button logoutBtn;

	LoginDBAdapter loginDB;
	private SimpleSideDrawer mSlidingMenu; 

	/**
	 * This is the single handler for every clickable view on the screen, dispatched by view id.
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

		// Toggling the side drawer resets settingFlag to false; the login guards below do the
		// same.
		case R.id.listSideBtn:
			mSlidingMenu.toggleRightDrawer(); 	
			settingFlag = false;
			break;

		case R.id.findLoginInfoLayout : //ID,PW찾기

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

			// An empty clickerUserID means nobody is logged in. The return comes before the tab
			// colors change, so the highlight stays where it was. clickerUserID must not be null
			// here, or equals throws.
			if(clickerUserID.equals("")){
				mSlidingMenu.toggleRightDrawer();
				settingFlag = false; 
				LC.clickerToast(this, "로그인을 하시기 바랍니다.");
				return;
			}

			// The selected tab gets yellow text and a yellow bar (253,205,0); the others get white
			// text and a grey bar (133,133,133).
			txtTab1.setTextColor(Color.rgb(255,255,255));
			txtTab2.setTextColor(Color.rgb(253,205,00));
			txtTab3.setTextColor(Color.rgb(255,255,255));
			txtTab4.setTextColor(Color.rgb(255,255,255));

			tabView1.setBackgroundColor(Color.rgb(133,133,133));
			tabView2.setBackgroundColor(Color.rgb(253,205,0));
			tabView3.setBackgroundColor(Color.rgb(133,133,133));
			tabView4.setBackgroundColor(Color.rgb(133,133,133));


			// Only the literal "false" hides the ID card tab; any other value runs the ID card.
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

					if(strinfo_beacon.equals("true") && Build.VERSION.SDK_INT >= 18){  //베이컨사용 스마트폰인 경우(18부터 블루투스4지원)
						// BluetoothAdapter states 10 and 13 are STATE_OFF and STATE_TURNING_OFF.
						// Only in those states is the user asked to turn Bluetooth on; any other
						// state goes straight to the beacon scan.
						if(adapter.getState() == 13 || adapter.getState() == 10){

							NewClickerDialog.Builder builder = new NewClickerDialog.Builder(ClickerMain.this)
							.setTitle("Clicker 비콘 탐색을 위해 블루투스를 연결해야합니다.\n허용하시겠습니까?")
							.setPositiveButton("확인", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {									

									adapter.enable(); //블루투스 on시키기

									// enable() returns before the radio is up, so the scan screen
									// opens 1500 ms later. Nothing checks that Bluetooth is
									// actually on by then.
									new Handler().postDelayed(new Runnable(){ //1.5초뒤에 소스코드 실행함
										@Override
										public void run() {
											Intent intent = new Intent(ClickerMain.this, SeatListBleScan.class);
											intent.putExtra("searchpoint", LC.ClickerTypeSeatExtend);
											intent.putExtra("id", strClickerSeatID);
											intent.putExtra("gateconfirm", gateconfirm_status);
											// NO_HISTORY keeps the scan screen out of the back
											// stack, so going back lands here.
											intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
											startActivity(intent);	
										}}, 1500);

								}
							})
							.setNegativeButton("취소", new DialogInterface.OnClickListener() {					
								// Declining Bluetooth still extends the seat, through the same
								// call the non-beacon path uses, with an empty second argument.
								public void onClick(DialogInterface dialog, int which) {
									ShowAlert.cancel();
									DoSeatExtend(strClickerSeatID, "");
								}
							});	

							// ShowAlert is reassigned here, so the cancel handler above closes
							// this Bluetooth dialog, not the outer confirm dialog.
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

			if(strinfo_beacon.equals("true") && Build.VERSION.SDK_INT >= 18){  //베이컨사용 스마트폰인 경우(18부터 블루투스4지원)

				// This is the same gate as seat extend: the beacon scan runs only when the beacon
				// flag is "true" on API 18 or later. Otherwise the seat page opens in
				// ClickerWebView without the gateconfirm extra.
				if(adapter.getState() == 13 || adapter.getState() == 10){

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
						// Declining Bluetooth falls back to the web view instead of dropping the
						// request.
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
					// The cancel is issued before the rooms and user info are reread, so the
					// refresh follows the cancellation request.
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

		// Both buttons share this branch. seatID holds the favorite seat for favoriteBtn and the
		// previous seat otherwise, and it is final so the dialog and delayed callbacks can capture
		// it.
		case R.id.beforeBtn : 
		case R.id.favoriteBtn : 
			if(v.getId() == R.id.favoriteBtn)
				seatID = strinfo_favorite_seat_id;
			else
				seatID = strinfo_before_seat_id;

			if(strinfo_beacon.equals("true") && Build.VERSION.SDK_INT >= 18){

				if(adapter.getState() == 13 || adapter.getState() == 10){
					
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

			// An empty seat number means no seat is assigned, so logout runs at once. With a seat,
			// the user must first confirm that the seat will be returned.
			if(strSeatnumber.equals("")){ 

				prefs.putSharedPreference(ClickerMain.this, "S1UserId", "");  //S1USERID값 지우기
				loginDB.DeleteLoginData();
				LC.clickerToast(ClickerMain.this, "["+LC.GetUserRead(ClickerMain.this, "username") + "]님 로그아웃되었습니다.");
				// Writes blanks into all twelve locally saved fields.
				LC.LocalFileSave(ClickerMain.this, "", "", "", "", "", "","","","","","","");
				SetLoginForm();				//Info Reset
				LibraryClickerInfoRead();
			}

			else{
				ShowAlert = new NewClickerDialog.Builder(ClickerMain.this)
				.setTitle("로그아웃 시, 배정받은 좌석이 반납됩니다.\n로그아웃하시겠습니까?")
				.setPositiveButton("확인", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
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
			intent = new Intent(android.content.Intent.ACTION_SEND); 
			intent.setType("plain/text"); 
			PackageManager pm2 = getPackageManager();

			final List<ResolveInfo> matches2 = pm2.queryIntentActivities(intent, 0);
			ResolveInfo best2 = null;

			// Gmail 앱이 있으면 그 앱으로 보냄
			for(final ResolveInfo info : matches2) {
				// The last matching app wins. With no match, the intent stays implicit and the
				// system picks the handler.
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
			// Device model, OS release and app version are prefilled so the feedback arrives with
			// that context.
			strApplicationMessage 	= "Device Model : " + android.os.Build.MODEL +
					"\nAndroid OS : " + strAndroidOsVersion + 
					"\nApplication Version : " + strApplicationVersion + 
					"\n소속기관 : 한빛대학교 도서관" +
					"\n\n한빛대학교 중앙도서관 앱에 대한 개선사항을 입력하세요.";

			intent.putExtra(Intent.EXTRA_TEXT, strApplicationMessage);
			startActivity(intent); 
			break;
			
		case R.id.upgradeLayout : 
			// The market: scheme with getPackageName() opens this app's own store listing.
			String Url = "market://details?id=" + getPackageName(); 
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(Url));
			startActivity(intent);
			break;

		case R.id.gestureLayout:  //제스쳐사용설정부분

			startActivity(new Intent(ClickerMain.this, GestureSetting.class));
			break;

		case R.id.loginBtn : 	//로그인
			
			// Both inputs are trimmed, and the checks run ID, password, then level. A failed check
			// only shows a toast and leaves the switch without logging in. A level of "none" means
			// none was chosen.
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

			// Stored login data is removed before any attempt, whatever the outcome of the login.
			loginDB.DeleteLoginData();

			// The warning does not block login: its only button goes on with the same call as the
			// normal path.
			if(loginUserPw.contains("%") || loginUserPw.contains("&")){   //비밀번호에 포함된 &,%는 오작동을 일으킬 수 있음

				ShowAlert = new NewClickerDialog.Builder(ClickerMain.this)
				.setTitle("비밀번호에 포함된 &, %는 오작동을 일으킬 수 있습니다.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The level string is prefixed to the ID, so level "A" with ID "1234" is
						// sent as "A1234".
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
}
