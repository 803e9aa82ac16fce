/*
 * Shows the payment service menu. Each of six rows opens MobileKCPWebview with the mobile-money
 * search point, the title received in the customtitle extra and a service code: 102 payment, 103
 * store, 106 password change, 107 service cancel, 108 transaction list and 110 debit registration.
 * MobileKCPWebview turns that code into the page URL and title. The home button finishes this
 * screen, and back opens ClickerMain before the default back handling runs.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

//스마트폰 결제정보 등록 리스트
public class Mobile_KCP extends Activity implements View.OnTouchListener, View.OnClickListener{
	Button homeBtn;
	LCCommon LC = new LCCommon();
	/**
	 * Taken from the caller's customtitle extra and passed unchanged to every MobileKCPWebview
	 * launch; null when the extra is missing.
	 */
	private String StringViewTitle = "";
	
	
	//Logging Variable
	String Tag = "CHECK!";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** Screen Size Setting **/
		/** View Flag Setting **/
		LC.MenuSetting(this);
		
		// Adds this screen to the ClickerMain.actList shared by the other screens.
		ClickerMain.actList.add(Mobile_KCP.this);
		LC.actLists = ClickerMain.actList;
		
		/** 상단바 홈 버튼 **/
		homeBtn = (Button) findViewById(R.id.homeBtn);
		homeBtn.setOnClickListener(this);
		Intent intent = getIntent();
		StringViewTitle = intent.getStringExtra("customtitle");
      
		LinearLayout layoutmobilepayment = (LinearLayout)this.findViewById(R.id.layoutmobilepayment);
		LinearLayout layoutmobilestore = (LinearLayout)this.findViewById(R.id.layoutmobilestore);
		LinearLayout layoutmobilepasswordchange = (LinearLayout)this.findViewById(R.id.layoutmobilepasswordchange);
		LinearLayout layoutmobiledelete = (LinearLayout)this.findViewById(R.id.layoutmobiledelete);
		LinearLayout layoutmobilepay = (LinearLayout)this.findViewById(R.id.layoutmobilepay);
		LinearLayout checkCardLayout = (LinearLayout)this.findViewById(R.id.checkCardLayout);
		
		
		checkCardLayout.setOnTouchListener(this);
		layoutmobilepayment.setOnTouchListener(this);
		layoutmobilestore.setOnTouchListener(this);
		layoutmobilepasswordchange.setOnTouchListener(this);
		layoutmobiledelete.setOnTouchListener(this);
		layoutmobilepay.setOnTouchListener(this);
		
	}
	/**
	 * Reacts to any touch action without checking event.getAction(), and returns false so the
	 * touch is not consumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// One intent is built per event, but only the row whose id matches gets extras and is
		// launched, so touches on any other view start nothing.
		Intent myIntent = new Intent(Mobile_KCP.this, MobileKCPWebview.class);
		//모바일 결제
		if(v.getId() == R.id.layoutmobilepayment) {
			myIntent.putExtra("searchpoint", LC.ClickerTypeMobileMoney);
			myIntent.putExtra("customtitle", StringViewTitle);
			// MobileKCPWebview.MobileMoney maps this code to its URL path and title.
			myIntent.putExtra("mobileapicode", "102"); 
			startActivity(myIntent);
		}
       
		//가맹점 Check
		if(v.getId() == R.id.layoutmobilestore) {
			myIntent.putExtra("searchpoint", LC.ClickerTypeMobileMoney);
			myIntent.putExtra("customtitle", StringViewTitle);
			myIntent.putExtra("mobileapicode", "103"); 
			startActivity(myIntent);
		}
		
		//결제서비스 비밀번호 변경
		if(v.getId() == R.id.layoutmobilepasswordchange) {
			myIntent.putExtra("searchpoint", LC.ClickerTypeMobileMoney);
			myIntent.putExtra("customtitle", StringViewTitle);
			myIntent.putExtra("mobileapicode", "106"); 
			startActivity(myIntent);
		}
		
		//결제서비스 해지
		if(v.getId() == R.id.layoutmobiledelete) {
			myIntent.putExtra("searchpoint", LC.ClickerTypeMobileMoney);
			myIntent.putExtra("customtitle", StringViewTitle);
			myIntent.putExtra("mobileapicode", "107"); 
			startActivity(myIntent);
		}
		
		//거래내역
		if(v.getId() == R.id.layoutmobilepay) {
			myIntent.putExtra("searchpoint", LC.ClickerTypeMobileMoney);
			myIntent.putExtra("customtitle", StringViewTitle);
			myIntent.putExtra("mobileapicode", "108"); 
			startActivity(myIntent);
		}
		
		//직불결제 등록/수정
		if(v.getId() == R.id.checkCardLayout) {
			myIntent.putExtra("searchpoint", LC.ClickerTypeMobileMoney);
			myIntent.putExtra("customtitle", StringViewTitle);
			myIntent.putExtra("mobileapicode", "110"); 
			startActivity(myIntent);
		}
	       
		return false;
	}
	/**
	 * Back starts ClickerMain and still falls through to the default handling, so the default back
	 * behaviour also runs for this screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this, ClickerMain.class);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		//메인으로
		if (v.getId() == R.id.homeBtn) {
				// finish returns to whatever screen sits below in the task rather than starting a
				// new one.
				finish();
		}
		
	}
}
