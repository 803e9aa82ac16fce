/*
 * Shows the push-service dialog chosen by a flag and turns push registration on or off through
 * MyFirebaseInstanceIDService. PushCheck keeps the calling activity in LoginActivity, which the
 * button listeners later use to save preferences and open ClickerMain. "hide" unregisters at once
 * without a dialog, and an unknown flag does nothing.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushMsgCheck { 
	LCCommon LC = new LCCommon();
	SharedPreference share = new SharedPreference();
	/**
	 * Set on every PushCheck call and read by the listeners when a button is pressed, so they act
	 * on the activity of the latest call.
	 */
	public Activity LoginActivity;
	public static String PROJECT_ID= "YOUR_PROJECT_ID";	
		
	public void PushCheck(final Activity act, String flag){
		LoginActivity = act;
		 NewClickerDialog.Builder builder1 = new NewClickerDialog.Builder(act);

		 // flag is compared with equals, so it must not be null. Values other than new, add,
		 // cancle and hide match no branch.
		 if(flag.equals("new")){
			 builder1
				.SetCenterText(true)
				.setTitle("PUSH 서비스를 등록하시겠습니까?")
				.setNegativeButton("취소",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						PushService(PushMsgCheck.this.LoginActivity, false);
						
						// userpush is written directly into the LibtechUser preferences and
						// committed synchronously, in addition to the push key stored through
						// share.
						SharedPreferences.Editor ed1 = LoginActivity.getSharedPreferences("LibtechUser", Context.MODE_PRIVATE).edit();
						ed1.putString("userpush", "false");
						ed1.commit();						
						
						share.putSharedPreference(LoginActivity, "push", "false");	
						// Both answers to the first prompt set onlyOne to "no"; only accepting
						// also sets msgDialog.
						share.putSharedPreference(LoginActivity, "onlyOne", "no");
						
						Intent intent = new Intent(LoginActivity, ClickerMain.class);
						LoginActivity.startActivity(intent);
					}
				})
				.setPositiveButton("확인", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						PushService(PushMsgCheck.this.LoginActivity, true);
						
						SharedPreferences.Editor ed1 = LoginActivity.getSharedPreferences("LibtechUser", Context.MODE_PRIVATE).edit();
						ed1.putString("userpush", "true");
						ed1.commit();

					 	share.putSharedPreference(LoginActivity, "push", "true");	
						share.putSharedPreference(LoginActivity, "onlyOne", "no");
						share.putSharedPreference(LoginActivity, "msgDialog", "hiddenNo");
						
						Intent intent = new Intent(LoginActivity, ClickerMain.class);
						LoginActivity.startActivity(intent);
					}
				 }
				 );
			 builder1.create().show();
		}else if(flag.equals("add")){							
			 builder1
				.SetCenterText(true)
				.setTitle("PUSH 서비스가 설정되었습니다.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						PushService(PushMsgCheck.this.LoginActivity, true);
						
					 	share.putSharedPreference(LoginActivity, "push", "true");	
						share.putSharedPreference(LoginActivity, "msgDialog", "hiddenNo");
						
						Intent intent = new Intent(LoginActivity, ClickerMain.class);
						// Unlike the new branch, the add and cancle branches start ClickerMain
						// with FLAG_ACTIVITY_NEW_TASK.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						LoginActivity.startActivity(intent);
					}
				 }
				 );
			 builder1.create().show();
			 
		}else if(flag.equals("cancle")){
			
			 builder1
				.SetCenterText(true)
				.setTitle("PUSH 서비스가 해제되었습니다.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						PushService(PushMsgCheck.this.LoginActivity, false);
						
						share.putSharedPreference(LoginActivity, "push", "false");	
						// Turning push off sets msgDialog to "no", whereas turning it on sets
						// "hiddenNo".
						share.putSharedPreference(LoginActivity, "msgDialog", "no");
												
						Intent intent = new Intent(LoginActivity, ClickerMain.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						LoginActivity.startActivity(intent);
	                }
				 }
				 );
			 builder1.create().show();
			 
		}else if(flag.equals("hide")){		
			//백그라운드에서 실행되는 타입 
			PushService(LoginActivity, false);
		}
		 
						
	}
	
	/**
	 * type is a boxed Boolean that the if unboxes, so a null value throws. true sends the
	 * registration, false sends an unregistration with an empty argument, and a new
	 * MyFirebaseInstanceIDService is created for each call.
	 */
	public void PushService(Activity LoginActivity, Boolean type){
		 MyFirebaseInstanceIDService Push = new MyFirebaseInstanceIDService();
		 if(type) {
			 //register
		     Push.sendRegistrationToServer();				
		 }else {
			 //un-register
		     Push.sendUnRegistrationToServer("");
		 }		
	}
}
