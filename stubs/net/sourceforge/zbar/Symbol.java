/*
 * Stand-in for net.sourceforge.zbar.Symbol (ZBar barcode scanner, native library).
 * Written here from the app's calls only (ClickerQrRead): getData(), the text of one decoded code.
 */
package net.sourceforge.zbar;

public class Symbol {

	private final String data;

	Symbol(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
