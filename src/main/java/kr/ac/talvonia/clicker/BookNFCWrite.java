/*
 * Links a library book's registration number to the UID of an NFC tag in two steps. The button
 * launches ClickerQrRead for a barcode, and onActivityResult passes that barcode to
 * BookBarCodeDataRead. Its task fetches the bibliographic record, shows it and stores the book's
 * registration number in strCheckRegno. While the activity is resumed, foreground dispatch routes
 * scanned tags to onNewIntent. That method hex-encodes the tag id, and setNoteBody sends the
 * registration number, the UID and the stored login through RfidUidSave_AsyncTask. Both tasks
 * share one progressDialog, and strCheckRegno is the state that ties a barcode lookup to the next
 * tag scanned.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class BookNFCWrite extends Activity implements View.OnClickListener {

	Button butbarcoderead;

	EditText mNote;
	private boolean mResumed = false;
	private boolean mWriteMode = false;

	IntentFilter[] mNdefExchangeFilters;
	IntentFilter[] mWriteTagFilters;

	ProgressDialog progressDialog;
	PendingIntent mNfcPendingIntent;
	NfcAdapter mNfcAdapter;

	LoginDBAdapter loginDB;

	LCCommon LC = new LCCommon();

	String strTagUID = "";// NFC Tag ID를 받는 변수
	/**
	 * Registration number of the last book looked up; empty means no book is selected, and
	 * setNoteBody sends nothing while it is empty.
	 */
	String strCheckRegno = "";
	String clickerUserID = ""; // 로그인 DB에서 가져온 아이디
	String clickerUserPW = ""; // 로그인 DB에서 가져온 비밀번호

	// 도서 정보
	TextView txt_rfid_book_callno, txt_rfid_book_title, txt_rfid_book_author;
	TextView txt_rfid_book_publishe, txt_rfid_book_realreg, text_rfid_write_title;

	private static final String TAG = "CHECK!!";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

		LC.MenuSetting(this);
		
		ClickerMain.actList.add(this);		

		LC.actLists = ClickerMain.actList;

		loginDB = new LoginDBAdapter(this);
		// The credentials are read only here, so a login made while this activity exists is not
		// seen by setNoteBody.
		clickerUserID = loginDB.SelectLoginData("l_user_id");
		clickerUserPW = loginDB.SelectLoginData("l_user_pw");
		Log.i("loginDB", clickerUserID + "/" + "BookNFCWrite");

		// 효과음 변경
		LC.SoundChange(this, "진동");

		progressDialog = new ProgressDialog(this);

		// NFC 스캔 후 intent를 처리하도록 설정.

		mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// NDEF에 대한 intent 필터정의
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			// Accepting any MIME type lets NDEF tags of every content type reach this activity;
			// the exception is ignored.
			ndef.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
		}
		// Only this NDEF filter is passed to foreground dispatch in onResume.
		mNdefExchangeFilters = new IntentFilter[] { ndef, };
		// 태그 인식
		IntentFilter discovery = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		mWriteTagFilters = new IntentFilter[] { discovery };
		// UI 요소 초기화

		butbarcoderead = (Button) findViewById(R.id.butbarcoderead);

		txt_rfid_book_callno = (TextView) findViewById(R.id.txt_rfid_book_callno);

		txt_rfid_book_title = (TextView) findViewById(R.id.txt_rfid_book_title);
		txt_rfid_book_author = (TextView) findViewById(R.id.txt_rfid_book_author);
		txt_rfid_book_publishe = (TextView) findViewById(R.id.txt_rfid_book_publishe);
		txt_rfid_book_realreg = (TextView) findViewById(R.id.txt_rfid_book_realreg);
		text_rfid_write_title = (TextView) findViewById(R.id.text_rfid_write_title);

		// 버튼 이벤트 정의
		butbarcoderead.setOnClickListener(this);

		// 도서정보 Textview reset 하는 함수
		TextViewReset();

	}

	public void onClick(View v) {
		if (v.getId() == R.id.butbarcoderead) {
			// Clears the previous book and its registration number before scanning, so an old
			// number cannot be paired with the next tag.
			TextViewReset();
			// 앱의 스캐너(ClickerQrRead)로 바코드를 읽어 onActivityResult에서 서지정보를 조회한다.
			Intent intent = new Intent(this, ClickerQrRead.class);
			intent.putExtra("callAct", "booknfcwrite");
			// Request code 1 is the only one onActivityResult handles.
			startActivityForResult(intent, 1);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan does not return RESULT_OK and leaves the screen cleared.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			BookBarCodeDataRead(data.getStringExtra("barcode"));
		}
	}

	// onResume, onPause 등으로 포그라운드 발송 설정 초기화
	@Override
	protected void onResume() {
		super.onResume();

		mResumed = true;

		// The pending intent carries FLAG_ACTIVITY_SINGLE_TOP, so a scanned tag reaches this
		// instance through onNewIntent instead of starting a new one; dispatch is active only
		// between onResume and onPause.
		mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mNdefExchangeFilters, null);
	}

	@Override
	protected void onPause() {
		super.onPause();

		mResumed = false;
		mNfcAdapter.disableForegroundDispatch(this);
	}

	// 읽은 태그의 UID로 저장 요청
	@Override
	protected void onNewIntent(Intent intent) {

		Tag mycard = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// The tag's hardware id is used, not its NDEF content.
		byte[] tagID = mycard.getId();
		String strTagUID = ByteArrayToHexString(tagID);

		setNoteBody(strTagUID);

	}

	// 바이트 배열을 16진수 String 값으로 바꾸어주는 함수
	private String ByteArrayToHexString(byte[] inarray) {
		int i, j, in;
		String[] hex = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
		String out = "";

		// Each byte becomes two uppercase hex digits, high nibble first; masking with 0xff makes
		// negative bytes positive, so byte -93 becomes 163, with high nibble 10 and low nibble 3,
		// giving "A3". An empty array gives an empty string.
		for (j = 0; j < inarray.length; ++j) {
			in = (int) inarray[j] & 0xff;
			i = (in >> 4) & 0x0f;
			out += hex[i];
			i = in & 0x0f;
			out += hex[i];
		}

		return out;
	}

	private void setNoteBody(String strTagUID) {

		String strLibraryUserID = clickerUserID;
		String strLibraryUserPW = clickerUserPW;
		String strLibraryUrl;
		strLibraryUrl = ((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL;
		// Both stored credentials must be non-empty; otherwise a toast is shown and a new
		// BookNFCWrite is started.
		if (strLibraryUserID.equals("") == false && strLibraryUserPW.equals("") == false) {
			String strNfcUidSavePath = ((LibtechGlobal) getApplicationContext()).g_library_get_book_nfcuid_save;
			String strSearchUrl = strLibraryUrl + strNfcUidSavePath;
			// The configured path holds placeholders %@1 to %@4, replaced in turn by the
			// registration number, the tag UID, the user id and the password encoded by
			// LCCommon.TxtEncodeer.
			strSearchUrl = strSearchUrl.replace("%@1", strCheckRegno);
			strSearchUrl = strSearchUrl.replace("%@2", strTagUID);
			strSearchUrl = strSearchUrl.replace("%@3", strLibraryUserID);
			strSearchUrl = strSearchUrl.replace("%@4", LCCommon.TxtEncodeer(strLibraryUserPW));
			// The URL is always built, but it is sent only after a book has been looked up.
			if (strCheckRegno.equals("") == false) {
				RfidUidSave_AsyncTask rfiduidsave_AsyncTask = new RfidUidSave_AsyncTask();
				rfiduidsave_AsyncTask.execute(strSearchUrl);
			} else {
				LC.clickerToast(this, "먼저 동기화할 등록번호를 스캔하세요.");
			}
		} else {
			LC.clickerToast(this, "로그인된 이용자만 이용할 수 있습니다.");

			Intent intent = new Intent(this, BookNFCWrite.class);
			startActivity(intent);
		}

	}

	// 등록번호와 NFC UID 동기화 요청
	private class RfidUidSave_AsyncTask extends AsyncTask<String, Integer, JSONObject> {

		JSONObject jsonobject = null;

		// 서버에 접속하기전에 로딩창을 띄우는 함수
		protected void onPreExecute() {
			progressDialog.setMessage("동기화 작업중입니다. 잠시만 기다려주세요.");
			progressDialog.show();
			// Cancelling the dialog cancels the task with interruption, and a cancelled AsyncTask
			// skips onPostExecute, so the dialog is dismissed here instead.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					RfidUidSave_AsyncTask.this.cancel(true);
					dialog.dismiss();
				}
			});
		}

		@Override
		protected JSONObject doInBackground(String... url) {
			try {
				String requestUrl = url[0];
				JSONmethod jsonmethod = new JSONmethod();
				// Errors are only logged and leave the result null, which onPostExecute treats as
				// no success.
				jsonobject = jsonmethod.downloadUrl(requestUrl, BookNFCWrite.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		protected void onPostExecute(JSONObject result) {

			JSONObject json = result;

			if (json != null) {

				// Defaults to failure, so a missing success key or any value other than true shows
				// no message.
				String strSuccess = "false";
				try {
					strSuccess = json.get("success").toString();
				} catch (JSONException e) {
					Log.e("log_libraryurl", "Error parsing data " + e.toString());
				}

				if (strSuccess.equals("true") == true) {

					// Clearing the number means a new barcode lookup is needed before another tag
					// can be linked.
					strCheckRegno="";

					String strViewMessage = "도서 동기화 작업이 완료되었습니다.";
					text_rfid_write_title.setText(strViewMessage);
					LC.clickerToast(BookNFCWrite.this, strViewMessage);
				}
			}
			// Dismissed on every outcome, including a null response.
			progressDialog.dismiss();
		}

	}

	// 바코드로 해당 도서의 서지정보 조회
	private void BookBarCodeDataRead(String strBookBarcode) {

		String strLibraryUrl;
		strLibraryUrl = ((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL;

		String strBookDataPath = ((LibtechGlobal) getApplicationContext()).g_get_bookdata;
		String strSearchUrl = strLibraryUrl + strBookDataPath;

		// %@1 in the configured path is replaced by the scanned barcode.
		strSearchUrl = strSearchUrl.replace("%@1", strBookBarcode);

		BookBarCodeDataRead_AsyncTask bookbarcodedataread_AsyncTask = new BookBarCodeDataRead_AsyncTask();
		bookbarcodedataread_AsyncTask.execute(strSearchUrl);
	}

	// AsyncTask로 구현한 bookNO를 바탕으로 URL에 해당 도서의 데이타를 라이브러리로 부터 받아오는 함수
	private class BookBarCodeDataRead_AsyncTask extends AsyncTask<String, Integer, JSONObject> {

		JSONObject jsonobject = null;

		// 서버에 접속하기전에 로딩창을 띄우는 함수
		protected void onPreExecute() {
			progressDialog.setMessage("서지정보 검색중 잠시만 기다려주세오.");
			progressDialog.show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					BookBarCodeDataRead_AsyncTask.this.cancel(true);
					dialog.dismiss();
				}
			});
		}

		@Override
		protected JSONObject doInBackground(String... url) {
			try {
				String requestUrl = url[0];
				JSONmethod jsonmethod = new JSONmethod();
				jsonobject = jsonmethod.downloadUrl(requestUrl, BookNFCWrite.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		protected void onPostExecute(JSONObject result) {

			JSONObject json = result;

			try {

				if (json != null) {

					// A non-empty l_errormessage means the lookup failed, and only that message is
					// shown; strCheckRegno keeps the empty value TextViewReset gave it before the
					// scan.
					String strerrormessage = json.get("l_errormessage").toString();
					
					if(strerrormessage.equals("")==false){
						LC.clickerToast(BookNFCWrite.this, strerrormessage);
					}
					else{
					strCheckRegno = json.get("l_realreg").toString();

					txt_rfid_book_callno.setText("분류번호: " + json.get("l_callno").toString());
					txt_rfid_book_title.setText("서명: " + json.get("l_title").toString());
					txt_rfid_book_author.setText("저자 : " + json.get("l_author").toString());
					txt_rfid_book_publishe.setText("출판사 : " + json.get("l_publisher").toString());
					txt_rfid_book_realreg.setText("등록번호 :" + json.get("l_realreg").toString());
					text_rfid_write_title.setText("동기화할 NFC TAG를 읽어주세요.");
					
					// An empty l_realreg leaves nothing to link, so the fields are cleared again.
					if (strCheckRegno.equals("")) {
						TextViewReset();
					}
				}
				} else {
					// A null result, which any download failure produces, is reported as a problem
					// with the institution URL.
					LC.clickerToast(BookNFCWrite.this, "소속기관 URL에 문제가 발생되었습니다.");
				}
			} catch (JSONException e) {
				// A missing key ends up here; strCheckRegno and any fields set before that key
				// keep their new values.
				LC.clickerToast(BookNFCWrite.this, "모바일 네크워크 및 서버 네트워크에  연결상태가 좋지 않습니다.");
				Log.e("log_tag", "Error parsing data " + e.toString());
			}
			progressDialog.dismiss();
		}
	}

	private void TextViewReset() {
		// Resets the selection as well as the display; it runs at creation, before each barcode
		// scan and when a lookup returns no registration number.
		strCheckRegno = "";
		txt_rfid_book_callno.setText("");
		txt_rfid_book_title.setText("");
		txt_rfid_book_author.setText("");
		txt_rfid_book_publishe.setText("");
		txt_rfid_book_realreg.setText("");
		text_rfid_write_title.setText("");
	}
}
