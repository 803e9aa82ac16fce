/*
 * Keeps a local SQLite store of received push messages in a single table, mypushlist, holding an
 * auto-increment id, date, title and message. The constructor opens a writable connection kept in
 * db for all later calls, and on first use that runs onCreate to build the table. onUpgrade drops
 * and recreates the table, which loses all stored rows. Callers insert rows, list the newest 50,
 * update or delete by id, and call dbClose when finished.
 */
package kr.ac.talvonia.clicker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBAdapter extends SQLiteOpenHelper {

	SQLiteDatabase db;
	
	public static final String CREATE_MYPUSHLIST_TABLE_QUERY = "CREATE TABLE mypushlist (l_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
													  "l_indate TEXT, " +
													  "l_title TEXT, " +
													  "l_message TEXT );";
	
	
	public static final String DROP_MYPUSHLIST_TABLE_QUERY = "DROP TABLE IF EXISTS mypushlist ";
	
	/**
	 * Raising this number runs onUpgrade, which drops every stored push message.
	 */
	public static final int VERION 	= 1;
	
	public DBAdapter(Context context) {
		super(context, "mypushlist", null, VERION);
		// Opening here can create the database file and table during construction. db is then
		// reused by every method until dbClose.
		db	= this.getWritableDatabase();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_MYPUSHLIST_TABLE_QUERY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DROP_MYPUSHLIST_TABLE_QUERY);
		onCreate(db);
	}
	
	
	/****** 푸시 리스트 *******/
	public boolean InsertPushData(String indate, String title, String msg)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("l_indate", indate);
		initialValues.put("l_title", title);
		initialValues.put("l_message", msg);
		
		// insert returns -1 on failure, so true means a row was written.
		return db.insert("mypushlist", null, initialValues) != -1;
	 }
	
	
	public ArrayList<MyPushTableClass> GetPushData()
	{
		   ArrayList<MyPushTableClass> pushList= new ArrayList<MyPushTableClass>();
		    
		    // Newest first by id, capped at 50 rows. Older rows stay in the table but are never
		    // returned.
		    Cursor c = db.query(
		       	"mypushlist",     		// The table to query
		        new String[] { "l_id", "l_indate", "l_title", "l_message" },        // The columns to return
		        null,           	// The columns for the WHERE clause
		        null,           	// The values for the WHERE clause
		        null,           	// don't group the rows
		        null,           	// don't filter by row groups
		        "l_id  desc ", 		// The sort order
		        "50"				// LIMIT
		    );

		   
		   if (c != null ) {
		    	if  (c.moveToFirst()) {
		    		// Column indexes are looked up once, since every row has the same layout.
		    		int Id_Position 		= c.getColumnIndex("l_id");
				    int Indate_Position 	= c.getColumnIndex("l_indate");
				    int Title_Position 		= c.getColumnIndex("l_title");
				    int Message_Position 	= c.getColumnIndex("l_message");
				    
				    do {
				    	int	id 				= c.getInt(Id_Position);
			            String indate 		= c.getString(Indate_Position);
			            String title 		= c.getString(Title_Position);
			            String message 		= c.getString(Message_Position);
		            
			            // MyPushTableClass 리스트 구성
			            pushList.add(new MyPushTableClass(Integer.toString(id), indate, title, message));
		         
			       } while(c.moveToNext());
			}
		    c.close(); // The cursor should be closed when done using it
		  }
		  // Returns an empty list when the table has no rows.
		  return pushList;
	}
	
	public boolean updatePushData(MyPushTableClass mptc)
	{
		ContentValues args = new ContentValues();
		args.put("l_indate", 		mptc.GetDate());
		args.put("l_title", 		mptc.GetTitle());
		args.put("l_message", 		mptc.GetMessage());
		
		String[] whereArgs = { Integer.toString(mptc.GetID()) };
				
		// Matches by id through a bound argument. Returns false when no row has that id.
		return db.update("mypushlist", args,  "l_id =  ?", whereArgs)	> 0;
	}
	
	public boolean deletePushDate(int id)
	{
		String[] whereArgs = { Integer.toString(id) };
		return db.delete("mypushlist", "l_id  = ? ", whereArgs)	 		> 0;
	}
	
	public boolean alldeletePushDate()
	{
		// The id > 0 condition matches every auto-increment row. Returns false when the table was
		// already empty.
		return db.delete("mypushlist", "l_id >" + 0, null)	> 0;
	}
	
	public void dbClose()
	{
		// Closes the shared connection first, then lets the helper close its own.
		this.db.close();
		super.close();
	}


}
