/*
 * Shows whether this phone is the one registered for the user's app use, and lets the user
 * register it or cancel the registration. onCreate reads the ID and password from LoginDBAdapter,
 * hides both buttons and starts ReadIDcardData. Its async task compares the server's phone UID
 * with GetUsimRead and then reveals only one button: register or cancel. Register uses the boolean
 * result of RequestIDcard.IDcardRequest and re-reads the server state on success. Cancel hands a
 * stop address built by UserUrl to RequestIDcard.StopIDcard. UserUrl and onClick both read
 * clickerUserID and clickerUserPW, so these must be set in onCreate before any request.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App 등록관리 : 이 휴대폰이 이용자의 App 사용등록 휴대폰인지 보여주고, 등록 / 해지를 한다.
 */
public class AppRequestCancleManage extends Activity implements View.OnClickListener {
	TextView statusTxt;
	Button requestBtn, cancleBtn;
	String clickerUserID = "", clickerUserPW = "";
	LCCommon LC = new LCCommon();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apprequestcanclemanage);

		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;

		LoginDBAdapter loginDB = new LoginDBAdapter(this);
		clickerUserID = loginDB.SelectLoginData("l_user_id");
		clickerUserPW = loginDB.SelectLoginData("l_user_pw");
		// An empty or missing DB value falls back to GetUserRead, and the ID and the password each
		// fall back on their own.
		if (clickerUserID == null || clickerUserID.equals(""))
			clickerUserID = LC.GetUserRead(this, "userid");
		if (clickerUserPW == null || clickerUserPW.equals(""))
			clickerUserPW = LC.GetUserRead(this, "userpassword");

		statusTxt = (TextView) findViewById(R.id.appRequestStatus);
		requestBtn = (Button) findViewById(R.id.appRequestBtn);
		cancleBtn = (Button) findViewById(R.id.cancleBtn);
		requestBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
		((Button) findViewById(R.id.homeBtn)).setOnClickListener(this);

		// Both buttons stay hidden until the server reply arrives, so neither action can be
		// pressed before the registration state is known.
		requestBtn.setVisibility(View.GONE);
		cancleBtn.setVisibility(View.GONE);

		ReadIDcardData();
	}

	// 서버에 등록된 휴대폰 정보를 읽는다.
	private void ReadIDcardData() {
		// Every call starts a new task on GLOBAL_CLICKER_URL plus GLOBAL_IDCARD_INFORMATION, with
		// the user fields filled in by UserUrl.
		new ReadIDcardData_AsyncTask().execute(UserUrl(((LibtechGlobal) getApplication()).GLOBAL_IDCARD_INFORMATION));
	}

	// 이용자 ID, 비밀번호, 휴대폰 번호, OS를 넣은 서버 주소
	private String UserUrl(String template) {
		// Fills %@1 to %@3 with the ID, the password and the GetUsimRead value, each passed
		// through GetSpongeEncryptString and then TxtEncodeer. %@4 gets "android" through
		// GetSpongeEncryptString only. String.replace changes every occurrence, and a placeholder
		// absent from the template leaves the string unchanged.
		String url = ((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL + template;
		url = url.replace("%@1", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID)));
		url = url.replace("%@2", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW)));
		url = url.replace("%@3", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(this))));
		return url.replace("%@4", LC.GetSpongeEncryptString("android"));
	}

	private class ReadIDcardData_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
		JSONObject jsonobject = null;

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				// Any exception from the download is only logged, so jsonobject stays null and
				// onPostExecute shows the retry message.
				jsonobject = new JSONmethod().downloadUrl(params[0], AppRequestCancleManage.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		protected void onPostExecute(JSONObject result) {
			if (result == null) {
				LC.clickerToast(AppRequestCancleManage.this, "이용자 정보를 받아올 수 없습니다. 다시 실행해보시기 바랍니다.");
				return;
			}
			try {
				// libtechAccountSuccess picks the branch. "1" means the user is known. "2" shows
				// the server's libtechAccountErrorMessage and closes the screen. Any other value
				// closes the screen as an unknown user.
				String authSwitch = result.get("libtechAccountSuccess").toString();

				if (authSwitch.equals("1")) {
					String phoneUid = result.get("libtechAccountPhoneUid").toString();

					// If the server UID equals this phone's, only cancel is offered. Otherwise the
					// status text distinguishes an empty UID (not registered) from a non-empty one
					// (registered on another phone), and in both cases only register is offered.
					if (phoneUid.equals(LC.GetUsimRead(AppRequestCancleManage.this))) {
						statusTxt.setText("이 휴대폰은 App 사용등록이 되어있습니다.");
						requestBtn.setVisibility(View.GONE);
						cancleBtn.setVisibility(View.VISIBLE);
					} else {
						statusTxt.setText(phoneUid.equals("") ? "App 사용등록이 되어있지 않습니다." : "다른 휴대폰으로 App 사용등록이 되어있습니다.");
						requestBtn.setVisibility(View.VISIBLE);
						cancleBtn.setVisibility(View.GONE);
					}
				} else if (authSwitch.equals("2")) {
					LC.clickerToast(AppRequestCancleManage.this, result.get("libtechAccountErrorMessage").toString());
					finish();
				} else {
					LC.clickerToast(AppRequestCancleManage.this, "이용자가 확인되지 않습니다.");
					finish();
				}
			} catch (JSONException e) {
				// A missing key in the reply ends up here. The screen stays open and the buttons
				// keep their previous visibility, which is both hidden on the first load.
				LC.clickerToast(AppRequestCancleManage.this, "이용자 정보를 받아올 수 없습니다. 다시 실행해보시기 바랍니다.");
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.appRequestBtn) {
			// 등록
			String strUserID = LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID));
			String strUserPW = LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW));
			String strPhoneNumber = LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(this)));
			// Only a true result shows the success message and re-runs ReadIDcardData, so the
			// buttons are refreshed from the server.
			if (new RequestIDcard().IDcardRequest(this, strUserID, strUserPW, strPhoneNumber, "android")) {
				LC.clickerToast(this, "앱 사용등록이 성공적으로 되었습니다.");
				ReadIDcardData();
			}
		} else if (v.getId() == R.id.cancleBtn) {
			// 해지 (해지되면 RequestIDcard가 알린 후 이 화면을 닫는다)
			new RequestIDcard().StopIDcard(this, UserUrl(((LibtechGlobal) getApplication()).GLOBAL_IDCARD_STOP));
		} else if (v.getId() == R.id.homeBtn) {
			finish();
		}
	}
}
