/*
 * Shows the details of one lent book, passed in through intent extras, loads its cover image in
 * the background, and lets the user lend the book by touching an NFC tag. While the activity is
 * resumed, NFC foreground dispatch routes tag intents back to this same instance through
 * onNewIntent. onNewIntent turns the tag ID into hex and hands it to BookLend. BookLend fills the
 * server's lend URL template with the user ID, tag ID, phone number and bag number, and
 * BookLend_AsyncTask fetches the JSON reply and shows its message as a toast.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LendBookSearchList extends Activity {
	
	private static final String TAG = "CHECK!!";
	
	//NFC  관련 전역변수
	 NfcAdapter mNfcAdapter;
	 PendingIntent mNfcPendingIntent;
	 IntentFilter[] mNdefExchangeFilters;
	 IntentFilter[] mWriteTagFilters;
	 EditText mNote;
	 private boolean mResumed = false;
	 private boolean mWriteMode = false;
	 
	 String strTagUID = "";	//태그번호
	 String strId = "";		//가방번호
	 String strImageUrl = "";	//이미지 경로
	 String strRealreg = ""; 	//등록번호
	 String strTitle = "";		//제목
	 String strAuthor = "";		//저자
	 String strCallno = "";		//청구기호(분류번호)
	 String strPublisher = "";	//출판사
	 String strYear = "";		//출판년
	 String strISBN = "";		//ISBN 
	 String strStatus = "";		//대출상태
	 String strLenddate = "";	//대출신청일
	 String strReturdate = "";	//대출반납일
	 String strUid = "";		//대출자 학번
	 String strPhoneNumber = ""; //내전화번호
	 String Tag = "CHECK!";
	 
	LCCommon LC = new LCCommon();
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		LC.MenuSetting(this);
		
		//현재 액티비티를 리스트에 담는다 - 오류 메세지 표시 후 액티비티 종료를 위함(AppErrMsg, clickerToast)
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;
		
		// Handle all of our received NFC intents in this activity.
		 mNfcPendingIntent = PendingIntent.getActivity(this, 0,new Intent(this, getClass())
		                               .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		 
		// Intent filters for exchanging over p2p.
		 IntentFilter ndefDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		 try {
		     ndefDetected.addDataType("*/*");
		 }
		 catch (IntentFilter.MalformedMimeTypeException e) { }
		 // Only these NDEF filters are passed to foreground dispatch in onResume.
		 mNdefExchangeFilters = new IntentFilter[] { ndefDetected };

		// Intent filters for writing to a tag
		 IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		 mWriteTagFilters = new IntentFilter[] { tagDetected };
		 
		 //내 전화번호
		 TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		 strPhoneNumber = telManager.getLine1Number();
		 // devices without a stored line number return null
		 if(strPhoneNumber == null) {
		 	strPhoneNumber = "";
		 }
		 
		Intent intent = getIntent();
		// Each extra is read as a string; strId fills the bag-number placeholder that BookLend
		// uses later.
		strImageUrl = intent.getStringExtra("l_imageurl");
		strRealreg = intent.getStringExtra("l_realreg");
		strTitle = intent.getStringExtra("l_title");
		strAuthor = intent.getStringExtra("l_author");
		strCallno = intent.getStringExtra("l_callno");
		strPublisher = intent.getStringExtra("l_publisher");
		strYear = intent.getStringExtra("l_year");
		strISBN = intent.getStringExtra("l_isbn");
		strStatus = intent.getStringExtra("l_status");
		strLenddate = intent.getStringExtra("l_lenddate");
		strReturdate = intent.getStringExtra("l_returdate");
		strUid = intent.getStringExtra("l_uid");
		strId = intent.getStringExtra("l_id");
		
		
		TextView txt_book_callno = (TextView)findViewById(R.id.txt_book_callno);
		TextView txt_book_title = (TextView)findViewById(R.id.txt_book_title);
		TextView txt_book_author = (TextView)findViewById(R.id.txt_book_author);
		TextView txt_book_publishe = (TextView)findViewById(R.id.txt_book_publishe);
		TextView txt_book_year = (TextView)findViewById(R.id.txt_book_year);
		TextView txt_book_isbn = (TextView)findViewById(R.id.txt_book_isbn);
		TextView txt_book_realreg = (TextView)findViewById(R.id.txt_book_realreg);
		TextView txt_lenddate = (TextView)findViewById(R.id.txt_lenddate);
		TextView txt_retundate = (TextView)findViewById(R.id.txt_retundate);

		
		BookImage bookimage = new BookImage();
		// The download runs off the UI thread; the texts below are set at once, and the image
		// appears when onPostExecute runs.
		bookimage.execute(strImageUrl);
		
		txt_book_callno.setText("분류번호: " + strCallno);
		txt_book_title.setText("서명: " + strTitle);
		txt_book_author.setText("저자명: " + strAuthor);	
		txt_book_publishe.setText("출판사: " + strPublisher);
		txt_book_year.setText("출판년: " + strYear);
		
		// The ISBN line is set only for a non-empty ISBN; otherwise the view keeps whatever text
		// the layout gives it.
		if(!strISBN.equals(""))
		{
			txt_book_isbn.setText("ISBN" + strISBN);
		}
		
		txt_book_realreg.setText("등록번호: " + strRealreg);
		txt_lenddate.setText("대출일: " + strLenddate);
		txt_retundate.setText("반납일: " + strReturdate);

	}
	
	// NFC
	@Override
	protected void onResume() {
		super.onResume();
		
		 mResumed = true;
		 // Enabling dispatch here and disabling it in onPause ties tag delivery to the foreground
		 // state, as NfcAdapter requires; with null tech lists, only the intent filters decide
		 // which tags are delivered.
		 mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mNdefExchangeFilters, null);
	}
	

	// NFC
	@Override
	protected void onPause() {
		super.onPause();
		
		mResumed = false;
		mNfcAdapter.disableForegroundDispatch(this);	
	}
	
	//NFC
	@Override
	protected void onNewIntent(Intent intent) {
		
		// The ID used is the tag's own identifier bytes from the Tag extra, not any NDEF content
		// stored on it.
		Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		byte[] tagID = tagFromIntent.getId();
		// This local string is what BookLend receives; the strTagUID field is left unchanged.
		String strTagUID = ByteArrayToHexString(tagID);
		
		BookLend(strTagUID);
	}
	
	// NFC TagID 16진수로 변환
    private String ByteArrayToHexString(byte [] inarray) {

        int i, j, in;
        String [] hex = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",  "A", "B", "C", "D", "E", "F"};
        String out= "";

        for(j = 0 ; j < inarray.length ; ++j) {
            in = (int) inarray[j] & 0xff;
            // Masking with 0xff above undoes sign extension so each byte becomes 0 to 255, and the
            // high nibble is emitted first. For example, byte 0xB5 (-75 as a Java byte) gives in =
            // 181, high nibble 11 = "B", low nibble 5 = "5", so "B5".
            i = (in >> 4) & 0x0f;
            out += hex[i];
            i = in & 0x0f;
            out += hex[i];
        }
        // Two uppercase digits per byte with no separators, e.g. {0x04, 0xA1} gives "04A1"; an
        // empty array gives "".
        return out;
    }
    

	public void BookLend(String strTagUID)
	{
		String strLibraryUrl = ((LibtechGlobal)this.getApplication()).GLOBAL_CLICKER_URL;
		
		// With no configured server URL, nothing is sent and no message is shown.
		if(!strLibraryUrl.equals(""))
		{
			LoginDBAdapter loginDBmanager = new LoginDBAdapter(this);
			String strUserID = loginDBmanager.SelectLoginData("l_user_id"); //로그인한 ID
			Log.i(Tag, strUserID + "/LendBookSearchList/");
			
			
			String strLendBookList = ((LibtechGlobal)this.getApplicationContext()).g_get_lend_book;
			String strSearchUrl = strLibraryUrl + strLendBookList;
			// String.replace swaps every occurrence of each placeholder, and the values are
			// inserted as given. For example, with user "u1" and tag "04A1", a template ending
			// "?u=%@1&t=%@2" becomes "?u=u1&t=04A1".
			strSearchUrl = strSearchUrl.replace("%@1", strUserID); //대출유저 id
			strSearchUrl = strSearchUrl.replace("%@2", strTagUID); //대출하려는 책 태그ID 
			strSearchUrl = strSearchUrl.replace("%@3", strPhoneNumber); //핸드폰번호
			strSearchUrl = strSearchUrl.replace("%@4", strId);		//가방번호
			
			BookLend_AsyncTask booklend_AsyncTask = new BookLend_AsyncTask();
			booklend_AsyncTask.execute(strSearchUrl);
		}
	}
	
	
	
	
	// 이미지 가져오기
	private class BookImage extends AsyncTask<String, Integer, Bitmap> {
		Bitmap bitmap = null;

		protected Bitmap doInBackground(String... url) { //connection....
			try {
				URL pictureURL = new URL(url[0]);
				bitmap = BitmapFactory.decodeStream(pictureURL.openStream());
			} catch (Exception e) {
				try {
					Log.e("log_bitmap", "Error parsing data " + e.toString());
				} catch (Exception e1) {
					Log.d("Background Task", e1.toString());
				}
			}
			// On any failure bitmap is still null, so onPostExecute sets a null image and the view
			// shows none.
			return bitmap;
		}

		protected void onPostExecute(Bitmap bitmap) {
			try {
				ImageView img_bookimg = (ImageView) findViewById(R.id.bookimg);
				img_bookimg.setImageBitmap(bitmap);

			} catch (Exception e) {
				Log.e("log_image", e.toString());
			}
		}
	}
	
	private class BookLend_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
		JSONObject jsonobject = null;

		protected JSONObject doInBackground(String... url) { //connection....
			
			try {
				JSONmethod jsonmethod = new JSONmethod();
				// downloadUrl is given this activity as its context; if it throws, jsonobject
				// stays null and onPostExecute reports a URL problem.
				jsonobject = jsonmethod.downloadUrl(url[0], LendBookSearchList.this);

			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		protected void onPostExecute(JSONObject result) {

			try {
				JSONObject json = result;
				if(json != null)
				{
					// A refused lend may carry only l_errormessage, so that is shown when it is set;
					// otherwise l_message is.
					String strmessage = json.optString("l_errormessage");	// 정상일때: l_message, 실패일때 l_errormessage
					// get throws JSONException when l_message is also absent; that is caught below
					// and shown as the network message.
					if (strmessage.equals("")) strmessage = json.get("l_message").toString();
					LC.clickerToast(LendBookSearchList.this, strmessage);

				} 
				else {
					LC.clickerToast(LendBookSearchList.this, "소속기관 URL에 문제가 발생되었습니다.");
				}
			} catch (JSONException e) {
				LC.clickerToast(LendBookSearchList.this, "모바일 네크워크 및 서버 네트워크에  연결상태가 좋지 않습니다.");
				Log.e("log_tag", "Error parsing data " + e.toString());
			}
		}
	}
	
	
	/**
	 * Like the lend task, it shows l_errormessage when set and l_message otherwise, but a reply
	 * without l_errormessage shows the network message.
	 */
	private class BookReturn_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * Stays null when the download throws, which onPostExecute reports as a URL problem.
		 */
		JSONObject jsonobject = null;

		protected JSONObject doInBackground(String... url) { //connection....
			
			try {
				JSONmethod jsonmethod = new JSONmethod();
				jsonobject = jsonmethod.downloadUrl(url[0], LendBookSearchList.this);

			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		protected void onPostExecute(JSONObject result) {

			try {
				JSONObject json = result;
				if(json != null)
				{
					String strerrormessage = json.get("l_errormessage").toString();	// 정상일때: l_message, 실패일때 l_errormessage
					
					if(!strerrormessage.equals(""))	//실패시 
					{
						LC.clickerToast(LendBookSearchList.this, strerrormessage);
					}
					else {	//성공시 
						String strmessage = json.get("l_message").toString();	// 정상일때: l_message, 실패일때 l_errormessage
						LC.clickerToast(LendBookSearchList.this, strmessage);
						
					}
				} 
				else {
					LC.clickerToast(LendBookSearchList.this, "소속기관 URL에 문제가 발생되었습니다.");
				}
			} catch (JSONException e) {
				LC.clickerToast(LendBookSearchList.this, "모바일 네크워크 및 서버 네트워크에 연결상태가 좋지 않습니다.");
				Log.e("log_tag", "Error parsing data " + e.toString());
			}
		}
	}
}
