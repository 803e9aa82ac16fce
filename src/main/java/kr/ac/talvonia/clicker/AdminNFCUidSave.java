/*
 * Writes a fixed two-record NDEF message to an NFC tag tapped while this screen is in front, locks
 * the tag read-only, then sends the tag's UID with the current room id to the server. onResume
 * registers foreground dispatch and turns write mode on. Each tapped tag then arrives in
 * onNewIntent, which calls writeTag. Only when writeTag returns true is the UID turned into
 * uppercase hex and passed to NfcUidSave. NfcUidSave builds the URL and runs NfcUidSave_AsyncTask,
 * whose onPostExecute shows a dialog with the outcome. A button opens the QR reader screen for the
 * same room id.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminNFCUidSave extends Activity  {

	/**
	 * Holds the dialog shown for the latest upload result; its close button cancels whatever this
	 * field holds when pressed.
	 */
	private AlertDialog ad;
	
	Button butQrcode;
	NfcAdapter mNfcAdapter;
	PendingIntent mNfcPendingIntent;
	IntentFilter[] mNdefExchangeFilters;
	IntentFilter[] mWriteTagFilters;
	EditText mNote;
	
	/**
	 * Gate checked in onNewIntent: a tag is written only after enableTagWriteMode has set this
	 * true during onResume.
	 */
	private boolean mWriteMode = false;
	
	Boolean TagReadOnly = false;
	/**
	 * Room id read from the launching intent's "roomid" extra and empty when that extra is absent;
	 * it goes both to the QR screen and into the upload URL.
	 */
	String strRoomid = "";
	
	LCCommon LC = new LCCommon();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		
		LC.MenuSetting(AdminNFCUidSave.this);
		ClickerMain.actList.add(AdminNFCUidSave.this);
		LC.actLists = ClickerMain.actList;
		
		mNote = ((EditText) findViewById(R.id.note));
		mNote.setVisibility(View.GONE);
		
		TextView roomnumber = (TextView)findViewById(R.id.text_item_room_number);

		butQrcode = (Button)findViewById(R.id.butQr);
		butQrcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The QR screen gets the same room id, so both kinds of sync target one seat.
				Intent intent = new Intent(AdminNFCUidSave.this, ClickerQrRead.class);
				intent.putExtra("roomid", strRoomid);
				startActivity(intent);
			}
		});
		
		// SINGLE_TOP sends each tag found while this activity is on top to onNewIntent of this
		// same instance instead of starting a new one.
		mNfcPendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		IntentFilter ndefdetected = new IntentFilter(
				NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			// Restricts the NDEF filter to text/plain messages; the exception is only thrown for a
			// malformed type, and this literal is well-formed.
			ndefdetected.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
		}
		mNdefExchangeFilters = new IntentFilter[] { ndefdetected };
		
		// Tag filter that enableTagWriteMode rebuilds and registers when the activity resumes.
		IntentFilter tagdetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        mWriteTagFilters = new IntentFilter[] { tagdetected };
        
        
		Intent intent = getIntent();
        // The header text is set only when a room id is passed; the room number comes from the
        // "roomnumber" extra and is shown with a suffix.
        if(intent.getStringExtra("roomid") != null){
        	strRoomid =   intent.getStringExtra("roomid");
        	String strRoomNumber =   intent.getStringExtra("roomnumber");
        	roomnumber.setText(strRoomNumber+"번 자리 동기화");
        }

	}
    
    @Override
    protected void onResume() {
        super.onResume();       
        // clear the intent if the activity was started by an NDEF discovery
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
            // Replacing the intent means an NDEF launch intent is not seen again when the activity
            // resumes later.
            setIntent(new Intent());
        }
        // Dispatch is first registered with the text/plain filter, and then enableTagWriteMode
        // registers again with the plain tag filter and turns write mode on.
        mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
                mNdefExchangeFilters, null);
        enableTagWriteMode();
        
    }
    
    protected void onPause() {
        super.onPause();
        mNfcAdapter.disableForegroundNdefPush(this);
    }
    
    
	@Override
	protected void onNewIntent(Intent intent) {
		boolean writesave = false;
        // Only a TAG_DISCOVERED intent in write mode tries a write; any other intent leaves
        // writesave false, so nothing is uploaded.
        if (mWriteMode && NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            Tag detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            writesave = writeTag(getNoteAsNdef(), detectedTag);
        }
        
        // Reached when writeTag succeeded, or when the tag already carried a record matching the
        // package string.
        if(writesave){
        	
			Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			byte[] tagID = tagFromIntent.getId();
			String strTagUID = ByteArrayToHexString(tagID);
			// A tag with an empty ID gives "" from the hex conversion and is not uploaded.
			if(strTagUID != null && !strTagUID.equals("")){
				NfcUidSave(strRoomid, strTagUID);
			}
        }
		
	}
	
	private void NfcUidSave(String strRoomid, String strNfcUid){
        
        // Base URL and path template come from the application object; the two are concatenated
        // before substitution.
        String strLibraryUrl = ((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL;
        String strRoomSearchUrl = ((LibtechGlobal)getApplicationContext()).g_clicker_get_seat_room_nfcuid_save; 
    
        String strSearchUrl = strLibraryUrl + strRoomSearchUrl;
        
        // Each placeholder is replaced everywhere it appears, e.g. room id 12 and UID 04A1 turn
        // "%@1" into 12 and "%@2" into 04A1.
        strSearchUrl = strSearchUrl.replace("%@1", strRoomid);
        strSearchUrl = strSearchUrl.replace("%@2", strNfcUid);
        
        NfcUidSave_AsyncTask nfcuidsave_AsyncTask = new NfcUidSave_AsyncTask();
        // The request runs on the task's background thread, and the result dialog appears later in
        // onPostExecute.
        nfcuidsave_AsyncTask.execute(strSearchUrl);
	}
	
	/**
	 * A failed download comes back from JSONmethod as {"jsonerror":"error"}, which has no "success"
	 * key, so the error dialog is shown. Only a null result shows no dialog.
	 */
	private class NfcUidSave_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * Stays null when downloadUrl throws, so the task then returns null.
		 */
		JSONObject jsonobject = null;
		
		@Override
		protected JSONObject doInBackground(String... url) {
			try{
				JSONmethod jsonmethod = new JSONmethod();
				jsonobject = jsonmethod.downloadUrl(url[0] , AdminNFCUidSave.this);
			} catch(Exception e){
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}
		
		protected void onPostExecute(JSONObject result) {
			JSONObject json = result;
			if(json != null){
				String strSuccess = "false";
				try{
					// A missing key throws JSONException and leaves "false". toString makes a JSON
					// true and the string "true" compare the same.
					strSuccess = json.get("success").toString();
				} catch(JSONException e){
					Log.e("log_libraryurl", "Error parsing data " + e.toString());
				}
				
				String strViewMessage;
				// Only the exact text "true" selects the first message; any other value, including
				// "false" from a parse error, selects the second.
				if(strSuccess.equals("true")){
					strViewMessage = "NFC TAG 동기화 작업이 잘되었습니다.";
					
				} else {
					strViewMessage = "에러 발생함 다시 동기화 작업 하세요.";
				}
				
				AlertDialog.Builder aDialog = new AlertDialog.Builder(AdminNFCUidSave.this);
		        aDialog.setTitle("동기화 작업").setMessage(strViewMessage)
	            .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface arg0, int arg1) {
	                    // Cancels through the field, which by then holds this dialog because it is
	                    // assigned before show.
	                    ad.cancel();
	                }
	            });
		        ad = aDialog.create();
	            ad.show();

			}
		}
	}
	
	/* NFC Tag 동기화 시작 */
	private String ByteArrayToHexString(byte[] inarray) { // converts byte arrays to string
        // Each byte becomes two hex digits, high nibble first; e.g. {0x04, (byte)0xA1}: 0x04 gives
        // "0","4", and 0xA1 masks to 161, giving "A","1", so the result is "04A1". An empty array
        // gives "".
        int i, j, in;
        String[] hex = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
        String out = "";

        for (j = 0; j < inarray.length; ++j) {
                in = (int) inarray[j] & 0xff;
                i = (in >> 4) & 0x0f;
                out = out + hex[i];
                i = in & 0x0f;
                out = out + hex[i];
        }
        return out;
	}
	
	 private NdefMessage getNoteAsNdef() {
	        // Type bytes for the second record; they are written with the platform default
	        // charset.
	        byte[] RTD_ANDROID_APP = "android.com:pkg".getBytes();
	        
	    	
	        byte[] textBytes = "Sample Tag Write".getBytes(Charset.forName("US-ASCII"));
	        // First record: MIME media type with an empty ID and a short ASCII payload.
	        NdefRecord textRecord = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
	                "application/kr.co.libtech.sponge".getBytes(Charset.forName("US-ASCII")),
	                new byte[0], textBytes);
	        
	        
	        // Second record: external type "android.com:pkg" carrying a package name as payload,
	        // the same layout as an Android Application Record.
	        NdefRecord textRecord2 = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, RTD_ANDROID_APP , new byte[0], "kr.co.libtech.sponge".getBytes());
	        return new NdefMessage(new NdefRecord[] {
	                textRecord, textRecord2
	        });
	 }
	 
	 /**
	  * Sets write mode, then registers foreground dispatch for every tag-discovered intent while
	  * this activity is in front.
	  */
	 private void enableTagWriteMode() {
	        mWriteMode = true; 
	        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
	        mWriteTagFilters = new IntentFilter[] { tagDetected };
	        mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, null);
	        
	    }
	 
	 boolean writeTag(NdefMessage message, Tag tag) {
	        // The message size is measured once up front and later compared with the tag's
	        // capacity.
	        int size = message.toByteArray().length;
	        boolean returntype = false;
	        
	        try {
	            Ndef ndef = Ndef.get(tag);
	            if (ndef != null) {
	            	// This is the message cached when the tag was found, read without connecting.
	            	// Any record whose type contains the package string sets the result to true,
	            	// even if the write below is refused.
	            	NdefMessage ndefMesg = ndef.getCachedNdefMessage();
	    			if(ndefMesg != null){
	    				NdefRecord[] ndefRecords = ndefMesg.getRecords();
	    				
	    				int len = ndefRecords.length;
	    				String[] recTypes = new String[len];
	    				for (int i = 0; i < len; i++) {
	    					recTypes[i] = new String(ndefRecords[i].getType());
	    					if(recTypes[i].indexOf("kr.co.libtech.sponge") >= 0){
	    						returntype = true;
	    					}
	    				}
	    			}
	            	
	                // Connecting comes before the writability check, the capacity check and the
	                // write.
	                ndef.connect();
	                
	                if (!ndef.isWritable()) {
	                    toast("Tag가 읽기 전용 입니다.");
	                   
	                }
	                else if (ndef.getMaxSize() < size) {
	                    // E.g. a capacity of 137 bytes and a message size of 150 lands here, and
	                    // the result only depends on the cached-record check.
	                    toast("Tag 용량이  "+ ndef.getMaxSize() + " bytes이고 저장하려고 하는 사이즈는 " + size + " bytes 입니다.");
	                } else {
	                	ndef.writeNdefMessage(message);
	                	// After the write the tag is made permanently read-only. A later tap then
	                	// goes to the read-only branch and counts as success only through the
	                	// cached-record check.
	                	ndef.makeReadOnly();
	                    returntype = true;
	                }
	            } else {
	                // A tag without NDEF but formattable is formatted with the message and locked
	                // read-only in a single call.
	                NdefFormatable format = NdefFormatable.get(tag);
	                if (format != null) {
	                    try {
	                        format.connect();
	                        format.formatReadOnly(message);
	                        returntype = true;
	                    } catch (IOException e) {
	                    	toast("태그 Format Error 사용못함.");
	                    }
	                } else {
	                    toast("Tag doesn't support NDEF.");
	                }
	            }
	        } catch (Exception e) {
	        	// Any other failure, such as a lost connection during write, is shown as a toast,
	        	// and the result stays whatever was set before the exception.
	        	toast(e.getMessage()+"태그 입력에 실패함. 다시 시도해주세요.");
	        }
			return returntype;

	    } 
	 
	 	private void toast(String text){
			// Every user notice in this class goes through this helper.
			LC.clickerToast(this, text);
		}
}
