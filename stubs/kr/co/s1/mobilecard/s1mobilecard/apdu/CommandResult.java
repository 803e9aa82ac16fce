/*
 * Stand-in for kr.co.s1.mobilecard.s1mobilecard.apdu.CommandResult (the card vendor's security
 * module for the NFC pass). Written here from the app's calls only (BaseApduService): getResult,
 * responseApdu. The result is an ISO 7816 status word; the response APDU is its two bytes.
 */
package kr.co.s1.mobilecard.s1mobilecard.apdu;

public class CommandResult {

	private final int statusWord;

	CommandResult(int statusWord) {
		this.statusWord = statusWord;
	}

	/** The status word, e.g. 0x6982. */
	public int getResult() {
		return statusWord;
	}

	/** The response APDU to send back to the reader. */
	public byte[] responseApdu() {
		return new byte[] { (byte) (statusWord >> 8), (byte) statusWord };
	}
}
