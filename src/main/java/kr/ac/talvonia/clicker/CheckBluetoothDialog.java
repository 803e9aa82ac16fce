/*
 * Asks the user, from a title-less activity, whether to start background beacon scanning, and
 * starts BackgroundScanService if they agree. CheckBluetoothConnection picks one of two prompts
 * from the adapter's state: if Bluetooth is on or turning on, confirming starts the service; if it
 * is off, confirming first turns the adapter on. Either confirmation finishes the activity and,
 * 1500 ms later, sets the application's BackgroudScanFlag and then starts the service, while
 * cancelling only finishes. A device with no Bluetooth adapter gets no prompt at all.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class CheckBluetoothDialog extends Activity {
    
    LCCommon LC = new LCCommon();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registers this activity in the list shared through ClickerMain.actList, and the next
        // line hands LC that same list object rather than a separate one.
        ClickerMain.actList.add(this);
        LC.actLists = ClickerMain.actList;
        
        CheckBluetoothConnection(); 
       
        
    }
    
    public void CheckBluetoothConnection(){
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // No Bluetooth on this device: there is no beacon scanning to offer.
            finish();
            return;
        }
        // STATE_TURNING_ON is treated like STATE_ON, so an adapter that is still switching on gets
        // the plain prompt and enable() is not called on it again.
        if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON
                || bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
            // 핸드폰의 Bluetooth가 켜져있을때
            new NewClickerDialog.Builder(
                    CheckBluetoothDialog.this)
                    .setTitle(
                            "비콘 탐색을 통해 공지사항, 신착안내 등의 도서관 정보를 수신하시겠습니까?")
                    .setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialogInterface, int i) {
                                	
                                	// The activity finishes before the delayed task is posted, but
                                	// the Handler is bound to the main thread's looper, so the
                                	// Runnable still runs after finish and uses the finished
                                	// activity as the Intent's context.
                                	finish();
                                	Handler handler = new Handler();
                                	handler.postDelayed(new Runnable(){
                                		public void run(){
                                			((LibtechGlobal)getApplication()).BackgroudScanFlag = true;
                        	        		Intent i = new Intent(
                        	        				CheckBluetoothDialog.this,
                        	        				BackgroundScanService.class);
                        	        		startService(i);
                        	        		
                        	        		
                                		}}, 1500);
                                }
                            }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialogInterface, int i) {
                                	finish();
                                }
                            }).create().show();
        } else {
            // 핸드폰의 Bluetooth가 켜져있지 않을때
            new NewClickerDialog.Builder(
                    CheckBluetoothDialog.this)
                    .setTitle(
                            "비콘 탐색을 통해 공지사항, 신착도서 등의 도서관 정보를 받으시려면 블루투스를 연결해야합니다.\n허용하시겠습니까?")
                    .setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialogInterface, int i) {
                                    // enable() returns before the adapter is actually on; the
                                    // service is started only after the same 1500 ms delay used in
                                    // the other branch.
                                    bluetoothAdapter.enable();
                                     finish();
                                     Handler handler = new Handler();
                                     handler.postDelayed(new Runnable(){
                                    	 
                                    	 public void run(){
                                    		 ((LibtechGlobal)getApplication()).BackgroudScanFlag = true;
                                    		 Intent i = new Intent(CheckBluetoothDialog.this, BackgroundScanService.class);
                                    		 startService(i); 
                                    	 }//end of run
                                     }, 1500);
                                    
                                }
                            }).setNegativeButton("취소", new DialogInterface.OnClickListener() {

                                public void onClick(
                                        DialogInterface dialogInterface, int i) {
                                	finish();
                                }
                            }).create().show();
        }
    }
}
