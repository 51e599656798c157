/*
 * The host's SMS store under Robolectric: a content provider for content://sms, as the phone has
 * one, kept in an in-memory SQLite table. The launcher and the tests register it and hand the
 * replacement server's messages to receive().
 */
package replacement;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Calendar;

public class SmsStore extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER, body TEXT, read INTEGER DEFAULT 0)");
		return true;
	}

	/** A message arrives in the inbox, dated now. */
	public static void receive(Context context, String sender, String body) {
		ContentValues values = new ContentValues();
		values.put("address", sender);
		values.put("body", body);
		values.put("date", Calendar.getInstance().getTimeInMillis());
		context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(db.insert("sms", null, values)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("sms", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("sms", values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
