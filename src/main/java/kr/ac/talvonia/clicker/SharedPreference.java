/*
 * Stores and reads string settings in the private "ClickerPreference" file. Each call opens the
 * preferences through the given context, so the object holds no state, and any instance sees the
 * same values.
 */
package kr.ac.talvonia.clicker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 앱 설정값(언어, 푸시, 비콘팝업 등)을 "ClickerPreference" 파일에 저장한다. 저장된 값이 없으면 ""를 돌려준다.
 */
public class SharedPreference {

	public void putSharedPreference(Context context, String key, String value)
	{
		SharedPreferences pref = context.getSharedPreferences("ClickerPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString(key, value);
		// commit returns only after the write is done, so the value is already saved when this
		// method returns.
		editor.commit();
	}

	public String getSharedPreference(Context context, String key)
	{
		SharedPreferences pref = context.getSharedPreferences("ClickerPreference", Context.MODE_PRIVATE);

		return pref.getString(key, "");
	}
}
