/*
 * Collects a library user ID, password and phone number and sends them to the clicker server as a
 * mobile student ID application. On create it checks connectivity and then fetches the client
 * configuration in the background; a communication status of "0" sets intCheckUniversity to 0, and
 * the submit button sends nothing until that has happened. The login request is built by filling
 * placeholders in a URL template from LibtechGlobal and runs on a second AsyncTask. On "success"
 * the user ID is stored in LibtechGlobal and GCM push registration runs, and any non-null reply
 * closes the screen. Picking an institution in ClickerLibraryUsers returns through
 * onActivityResult and runs the configuration fetch again.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickerUserProof extends Activity implements View.OnClickListener {
	/* GCM 전역변수 */
	// Context
	public static Context mContext = null;
	/**
	 * Both statics point at the most recently created instance; PushService passes mContext to
	 * every GCMRegistrar call.
	 */
	public static Activity aActivity = null;
	// GCM sender ID
		public static String PROJECT_ID = "YOUR_GCM_PROJECT_ID";
		
	String[] LibraryName;

	ArrayAdapter<String> LibraryNames;

	Spinner spin;

	TextView selection;

	TextView txtLibraryname;

	EditText edituserid;

	EditText edituserpw;

	EditText edituserphone;

	int intRows;

	LCCommon LC = new LCCommon();

	String[] strGetid;

	String[] strGetclickerurl;

	String[] strGetclickerlogourl;

	String[] strGetflagclickerid;

	String[] strGetflagclickerroom;

	String[] strGetflagclickerseat;

	String strLoginOK = "";

	Button btnUserPassport;

	/**
	 * Stays -1 until the configuration reply reports status "0"; onClick will not start a login
	 * while it is -1.
	 */
	int intCheckUniversity = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LC.MenuSetting(this);

		// Added to ClickerMain's shared activity list, which LCCommon receives through actLists.
		ClickerMain.actList.add(ClickerUserProof.this);
		LC.actLists = ClickerMain.actList;
		
		mContext = this;
		aActivity = this;
		LinearLayout librarySelect;

		librarySelect = (LinearLayout) findViewById(R.id.layoutlibraryselect);
		txtLibraryname = (TextView) findViewById(R.id.txtLibraryname);
		edituserid = (EditText) findViewById(R.id.edtuserid);
		edituserpw = (EditText) findViewById(R.id.edtuserpassword);
		edituserphone = (EditText) findViewById(R.id.edtuserphone);
		btnUserPassport = (Button) findViewById(R.id.btnUserPassport);
		// Set OnClick listener.
		btnUserPassport.setOnClickListener(this);
		librarySelect.setOnClickListener(this);

		// With no connected network nothing is fetched, so intCheckUniversity stays -1 and the
		// submit button only shows the institution prompt.
		if (GetNetworkInfo()==false)
		{
			LC.clickerToast(ClickerUserProof.this,
					"Wifi 또는 LTE 연결상태를 확인해주세요.");
		}
		else
		{
			String strtitle = "청주대학교 도서관";
			if (strtitle.equals("") == false) {
				txtLibraryname.setText(strtitle);
				// Starts the configuration fetch whose reply unlocks the submit button.
				ReadLibraryUserInformation();
			} else { // 최초 어플실행 및 로그인 거쳐야 하는 경우
				LC.clickerToast(this, "소속기관을 선택해주세요.");
			}
		}
	
	}

	public void onClick(View v) {

		if (v.getId() == R.id.layoutlibraryselect) {
			Intent intent = new Intent(ClickerUserProof.this,
					ClickerLibraryUsers.class);
			intent.putExtra("returnpage", "clickerlogin");
			// Request code 1 is the one onActivityResult checks before fetching again.
			startActivityForResult(intent, 1);
		} else if (v.getId() == R.id.btnUserPassport) {
			if (intCheckUniversity == -1) {
				LC.clickerToast(ClickerUserProof.this,
						"소속기관을 선택해주세요.");
			} else {
				TextView txtId = (TextView) findViewById(R.id.edtuserid);
				TextView txtPassword = (TextView) findViewById(R.id.edtuserpassword);
				// Emptiness is tested on trimmed text, so input made only of spaces counts as
				// missing; the trimmed values are also what gets sent.
				if (txtId.getText().toString().trim().equals("")) {
					LC.clickerToast(ClickerUserProof.this,
							"이용자번호를 입력해주세요.");
				} else if (txtPassword.getText().toString().trim().equals("")) {
					LC.clickerToast(ClickerUserProof.this,
							"비밀번호를 입력해주세요.");
				} else {
					UserLogin(edituserid.getText().toString().trim(),
							edituserpw.getText().toString().trim(),
							edituserphone.getText().toString().trim());
				}
			}
		}
	}

	/**
	 * Returns true only when the connectivity service exists and the active network reports
	 * CONNECTED; having no active network at all, such as in airplane mode, returns false.
	 */
	public boolean GetNetworkInfo() {
		
		NetworkInfo.State activeState = NetworkInfo.State.DISCONNECTED;
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			if (cm.getActiveNetworkInfo() == null) {
				return false;
			}

			activeState = cm.getActiveNetworkInfo().getState();
			if (activeState == NetworkInfo.State.CONNECTED) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	public void ReadLibraryUserInformation() {

		/* 클리커 서버 URL */
		String strLibraryUrl = ((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL;

		/* 도서관 코드 */
		String strLibraryCode = "cheongju";

		// 웹 서버에 json을 요청한다.
		if (strLibraryCode.equals("") == false) {
			String strIInformationurl = ((LibtechGlobal) getApplicationContext()).g_clicker_client_configuration;
			// The request URL is the server base followed by the configuration path, both read
			// from LibtechGlobal.
			strIInformationurl = strLibraryUrl + strIInformationurl;

			ReadLibraryUserInformation_AsyncTask readlibraryuserinformation_AsyncTask = new ReadLibraryUserInformation_AsyncTask();
			readlibraryuserinformation_AsyncTask.strLibraryCode = strLibraryCode;
			readlibraryuserinformation_AsyncTask.execute(strIInformationurl);
		}
	}

	// 백그라운드 어싱크 태스크.

	private class ReadLibraryUserInformation_AsyncTask extends
			AsyncTask<String, Integer, JSONObject> {

		/**
		 * Stays null if the download throws, so onPostExecute receives null and does nothing,
		 * leaving the flag at -1.
		 */
		JSONObject jsonobject = null;

		String strLibraryCode = "";
		

		@Override
		protected JSONObject doInBackground(String... url) {

			try {

				JSONmethod jsonmethod = new JSONmethod();
				jsonobject = jsonmethod.downloadUrl(url[0],
						ClickerUserProof.this);

				// downloadUrl method에서 json을 url로 요청하여 결과를 jsonobject에 저장한다.

			} catch (Exception e) {
				Log.d("Background Task", e.toString());

			}

			return jsonobject;
		}

		// 위에서 내려온 jsonobject를 받아서 json파서를 한다.
		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				if (result != null) {
					JSONObject json = result;
					
					String resultMsg = "";

					// l_communication_status =0
					if (json.get("l_communication_status").toString().equals(
							"0")) {
						
						//g_clicker_l_constant_user_id 에 해당 값이 있다면 해당 대학교 정상
						String g_clicker_l_constant_user_id = json.get(
								"g_clicker_l_constant_user_id").toString();
						
						// Only the status decides this; any other status shows the institution URL
						// error and leaves the button locked.
						intCheckUniversity = 0;
						
					} else {
						LC.clickerToast(ClickerUserProof.this,
								"소속기관 URL에 문제가 발생되었습니다.");
					}
					
				}
			} catch (JSONException e) {
				// json.get throws JSONException when a key is missing, so a reply without one of
				// the expected keys ends here with the network toast.
				Log.e("log_tag", "Error parsing data " + e.toString());
				LC.clickerToast(ClickerUserProof.this,
						"모바일 네크워크 및 서버 네트워크에 연결상태가 좋지 않습니다.");

			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Runs only when request code 1 comes back with RESULT_OK; other results leave the screen
		// unchanged.
		if (resultCode == RESULT_OK && requestCode == 1) {

			String ret = data.getStringExtra("returndata");

			txtLibraryname.setText("청주대학교 도서관");

			ReadLibraryUserInformation();
		}

	}

	private void UserLogin(String strUserId, String strPassword, String strPhone) {

		/* 클리커 서버 URL */
		String strLibraryUrl = ((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL;
		
		/* 기관의 로그인 api 호출 */
		String strPublicbLogin = ((LibtechGlobal) getApplicationContext()).g_clicker_user_passport_application;
		// Placeholders %@1, %@2 and %@3 take the user ID, the encoded password and the phone
		// number. Before encoding, every '&' in the password becomes the fullwidth '＆', so "pa&ss"
		// is sent as "pa＆ss" and cannot split the query string.
		strPublicbLogin = strPublicbLogin.replace("%@1", strUserId);
		strPublicbLogin = strPublicbLogin.replace("%@2", LCCommon.TxtEncodeer(strPassword.replace("&","＆")));
		strPublicbLogin = strPublicbLogin.replace("%@3", strPhone);

		// The full login URL is the server base followed by the filled template path.
		strLibraryUrl = strLibraryUrl + strPublicbLogin;

		UserLogin_AsyncTask userlogin_AsyncTask = new UserLogin_AsyncTask();
		userlogin_AsyncTask.strID = strUserId;
		userlogin_AsyncTask.strPassword = strPassword;
		userlogin_AsyncTask.strPhone = strPassword;
		userlogin_AsyncTask.execute(strLibraryUrl);

	}

	// 백그라운드 어싱크 태스크.

	private class UserLogin_AsyncTask extends
			AsyncTask<String, Integer, JSONObject> {
		JSONObject jsonobject = null;
		String strID;
		String strPassword;
		String strPhone;		

		@Override
		protected JSONObject doInBackground(String... url) {

			try {

				JSONmethod jsonmethod = new JSONmethod();
				jsonobject = jsonmethod.downloadUrl(url[0],
						ClickerUserProof.this);

			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}

			return jsonobject;
		}

		// 위에서 내려온 jsonobject를 받아서 json파서를 한다.
		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				if (result != null) {
					JSONObject json = result;
										
					// Only an l_success value of exactly "success" stores the user ID globally and
					// starts push registration.
					if (json.get("l_success").toString().equals("success")) {
						
						/* 사용자 정보 global에 저장 */
						((LibtechGlobal) getApplicationContext()).GLOBAL_USERID = strID;
					  
						/*푸시 연결해주어야 함. */
						PushService();
					}
					
					// The server's l_message is shown and the screen closes whether or not the
					// login succeeded; only a null reply from a failed download keeps the screen
					// open.
					String strMessage = json.get("l_message").toString();
					LC.clickerToast(ClickerUserProof.this,
							"["+strMessage+"]");
					
					ClickerUserProof.this.finish();
				} else {
					/* 로그인 정보 보냈는데 실패했음. */
					LC.clickerToast(ClickerUserProof.this,
							"모바일 학생증을 신청할수 없습니다.");
				}
			} catch (JSONException e) {
				// A reply missing l_success or l_message reaches this handler and gets the network
				// toast.
				Log.e("log_tag", "Error parsing data " + e.toString());
				LC.clickerToast(ClickerUserProof.this,
						"모바일 네크워크 및 서버 네트워크에 "+" 연결상태가 좋지 않습니다.");

			}
		}

	}
	/* 푸쉬 관련 메소드 */
	public void PushService() {
		// GCM 설정
		GCMRegistrar.checkDevice(mContext);
		// checkDevice is outside the try, so an exception from it propagates up to onPostExecute;
		// manifest check failures are only logged.
		try {
			GCMRegistrar.checkManifest(mContext);
		} catch (Exception e) {
			Log.d("Push", e.getMessage());
			
		}
		
		
		
		// If the device has no registration ID yet, it registers. An existing ID is unregistered
		// first and then registered again, so every successful login starts a fresh registration.
		final String regId = GCMRegistrar.getRegistrationId(mContext);
		if (regId.equals("")) {
			// 단말에 RegistrationID가 없을경우
			GCMRegistrar.register(mContext, PROJECT_ID);
		} else {
			// 단말에 RegistrationID가 있는 경우 재등록
			GCMRegistrar.unregister(mContext);
			GCMRegistrar.register(mContext, PROJECT_ID);
		}
	}
}
