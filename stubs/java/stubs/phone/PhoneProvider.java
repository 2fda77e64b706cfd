/*
 * Stand-in for the phone's contacts and call-log providers (the "com.android.contacts" and
 * "call_log" authorities), kept in an in-memory SQLite database, so each run starts with an empty
 * phone book and call log. Tests and the start command register it for both authorities with
 * Robolectric.setupContentProvider; each instance holds all the tables.
 *
 * A contact is one raw_contacts row (its contact_id is that row's _id) with data rows: a name row
 * (vnd.android.cursor.item/name) and phone rows (vnd.android.cursor.item/phone_v2, data1 = number).
 * Selections and sort orders given by callers run as SQL over the views below. This phone keeps no
 * contact photos: photo_id and photo_uri are always NULL.
 */
package stubs.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

public class PhoneProvider extends ContentProvider {
	private static final int CALLS = 0, RAW_CONTACTS = 1, DATA = 2, PHONES = 3;
	// Tables written per match, views read per match, MIME types per match.
	private static final String[] TABLES = { "calls", "raw_contacts", "data", "data" };
	private static final String[] VIEWS = { "calls", "raw_contacts", "view_data", "view_phones" };
	private static final String[] TYPES = { CallLog.Calls.CONTENT_TYPE,
			ContactsContract.RawContacts.CONTENT_TYPE, ContactsContract.Data.CONTENT_TYPE,
			ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE };

	private static final String[] SCHEMA = {
			"CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
					+ " date INTEGER, duration INTEGER, type INTEGER, numbertype INTEGER, new INTEGER)",
			"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT)",
			"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
					+ " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)",
			// display_name: the name row's data1, else its given name (data2) and family name (data3).
			"CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
					+ " d.raw_contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1,"
					+ " d.data2 AS data2, d.data3 AS data3,"
					+ " (SELECT COALESCE(n.data1, NULLIF(TRIM(COALESCE(n.data2, '') || ' ' || COALESCE(n.data3, '')), ''))"
					+ " FROM data n WHERE n.raw_contact_id = d.raw_contact_id"
					+ " AND n.mimetype = 'vnd.android.cursor.item/name' ORDER BY n._id LIMIT 1) AS display_name,"
					+ " NULL AS photo_id, NULL AS photo_uri FROM data d",
			"CREATE VIEW view_phones AS SELECT _id, raw_contact_id, contact_id, mimetype, data1, data2,"
					+ " data3, display_name, display_name AS sort_key, photo_id, photo_uri FROM view_data"
					+ " WHERE mimetype = 'vnd.android.cursor.item/phone_v2'" };

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String sql : SCHEMA) {
			db.execSQL(sql);
		}
		return true;
	}

	private int match(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	// Writes to data rows pick them through the view read for that URI, so selections may name
	// its columns.
	private String where(int match, String selection) {
		if (TABLES[match].equals(VIEWS[match])) {
			return selection;
		}
		return "_id IN (SELECT _id FROM " + VIEWS[match] + (selection == null ? "" : " WHERE " + selection) + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(VIEWS[match(uri)], projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return TYPES[match(uri)];
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insertOrThrow(TABLES[match(uri)], "_id", values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = match(uri);
		return db.update(TABLES[match], values, where(match, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = match(uri);
		return db.delete(TABLES[match], where(match, selection), selectionArgs);
	}
}
