/*
 * Shows the result of an NFC tag scan: the tag's UID, as hex text, becomes a search URL on the
 * clicker server, which is loaded into a WebView and also shown as text. The UID can arrive in
 * three ways, and all three end in setNoteBody: as a "struid" extra on the launching intent
 * (onCreate), as an NDEF_DISCOVERED launch intent (onResume), or as a foreground-dispatched intent
 * while the screen is visible (onNewIntent). onCreate reads the login ID and password once, from
 * LoginDBAdapter first and from LCCommon storage as a fallback, and setNoteBody builds its URL
 * from them. onResume enables foreground dispatch and onPause disables it, so tags are captured
 * only while the activity is in front.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.Charset;

/**
 * <p> 설명         :  NFC 태그 후에 결과 화면 </p>
 */
public class ClickerNFCView extends Activity{

	private boolean mResumed = false;

	private boolean mWriteMode = false;

	NfcAdapter mNfcAdapter;

	// Pending intent for the NFC adapter
	PendingIntent mNfcPendingIntent;

	IntentFilter[] mNdefExchangeFilters;

	/**
	 * Passed to enableForegroundDispatch with only ACTION_TAG_DISCOVERED, so a tag of any kind
	 * scanned while this screen is in front is delivered to onNewIntent.
	 */
	IntentFilter[] mTagFilters;

	EditText mNote;
	
	String strTagUID = "";

	private final static String TAG = "Clicker TAG";	
	
	/**
	 * Filled in onCreate; if it or the password is empty, setNoteBody loads the bare tag UID
	 * instead of a server URL.
	 */
	String clickerUserID = "";

	String clickerUserPW = "";
	
	LoginDBAdapter loginDB;

	LCCommon LC = new LCCommon();
	
	String Tag = "CHECK!";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* NFC Reader NFC 아답타 */
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		
		LC.MenuSetting(this);	

		// Added to ClickerMain's shared activity list, which LCCommon then receives through
		// actLists.
		ClickerMain.actList.add(ClickerNFCView.this);
		LC.actLists = ClickerMain.actList;

		loginDB = new LoginDBAdapter(ClickerNFCView.this);
		clickerUserID = loginDB.SelectLoginData("l_user_id");
		clickerUserPW = loginDB.SelectLoginData("l_user_pw");
		
		/* DB에 없으면 다른 저장소에서 읽음 */
		if (clickerUserID == null || clickerUserID.equals("")) {
			// An empty or missing database value falls back to the value LCCommon stores under
			// "userid"; the password uses "userpassword" the same way.
			clickerUserID = LC.GetUserRead(ClickerNFCView.this,
					"userid");
		}

		if (clickerUserPW == null || clickerUserPW.equals("")) {
			clickerUserPW = LC.GetUserRead(ClickerNFCView.this,
					"userpassword");
		}
		
		Log.i(Tag,clickerUserID + "/ClickerNFCView/");
		
		// NFC를 activity가 foreground에 잇을때 처리할 수 있도록 한다.
		// 따라서 새로운 Intent가 병렬적으로 실행되지 않고 아래의 인텐트로 감쌈.

		mNfcPendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass())
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		// read all tags as NDEF Tag.
		IntentFilter ndefDetected = new IntentFilter(
				NfcAdapter.ACTION_NDEF_DISCOVERED);
		// The MIME wildcard lets this filter match NDEF content of any type; addDataType declares
		// a checked exception, so it has to be caught even for this fixed pattern.
		try {
			ndefDetected.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
		}

		// Filters for the NDEF exchange mode
		mNdefExchangeFilters = new IntentFilter[] { ndefDetected, };
		// Filters for any tag, with or without an NDEF message (foreground dispatch)
		IntentFilter tagDetected = new IntentFilter(
				NfcAdapter.ACTION_TAG_DISCOVERED);

		mTagFilters = new IntentFilter[] { tagDetected };

		Intent it = getIntent();
		// A launch that already carries the UID in the "struid" extra skips NFC parsing and goes
		// straight to building the URL.
		if (it.getStringExtra("struid") != null) {
			String strTagUID = it.getStringExtra("struid");

			LC.clickerToast(ClickerNFCView.this, "TagUID : " + strTagUID);
			
			String strTagData = it.getStringExtra("strtagdata");

			setNoteBody(strTagUID);
		}
		} // end of Oncreate() .

		@Override
		protected void onResume() {
			super.onResume();
			mResumed = true;

			// get the NDEF tag via the Intent provided
			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
				// get the high-level Tag object
				Tag myTag = (Tag) getIntent().getParcelableExtra(
						NfcAdapter.EXTRA_TAG);
				// getId returns the raw UID bytes; for example {0x04, 0xA1} becomes "04A1" after
				// conversion.
				byte[] tagUid = myTag.getId();

				// byte[] to hexdecimal String:

				String strTagUID = ByteArrayToHexString(tagUid);

				NdefMessage[] myMessage = getNdefMessages(getIntent());

				byte[] TagData = myMessage[0].getRecords()[0].getPayload();

				// 태깅된 string을 display하고 인텐트 초기화
				setNoteBody(strTagUID);
				// Replacing the intent keeps a later onResume, such as one after returning from
				// another screen, from handling the same tag again.
				setIntent(new Intent()); // Consume this intent.

				
			}
			// Enabled on every resume because onPause turns it off; the pending intent's
			// SINGLE_TOP flag routes tag intents to onNewIntent of this same instance instead of
			// starting a new one.
			enableTagForegroundDispatch();
		}

		@Override
		protected void onPause() {
			super.onPause();
			mResumed = false;
			// Android requires foreground dispatch to be disabled before the activity leaves the
			// foreground, which is why this is done in onPause.
			mNfcAdapter.disableForegroundDispatch(this);
		}

		@Override
		protected void onNewIntent(Intent intent) {
			// Called for tags delivered by foreground dispatch; as in onResume, only the UID
			// decides the URL that is shown.
			Tag myTag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			byte[] tagUid = myTag.getId();

			// byte[] to hexdecimal String:
			String strTagUID = ByteArrayToHexString(tagUid);

			NdefMessage[] myMessage = getNdefMessages(intent);

			byte[] TagData = myMessage[0].getRecords()[0].getPayload();

			// NDEF byte[] to String
			String strTagData = new String(TagData);

			// 태깅된 string을 display
			setNoteBody(strTagUID);

		}

		/**
		 * Each byte becomes two uppercase hex digits, high nibble first; for 0xA5, masking gives
		 * 165, 165 >> 4 = 10 gives "A" and 165 & 15 = 5 gives "5". An empty array gives "".
		 */
		private String ByteArrayToHexString(byte[] inarray) {
			int i, j, in;
			String[] hex = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
					"A", "B", "C", "D", "E", "F" };
			String out = "";

			for (j = 0; j < inarray.length; ++j) {
				in = (int) inarray[j] & 0xff;
				i = (in >> 4) & 0x0f;
				out += hex[i];
				i = in & 0x0f;
				out += hex[i];
			}
			return out;
		}

		/**
		 * With both credentials set, the WebView gets base + "/Rfid/Search/" + UID + "?userid=" +
		 * ID + "&userpass=" + the encoded password, while the toast and the text view get the same
		 * URL without userpass; if either credential is empty, both get the raw UID.
		 */
		private void setNoteBody(String body) {
			String strSearchNFCSeatURL = "";
			String strDisplayURL = "";
			String strLibraryUserID = clickerUserID;
			String strLibraryUserPW = clickerUserPW;
			String strLibraryUrl = ((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL;
			
			if (strLibraryUserID.equals("") || strLibraryUserPW.equals("")){
				strSearchNFCSeatURL = body;
				strDisplayURL = strSearchNFCSeatURL;
			}else{
				strDisplayURL = strLibraryUrl + "/Rfid/Search/"+body+"?userid="+strLibraryUserID;
				if(body.indexOf("room")>-1)
				{
					strSearchNFCSeatURL = strLibraryUrl + "/Rfid/Search/"+body+"?userid="+strLibraryUserID+"&userpass="+LCCommon.TxtEncodeer(strLibraryUserPW);
				}
				else
				{
					strSearchNFCSeatURL = strLibraryUrl + "/Rfid/Search/"+body+"?userid="+strLibraryUserID+"&userpass="+LCCommon.TxtEncodeer(strLibraryUserPW);
				}
			}
			
			LC.clickerToast(this,strDisplayURL);
			
			WebView wv = (WebView) findViewById(R.id.nfcwebview);
			wv.loadUrl(strSearchNFCSeatURL);
			
			TextView txturl = (TextView) findViewById(R.id.text_nfcurl);
			txturl.setText(strDisplayURL);
		}

		private NdefMessage getNoteAsNdef() {
			byte[] textBytes = mNote.getText().toString()
					.getBytes(Charset.forName("US-ASCII"));
			NdefRecord textRecord = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
					"application/kr.co.libtech.sponge".getBytes(Charset
							.forName("US-ASCII")), new byte[0], textBytes);

			return new NdefMessage(new NdefRecord[] { textRecord });
		}

		/**
		 * Parses the NDEF messages from the intent
		 */
		private NdefMessage[] getNdefMessages(Intent intent) {
			// Parse the intent
			
			NdefMessage[] msgs = null;
			String action = intent.getAction();
			// For these two actions, a tag with no NDEF content still yields a one-element array
			// holding an empty TNF_UNKNOWN record, so callers can read element [0].
			if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
					|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
				Parcelable[] rawMsgs = intent
						.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
				if (rawMsgs != null) {
					msgs = new NdefMessage[rawMsgs.length];
					for (int i = 0; i < rawMsgs.length; i++) {
						msgs[i] = (NdefMessage) rawMsgs[i];
					}
				} else {
					// Unknown tag type
					byte[] empty = new byte[] {};
					NdefRecord record = new NdefRecord(
							NdefRecord.TNF_UNKNOWN, empty, empty, empty);
					NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
					msgs = new NdefMessage[] { msg };
				}
			} else {
				// For any other action the activity is closed and null is returned.
				Log.d(TAG, "알수없는 에러가 발생했습니다..");
				finish();
			}
			
			return msgs;
		}

		private void enableTagForegroundDispatch() {
			// Passing null tech lists leaves the intent filters alone to decide which tags are
			// delivered.
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
					mTagFilters, null);
		}

	}
