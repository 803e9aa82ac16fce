/*
 * Registers the ID-card app and cancels that registration; both read the JSON reply through
 * ReadResult. Registration builds its URL from LibtechGlobal's GLOBAL_CLICKER_URL and
 * GLOBAL_IDCARD_REQUEST template, fetches it on a worker thread and blocks until the fetch ends.
 * It returns true only when libtechAccountSuccess is "1". Cancellation runs the fetch in an
 * AsyncTask and, on success, shows LC's finishing dialog on the calling activity.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 모바일 신분증 앱 사용등록(RequestClickerAppSignin)과 해지(RequestClickerAppSignout).
 * 서버 응답의 libtechAccountSuccess가 "1"이면 성공, "2"이면 libtechAccountErrorMessage를 보여준다.
 */
public class RequestIDcard {

	LCCommon LC = new LCCommon();
	/**
	 * Written by the worker thread and read after join. It stays null when the fetch returns
	 * nothing, and ReadResult reports that case as a failed fetch.
	 */
	JSONObject requestResult = null;

	// 앱 사용등록 - id, pw, phone은 호출하는 곳에서 암호화/인코딩한 값, platform은 여기서 암호화한다.
	// 결과를 바로 돌려줘야 하므로 통신은 별도 스레드에서 하고 끝날 때까지 기다린다.
	public boolean IDcardRequest(Activity act, String id, String pw, String phone, String platform)
	{
		String url = ((LibtechGlobal) act.getApplication()).GLOBAL_CLICKER_URL + ((LibtechGlobal) act.getApplication()).GLOBAL_IDCARD_REQUEST;
		// Each %@n placeholder is replaced by plain text substitution. For example, a template
		// containing "%@1" gets id in its place. Only platform is passed through
		// GetSpongeEncryptString here.
		url = url.replace("%@1", id).replace("%@2", pw).replace("%@3", phone).replace("%@4", LC.GetSpongeEncryptString(platform));

		final String requestUrl = url;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				requestResult = JSONfunctionsHttpGetNotActivity.getJSONfromURL(requestUrl);
			}
		});
		thread.start();
		try {
			// join blocks the calling thread until the fetch ends, after which the field written
			// by the worker is visible here. If the wait is interrupted, the result may still be
			// null, and the method then returns false through ReadResult.
			thread.join();
		} catch (InterruptedException e) {
			Log.d("RequestIDcard", e.toString());
		}

		return ReadResult(act, requestResult);
	}

	// 앱 사용등록 해지 - 해지되면 알림 후 호출한 화면을 닫는다.
	public void StopIDcard(Activity act, String url)
	{
		new StopIDcard_AsyncTask(act).execute(url);
	}

	private class StopIDcard_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
		Activity act;

		StopIDcard_AsyncTask(Activity act) {
			this.act = act;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			return JSONfunctionsHttpGetNotActivity.getJSONfromURL(params[0]);
		}

		/**
		 * Runs on the main thread, so ReadResult's toasts and the finishing dialog can use act.
		 */
		protected void onPostExecute(JSONObject result) {
			if (ReadResult(act, result)) {
				LC.ClickerFinishDialog(act, "앱 사용등록이 해지되었습니다.");
			}
		}
	}

	private boolean ReadResult(Activity act, JSONObject result)
	{
		if (result == null) {
			LC.clickerToast(act, "이용자 정보를 받아올 수 없습니다. 다시 실행해보시기 바랍니다.");
			return false;
		}

		try {
			// get(...).toString() accepts the flag as a number or as a string, so 1 and "1" both
			// count as success. A missing key throws JSONException, which leads to the same toast
			// as a failed fetch.
			String authSwitch = result.get("libtechAccountSuccess").toString();

			if (authSwitch.equals("1")) {
				return true;
			} else if (authSwitch.equals("2")) {
				LC.clickerToast(act, result.get("libtechAccountErrorMessage").toString());
			} else {
				LC.clickerToast(act, "이용자가 확인되지 않습니다.");
			}
		} catch (JSONException e) {
			LC.clickerToast(act, "이용자 정보를 받아올 수 없습니다. 다시 실행해보시기 바랍니다.");
		}
		return false;
	}
}
