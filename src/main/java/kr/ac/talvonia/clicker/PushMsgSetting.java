/*
 * Activity that shows and edits the push-message settings: an on/off checkbox and three mode
 * checkboxes (sound, no sound, vibration) kept mutually exclusive by hand. onCreate registers the
 * activity in ClickerMain.actList for later closing and binds the views. Only when a user id is
 * saved does it check the boxes from the stored "push" and "pushMode" values, and it then copies
 * that id into the application's global. onClick writes the changed value back through
 * SharedPreference, and for the on/off box calls PushCheck with "add" or "cancle".
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

public class PushMsgSetting extends Activity implements View.OnClickListener {
	
	/**
	 * Mode boxes by fixed index: 0 sound, 1 noSound, 2 vibration; onCreate and onClick both rely
	 * on this order.
	 */
	CheckBox[] ckboxArray = new CheckBox[3];
	TextView onOffTxt;
	TextView soundTxt;
	TextView noSoundTxt;
	TextView vibTxt;
	CheckBox OnOffCheck;
	LCCommon LC = new LCCommon();
	PushMsgCheck pushMsg = new PushMsgCheck();
	
	SharedPreference share = new SharedPreference(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//화면분할을 위한 Setting
		LC.MenuSetting(this);
		
		//Activity 관리를 위한 ArrayList
		ClickerMain.actList.add(this);
		
		//Activity 를 종료할 때 사용
		LC.actLists = ClickerMain.actList;
		
		onOffTxt = (TextView) findViewById(R.id.txtPushMsg);
		soundTxt = (TextView) findViewById(R.id.soundPushMsg);
		noSoundTxt = (TextView) findViewById(R.id.noSoundTxtPushMsg);
		vibTxt = (TextView) findViewById(R.id.vibTxtPushMsg);

		
		
		OnOffCheck = (CheckBox) findViewById(R.id.PushCheck);
		ckboxArray[0] = (CheckBox) findViewById(R.id.soundPushCheck);
		ckboxArray[1] = (CheckBox) findViewById(R.id.noSoundPushCheck);
		ckboxArray[2] = (CheckBox) findViewById(R.id.vibPushCheck);
		
		// Only the mode boxes get the listener here; the on/off box gets it at the end of
		// onCreate.
		for(int i=0; i<ckboxArray.length;i++){
			ckboxArray[i].setOnClickListener(this);
		}
		
		Toast.makeText(this, "Mode : " + share.getSharedPreference(this,"pushMode"), Toast.LENGTH_SHORT).show();
		
		// An empty saved user id means not logged in, so every box keeps its layout default.
		if(LC.GetUserRead(this, "userid").equals("")){
			//로그인시에만 동작여부를 선택할 수 있음
			//아직 로그인하지 않았으므로 아무 동작도 하지않음
		}else{
			//Push메세지 설정 값이 "false"가 아니면 켜진 상태로 표시
			if(share.getSharedPreference(this, "push").equals("false")){
				OnOffCheck.setChecked(false);	
			}else{
				OnOffCheck.setChecked(true);
			}
			// Each stored value checks exactly one mode box; a value other than these three names
			// leaves the layout defaults.
			if(share.getSharedPreference(this, "pushMode").equals("sound")){
				ckboxArray[0].setChecked(true);
				ckboxArray[1].setChecked(false);
				ckboxArray[2].setChecked(false);
			}else if(share.getSharedPreference(this, "pushMode").equals("noSound")){
				ckboxArray[0].setChecked(false);
				ckboxArray[1].setChecked(true);
				ckboxArray[2].setChecked(false);				
			}else if(share.getSharedPreference(this, "pushMode").equals("vibration")){
				ckboxArray[0].setChecked(false);
				ckboxArray[1].setChecked(false);
				ckboxArray[2].setChecked(true);
			}					
		}
		
		Boolean boolUserId = !LC.GetUserRead(this, "userid").equals("");
		//저장된 사용자 ID가 있으면 글로벌 변수에 다시 저장
		if ( boolUserId ){
			( (LibtechGlobal) getApplicationContext() ).GLOBAL_USERID = LC.GetUserRead(this, "userid");	
		}
		OnOffCheck.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		case R.id.PushCheck:	
			// The listener runs after the toggle, so isChecked gives the new state; e.g. ticking
			// the box stores "true" and registers.
			if(OnOffCheck.isChecked()){
				share.putSharedPreference(this, "push","true");
				//푸쉬메세지 수신 등록
				pushMsg.PushCheck(this, "add");
			}else{
				if(!OnOffCheck.isChecked()){
					share.putSharedPreference(this, "push","false");
					pushMsg.PushCheck(this, "cancle");	
				}
			}			
			break;
			
  		case R.id.soundPushCheck: 			

			share.putSharedPreference(this, "pushMode","sound");
			
			// Clears the other two boxes so at most one mode is shown checked; the clicked box
			// keeps whatever state the click gave it.
			for(int i=0;i<ckboxArray.length;i++){
				if (ckboxArray[i].getId()!=R.id.soundPushCheck){
					ckboxArray[i].setChecked(false);
				}
			}			
			break;
			
  		case R.id.vibPushCheck:

			share.putSharedPreference(this, "pushMode","vibration");
			
			for(int i=0;i<ckboxArray.length;i++){
				if (ckboxArray[i].getId()!=R.id.vibPushCheck){
					ckboxArray[i].setChecked(false);
				}
			}			
			break;
			
			
  		case R.id.noSoundPushCheck:

			share.putSharedPreference(this, "pushMode","noSound");
			
			for(int i=0;i<ckboxArray.length;i++){
				if (ckboxArray[i].getId()!=R.id.noSoundPushCheck){
					ckboxArray[i].setChecked(false);
				}
			}			
			
			break;
		
			
		
		}
		
	}
	
	
}
