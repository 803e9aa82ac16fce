/*
 * Shows a payment page in a WebView. onCreate reads the stored user id and password, the intent
 * extras and the device line number. MobileMoney then turns the mobileapicode extra into a server
 * URL and a title, and doWebViewLoadRead configures the WebView and loads that URL. strLoadUrl is
 * kept so the refresh button can reload the same page. The WebViewClient keeps http and https
 * links inside the view and hands intent, tel and mailto links to other apps, while back and home
 * navigation return to the Mobile_KCP menu and onDestroy empties the app cache directory.
 */
package kr.ac.talvonia.clicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation")
public class MobileKCPWebview extends Activity implements View.OnClickListener{

	private WebView wv;
	private ProgressBar progressBar;
	private TextView webviewTitle;
	private Button homeBtn;
	private Button btnresearch;
	/**
	 * Filled from intent extras in onCreate; getStringExtra gives null for a missing extra, and
	 * onCreate and onKeyDown call equals on localStringSearchPoint, so callers must always send
	 * searchpoint.
	 */
	private String localStringSearchPoint = "";
	private String localStringViewTitle = "";
	private String localStringMobileApiCode = "";
	/**
	 * Built once by MobileMoney in onCreate and reused by the refresh button; stays empty when
	 * searchpoint is not LC.ClickerTypeMobileMoney.
	 */
	private String strLoadUrl = "";
	/**
	 * Sent as the school_no query value; taken from LoginDBAdapter first, with the LC.GetUserRead
	 * value used only when the database gives null or empty.
	 */
	private String struserid = "";
	private String struserpassword = "";

	private Handler handler = new Handler();
	LCCommon LC = new LCCommon();
	SharedPreference prefs = new SharedPreference(); // 전역변수 선언
	String Tag = "CHECK!";

	public static final String INTENT_PROTOCOL_START = "scheme=";
	public static final String INTENT_PROTOCOL_END = ";end;";

	/**
	 * A package name is appended to form a store details URI when an intent link cannot be
	 * started.
	 */
	public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** Screen Size Setting **/
		/** View Flag Setting **/
		LC.MenuSetting(this);

		// Adds this screen to the ClickerMain.actList shared by the other screens and hands that
		// list to LC.
		ClickerMain.actList.add(MobileKCPWebview.this);
		LC.actLists = ClickerMain.actList;

		NetInfo netinfo = new NetInfo(this);
		String wifiSsid = netinfo.getWiFiSSID();
		wifiSsid.replaceAll("\"", "");

		/** Get Local Language Setting **/
		Locale locale = this.getResources().getConfiguration().locale;
		String language = locale.getLanguage();

		/** SharedPreferences **/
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
		localStringSearchPoint = intent.getStringExtra("searchpoint");
		localStringViewTitle = intent.getStringExtra("customtitle");
		localStringMobileApiCode = intent.getStringExtra("mobileapicode");

		/** Button Instance **/
		btnresearch = (Button) findViewById(R.id.btnresearch);
		homeBtn = (Button) findViewById(R.id.homeBtn);
		webviewTitle = (TextView) findViewById(R.id.webviewTitle);
		progressBar = (ProgressBar) findViewById(R.id.pro);

		/** 각 화면 안드로이드 노트바 타이틀 Setting **/
		if (localStringSearchPoint.equals(LC.ClickerTypeMobileMoney)) {
			if (language.equals("ko")) {
				webviewTitle.setText("모바일 결제");
			} else {
				webviewTitle.setText(R.string.cyberPay);
			}
			strLoadUrl = MobileMoney(localStringMobileApiCode);
		}

		/** Button Click Event **/
		homeBtn.setOnClickListener(this);
		btnresearch.setOnClickListener(this);

