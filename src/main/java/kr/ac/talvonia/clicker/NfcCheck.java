/*
 * Reports whether the device has an NFC adapter at all. getDefaultAdapter returns null when there
 * is none, so true means an adapter is present, even if NFC is switched off.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.nfc.NfcAdapter;

/**
 * NFC 사용가능한 기기인지 확인
 */
public class NfcCheck {

	Activity mActivity;

	public NfcCheck(Activity activity) {
		mActivity = activity;
	}

	public boolean NFCCheck()
	{
		return NfcAdapter.getDefaultAdapter(mActivity) != null;
	}
}
