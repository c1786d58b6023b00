/*
 * Stores received message ids in a local SQLite database named push and reports whether an id is
 * already stored. open must run before insertMessage or hasMessage, because it creates the helper
 * and sets the database handle. close closes the helper. The handle is static, so all instances
 * share the one that was opened last.
 */
package app.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushDatabase
{
	private final Context context;
	private DatabaseHelper helper;
	private static SQLiteDatabase database;

	public PushDatabase(Context context) {
		this.context = context;
	}

	public void close() {
		helper.close();
	}

	public long insertMessage(String id, String date) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", id);
		initialValues.put("date", date);

		// Returns the new row id, or -1 if the insert fails; only id and date are set, so the
		// other message columns stay null.
		return database.insert("message", null, initialValues);
	}

	public PushDatabase open() {
		helper = new DatabaseHelper(context);
		database = helper.getWritableDatabase();

		return this;
	}

	/**
	 * Returns true when at least one message row has this id. A null id is searched for as the
	 * text null.
	 */
	public boolean hasMessage(String messageGroupId) {
		boolean hasMessage = false;

		String sql = "SELECT id FROM message WHERE id = ?";

		Cursor mCursor = database.rawQuery(sql, new String[] { String.valueOf(messageGroupId) });
		if ((mCursor != null) && (mCursor.getCount() > 0)){
			if(mCursor.moveToFirst()) {
				do {
					hasMessage = true;
				} while (mCursor.moveToNext());
			}
		}
		mCursor.close();

		return hasMessage;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "push", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Both tables are created on first use of the push database; only the message table is
			// read or written here.
			db.execSQL("create table message (_id integer primary key autoincrement, id text , title text, message text, type text, url text, readyn text, date text);");
			db.execSQL("create table gcm (_id integer primary key autoincrement, id text , date text);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			db.execSQL("DROP TABLE IF EXISTS notes");
			onCreate(db);
		}
	}
}
