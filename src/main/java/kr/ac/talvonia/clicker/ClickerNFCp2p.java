/*
 * Pushes the note text as an NDEF message to another device over NFC while this screen is in
 * front, using the record layout from ClickerNFCWrite.NoteAsNdef. onResume registers the push with
 * the current note and onPause removes it. The message is built at registration time, so the write
 * button registers it again to send later edits. The read-only checkbox of the shared layout is
 * hidden because it does not apply here.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 관리자 NFC P2P : 화면이 떠 있는 동안 입력한 내용을 상대 기기에 보낸다 (쓰기 버튼으로 내용 갱신).
 */
public class ClickerNFCp2p extends Activity implements View.OnClickListener {

	NfcAdapter mNfcAdapter;
	EditText mNote;

	LCCommon LC = new LCCommon();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

		LC.MenuSetting(this);
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;

		((TextView) findViewById(R.id.nfcTitle)).setText("NFC P2P");
		((Button) findViewById(R.id.homeBtn)).setOnClickListener(this);
		((Button) findViewById(R.id.buttonWrite)).setOnClickListener(this);
		((CheckBox) findViewById(R.id.checkBoxNfcReadonly)).setVisibility(View.GONE);
		mNote = (EditText) findViewById(R.id.note);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mNfcAdapter.enableForegroundNdefPush(this, getNoteAsNdef());
	}

	@Override
	protected void onPause() {
		super.onPause();
		mNfcAdapter.disableForegroundNdefPush(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonWrite) {
			mNfcAdapter.enableForegroundNdefPush(this, getNoteAsNdef());
			LC.clickerToast(this, "상대 기기를 대주세요.");
		} else if (v.getId() == R.id.homeBtn) {
			finish();
		}
	}

	private NdefMessage getNoteAsNdef() {
		return ClickerNFCWrite.NoteAsNdef(mNote.getText().toString());
	}
}
