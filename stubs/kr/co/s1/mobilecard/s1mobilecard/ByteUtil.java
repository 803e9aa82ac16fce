/*
 * Stand-in for kr.co.s1.mobilecard.s1mobilecard.ByteUtil (the card vendor's security module for the
 * NFC pass). Written here from the app's calls only (BaseApduService): byteArrayToHexString,
 * changeString. Both write bytes as hex for the log; null gives "".
 */
package kr.co.s1.mobilecard.s1mobilecard;

public class ByteUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** {0x00, 0xA4} -> "00A4" */
	public static String byteArrayToHexString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}

	/** {0x00, 0xA4} -> "00 A4" */
	public static String changeString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
		}
		return sb.toString();
	}
}