		/** WebView Load **/
		if (LC.GetNetworkInfo(this) == false) {
			LC.clickerToast(
					this,
					"Wifi 또는 LTE 연결상태를 확인해주세요.");
		} else {
			doWebViewLoadRead(strLoadUrl);
		}
	}

	private String MobileMoney(String MobileApiCode) {
		String strMobileUrl = "";
		TelephonyManager phonInfo = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String strPhoneNumber = phonInfo.getLine1Number();
		String strLibraryUrl = LC.GetClickerUserRead(this, "url");
		String strLibraryCode = LC.GetClickerUserRead(this, "id");
		
		try {
			// Keeps the first four characters, e.g. abcd12 becomes abcd; codes of three characters
			// or fewer pass through unchanged.
			if (strLibraryCode != "" && strLibraryCode.length() > 3) {
				strLibraryCode = strLibraryCode.substring(0, 4);
			}			
		} catch (Exception e) {
			Log.e("LibraryCode_substr_error", e.toString());
		}

		// The prefix libt is always sent to the server as yeun.
		if (strLibraryCode.equals("libt")) {
			strLibraryCode = "yeun";
		}

		// 국가번호(+82)를 0으로 변경, 회선 번호가 없는 기기는 빈 번호
		if (strPhoneNumber == null) {
			strPhoneNumber = "";
		} else if (strPhoneNumber.startsWith("+82")) {
			strPhoneNumber = strPhoneNumber.replace("+82", "0");
		}

		// In every branch below, the value yes selects the /libtechapi/Test… paths and anything
		// else selects the /api/… paths.
		String serverVersion = prefs.getSharedPreference(this, "loginEncrypt");
		// 102 : 모바일 결제
		if (MobileApiCode.equals("102")) {
			
			if(serverVersion .equals("yes")) {
				// 주소
				strMobileUrl = strLibraryUrl + "/libtechapi/TestMobileCertification?&school_cd="
						+ strLibraryCode + "&school_no=" + struserid
						+ "&phone_no=" + strPhoneNumber;
			} else {
				// 주소
				strMobileUrl = strLibraryUrl + "/api/MobileCertification?&school_cd="
						+ strLibraryCode + "&school_no=" + struserid
						+ "&phone_no=" + strPhoneNumber;
			}
			// 타이틀
			webviewTitle.setText("모바일 결제");

			// 103 : 가맹점
		} else if (MobileApiCode.equals("103")) {

			// Code 103 is the only URL built without the school_cd, school_no and phone_no
			// parameters.
			if(serverVersion .equals("yes")) {
				// 주소
				strMobileUrl = strLibraryUrl + "/libtechapi/TestMobileStore";
			} else {
				// 주소
				strMobileUrl = strLibraryUrl + "/api/MobileStore";
			}
			// 타이틀
			webviewTitle.setText("가맹점");

			// 106 : 비밀번호 재설정
		} else if (MobileApiCode.equals("106")) {
			
			if(serverVersion .equals("yes")) {
				// 주소
				strMobileUrl = strLibraryUrl + "/libtechapi/TestMobilePasswordChange?&school_cd="
						+ strLibraryCode + "&school_no=" + struserid
						+ "&phone_no=" + strPhoneNumber;
			} else {
				// 주소
				strMobileUrl = strLibraryUrl + "/api/MobilePasswordChange?&school_cd="
						+ strLibraryCode + "&school_no=" + struserid
						+ "&phone_no=" + strPhoneNumber;
			}
			// 타이틀
			webviewTitle.setText("비밀번호 재설정");

			// 107 : 결제서비스 해지
		} else if (MobileApiCode.equals("107")) {
			if(serverVersion .equals("yes")) {
				// 주소
				strMobileUrl = strLibraryUrl + "/libtechapi/TestMobileDelete?&school_cd="
						+ strLibraryCode + "&school_no=" + struserid
						+ "&phone_no=" + strPhoneNumber;
			} else {
			// 주소
				strMobileUrl = strLibraryUrl + "/api/MobileDelete?&school_cd="
						+ strLibraryCode + "&school_no=" + struserid
						+ "&phone_no=" + strPhoneNumber;
			}			
			// 타이틀
			webviewTitle.setText("휴대폰 결제서비스 해지");

			// 108 : 거래내역
		} else if (MobileApiCode.equals("108")) {
			if(serverVersion .equals("yes")) {
				// 주소
				strMobileUrl = strLibraryUrl + "/libtechapi/TestMobilePayList?&school_cd="
						+ strLibraryCode + "&school_no=" + struserid
						+ "&phone_no=" + strPhoneNumber;
			} else {
				// 주소
				strMobileUrl = strLibraryUrl + "/api/MobilePayList?&school_cd="
						+ strLibraryCode + "&school_no=" + struserid
						+ "&phone_no=" + strPhoneNumber;
			}
			// 타이틀
			webviewTitle.setText("거래내역");

			// 110 : 직불결제 등록/수정
		} else if (MobileApiCode.equals("110")) {
			
			if(serverVersion .equals("yes")) {
				// 주소
				strMobileUrl = strLibraryUrl + "/libtechapi/TestMobilePayManage?&school_cd="
						+ strLibraryCode + "&school_no=" + struserid
						+ "&phone_no=" + strPhoneNumber;
			} else {
				// 주소
				strMobileUrl = strLibraryUrl + "/api/MobilePayManage?&school_cd="
					+ strLibraryCode + "&school_no=" + struserid
					+ "&phone_no=" + strPhoneNumber;
			}
			// 타이틀
			webviewTitle.setText("직불결제 등록/수정");

		}
		// Empty, with the title left unchanged, when MobileApiCode matches none of 102, 103, 106,
		// 107, 108 or 110.
		return strMobileUrl;
	}

	/**
	 * Configures the WebView and starts loading strToLoadUrl. Every call, each refresh included,
	 * applies the settings again and installs new chrome and view clients. JavaScript and DOM
	 * storage are on, LOAD_NO_CACHE makes each load fetch from the network, and zoom and the wide
	 * viewport are off. It always returns true, which onClick relies on to show the refresh button
	 * again.
	 */
	@SuppressLint({ "InlinedApi", "SetJavaScriptEnabled" })
	public Boolean doWebViewLoadRead(String strToLoadUrl) {

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 100000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);

		/** Webview View **/
		wv = (WebView) findViewById(R.id.librarywebview);

		/**
		 * Webview Init [javascript true]
		 * 
		 **/
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLoadsImagesAutomatically(true);
		wv.getSettings().setSupportZoom(false);
		wv.getSettings().setBuiltInZoomControls(false);
		wv.getSettings().setUseWideViewPort(false);
		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.setVerticalScrollBarEnabled(false);

		wv.getSettings().setGeolocationEnabled(true);
		wv.getSettings().setGeolocationDatabasePath("/data/data/clicker");
		wv.getSettings().setAppCacheEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);

		/** WebView LoadUrl, Debug Log View **/
		wv.loadUrl(strToLoadUrl);
		Log.i(Tag, strToLoadUrl);

		// Garbage Collector
		System.gc();
		wv.setWebChromeClient(new WebChromeClient() {

			// The refresh button accepts clicks only once progress reaches 100, so a reload cannot
			// start while a page is still loading.
			public void onProgressChanged(WebView view, int progress) {
				// Progress bar setting
				progressBar.setProgress(progress);

				if (progressBar.getProgress() == 100) {
					btnresearch.setClickable(true);
				} else {
					btnresearch.setClickable(false);
				}
			}

			// 위치 정보는 이용자가 허용한 경우에만 페이지에 준다.
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Both dialog buttons share this listener and which tells them apart; the
						// final false keeps the answer from being remembered, so the prompt
						// appears on every request.
						callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
					}
				};
				new AlertDialog.Builder(MobileKCPWebview.this).setTitle("위치 정보").setMessage(origin + " 에서 위치 정보를 요청합니다.")
						.setPositiveButton("허용", answer).setNegativeButton("거부", answer).show();
			}

			// Alerts reading exactly EXIT_WEB or AGREE_OK are confirmed at once with no dialog and
			// reported as handled; any other message returns false, so the WebView shows its
			// default alert.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				boolean return_val = false;
				if (message.compareTo("EXIT_WEB") == 0) {
					result.confirm();
					return_val = true;
				} else if (message.compareTo("AGREE_OK") == 0) {
					result.confirm();
					return_val = true;
				}
				return return_val;
			}

		});

		/** WebView Client, Call Back **/
		wv.setWebViewClient(new WebViewClient() {

			// 응용 프로그램이 새 URL을 계속할지 여부를 지정합니다.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean return_val = false;

				// Loading http and https here keeps them inside this WebView, and returning true
				// stops the default handling of the same URL.
				if (url.startsWith("http:") || 
					url.startsWith("https:") ) {
					view.loadUrl(url);
					return_val = true;
				} else if (url.startsWith("intent")) {
					int customUrlStartIndex = url.indexOf(INTENT_PROTOCOL_START)
							+ INTENT_PROTOCOL_START.length();
					int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_END);
					// Without the ;end; marker the link falls back to the WebView's default
					// handling.
					if (customUrlEndIndex < 0) {
						return_val = false;
					} else {
						final String customUrl = url.substring(
								customUrlStartIndex, customUrlEndIndex);

						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(customUrl));
							// With the category set and component and selector cleared, only the
							// URI and the browsable category decide which app handles the link,
							// not a named component.
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);
							startActivity(intent);

						} catch (Exception e) {

							// When no app accepts the URI, startActivity throws and the store page
							// for a fixed package opens instead; the link counts as handled either
							// way.
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(GOOGLE_PLAY_STORE_PREFIX
											+ "com.kftc.bankpay.android"));
							startActivity(intent);
						}

						return_val = true;
					}
				} else if (url.startsWith("tel:")) {
					// ACTION_DIAL only opens the dialer with the number filled in and never places
					// the call.
					final Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					startActivity(intent);
					return_val = true;
				} else if (url.startsWith("mailto:")) {
					// ACTION_SENDTO with a mailto URI hands the address to a mail app.
					final Intent intent = new Intent(Intent.ACTION_SENDTO,
							Uri.parse(url));
					startActivity(intent);
					return_val = true;
				}
				// Schemes not listed above return false, so the WebView tries to load them itself.
				return return_val;
			}

			// WebView가 url을 로드하기 시작했을 때 호출
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
								
				// Shown at every page start; onPageFinished hides it again and re-enables the
				// refresh button.
				progressBar.setVisibility(View.VISIBLE);					
				Log.i(Tag, url);
			}

			// WebView가 url 로딩을 끝마쳤을때 호출
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				progressBar.setVisibility(View.GONE);
				btnresearch.setEnabled(true);
			}

			// 에러 메세지 띄우기
			@Override
			public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LC.clickerToast(
					MobileKCPWebview.this, "인터넷 접속 에러"
							+ description);
			}

		});

		return true;
	}

	/** WebView Cache Delete **/
	private void clearApplicationCache(java.io.File dir) {
		if (dir == null)
			dir = getCacheDir();
		if (dir == null)
			return;

		java.io.File[] children = dir.listFiles();
		try {
			for (int i = 0; i < children.length; i++) {
				if (children[i].isDirectory())
					clearApplicationCache(children[i]);
				else
					children[i].delete();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * pauseTimers pauses JavaScript timers for every WebView in the process, not just wv, so
	 * onResume must resume them.
	 */
	protected void onPause() {
		super.onPause();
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

	/**
	 * Returns true when it handled the key itself. On the mobile-money screen with no page
	 * history, back starts Mobile_KCP with CLEAR_TOP and SINGLE_TOP, so an existing menu instance
	 * comes to the front and the activities above it, this one included, are finished rather than
	 * a new copy being stacked.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bReturn = true;

		// 뒤로가기는 웹 페이지 이력을 먼저 되돌리고, 이력이 없으면 결제 메뉴로 간다.
		if (keyCode == KeyEvent.KEYCODE_BACK && (wv == null || !wv.canGoBack())
				&& localStringSearchPoint.equals(LC.ClickerTypeMobileMoney)) {
			Intent intent = new Intent(this, Mobile_KCP.class);

			intent.putExtra("customtitle", localStringViewTitle);

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			startActivity(intent);
		} else {

			// Back with page history steps the WebView back, and every other key gets the default
			// Activity handling.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {

				wv.goBack();
			} else {
				bReturn = super.onKeyDown(keyCode, event);
			}

		}

		return bReturn;

	}

	// Android Back Button Press?
	@Override
	public void onBackPressed() {

		// Steps back through the page history before leaving the activity.
		if (wv.canGoBack()) {
			wv.goBack();
		} else {
			super.onBackPressed();
		}

	}

	// 뒤로가기 키 처리
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean bReturn = true;

		// 뒤로가기(KEYCODE_BACK) 처리
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			// 자체적으로 처리
			handler.sendEmptyMessage(1);
		} else {
			// 이외의 다른 이벤트는 부모에거 전달
			bReturn = false;
		}

		return bReturn;
	}

	/**
	 * Empties the app cache directory before the base class tears down; clearing wv makes the null
	 * checks in onPause and onResume skip the WebView from here on.
	 */
	@Override
	protected void onDestroy() {
		clearApplicationCache(null);
		if (wv != null) {
			wv.removeAllViews();
			wv = null;
			// WebView 캐시 정리
			clearCache();
			// Garbage Collector
			System.gc();
		}

		super.onDestroy();
	}

	// WebView 캐시 정리
	private void clearCache() {
		File destroyFile = getCacheDir();
		if (destroyFile != null) {
			if (destroyFile.isDirectory()) {
				clearSubCacheFiles(destroyFile);
			}
		}
		return;
	}

	/**
	 * Deletes every file below subFile depth first, keeps the directories themselves, and ignores
	 * a plain file passed as the argument.
	 */
	private void clearSubCacheFiles(File subFile) {
		if (subFile != null && subFile.isFile() == false) {
			File[] allFiles = subFile.listFiles();

			for (File deleteFile : allFiles) {
				if (deleteFile.isFile()) {
					if (deleteFile.exists()) {
						deleteFile.delete();
					}
				} else {
					clearSubCacheFiles(deleteFile);
				}
			}
		}

		return;
	}

	@Override
	public void onClick(View v) {
		// 새로고침
		if (v.getId() == R.id.btnresearch) {

			// Hides the button during the reload; getVisibility reads back the GONE just set, so
			// the reload always runs, and the true it returns makes the button visible again.
			btnresearch.setVisibility(View.GONE);
			int intvisibility = btnresearch.getVisibility();

			if (intvisibility == View.GONE) {
				Boolean boolreturn = doWebViewLoadRead(strLoadUrl);

				if (boolreturn == true) {
					btnresearch.setVisibility(View.VISIBLE);
				}
			}

			// 메인으로
		} else if (v.getId() == R.id.homeBtn) {
			// No customtitle extra is sent here, unlike the back path in onKeyDown. With only
			// CLEAR_TOP and a standard launch mode, an existing menu below is recreated from this
			// intent, so its StringViewTitle becomes null.
			Intent intent = new Intent(MobileKCPWebview.this, Mobile_KCP.class);
			// 스택 위의 액티비티를 정리하는 flag
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// 결제 메뉴 화면 접속
			startActivity(intent);
		}

	}

}
