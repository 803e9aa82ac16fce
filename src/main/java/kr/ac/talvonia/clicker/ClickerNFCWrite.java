/*
 * Writes the text typed in the note field to the next NFC tag touched after the write button is
 * pressed, optionally locking the tag read-only. The button sets mWriteMode and enables foreground
 * dispatch for ACTION_TAG_DISCOVERED, so the tag arrives in onNewIntent through the single-top
 * pending intent. onResume re-enables dispatch while write mode is on, and onPause always disables
 * it. A successful writeTag clears write mode and stops dispatch; a failed one leaves it armed for
 * another try. ClickerNFCp2p also uses NoteAsNdef, so both screens build the same single MIME
 * record.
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
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 관리자 NFC 태그 쓰기 : 입력한 내용을 쓰기 버튼 다음에 대는 태그에 기록한다 (선택시 읽기 전용).
 */
public class ClickerNFCWrite extends Activity implements View.OnClickListener {

	NfcAdapter mNfcAdapter;
	PendingIntent mNfcPendingIntent;
	IntentFilter[] mWriteTagFilters;
	EditText mNote;
	CheckBox mReadonly;
	/**
	 * Stays true from the write button until a successful write, and gates both the re-enable in
	 * onResume and the handling in onNewIntent.
	 */
	private boolean mWriteMode = false;

	LCCommon LC = new LCCommon();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

		LC.MenuSetting(this);
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;

		((TextView) findViewById(R.id.nfcTitle)).setText("NFC 태그 쓰기");
		((Button) findViewById(R.id.homeBtn)).setOnClickListener(this);
		((Button) findViewById(R.id.buttonWrite)).setOnClickListener(this);
		mNote = (EditText) findViewById(R.id.note);
		mReadonly = (CheckBox) findViewById(R.id.checkBoxNfcReadonly);

		// FLAG_ACTIVITY_SINGLE_TOP delivers the tag intent to this running activity through
		// onNewIntent instead of starting a new copy of it.
		mNfcPendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		mWriteTagFilters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) };
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWriteMode) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Foreground dispatch may only be active while the activity is in front, so it is always
		// dropped here and restored in onResume when mWriteMode is set.
		mNfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonWrite) {
			mWriteMode = true;
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, null);
			LC.clickerToast(this, "기록할 NFC 태그를 대주세요.");
		} else if (v.getId() == R.id.homeBtn) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (mWriteMode && NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
			Tag detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			if (writeTag(getNoteAsNdef(), detectedTag)) {
				mWriteMode = false;
				mNfcAdapter.disableForegroundDispatch(this);
				LC.clickerToast(this, "NFC 태그에 기록되었습니다.");
			}
		}
	}

	private NdefMessage getNoteAsNdef() {
		return NoteAsNdef(mNote.getText().toString());
	}

	// 앱의 MIME 형식 레코드 하나에 담은 내용 (ClickerNFCp2p도 보낸다)
	static NdefMessage NoteAsNdef(String note) {
		// The note becomes the record payload as US-ASCII bytes, with an empty record ID, under
		// the app's MIME type.
		byte[] textBytes = note.getBytes(Charset.forName("US-ASCII"));
		NdefRecord textRecord = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
				"application/kr.co.libtech.sponge".getBytes(Charset.forName("US-ASCII")), new byte[0], textBytes);

		return new NdefMessage(new NdefRecord[] { textRecord });
	}

	/**
	 * Returns true only when the message was written or formatted onto the tag; every failure is
	 * reported through clickerToast and returns false. A tag that already holds NDEF is checked
	 * for writability and capacity first. A blank formatable tag is formatted with the message in
	 * one step, read-only when the checkbox is ticked.
	 */
	boolean writeTag(NdefMessage message, Tag tag) {
		// size is the length of the serialized message, compared with getMaxSize. For example, a
		// 40-byte message is refused on a tag whose maximum is 32 bytes.
		int size = message.toByteArray().length;
		boolean returntype = false;

		try {
			Ndef ndef = Ndef.get(tag);
			if (ndef != null) {
				ndef.connect();

				if (!ndef.isWritable()) {
					LC.clickerToast(this, "Tag가 읽기 전용 입니다.");
				} else if (ndef.getMaxSize() < size) {
					LC.clickerToast(this, "Tag 용량이  " + ndef.getMaxSize() + " bytes이고 저장하려고 하는 사이즈는 " + size + " bytes 입니다.");
				} else {
					ndef.writeNdefMessage(message);
					if (mReadonly.isChecked()) {
						// makeReadOnly runs only after writeNdefMessage returned, so a write that
						// throws never leaves the tag locked.
						ndef.makeReadOnly();
					}
					returntype = true;
				}
			} else {
				NdefFormatable format = NdefFormatable.get(tag);
				if (format != null) {
					try {
						format.connect();
						if (mReadonly.isChecked()) {
							format.formatReadOnly(message);
						} else {
							format.format(message);
						}
						returntype = true;
					} catch (IOException e) {
						LC.clickerToast(this, "태그 Format Error 사용못함.");
					}
				} else {
					LC.clickerToast(this, "Tag doesn't support NDEF.");
				}
			}
		} catch (Exception e) {
			LC.clickerToast(this, e.getMessage() + "태그 입력에 실패함. 다시 시도해주세요.");
		}
		return returntype;
	}
}
