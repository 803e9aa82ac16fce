/*
 * Reads an NFC tag's ID while this screen is in the foreground, turns it into an upper-case hex
 * string and asks the library server for the lend record tied to it. onCreate builds a single-top
 * PendingIntent and an NDEF filter, and onResume and onPause turn foreground dispatch on and off
 * with them, so scans arrive through onNewIntent. ReadingLendData fills the server's URL template
 * with the user ID, tag ID and phone number. LendBookList_AsyncTask then downloads the JSON off
 * the UI thread and either shows the server's error message or passes every lend field to
 * LendBookSearchList.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class LendNfcTagRead extends Activity  {
	private static final String TAG = "CHECK!!";
	
	/**
	 * Set true in onResume and false in onPause, so it tracks whether the activity is currently
	 * resumed.
	 */
	private boolean mResumed = false;
    private boolean mWriteMode = false;
    NfcAdapter mNfcAdapter;
    String strTagUID = "";
    
    EditText mNote;
    PendingIntent mNfcPendingIntent;
    IntentFilter[] mNdefExchangeFilters;
    IntentFilter[] mWriteTagFilters;
    
    LCCommon LC = new LCCommon();
	String Tag = "CHECK!";
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        LC.MenuSetting(this);
        // The activity is added to ClickerMain's list first, and LC.actLists is then pointed at
        // that same list object.
        ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;
		
		LC.SoundChange(this, "진동");
        
        // FLAG_ACTIVITY_SINGLE_TOP makes a tag scan reuse this running instance, so the tag is
        // delivered to onNewIntent instead of starting a new copy of the activity.
        mNfcPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        
        IntentFilter ndefDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            // The wildcard type lets any NDEF tag match this filter.
            ndefDetected.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {

        }
        mNdefExchangeFilters = new IntentFilter[] { ndefDetected };
       
        // Only the NDEF array is passed to enableForegroundDispatch in onResume; this
        // TAG_DISCOVERED array is not handed to the adapter here.
        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        
        mWriteTagFilters = new IntentFilter[] { tagDetected };
    }
    
    protected void onResume() {
        super.onResume();
        mResumed = true;
       
        // Foreground dispatch is only allowed while the activity is resumed, which is why it is
        // enabled here and disabled in onPause. The null tech list leaves the NDEF filter alone
        // deciding which tags come here.
        mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mNdefExchangeFilters, null);
    }
    
    protected void onPause() {
        super.onPause();
        mResumed = false;
	
        mNfcAdapter.disableForegroundDispatch(this);
    }
    
    protected void onNewIntent(Intent intent) {

    	 // The tag object comes from the EXTRA_TAG extra that the NFC dispatch attaches to the
    	 // intent.
    	 Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		byte[] tagID = tagFromIntent.getId();
		// This local shadows the strTagUID field, which keeps its empty value.
		String strTagUID = ByteArrayToHexString(tagID);
		
		ReadingLendData(strTagUID);
    }
    
    /**
     * Converts each byte to two upper-case hex digits, high nibble first, with no separators, and
     * an empty array gives an empty string. For example, {0x04, (byte)0xA1} gives "04" for the
     * first byte. For the second, 0xA1 & 0xff = 161, 161 >> 4 = 10 gives "A" and 161 & 0x0f = 1
     * gives "1", so the result is "04A1".
     */
    private String ByteArrayToHexString(byte [] inarray) {
        int i, j, in;
        String[] hex = {"0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"};
        String out= "";

        for(j = 0 ; j < inarray.length ; ++j) 
        {
            in = (int) inarray[j] & 0xff;
            i = (in >> 4) & 0x0f;
            out += hex[i];
            i = in & 0x0f;
            out += hex[i];
        }
        return out;
    }
    
    public void ReadingLendData(String strTagUID) {
    	
    	// Nothing is requested while the global base URL is empty.
    	String strLibraryUrl = ((LibtechGlobal)LendNfcTagRead.this.getApplication()).GLOBAL_CLICKER_URL; //globalvariable
    	if(!strLibraryUrl.equals("")) 
		{
    		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	        String strPhoneNumber = telephonyManager.getLine1Number();
	        // devices without a stored line number return null
	        if(strPhoneNumber == null) {
	        	strPhoneNumber = "";
	        }
    		String strUserId = new LoginDBAdapter(this).SelectLoginData("l_user_id");
    		
    		Log.i(Tag,strUserId+"/LendNFCTagRead/");
    		
    		String strLendBookList = ((LibtechGlobal)getApplicationContext()).g_get_lend_book_list;
    		
    		// The lend-list template is appended to the base URL, then %@1, %@2 and %@3 become the
    		// user ID, hex tag UID and phone number. For example, ?id=%@1&uid=%@2 with user "u1"
    		// and tag "04A1" becomes ?id=u1&uid=04A1. Values are inserted as they are, without URL
    		// encoding.
    		String strSearchUrl = strLibraryUrl+strLendBookList;
    		strSearchUrl = strSearchUrl.replace("%@1", strUserId);
    		strSearchUrl = strSearchUrl.replace("%@2", strTagUID);
    		// String.replace throws on a null replacement, which is why a missing phone number was
    		// turned into an empty string above.
    		strSearchUrl = strSearchUrl.replace("%@3", strPhoneNumber);
    		
    		LendBookList_AsyncTask lendbooklist_AsyncTask = new LendBookList_AsyncTask();
    		// doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on
    		// the UI thread.
    		lendbooklist_AsyncTask.execute(strSearchUrl);
    		
		}
    }
    
    
    /**
     * A new instance is created for every scan, since an AsyncTask can be executed only once.
     */
    private class LendBookList_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
	       /** progress dialog shown while the lend data is loading. */
  		public ProgressDialog progressDialog  = new ProgressDialog(LendNfcTagRead.this);
           /**
            * Stays null if the download throws, and onPostExecute reports that as a URL problem.
            */
           JSONObject jsonobject = null;
           
  			
  		@Override
  		protected void onPreExecute() {
  			progressDialog.setMessage("잠시만 기다려주세요.");
  		    progressDialog.show();
				// Cancelling the dialog cancels the task with interrupt. A cancelled AsyncTask
				// skips onPostExecute, so no lend screen opens afterwards.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
					LendBookList_AsyncTask.this.cancel(true);
					dialog.dismiss();
					}
				});
  		}
  		
           @Override
           protected JSONObject doInBackground(String... url) {
        	   try {
        	       
        	       JSONmethod jsonmethod = new JSONmethod();
        	      
        	       // Any exception from the download is only logged, leaving jsonobject null.
        	       jsonobject = jsonmethod.downloadUrl(url[0],LendNfcTagRead.this);
        	       
        	     
        	   } catch (Exception e) {
        		   Log.d("Background Task", e.toString());
        	   }
               
               return jsonobject;
           }
           
           @Override
           protected void onPostExecute(JSONObject result) {
        	   try {
        	       JSONObject json = result;
        	   
	               if(json != null ) {
	            	   
	            	   // An empty l_errormessage means success; any other text is shown to the
	            	   // user unchanged.
	            	   String strerrormessage = json.get("l_errormessage").toString();
	            	   if(!strerrormessage.equals("")) {
	            		   LC.clickerToast(LendNfcTagRead.this, strerrormessage);
	            	   } else {
	            		   
	            		   // Every field is copied as a string extra. json.get throws
	            		   // JSONException when a key is missing, so one absent field sends
	            		   // control to the catch below and no screen opens.
	            		   Intent intent =  new Intent(LendNfcTagRead.this, LendBookSearchList.class);
	       	        		
	       	        		intent.putExtra("l_realreg", json.get("l_realreg").toString()); //책 등록번호
	       	        		intent.putExtra("l_title", json.get("l_title").toString()); //책 제목
	       	        		intent.putExtra("l_author", json.get("l_author").toString()); //책 저자
	       	        		intent.putExtra("l_callno", json.get("l_callno").toString()); //책 청구기호 를 청번으로
	       	        		intent.putExtra("l_publisher", json.get("l_publisher").toString()); //책 출판사
	       	        		intent.putExtra("l_year", json.get("l_year").toString()); //발행연도
	       	        		intent.putExtra("l_isbn", json.get("l_isbn").toString()); //isbn
	       	        		intent.putExtra("l_lenddate", json.get("l_lenddate").toString()); //대출일
	       	        		intent.putExtra("l_returdate", json.get("l_returdate").toString()); //반납일
	       	        		intent.putExtra("l_status", json.get("l_status").toString()); //상태
	       	        		intent.putExtra("l_imageurl", json.get("l_imageurl").toString()); // 이미지 
	       	        		intent.putExtra("l_uid", json.get("l_uid").toString()); // 태그 uid 
	       	        		
	       	        		intent.putExtra("l_id", json.get("l_id").toString()); // 대출 고유 번호 
	       	        		
	       	        		startActivity(intent);
	            		   
	            	   }
        	    	   
		       		} else {
		       			
		       			// Reached when the download failed or returned no JSON.
		       			LC.clickerToast(LendNfcTagRead.this, "소속기관 URL에 문제가 발생되었습니다.");
		       			
		       		}
        	   } catch(JSONException e) {
	       			
        		   // This toast appears for any missing key, even when the download itself
        		   // succeeded.
        		   LC.clickerToast(LendNfcTagRead.this, "모바일 네크워크 및 서버 네트워크에 연결상태가 좋지 않습니다.");
		       	   
		       	   Log.e("log_tag", "Error parsing data "+e.toString());
		      
        	   }
        	    // The dialog is dismissed after the success, error and null branches alike, and
        	    // after a JSONException.
        	    progressDialog.dismiss();
        	   
           }

       }
}
