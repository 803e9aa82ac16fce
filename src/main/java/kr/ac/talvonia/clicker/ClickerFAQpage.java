/*
 * Shows the app's bundled help page in a WebView, with a home button that closes the screen.
 * onCreate loads the page only when LCCommon reports a network connection, and otherwise shows a
 * toast. WebViewRead configures the view, loads the asset and installs a client that keeps web
 * links inside the view.
 */
package kr.ac.talvonia.clicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

public class ClickerFAQpage extends Activity{
	
	WebView wv;
	ProgressBar proBar;
	LCCommon LC = new LCCommon();

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		LC.MenuSetting(this);
		ClickerMain.actList.add(this);
		LC.actLists=ClickerMain.actList;
		
		Button homeBtn = (Button) findViewById(R.id.homeBtn);
		homeBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ClickerFAQpage.this.finish();
			}
		});
		
		wv = (WebView)findViewById(R.id.faqWebview);
		
		// The page is a local asset, yet it is loaded only when the network check passes.
		if(LC.GetNetworkInfo(this)) {
			WebViewRead();
		} else {
			LC.clickerToast(this,"Wifi 또는 LTE 연결상태를 확인해주세요");
		}
		
	}
	


	//웹뷰를 생성하는 메인 메소드
	@SuppressLint("SetJavaScriptEnabled")
	private void WebViewRead() {
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			wv.setHorizontalScrollBarEnabled(false);// scroll 옆면에 안보이게
			wv.setVerticalScrollBarEnabled(false);// scroll 위에면에 안보이게
			String strUrl = "file:///android_asset/androidhelp.html";
			
			
		    wv.loadUrl(strUrl);
		    
		    wv.setWebViewClient(new WebViewClient() {
				// Returns true for every URL, so the WebView never follows a link on its own: http
				// and https links are loaded here in the same view, and any other scheme is
				// dropped.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("http:") || url.startsWith("https:")) {
						view.loadUrl(url); }
					return true; }
				public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) { 
					LC.clickerToast(ClickerFAQpage.this,"에러가 발생하였습니다.");// 에러가 났다면 다음과 같이 처리해 줄 수 있음
								}
			});		    
	}
}
