/*
 * Keeps the application-wide BluetoothConnection flag in step with adapter state broadcasts. It
 * becomes true only for STATE_ON and false for every other state, including turning on, turning
 * off and the ERROR default.
 */
package kr.ac.talvonia.clicker;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 블루투스 상태 변경을 받아 LibtechGlobal.BluetoothConnection 값을 맞춘다.
 */
public class BluetoothCheckReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			((LibtechGlobal) context.getApplicationContext()).BluetoothConnection = (state == BluetoothAdapter.STATE_ON);
		}
	}
}
