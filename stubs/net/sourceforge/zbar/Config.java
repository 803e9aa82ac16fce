/*
 * Stand-in for net.sourceforge.zbar.Config (ZBar barcode scanner, native library).
 * Written here from the app's calls only (ClickerQrRead): the scan density settings.
 * The values are this stand-in's own.
 */
package net.sourceforge.zbar;

public class Config {

	/** Scan density across the image (every n-th column); 0 turns that direction off. */
	public static final int X_DENSITY = 0x100;

	/** Scan density down the image (every n-th row); 0 turns that direction off. */
	public static final int Y_DENSITY = 0x101;
}
