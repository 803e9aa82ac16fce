/*
 * Stand-in for net.sourceforge.zbar.ImageScanner (ZBar barcode scanner, native library).
 * Written here from the app's calls only (ClickerQrRead): setConfig, scanImage, getResults.
 *
 * The grey frame is handed to ZXing core (PlanarYUVLuminanceSource + MultiFormatReader), so QR codes
 * and barcodes in a camera frame are really decoded. ZXing picks its own scan lines, so a density
 * only counts as on (> 0) or off (0); with both directions off nothing is scanned.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.List;

public class ImageScanner {

	private int xDensity = 1;
	private int yDensity = 1;
	private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

	/**
	 * @param symbology 0 for every kind of code (the only kind this stand-in tells apart)
	 */
	public void setConfig(int symbology, int config, int value) {
		if (config == Config.X_DENSITY) {
			xDensity = value;
		} else if (config == Config.Y_DENSITY) {
			yDensity = value;
		}
	}

	/** Decodes the frame and returns how many codes were found; getResults() then lists them. */
	public int scanImage(Image image) {
		List<Symbol> found = new ArrayList<Symbol>();
		if (xDensity > 0 || yDensity > 0) {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
					0, 0, image.width, image.height, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			try {
				for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap)) {
					found.add(new Symbol(result.getText()));
				}
			} catch (NotFoundException e) {
				// no code in this frame
			}
		}
		results = new SymbolSet(found);
		return found.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}
