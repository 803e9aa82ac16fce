/*
 * Shows the "barcodeID" intent extra as a square QR code, built by StaffIdCard.encodeAsBitmap, and
 * closes when the image is tapped. Like the other screens, it adds itself to ClickerMain.actList
 * and hands that list to its LCCommon.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

/**
 * 신분증 QR코드 크게 보기 (barcodeID). 누르면 닫힌다.
 */
public class ImageZoom extends Activity implements View.OnClickListener {
	LCCommon LC = new LCCommon();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LC.MenuSetting(this);

		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;

		// The screen width in pixels is used for both sides, so a 1080-pixel-wide screen gets a
		// 1080×1080 code that fills the width.
		int size = getResources().getDisplayMetrics().widthPixels;

		ImageView zoomImg = (ImageView) findViewById(R.id.zoomImg);
		try {
			// 신분증 화면과 같은 방식으로 QR코드를 만든다.
			zoomImg.setImageBitmap(StaffIdCard.encodeAsBitmap(getIntent().getStringExtra("barcodeID"), BarcodeFormat.QR_CODE, size, size));
		} catch (WriterException e) {
			// On a WriterException the view is left without a bitmap, but the tap that closes the
			// screen is still wired below.
			e.printStackTrace();
		}
		zoomImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
