/*
 * Stand-in for net.sourceforge.zbar.SymbolSet (ZBar barcode scanner, native library).
 * Written here from the app's calls only (ClickerQrRead): the codes of the last scan, walked with for-each.
 */
package net.sourceforge.zbar;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SymbolSet implements Iterable<Symbol> {

	private final List<Symbol> symbols;

	SymbolSet(List<Symbol> symbols) {
		this.symbols = Collections.unmodifiableList(symbols);
	}

	@Override
	public Iterator<Symbol> iterator() {
		return symbols.iterator();
	}
}
