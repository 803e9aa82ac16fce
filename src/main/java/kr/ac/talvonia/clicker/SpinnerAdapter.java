/*
 * An ArrayAdapter of strings whose closed view uses the caller's layout and whose drop-down rows
 * use the platform's simple_spinner_dropdown_item.
 */
package kr.ac.talvonia.clicker;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 신분 선택 스피너 아답터
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

	public SpinnerAdapter(Context context, int layout, String[] items) {
		super(context, layout, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
