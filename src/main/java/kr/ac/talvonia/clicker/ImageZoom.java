package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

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

		int size = getResources().getDisplayMetrics().widthPixels;

		ImageView zoomImg = (ImageView) findViewById(R.id.zoomImg);
		zoomImg.setImageBitmap(encodeAsBitmap(getIntent().getStringExtra("barcodeID"), BarcodeFormat.QR_CODE, size, size));
		zoomImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) {
		int WHITE = 0xFFFFFFFF;
		int BLACK = 0xFF000000;
		if (contents == null) {
			return null;
		}
		Map<EncodeHintType, Object> hints = null;
		String encoding = guessAppropriateEncoding(contents);
		if (encoding != null) {
			hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		BitMatrix result;
		try {
			result = new MultiFormatWriter().encode(contents, format, img_width, img_height, hints);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	private static String guessAppropriateEncoding(CharSequence contents) {
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}
}
