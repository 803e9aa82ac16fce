/*
 * Holds one stored push message: its numeric id, date text, title and message, as read back from
 * the database.
 */
package kr.ac.talvonia.clicker;

public class MyPushTableClass {
	/* for database variable */
	private int l_id;
	private String l_indate;
	private String l_title;
	private String l_message;

	/* getting variables for database method */
	public MyPushTableClass(String l_id, String l_indate, String l_title, String l_message) {
		// The id arrives as text and is parsed here, so a row whose id is not a decimal number
		// throws NumberFormatException when it is built.
		this.l_id = Integer.parseInt(l_id);
		this.l_indate = l_indate;
		this.l_title = l_title;
		this.l_message = l_message;
	}

	/* collection all accesser */
	public int GetID() {
		return l_id;
	}

	public String GetDate() {
		return l_indate;
	}

	public String GetTitle() {
		return l_title;
	}

	public String GetMessage() {
		return l_message;
	}

}
