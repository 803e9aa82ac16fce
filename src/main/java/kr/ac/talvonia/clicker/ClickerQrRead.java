/*
 * Scans barcodes and QR codes from the live camera preview with the ZBar scanner and routes each
 * decoded value by the caller named in the "callAct" extra: it is returned as an activity result,
 * sent to a lend-book web endpoint, saved as a reading-room seat QR code for the "roomid" extra,
 * or opened in ClickerWebView. onCreate reads the extras, the login credentials and the scanner
 * settings. onResume opens the camera and attaches a CameraPreview wired to previewCb and
 * autoFocusCB, and onPause releases both so the next onResume rebuilds them. The previewing flag
 * is shared by the frame callback, the autofocus loop and releaseCamera, so focusing stops once
 * scanning ends or the camera is gone. Lend-book requests run on a plain thread and return to the
 * UI thread for toasts, dialogs and navigation.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ClickerQrRead extends Activity {
    static {
        // Loads the native iconv library once, when the class is initialised, ahead of the ZBar
        // ImageScanner created in onCreate.
        System.loadLibrary("iconv");
    }
    LCCommon LC = new LCCommon();
    SharedPreference share = new SharedPreference();

    private Camera mCamera;
    private CameraPreview mPreview;	
    
	ImageScanner scanner;
	private AlertDialog ad;
	
	/**
	 * Empty means no seat room was passed. A non-empty value switches the scan result to the seat
	 * QR save path and changes the prompt text.
	 */
	private String strRoomid = "";
    
    /**
     * Cleared when a code is decoded or the camera is released, which stops doAutoFocus from
     * calling autoFocus on a stopped or released camera.
     */
    private boolean previewing = true;
    
    private String TAG = "CHECK!!";
    String userID	= "";
    String userPW	= "";
    /**
     * Selects the result branch in previewCb and the key handling in onKeyDown. It stays empty
     * when the caller sends no "callAct" extra.
     */
    String callActivity = "";
    
    private Handler autoFocusHandler;
   
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LC.MenuSetting(this);
        ClickerMain.actList.add(this);
        LC.actLists = ClickerMain.actList;
        
        Intent getIntent = getIntent();
		// Both extras are optional. The null checks keep the fields at their empty-string
		// defaults, so later equals() calls on them cannot throw.
		if(getIntent.getStringExtra("roomid") != null)
		{
			strRoomid = getIntent.getStringExtra("roomid");
		}
		
		if(getIntent.getStringExtra("callAct") != null)
		{
			callActivity = getIntent.getStringExtra("callAct");
		}
		
        TextView text = (TextView) findViewById(R.id.text_item_room_message);

        // The room-seat prompt applies whenever a roomid is present. The lend-book title and
        // prompt apply only with no roomid and callAct "lendbook"; in every other case the
        // layout's default text stays.
        if(strRoomid.equals(""))
        {
	        if(callActivity.equals("lendbook"))
	        {
	        	TextView des = (TextView) findViewById(R.id.qrcodeTitle);
	        	String LanCode = new SharedPreference().getSharedPreference(ClickerQrRead.this, "lancode");
	        	
	        	// An unset language code (empty string) is treated the same as Korean.
	        	if(LanCode.equals("ko") || LanCode.equals(""))
	        	{
	        		des.setText("바코드 스캔");
	        	}else{
	        		des.setText("Barcode Scan");
	        	}
	        	text.setText("도서에 부착된 바코드 또는 QR코드를 스캔해주세요.");
	        }	
        }else{
        	text.setText("열람실 좌석에 부착할 QR코드를 읽어주세요.");
        }
        
        share.putSharedPreference(ClickerQrRead.this, "iconUpdate", "true");
        
        
        LoginDBAdapter adapter = new LoginDBAdapter(this);
        
        // Credentials come from the local login table first and fall back to LCCommon's stored
        // user values when null or empty. previewCb requires both to be non-empty before it opens
        // the QR web view.
        userID	= adapter.SelectLoginData("l_user_id");
		userPW	= adapter.SelectLoginData("l_user_pw");
        
		if(userID == null || userID.equals(""))
		{
			userID = LC.GetUserRead(this, "userid");
		}
		
		if(userPW == null || userPW.equals(""))
		{
			userPW = LC.GetUserRead(this, "userpassword");
		}
        
    	final Button homeBtn= (Button)findViewById(R.id.homeBtn);
		homeBtn.setOnClickListener(new Button.OnClickListener() {
	        @Override
	        public void onClick(View v) {

        		// 홈으로 이동
				Intent mIntent = new Intent(ClickerQrRead.this, ClickerMain.class);
				startActivity(mIntent);
				finish();
				
	        }
	    }); 
  		
        // Locking portrait keeps rotation from recreating the activity and tearing down the camera
        // mid-scan. The handler created next drives the repeating autofocus loop.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        autoFocusHandler = new Handler();

        // configure the reader
        scanner = new ImageScanner();
        // Sets the same scan density of 3 on both axes for symbol type 0 in the ZBar
        // configuration.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
       
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Reopens the camera after a pause. getCameraInstance returns null when the camera cannot
    	// be opened, and that null is passed on to CameraPreview unchanged.
    	if (mCamera == null)
		{
			mCamera = getCameraInstance();
		}
    	
		// A preview is built only after releaseCamera has removed the old one, so a resume without
		// a release keeps the existing view. previewing is reset so the autofocus loop can run
		// again.
		if(mPreview == null)
		{
			previewing = true;
	        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
	        FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
	        preview.addView(mPreview);
		}
    }
 
    @Override
    public void onPause() {
        super.onPause();
        // Releasing here frees the camera for other apps and forces onResume to rebuild both the
        // camera and the preview.
        releaseCamera();
    }
    
    /**
     * Camera.open() opens the first back-facing camera. Any exception, such as the camera being
     * held elsewhere or permission missing, is swallowed and yields null.
     */
    public static Camera getCameraInstance(){
        Camera c = null;
        try {
            c = Camera.open();
        }
        catch (Exception e){
        }
        return c; 
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Order matters: previewing is cleared and the frame callback detached before release,
            // so neither the callback nor the autofocus runnable touches the released camera.
            previewing = false;
        	mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
            // 미리보기는 해제한 카메라에 묶여 있으므로 onResume에서 새 카메라로 다시 만든다.
            ((FrameLayout) findViewById(R.id.cameraPreview)).removeView(mPreview);
            mPreview = null;
        }
    }
   
    /**
     * Runs one second after each autofocus completes and re-triggers autofocus only while
     * previewing, so the loop ends by itself once scanning stops.
     */
    private Runnable doAutoFocus = new Runnable() {
            public void run() {
                if (previewing)
                    mCamera.autoFocus(autoFocusCB);
            }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Schedules the next focus attempt whether or not focusing succeeded, giving one
            // attempt about every second plus the focusing time.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };


    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Each frame is wrapped as a Y800 (8-bit grey) image of the current preview size. That
            // format matches the luminance plane at the start of the default NV21 preview frame.
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int result = scanner.scanImage(barcode);
            
            // Any non-zero scan result stops the preview at once, so no further frames arrive
            // while the decoded symbols are handled below.
            if (result != 0) {
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                SymbolSet syms = scanner.getResults();
                // Each decoded symbol is handled by the branch that callActivity selects.
                for (Symbol sym : syms) {
                	if(callActivity.equals("booknfcwrite"))
                	{
                		// 읽은 바코드를 BookNFCWrite에 돌려준다.
                		setResult(RESULT_OK, new Intent().putExtra("barcode", sym.getData()));
                		finish();
                	}else if(callActivity.equals("lendbook"))
                    {
                		final String bookid = sym.getData();
                		// The lend-book request does blocking network I/O, so it runs on a new
                		// thread rather than the camera callback's thread.
                		new Thread(new Runnable() { public void run() { RequestLendBookWeb(bookid); } }).start();
                    }else{
                    	// With a roomid the symbol is saved as that seat's QR code, and the
                    	// activity stays open to show the result dialog. Otherwise the screen
                    	// closes and, if the user is logged in, the code opens in the web view.
                    	if(!strRoomid.equals("")){
            				QRcodeUidSave(strRoomid,sym.getData());
                    	}else{
                    		finish();

                    		if(!userID.equals("") && !userPW.equals(""))
                    		{
                    			Intent intent = new Intent(ClickerQrRead.this, ClickerWebView.class);		
                    			intent.putExtra("searchpoint", LC.ClickerTypeReadingQrcode);
                    			intent.putExtra("customtitle", "QR코드");
                    			intent.putExtra("qrcodeuid", sym.getData());
                    			startActivity(intent);
                    		}else{
                    			LC.clickerToast(ClickerQrRead.this, "로그인을 먼저 하신 후, 이용하시기 바랍니다.");
                    		}
                    	}
                    }
                }
            }
        }
    };

    // 열람실 좌석 QR코드 동기화 스레드
 	private class QRCodeUidSave_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
 		 
 	    JSONObject jsonobject = null;
 	 
 	    @Override
 	    protected JSONObject doInBackground(String... param) {
 	 
 	        try {
 	        	JSONmethod jsonmethod	= new JSONmethod();
 	             
 	            // JSON data
 	                jsonobject = jsonmethod.downloadUrl(param[0], ClickerQrRead.this);
 	                
 	        } catch (Exception e) {
 	            Log.d("Background Task", e.toString());
 	        }
 	 
 	        // Stays null when the download throws, and onPostExecute then shows nothing.
 	        return jsonobject;
 	    }
 	 
 	    protected void onPostExecute(JSONObject result) {
 	    	if(result != null)
 	    	{
 	    		String jsonData = "";
 		    	String returnData = "";
 		    	
 		        try {
 		        	// A missing "success" key leaves jsonData empty, which falls through to the
 		        	// error message below.
 		        	jsonData= result.get("success").toString();
 		        	
 		        } catch (JSONException e) {
 		            Log.e("log_libraryurl", "Error parsing data "+e.toString());
 		        }
 		            		        
 		    	if(jsonData.equals("true"))
 		    	{
 		    		returnData = "QR Code 동기화 작업이 잘되었습니다.";
 		    	}else{
 		    		returnData = "에러 발생함 다시 동기화 작업 하세요.";
 		    	}
 		    	
 		    
 			     
 			    AlertDialog.Builder alt_bld = new AlertDialog.Builder(ClickerQrRead.this);
 			    alt_bld.setTitle("동기화 작업").setMessage(returnData)
 				.setNegativeButton("닫기",
 					new DialogInterface.OnClickListener() {
 						public void onClick(DialogInterface dialog, int id) {
 							// Dismisses through the ad field, which holds this dialog because it
 							// is assigned before show().
 							ad.cancel();
 						}
 					});
 			         
 			    ad = alt_bld.create();
 			    ad.show();			      
 	    	}
 		}
 	}
    
    private void QRcodeUidSave(String roomid,String qrcodeuid)
   	{
           // Builds the save URL from the global base URL plus a template whose %@1 and %@2
           // placeholders take the room id and QR uid. For example, a template ending in
           // room=%@1&uid=%@2 with room "12" and uid "AB" becomes room=12&uid=AB.
           String params = ((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL + 
        		   			((LibtechGlobal) this.getApplicationContext()).g_clicker_get_seat_room_qrcode_save;
           params 	= params.replace("%@1", roomid);
           params 	= params.replace("%@2", qrcodeuid);
          
           new QRCodeUidSave_AsyncTask().execute(params);
   	}
    
  	private void RequestLendBookWeb(String bookid) {
        
        try{	
        	// Both the scanned book id and the stored user id are URL-encoded as UTF-8 before
        	// being appended as query parameters.
        	String url = ((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL + "/clicker/smartlendbookcheongju?bookid=" + URLEncoder.encode(String.valueOf(bookid), "UTF-8")
        			+ "&userid=" + URLEncoder.encode(String.valueOf(LC.GetUserRead(ClickerQrRead.this, "userid")), "UTF-8");
		    InputStream is = new URL(url).openStream();
		    BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
		    String jsonText = readAll(rd);
		    
		    // getString throws if any of the five keys is missing. That lands in the catch below
		    // and shows the retry toast.
		    JSONObject json = new JSONObject(jsonText);
		    String booktitle = json.getString("bTitle");
		    String status = json.getString("bLoanType");
		    String loanDate = json.getString("bLoanDate");
		    String returnDate = json.getString("bReturnDate");
		    final String msg = json.getString("bMsg");
		    
		    is.close();
		    
		    // Decision order: a non-blank server message is shown and the user is sent to the lend
		    // list. Otherwise a non-blank title is treated as a loan response and posted to the
		    // push log. Otherwise the retry toast is shown.
		    if(!LC.isNullOrWhiteSpace(msg))
		    {
		    	runOnUiThread(new Runnable() { public void run() {
		    	LC.clickerLongToast(ClickerQrRead.this, msg);
		    	goToLendList();
		    	}});
		    }else{
		    	if(!LC.isNullOrWhiteSpace(booktitle))
			    {
			    	// 도서명이 있으면 푸시를 남기고 메시지를 보여 준다.
			    	InsertLogData(booktitle, loanDate, returnDate, bookid, status, msg, "a");
			    }else{
			    	runOnUiThread(new Runnable() { public void run() {
			    	LC.clickerLongToast(ClickerQrRead.this, "다시 시도하시기 바랍니다.");
			    	goToLendList();
			    	}});
			    }
		    }
        } catch(Exception e)
        {
        	// Network, encoding and parsing errors all end the same way: a retry toast on the UI
        	// thread and a move to the lend list.
        	runOnUiThread(new Runnable() { public void run() {
        	LC.clickerLongToast(ClickerQrRead.this, "다시 시도하시기 바랍니다.");
			goToLendList();
        	}});
        }
  	}
  	
  	/**
  	 * Reads one character at a time until read() returns -1 at end of stream. The caller passes a
  	 * BufferedReader, so each read() is served from a buffer.
  	 */
  	private static String readAll(Reader rd) throws IOException {
	    StringBuilder sb = new StringBuilder();
	    int cp;
	    while ((cp = rd.read()) != -1) {
	      sb.append((char) cp);
	    }
	    return sb.toString();
	}
  	
  	/**
  	 * Posts the loan details as a UTF-8 multipart form to the push-message endpoint on the calling
  	 * thread, here the background thread from RequestLendBookWeb. It then switches to the UI
  	 * thread to tell the user the outcome. phoneType is always sent as "a".
  	 */
  	public void InsertLogData(final String title, final String loanDate , final String returnDate, String bookid, final String status, final String message, String phonetype)
 	{
 		try{
 	        HttpClient httpClient 	= new DefaultHttpClient();
 	        HttpPost httpPost 				= new HttpPost(((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL + "/PushService/CheongjuInsertLendBookPushMsg" );

 	        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
 	        
 	        entity.addPart("userid",		new StringBody(LC.GetUserRead(ClickerQrRead.this, "userid"), Charset.forName("UTF-8")));
 	        entity.addPart("username",		new StringBody(LC.GetUserRead(ClickerQrRead.this, "username"), Charset.forName("UTF-8")));
 	        entity.addPart("bookId",		new StringBody(bookid, 		Charset.forName("UTF-8")));
	        entity.addPart("booktitle",		new StringBody(title, 		Charset.forName("UTF-8")));
	        entity.addPart("loanDate",		new StringBody(loanDate, 		Charset.forName("UTF-8")));
	        entity.addPart("returnDate",	new StringBody(returnDate, 		Charset.forName("UTF-8")));
 	        entity.addPart("status",		new StringBody(status, 		Charset.forName("UTF-8")));
 	        entity.addPart("phoneType",		new StringBody("a", 		Charset.forName("UTF-8")));
 	       
 	        httpPost.setEntity(entity);
 	        HttpResponse response = null;

 	        response = httpClient.execute(httpPost);
 	        HttpEntity resEntity = response.getEntity();
 	        
 	        // The user gets feedback only when the response has a body. With no entity, or on any
 	        // exception, nothing is shown.
 	        if (resEntity != null) 
 	        { 
 	        	Log.i("RESPONSE", EntityUtils.toString(resEntity));
 	        	runOnUiThread(new Runnable() { public void run() {
 	        	// Status "2" shows a system notification and a dialog whose OK button opens
 	        	// LendBookList. Any other status shows the server message as a toast and returns
 	        	// to the lend list at once.
 	        	if(status.equals("2"))
             	{
             		setNotification(ClickerQrRead.this, "도서대출완료", LC.GetUserRead(ClickerQrRead.this, "username") + " 님. " + title + " 대출되었습니다.");
             		
             		String dateStr = "";
             		// Without a loan date the text shows only the due date, instead of a loanDate
             		// ~ returnDate range.
             		if(loanDate != null && !loanDate.equals(""))
             		{
             			dateStr = LC.GetUserRead(ClickerQrRead.this, "username") + " 님.\n" + title + " 도서가 " + loanDate + " ~ " + returnDate + " 까지 대출되었습니다.";
             		}else{
             			dateStr = LC.GetUserRead(ClickerQrRead.this, "username") + " 님.\n" + title + " 도서가 반납일 " + returnDate + " 까지 대출되었습니다.";
             		}
             		
             		new NewClickerDialog.Builder(ClickerQrRead.this).setTitle(dateStr)
             		
                			.setPositiveButton("확인",new DialogInterface.OnClickListener() {

    					@Override
    					public void onClick(DialogInterface arg0, int arg1) {
    						Intent intent = new Intent(ClickerQrRead.this, LendBookList.class);		
                			startActivity(intent);
                			finish();
    					}
    				}).create().show();
             		
             	}else{
             		LC.clickerToast(ClickerQrRead.this, message);
             		
             		Intent intent = new Intent(ClickerQrRead.this, LendBookList.class);
                	// CLEAR_TOP with SINGLE_TOP reuses an existing LendBookList in the back stack
                	// and closes the activities above it, instead of stacking a new copy.
                	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    				intent.putExtra("title", "스마트대출");	            				
        			startActivity(intent);
        			finish();
        			
             	}		        	  	
 	        	}});
 	        }
 	    }catch(Exception e){e.printStackTrace();}
 		
 	}
  	
  	private void setNotification(Context context, String title, String msg)
	{
		Intent notificationIntent = new Intent(context, LendBookList.class);
		
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT makes each new notification update the same
		// PendingIntent rather than create another.
		PendingIntent contentIntent = PendingIntent.getActivities(context, 0, new Intent[] { notificationIntent }, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification mNoti = new Notification.Builder(context)
		.setSmallIcon(R.mipmap.icon)
		.setContentTitle(title)
		.setContentText(msg)
		.setAutoCancel(true)
		.setContentIntent(contentIntent)
		.build();
		
		// The default sound is added after build(), directly on the built Notification's defaults
		// field.
		mNoti.defaults |= Notification.DEFAULT_SOUND;

		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 means each new loan notification replaces the previous one instead of
		// stacking.
		mNotificationManager.notify(1, mNoti);
		
	}
  	
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
        // Only the lend-book flow is handled here. Any key, not just Back, releases the camera and
        // returns to the lend list, and super is still called afterwards for every key.
        if(callActivity.equals("lendbook"))
        {
        	// The camera is released explicitly before navigating, ahead of the onPause that
        	// follows.
        	releaseCamera();
        	
        	Intent intent = new Intent(ClickerQrRead.this, LendBookList.class);
        	intent.putExtra("callActivity","qrread");
			intent.putExtra("title", "스마트대출");
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();    	
        }
		
		return super.onKeyDown(keyCode, event);
	}
  	
    /**
     * Used by the lend-book message and error paths. It builds the same intent as the key handler,
     * so both return to a single reused LendBookList.
     */
    public void goToLendList()
  	{
  		Intent intent = new Intent(ClickerQrRead.this, LendBookList.class);
  		intent.putExtra("callActivity","qrread");
		intent.putExtra("title", "스마트대출");
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
  	}
}
