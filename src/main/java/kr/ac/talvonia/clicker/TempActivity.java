/*
 * Activity whose only action on creation is to show a short toast with fixed text.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class TempActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "3234598we85709wtu09ewrt", Toast.LENGTH_SHORT).show();
	}
}
