/*
 * SQLite helper for a single table, mylogindata, that holds saved user IDs and passwords. The
 * constructor opens a writable database at once and keeps it until dbClose. InsertLoginData
 * appends rows without removing old ones, and SelectLoginData reads one column from the first row.
 * Raising VERION drops and recreates the table, which discards stored logins.
 */
package kr.ac.talvonia.clicker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 사용자 로그인후 기록된 정보를 전달해주기 위한 부분 **/
public class LoginDBAdapter extends SQLiteOpenHelper {

	public static final int VERION = 1;
	public static final String CREATE_MYLOGINDATA_TABLE_QUERY =
			"CREATE TABLE mylogindata (" +
					"l_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"l_user_id TEXT, " +
					"l_user_pw TEXT" +
					");";
	public static final String DROP_MYLOGINDATA_TABLE_QUERY = "DROP TABLE IF EXISTS mylogindata ";

	SQLiteDatabase db;

	public LoginDBAdapter(Context context) {
		super(context, "mylogindata", null, VERION);
		db = getWritableDatabase();
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_MYLOGINDATA_TABLE_QUERY);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DROP_MYLOGINDATA_TABLE_QUERY);
		onCreate(db);
	}

	public boolean InsertLoginData(String l_user_id,String l_user_pw) {

		ContentValues newValues = new ContentValues();
		newValues.put("l_user_id", l_user_id);
		newValues.put("l_user_pw", l_user_pw);

		return db.insert("mylogindata", null, newValues) != -1;
	}


	/**
	 * searchgubun is pasted into the SQL as a column name, so it must be l_id, l_user_id or
	 * l_user_pw. Without ORDER BY, the first row is whichever SQLite returns first. The result is
	 * "" when the table is empty.
	 */
	public String SelectLoginData(String searchgubun) {

		String sql = "select "+searchgubun+" from mylogindata";
		Cursor cursor = db.rawQuery(sql,null);


		String columnValue="";
		if(cursor.moveToFirst()){
			columnValue = cursor.getString(0);
		}
		cursor.close();
		return columnValue;
	}



	public boolean DeleteLoginData()
	{
		// AUTOINCREMENT ids start at 1, so "l_id >0" matches every row; the method returns false
		// when the table was already empty.
		int cnt = db.delete("mylogindata", "l_id >"+0, null);

		return cnt > 0;
	}


	public void dbClose()
	{
		// The field's handle is closed first, then the helper itself.
		this.db.close();
		super.close();
	}
}
