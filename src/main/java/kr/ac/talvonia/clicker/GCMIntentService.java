/*
 * Handles Google Cloud Messaging callbacks for the clicker app. Registration and unregistration
 * each send a push ID, the user ID from the application object and the phone type to the server's
 * /PushService path on a ServerRequest. Incoming pushes alert the user, post a status-bar
 * notification and store the message in SQLite. The server reply is read by mResHandler, which
 * forwards a success or fail result to mHandler, and mHandler then interrupts the request held in
 * serverRequest_insert. Both registration callbacks write that shared field, so a newer request
 * replaces the one the handler will interrupt.
 */
package kr.ac.talvonia.clicker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

public class GCMIntentService extends GCMBaseIntentService  {

	// 서버 리퀘스트 동기화 - GCM 등록 또는 해제시 발생
	String gcm_msg = null;
	/**
	 * Holds the most recently started registration request so mHandler can interrupt it once the
	 * reply has been handled; it stays null until onRegistered or onUnregistered runs.
	 */
	public ServerRequest serverRequest_insert = null;
	
	SharedPreference share = new SharedPreference();
	LCCommon LC = new LCCommon();
	
	/**
	 * GCM Library에서 사용할 Sender Id를 매개변수로 넘긴다.
	 */
	public GCMIntentService() {
		super(ClickerUserProof.PROJECT_ID);
	}
	
	/////////////////////////////////////////////////////////////////
	
	private Handler mHandler = new Handler() {			// 서버 리퀘스트 동기화 - GCM 등록 또는 해제시
		@Override
		public void handleMessage(Message msg) {
			// Runs for every reply, success or fail alike: the result placed in the bundle is not
			// read here, and the request interrupted is whichever one serverRequest_insert points
			// to at that moment.
			serverRequest_insert.interrupt();
		}
	};
	
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {			// 서버 리퀘스트 동기화 - GCM 등록 또는 해제시
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			HttpEntity entity = response.getEntity();
			Message message = mHandler.obtainMessage();
			
			Bundle bundle = new Bundle();
			// The whole body is read and trimmed, so "success" with surrounding whitespace or a
			// trailing newline still counts; any other body, including an empty one, is reported
			// as fail.
			if (EntityUtils.toString(entity).trim().equals("success")) {
				bundle.putString("result", "success");
				
			} else {
				bundle.putString("result", "fail");
			}
			message.setData(bundle);
			mHandler.sendMessage(message);
			// Returns null; the outcome is passed on only through the message sent to mHandler.
			return null;
		}
	};

	/////////////////////////////////////////////////////////////////

	@Override
	protected void onRegistered(Context context, String pushid) {
		// GCM Server에 등록이 되면, Device Token(pushid)이 생성되고, 인자로 받게 된다.
		// Device Token(pushid)을 DB에 저장하거나, 다른 서버로 전송할 수 있다.
		
		HashMap<Object, Object> param = new HashMap<Object, Object>();
		param.put("pushid", pushid);
		param.put("userid", ((LibtechGlobal)this.getApplicationContext()).GLOBAL_USERID);
		param.put("phonename", "android");
		
		String strURL = ((LibtechGlobal)this.getApplicationContext()).GLOBAL_CLICKER_URL;
		strURL = strURL + "/PushService";
		// Overwrites serverRequest_insert, so if an earlier request is still running, mHandler can
		// no longer reach it.
		this.serverRequest_insert = new ServerRequest(strURL, param, mResHandler, mHandler);
		this.serverRequest_insert.start();
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// GCM Server에 등록해제가 되면, pushid 값을 null로 insert해준다.
		
		HashMap<Object, Object> param = new HashMap<Object, Object>();
		// Unregistering sends the literal text "null" rather than an empty value, so the server
		// receives the pushid field set to that word for this user.
		param.put("pushid", "null");
		param.put("userid", ((LibtechGlobal)this.getApplicationContext()).GLOBAL_USERID);
		param.put("phonename", "android");
		
		String strURL = ((LibtechGlobal)this.getApplicationContext()).GLOBAL_CLICKER_URL;
		strURL = strURL + "/PushService";
		this.serverRequest_insert = new ServerRequest(strURL, param, mResHandler, mHandler);
		this.serverRequest_insert.start();
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		//GCM Server에서 Push 메세지가 왔을때의 처리 구문
		
		//Message발생시간 표시
		Date today = new Date();
		// Timestamp pattern for the stored log row: year.month.day, then hour:minute in 24-hour
		// time.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		
		//SQLite 인스턴스 생성
		DBAdapter mdb = new DBAdapter(context);

		try 
		{	
			String pushtitle = intent.getStringExtra("title"); 
			String pushmessage = intent.getStringExtra("message");
		    
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			
			//SharedPreference로 저장된 데이타 읽기
			String mode = share.getSharedPreference(context , "pushMode");

			// A push counts if it has either a title or a message; when both are null nothing
			// happens, not even the log insert.
			if ((pushtitle!=null) || (pushmessage!=null)) {
				// An empty pushMode means no preference was chosen, and the phone vibrates for one
				// second unless the ringer is silent. An unknown non-empty mode gives no alert,
				// but the notification and log insert still follow.
				if (mode.equals("")) {
					if(audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
						//진동
						Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(1000);	
					};
				} else {
					if (mode.equals("sound")) {
						// setRingerMode changes the device's ringer mode itself, and it stays
						// changed after this push rather than only for this alert.
						audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					} else if (mode.equals("noSound")) {
						audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					} else if (mode.equals("vibration")) {
						Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(1000);
					}
				}

				//상태바 메세지
				this.setNotification(context, pushtitle,pushmessage);
				
				//SQLite insert (MessageLog보기 테이블에 보여주기)
				mdb.InsertPushData(dateformat.format(today), pushtitle, pushmessage);
			}
		} catch (Exception e) {
			// Any exception is only logged, so the steps after the failing one, such as the log
			// insert, are skipped for this push.
			Log.e("onMessage", "[onMessage] Exception : " + e.getMessage());
		}	 
	}
	
	/* Push Message  NotificaionBar에 표시*/
	private void setNotification(Context context, String title, String message) {
		try {
		
			//상태바 만들기
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
			// The message text is also passed as the ticker text shown when the notification
			// arrives.
			Notification notification = new Notification(R.drawable.clicker_icon, message, System.currentTimeMillis());     
			Intent pushintent = new Intent(context, ClickerMain.class);
			pushintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 and no flags, so every push reuses the same PendingIntent, which
			// opens ClickerMain in a new task.
			PendingIntent pi = PendingIntent.getActivity(context, 0, pushintent, 0);
			notification.setLatestEventInfo(context, title, message, pi);        
			
			// Fixed ID 0, so each new push replaces the previous notification instead of stacking
			// beside it.
			notificationManager.notify(0, notification);
			
		} catch (Exception e) {
			Log.e("setNotification", "[setNotification] Exception : " + e.getMessage());
		}
	}
	    
	
	@Override
	protected void onError(Context context, String errorId) {
		// Errors are only logged; there is no retry and no message to the user.
		Log.d("Clicker", "Error : " + errorId);
		
	}
	

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
		}
	};
	

	public void showMessage() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends empty message 0 to handler from a new thread; handler's handleMessage does
				// nothing with it.
				handler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}
}
