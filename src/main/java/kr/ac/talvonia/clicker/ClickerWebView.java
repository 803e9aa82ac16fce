/*
 * Loads one clicker server page in a WebView, choosing the page and its query values from the
 * searchpoint extra. onCreate reads the credentials and the extras, builds strLoadUrl once through
 * ClickerUrl, and loads it when a network is available. The refresh button reloads that stored
 * URL, so values built into it, such as the time stamp and the token, are not recomputed. The home
 * button returns to ClickerMain with CLEAR_TOP. Back steps through WebView history before leaving
 * the screen, and WebView timers pause and resume with the activity.
 */
package kr.ac.talvonia.clicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 클리커 서버의 모바일 페이지를 searchpoint별로 보여주는 WebView 화면
 * (좌석 배정 1, 시간표 26, 그 밖은 MobilePage)
 */
@SuppressWarnings("deprecation")
public class ClickerWebView extends Activity implements View.OnClickListener {

	private WebView wv;
	private ProgressBar progressBar;
	private TextView webviewTitle;
	private Button homeBtn;
	private Button btnresearch;
	/**
	 * Kept so the refresh button reloads exactly the address built in onCreate.
	 */
	private String strLoadUrl = "";
	private String struserid = "";
	private String struserpassword = "";

	LCCommon LC = new LCCommon();
	String Tag = "CHECK!";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LC.MenuSetting(this);

		ClickerMain.actList.add(ClickerWebView.this);
		LC.actLists = ClickerMain.actList;

		/** 로그인 정보 : DB에 없으면 다른 저장소에서 읽음 **/
		LoginDBAdapter loginDB = new LoginDBAdapter(this);
		struserid = loginDB.SelectLoginData("l_user_id");
		struserpassword = loginDB.SelectLoginData("l_user_pw");

		if (struserid == null || struserid.equals("")) {
			struserid = LC.GetUserRead(this, "userid");
		}
		if (struserpassword == null || struserpassword.equals("")) {
			struserpassword = LC.GetUserRead(this, "userpassword");
		}

		/** Intent Extras **/
		Intent intent = getIntent();
		String searchpoint = GetExtra(intent, "searchpoint");

		btnresearch = (Button) findViewById(R.id.btnresearch);
		homeBtn = (Button) findViewById(R.id.homeBtn);
		webviewTitle = (TextView) findViewById(R.id.webviewTitle);
		progressBar = (ProgressBar) findViewById(R.id.pro);

		webviewTitle.setText(GetExtra(intent, "customtitle"));

		homeBtn.setOnClickListener(this);
		btnresearch.setOnClickListener(this);

		// Missing extras reach ClickerUrl as "" rather than null.
		strLoadUrl = ClickerUrl(searchpoint, GetExtra(intent, "id"), GetExtra(intent, "groupcode"),
				GetExtra(intent, "beaconid"), GetExtra(intent, "qrcodeuid"), GetExtra(intent, "nfctaguid"));

