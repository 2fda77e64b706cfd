/*
 * Builds the contact list from the three-part result of ContactDB.getAllOb. Fast scrolling is
 * driven by an AlphabetIndexer over the contacts' sort keys, and a tap hands the tapped contact's
 * number to the main activity's dialer.
 */
package com.renlevo;

import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.ListView;

import com.renlevo.adapter.ContactsListAdapter;
import com.renlevo.tang.db.Common;
import com.renlevo.tang.db.ContactDB;

import java.util.List;
import java.util.Map;

/** The phone book in letter sections; a tap calls the contact. */
public class ContactsFragment extends Fragment implements AdapterView.OnItemClickListener {
	private List<Contact> contacts;

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contacts_list, container, false);
		// Index 0 holds the sort keys, 1 holds a map passed through to the adapter, and 2 holds
		// the contacts; the casts are unchecked, so a change to that layout fails only at run
		// time.
		Object[] all = ContactDB.Instance().getAllOb();
		contacts = (List<Contact>) all[2];
		// AlphabetIndexer reads a cursor, so the keys become a one-column cursor with one row per
		// key, which it expects in alphabet order.
		MatrixCursor keys = new MatrixCursor(new String[] { "sort_key" });
		for (String key : (List<String>) all[0]) {
			keys.addRow(new Object[] { key });
		}
		// Joins the letters into one string, so "A", "B" and "C" become the section alphabet
		// "ABC".
		StringBuilder alphabet = new StringBuilder();
		for (String letter : Common.getABC()) {
			alphabet.append(letter);
		}
		// 5 dp in pixels; at density 2.0 this is 10.
		int margin = (int) (5 * getResources().getDisplayMetrics().density);
		ListView list = (ListView) view.findViewById(R.id.contactsList);
		list.setAdapter(new ContactsListAdapter(getActivity(), contacts,
				BitmapFactory.decodeResource(getResources(), R.drawable.contact_unknown), margin,
				new AlphabetIndexer(keys, 0, alphabet), (Map<String, Integer>) all[1]));
		list.setFastScrollEnabled(true);
		list.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		LinphoneActivity.instance().selectMenu(FragmentsAvailable.CONTACTS);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same list given to the adapter, so both see the same order.
		Contact contact = contacts.get(position);
		LinphoneActivity.instance().setAddresGoToDialerAndCall(contact.num, contact.name, contact.getPhotoUri());
	}
}
