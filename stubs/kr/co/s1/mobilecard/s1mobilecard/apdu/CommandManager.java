/*
 * Stand-in for kr.co.s1.mobilecard.s1mobilecard.apdu.CommandManager (the card vendor's security
 * module for the NFC pass). Written here from the app's calls only (BaseApduService): new
 * CommandManager(Context), loadKeyFile, getAuthenticationValue.
 *
 * The key file is the site's key, which this project does not have and must not make: loadKeyFile
 * always refuses (returns 0, not 1), so the pass stops at that check. Without a loaded key no
 * authentication value can be made: getAuthenticationValue answers every APDU with the status word
 * 6982 (security status not satisfied).
 */
package kr.co.s1.mobilecard.s1mobilecard.apdu;

import android.content.Context;

public class CommandManager {

	private static final int SW_SECURITY_STATUS_NOT_SATISFIED = 0x6982;

	public CommandManager(Context context) {
	}

	/** Returns 1 when the key is loaded; here always 0, the site key is not part of this project. */
	public int loadKeyFile(String keyFile) {
		return 0;
	}

	public CommandResult getAuthenticationValue(byte[] commandApdu, String siteKey, String userId, int degree) {
		return new CommandResult(SW_SECURITY_STATUS_NOT_SATISFIED);
	}
}
