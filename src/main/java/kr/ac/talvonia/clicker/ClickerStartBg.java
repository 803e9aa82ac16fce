/*
 * Shows a start screen for one second, then routes the user onward. On Android 6.0 and later it
 * checks the phone-state, location and camera permissions and opens FirstPermissionPopup if any is
 * denied, or ClickerMain if all are granted; older versions go straight to ClickerMain. onCreate
 * registers the activity in ClickerMain's shared activity list before the delay starts.
 */
package kr.ac.talvonia.clicker;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

public class ClickerStartBg extends Activity {
	
	SharedPreference prefs = new SharedPreference();
	LCCommon LC = new LCCommon();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    
    	LC.MenuSetting(this);
        ClickerMain.actList.add(this);
        LC.actLists = ClickerMain.actList;
        
        PermissionCheck();
    }
    
    /**
     * 백그라운드 잠깐 보여주고 이동시킨다.
     * 1초 Delay 작업을 거친다.
     * */
    private void PermissionCheck()      
    {
         // 1초 Delay 코드
         new Handler().postDelayed(new Runnable() {                    
             @Override
             public void run() {                    
            	 // Runtime permission checks exist only from API 23 (M). Below that, permissions
            	 // are granted at install time, so the app proceeds directly.
            	 if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
 	     	    	agreePermission();
 	     	    }else{
 	     	    	mainPageGo();
 	     	    }    
             }
         }, 1000);
     }
    
    /**
	  * 안드로이드 6.0 버전 이상 권한 체크 부분
	  * */
	 @TargetApi(Build.VERSION_CODES.M)
	 private void agreePermission(){

	     int phonePermission 		= checkSelfPermission( Manifest.permission.READ_PHONE_STATE );
		 int locationPermission;
		 int cameraPermission 		= checkSelfPermission(Manifest.permission.CAMERA);

		 // From Android 10 (Q) fine location is checked; earlier versions check coarse location.
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			 locationPermission = checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION );
		 }else{
			 locationPermission = checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION );
		 }

	     // Any one denied permission sends the user to the popup, which replaces this screen.
	     if (  phonePermission == PackageManager.PERMISSION_DENIED || locationPermission == PackageManager.PERMISSION_DENIED || cameraPermission == PackageManager.PERMISSION_DENIED ) {
	    	// 권한을 승낙해 주세요.
	    	Intent intent = new Intent(ClickerStartBg.this, FirstPermissionPopup.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
 			startActivity(intent);
 			finish();
	     }else{
	    	 mainPageGo();
	     }
	 }
    
   
    /**
     * Unlike the popup path, this does not call finish(), so this screen stays in the back stack
     * beneath ClickerMain.
     */
    private void mainPageGo(){
    	startActivity(new Intent(this, ClickerMain.class));
    }


}
