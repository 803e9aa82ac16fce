/*
 * Sends a login request built from the user's credentials and device data, and on success stores
 * the account in the login database and in local files. UserLogin saves the calling Activity and
 * flags into fields, builds the GetMyInformation URL and starts UserLogin_AsyncTask. The task
 * downloads JSON in the background, and onPostExecute then reads those same fields on the UI
 * thread. When the "loginEncrypt" preference is "yes", the ID and password are encrypted before
 * URL encoding. A login that came from a push notification is handed to PushMsgCheck afterwards.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/** 사용자 로그인 과 관련된 부분으로 푸시에서 넘어온 사람이 로그인을 진행하면 PushCheck 메소드가 동작됨 **/
public class Login {

	String Tag = "CHECK!";

	//UI카테고리에서 선언된 Activity 변수
	public Activity LoginActivity;
	String UserLibraryID = "";

	//Push Check 구분변수
	String pushCheck = "";

	String differentAppFlag = "";

	LCCommon LC = new LCCommon();
	PushMsgCheck pushMsg = new PushMsgCheck();
	SharedPreference share = new SharedPreference();

	/**
	 * These fields are overwritten on every call and read later by onPostExecute, so a second call
	 * before the first result arrives changes which Activity and pushCheck the first result uses.
	 */
	public void UserLogin(Activity Mainactivity, String strID, String strPassword, String l_gubun, String pushyesno, String differentapp) {
		LoginActivity = Mainactivity;
		UserLibraryID = strID;
		pushCheck = pushyesno;
		differentAppFlag = differentapp;

		//USIM 정보 조회 GetUsimRead
		String usimRead = LC.GetUsimRead(LoginActivity);
		// Read through getApplication, while the template below is read through
		// getApplicationContext; both casts require LibtechGlobal to be the app's Application
		// class.
		String Login_account_Url = ((LibtechGlobal) Mainactivity.getApplication()).GLOBAL_CLICKER_URL;


		String Request_URl = ((LibtechGlobal) LoginActivity.getApplicationContext()).g_clicker_my_information;
		String URL_address ="";

		String login_Text_Encrypt = share.getSharedPreference(LoginActivity,"loginEncrypt");
		if(login_Text_Encrypt.equals("yes"))
		{
			// Ampersands in the password become the full-width '＆' before encoding. %@4 is always
			// "true", and the usim value in %@6 is encrypted but not URL-encoded in both branches.
			URL_address = Login_account_Url + Request_URl.replace("%@1",LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(strID))).replace("%@2",LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(strPassword.replace("&",	"＆")))).replace("%@3", l_gubun).replace("%@4","true").replace("%@5",differentapp).replace("%@6",LC.GetSpongeEncryptString(usimRead));
		}

		else
		{
			// Same address as above, but the ID and password are only URL-encoded, not encrypted.
			URL_address = Login_account_Url + Request_URl.replace("%@1",LCCommon.TxtEncodeer(strID)).replace("%@2",LCCommon.TxtEncodeer(strPassword.replace("&","＆"))).replace("%@3",l_gubun).replace("%@4","true").replace("%@5",differentapp).replace("%@6",LC.GetSpongeEncryptString(usimRead));
		}

		// The task keeps its own copy of the typed password, which is what gets stored after
		// success.
		UserLogin_AsyncTask Task =new UserLogin_AsyncTask();
		Task.strID = strID;
		Task.strPassword =strPassword;
		Task.execute(URL_address);

	}


	/**
	 사용자 Login요청명령에 대한 서버 반환 결과 처리 과정
	 성공과 실패 했을때 처리하는 부분 구성
	 로그인 성공시 : 디비에 기록하여 해당 유저가 로그인 한 상태임을 여부를 결정한다.
	 **/
	private class UserLogin_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * Stays null when the download throws, so onPostExecute receives null.
		 */
		JSONObject jsonobject = null;
		String strID,strPassword;
		@Override
		protected JSONObject doInBackground(String... urls) {
			JSONmethod jObject = new JSONmethod();
			try {
				jsonobject = jObject.downloadUrl(urls[0], LoginActivity);
			}catch(Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}


		/**
		 * @param result 서버에서 반환된 JSON 결과값
		 **/
        @Override
		protected void onPostExecute(JSONObject result) {
			// A null result, meaning a failed download, shows nothing to the user.
			if(result != null){
				try{

					// A status of "0" means success. Any other value shows the server's
					// l_communication_message, or the default mismatch text when that message is
					// blank.
					if(result.get("l_communication_status").toString().equals("0"))
					{

						String strUserName	= result.get("l_clicker_user_name").toString();
						String strUserid = "";
						// isNull guards leave missing or JSON-null fields as empty strings,
						// whereas get on a missing key throws JSONException, which lands in the
						// catch below.
						if(!result.isNull("l_clicker_user_id")) strUserid = result.get("l_clicker_user_id").toString();
						String strPassword = this.strPassword;
						String strUserPhone ="";
						if(result.get("l_clicker_user_phone") != null) strUserPhone	= result.get("l_clicker_user_phone").toString();
						String l_clicker_user_level ="";
						if(!result.isNull("l_clicker_user_level")) l_clicker_user_level		= result.get("l_clicker_user_level").toString();

						String userStatus = "";
						if(!result.isNull("l_user_status")) userStatus	= result.getString("l_user_status");
						userStatus = !result.isNull("l_user_status") ? result.getString("l_user_status") : userStatus;
						String g_is_loan_check = "";
						if(!result.isNull("l_clicker_user_loan_check")) g_is_loan_check	=result.getString("l_clicker_user_loan_check");
						String g_is_clicker_admin ="";
						if(!result.isNull("g_is_clicker_admin")) g_is_clicker_admin	= result.get("g_is_clicker_admin").toString();
						// The database stores the user id returned by the server, while
						// GLOBAL_USERID below gets the ID exactly as typed.
						LoginDBAdapter loginDB = new LoginDBAdapter(LoginActivity);
						loginDB.InsertLoginData(strUserid,strPassword);
						LC.LocalFileSave(LoginActivity, strUserid, strPassword, strUserName, strUserPhone,"","","","",l_clicker_user_level,userStatus,g_is_clicker_admin,g_is_loan_check);
						((LibtechGlobal)LoginActivity.getApplicationContext()) .GLOBAL_USERID = strID;

						// The greeting reads the name back through GetUserRead, so it relies on
						// LocalFileSave on the line above having run first.
						LC.clickerToast(LoginActivity,"["+LC.GetUserRead(LoginActivity,"username")+"]님 로그인에 성공하였습니다.");
						//비콘 팝업 true flag 저장, 오늘 팝업 안보기 초기화
						share.putSharedPreference(LoginActivity,"beaconPopup","true");
						share.putSharedPreference(LoginActivity,"noBeaconPopupToday","");

						//pushCheck true : 푸시에서 넘어옴
						if(pushCheck.equals("pushyes"))	pushMsg.PushCheck(LoginActivity,"new");
					}


					else {

						String message = result.get("l_communication_message").toString();

						if(!LC.isNullOrWhiteSpace(message)) {
							LC.ConfirmDialog(LoginActivity, message);
						}else{
							LC.ConfirmDialog(LoginActivity, "입력하신 아이디 혹은 비밀번호가 일치하지 않습니다.");
						}

					}

				}
				catch(JSONException e){
					// Any missing required key or parse error ends with a prompt to log in again.
					Log.e("log_tag", "Error parsing data "+e.toString());
					LC.ConfirmDialog(LoginActivity, "다시 로그인하시기 바랍니다.");
				}
			}

		}
	}



}
