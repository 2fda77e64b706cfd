package com.renlevo.tang.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.renlevo.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone book's numbers, loaded once by load and shared by the whole app.
 */
public class ContactDB {
	private static ContactDB instance;
	private static Context context;
	private List<Contact> list = new ArrayList<Contact>();

	public static synchronized ContactDB Instance() {
		if (instance == null) {
			instance = new ContactDB();
		}
		return instance;
	}

	/** Reads every number of the phone book: one Contact per number. */
	public void load(Context ctx) {
		context = ctx.getApplicationContext();
		List<Contact> contacts = new ArrayList<Contact>();
		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY, Phone.PHOTO_URI },
				null, null, Phone.SORT_KEY_PRIMARY);
		if (c != null) {
			while (c.moveToNext()) {
				String photo = c.getString(3);
				contacts.add(new Contact(c.getString(0), c.getString(1), c.getString(2),
						photo == null ? null : Uri.parse(photo)));
			}
			c.close();
		}
		list = contacts;
	}

	/** Common.getContactAbc over the loaded contacts: sort keys, first index per letter, contacts. */
	public Object[] getAllOb() {
		return new Common().getContactAbc(list);
	}

	/** The name of phone in the loaded phone book, or null. */
	public String getName(String phone) {
		for (Contact c : list) {
			if (phone.equals(c.num)) {
				return c.name;
			}
		}
		return null;
	}

	/** The contact id of the contact named displayName, "0" when there is none. */
	public static String getContactID(String displayName) {
		String id = "0";
		Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.CONTACT_ID },
				ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.DISPLAY_NAME + " = ?",
				new String[] { StructuredName.CONTENT_ITEM_TYPE, displayName }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				id = c.getString(0);
			}
			c.close();
		}
		return id;
	}
}
