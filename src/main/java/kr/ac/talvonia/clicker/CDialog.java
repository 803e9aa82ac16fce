/*
 * Holds at most one static ProgressDialog. showLoading dismisses any previous dialog before
 * showing a new indeterminate, non-cancelable one. hideLoading always clears the reference, so
 * isShowingDialog is false right after it.
 */
package kr.ac.talvonia.clicker;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 로딩 다이얼로그. 한 번에 하나만 띄운다.
 */
public class CDialog {

	private static ProgressDialog loadingDialog;

	public static void showLoading(Context context)
	{
		hideLoading();
		loadingDialog = ProgressDialog.show(context, "", " 잠시만 기다려주세요.", true, false);
	}

	public static void hideLoading()
	{
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		loadingDialog = null;
	}

	public static boolean isShowingDialog()
	{
		return loadingDialog != null && loadingDialog.isShowing();
	}
}