		/** WebView Load **/
		if (LC.GetNetworkInfo(this) == false) {
			LC.clickerToast(this, "Wifi 또는 LTE 연결상태를 확인해주세요.");
		} else {
			doWebViewLoadRead(strLoadUrl);
		}
	}

	private String GetExtra(Intent intent, String name) {
		return intent.getStringExtra(name) == null ? "" : intent.getStringExtra(name);
	}

	// searchpoint에 맞는 클리커 서버 주소를 만든다.
	private String ClickerUrl(String searchpoint, String id, String groupcode, String beaconid, String qrcodeuid, String nfctaguid) {
		// Each template's %@n placeholders are filled with String.replace, which changes every
		// occurrence, and the result is appended to GLOBAL_CLICKER_URL. guid is the GetUsimRead
		// value passed through GetSpongeEncryptString; only the reading-room and timetable
		// branches use it.
		LibtechGlobal global = (LibtechGlobal) getApplication();
		String strUrl;
		String guid = LC.GetSpongeEncryptString(LC.GetUsimRead(this));

		if (searchpoint.equals(LC.ClickerTypeReadingRoom)) {
			// 와이파이 Mac Address 권한 설정이 되어있다면 Mac Address, 아니면 연결된 Wifi의 SSID
			String wifiMacAddress = "";
			// %@6 gets the MAC when Return_Wifi_Mac_Address is "true". Otherwise it gets the
			// connected Wifi SSID with every double quote removed, or "" when Wifi is not
			// connected. %@7 always gets GetWifiMacAddress.
			if (global.Return_Wifi_Mac_Address.equals("true")) {
				wifiMacAddress = LC.GetWifiMacAddress(this);
			} else if (LC.CheckWifiConnection(this)) {
				wifiMacAddress = new NetInfo(this).getWiFiSSID().replaceAll("\"", "");
			}

			// 토큰 여부
			String token = "";
			// token stays "" unless Flag_Token_Secure is "true".
			if (global.Flag_Token_Secure.equals("true")) {
				token = LC.GetClickerToken(this);
			}

			// In this branch only the ID and password go through TxtEncodeer. %@9 carries
			// GetNowTime through GetSpongeEncryptString, so each build of the URL differs.
			strUrl = global.g_clicker_release_reading_seat.replace("%@1", id)
					.replace("%@2", LCCommon.TxtEncodeer(struserid))
					.replace("%@3", LCCommon.TxtEncodeer(struserpassword))
					.replace("%@4", beaconid)
					.replace("%@5", guid)
					.replace("%@6", wifiMacAddress)
					.replace("%@7", LC.GetWifiMacAddress(this))
					.replace("%@8", token)
					.replace("%@9", LC.GetSpongeEncryptString(LC.GetNowTime()));
		} else if (searchpoint.equals(LC.ClickerTypeTimeTable)) {
			strUrl = global.g_clicker_timetable.replace("%@1", LCCommon.TxtEncodeer(struserid))
					.replace("%@2", LCCommon.TxtEncodeer(struserpassword))
					.replace("%@3", guid);
		} else {
			// Every other searchpoint uses the mobile page template, with searchpoint itself as
			// %@1 and all the other values passed through TxtEncodeer.
			strUrl = global.g_clicker_mobile_page.replace("%@1", searchpoint)
					.replace("%@2", LCCommon.TxtEncodeer(struserid))
					.replace("%@3", LCCommon.TxtEncodeer(struserpassword))
					.replace("%@4", LCCommon.TxtEncodeer(id))
					.replace("%@5", LCCommon.TxtEncodeer(groupcode))
					.replace("%@6", LCCommon.TxtEncodeer(beaconid))
					.replace("%@7", LCCommon.TxtEncodeer(qrcodeuid))
					.replace("%@8", LCCommon.TxtEncodeer(nfctaguid));
		}
		return global.GLOBAL_CLICKER_URL + strUrl;
	}

	/**
	 * Sets up the WebView and its clients and loads the URL on every call, including refresh,
	 * replacing the clients set before. It always returns true. The cache is disabled, so each
	 * load fetches from the server.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public Boolean doWebViewLoadRead(String strToLoadUrl) {

		wv = (WebView) findViewById(R.id.librarywebview);

		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLoadsImagesAutomatically(true);
		wv.getSettings().setSupportZoom(false);
		wv.getSettings().setBuiltInZoomControls(false);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setDomStorageEnabled(true);
		wv.setVerticalScrollBarEnabled(false);

		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				// Refresh is clickable only at progress 100, so it cannot restart a load that is
				// still running.
				btnresearch.setClickable(progress == 100);
			}
		});

		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LC.clickerToast(ClickerWebView.this, "인터넷 접속 에러" + description);
			}
		});

		/** WebView LoadUrl, Debug Log View **/
		wv.loadUrl(strToLoadUrl);
		Log.i(Tag, strToLoadUrl);

		return true;
	}

	protected void onPause() {
		super.onPause();
		// wv stays null when onCreate skipped loading for lack of a network, hence the null checks
		// here, in onResume and in onBackPressed.
		if (wv != null) {
			wv.pauseTimers();
		}
	}

	protected void onResume() {
		super.onResume();
		if (wv != null) {
			wv.resumeTimers();
		}
	}

	@Override
	public void onBackPressed() {
		if (wv != null && wv.canGoBack()) {
			wv.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// 새로고침
		if (v.getId() == R.id.btnresearch) {
			doWebViewLoadRead(strLoadUrl);
			// 메인으로
		} else if (v.getId() == R.id.homeBtn) {
			Intent intent = new Intent(ClickerWebView.this, ClickerMain.class);
			// With CLEAR_TOP, an existing ClickerMain in the task is brought to the front and the
			// screens above it are finished.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

}
