/*
 * Stand-in for net.sourceforge.zbar.Image (ZBar barcode scanner, native library).
 * Written here from the app's calls only (ClickerQrRead): new Image(width, height, "Y800"), setData(byte[]).
 * It holds one grey frame for ImageScanner.scanImage.
 */
package net.sourceforge.zbar;

public class Image {

	final int width;
	final int height;
	byte[] data;

	/**
	 * @param format the frame's fourcc; only grey frames ("Y800", also called "GREY") are read.
	 *               An NV21 camera preview frame begins with its grey plane, so it is one.
	 */
	public Image(int width, int height, String format) {
		if (!"Y800".equals(format) && !"GREY".equals(format)) {
			throw new IllegalArgumentException("unsupported image format: " + format);
		}
		this.width = width;
		this.height = height;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
