/*
 * Checks the dialer's main screen against a seeded contacts provider and call log. It covers the
 * dial pad and number field, the search list, grouped history and its detail view, the lettered
 * contacts list, and pushed announcements and chat. It also covers preferences fetched in the
 * background. setUp seeds three contacts and three calls before logging in, so every test sees the
 * same data. The static press and contact helpers are also called by CallTest and
 * LibraryPiecesTest.
 */
package com.renlevo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renlevo.adapter.ChatListAdapter;
import com.renlevo.tang.db.MessageLog;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dial pad, search, call history, contacts, announcements, background fetches. */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {
	private LinphoneActivity main;

	@Before
	public void setUp() {
		PhoneHost.boot();
		// Seeded before the login below, so the dialer's first load already finds them.
		contact("Zhang San", "13812345678");
		contact("Li Si", "13987654321");
		contact("张三", "95555");
		// Types 1, 2 and 3 are incoming, outgoing and missed. Two calls come from one contact's
		// number, and the missed call is from a number with no contact.
		call("13812345678", "Zhang San", 1);
		call("13812345678", "Zhang San", 2);
		call("13700000000", null, 3);
		main = PhoneHost.loggedIn("13800000001", "pwd1");
	}

	static void contact(String name, String num) {
		ContentResolver cr = PhoneHost.app().getContentResolver();
		// The raw contact is inserted first, and its id links the name row and the phone row
		// inserted below.
		long id = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		// These are the structured-name and phone item types; data1 holds the name in one row and
		// the number in the other.
		for (String[] d : new String[][] { { "vnd.android.cursor.item/name", name }, { "vnd.android.cursor.item/phone_v2", num } }) {
			ContentValues cv = new ContentValues();
			cv.put("raw_contact_id", id);
			cv.put("mimetype", d[0]);
			cv.put("data1", d[1]);
			cr.insert(ContactsContract.Data.CONTENT_URI, cv);
		}
	}

	static void call(String num, String name, int type) {
		ContentValues cv = new ContentValues();
		cv.put("number", num);
		cv.put("name", name);
		cv.put("type", type);
		cv.put("duration", 65);
		// Each type step is one minute further back: type 1 is at now minus 60 s and type 3 at now
		// minus 180 s.
		cv.put("date", System.currentTimeMillis() - type * 60000L); // type 1 is the newest
		PhoneHost.app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, cv);
	}

	/** Presses the dial pad's keys. */
	static void press(Activity a, String keys) {
		// Every key in every row whose label equals the character is clicked, so a key whose label
		// is not a single character is never pressed.
		ViewGroup pad = (ViewGroup) a.findViewById(R.id.Dialer);
		for (char k : keys.toCharArray()) {
			for (int r = 0; r < pad.getChildCount(); r++) {
				ViewGroup row = (ViewGroup) pad.getChildAt(r);
				for (int i = 0; i < row.getChildCount(); i++) {
					if (((TextView) row.getChildAt(i)).getText().equals(k + "")) {
						row.getChildAt(i).performClick();
					}
				}
			}
		}
	}

	private String text(int id) {
		return text(main.findViewById(id), id);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void dialPadTypesAndErases() {
		ViewGroup pad = (ViewGroup) main.findViewById(R.id.Dialer);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pad.getHeight(), pad.getChildAt(3).getBottom()); // the key rows fill the pad
		press(main, "1380");
		assertEquals("1380", text(R.id.Adress));
		main.findViewById(R.id.addContact).performClick(); // ▼ hides the pad, and shows it again
		assertEquals(View.GONE, pad.getVisibility());
		main.findViewById(R.id.addContact).performClick();
		assertEquals(View.VISIBLE, pad.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.Adress).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.menu).getVisibility());
		// Erase removes the last digit, 1380 becoming 138. A long press clears the field, which
		// hides the number and shows the menu again.
		main.findViewById(R.id.Erase).performClick();
		assertEquals("138", text(R.id.Adress));
		main.findViewById(R.id.Erase).performLongClick();
		assertEquals(View.GONE, main.findViewById(R.id.Adress).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu).getVisibility());
		Bundle args = new Bundle();
		args.putString("SipUri", "13912345678"); // a number handed to the dialer stays
		main.changeCurrentFragment(FragmentsAvailable.DIALER, args);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13912345678", text(R.id.Adress));
	}

	@Test
	public void searchListsContactsAndCallLogNumbersOnce() {
		// Typing 13 matches numbers from both contacts and the call log, and each number is listed
		// once.
		press(main, "13");
		ListView results = (ListView) main.findViewById(R.id.dialer_listview);
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(3, results.getAdapter().getCount()); // 138.. is in both; 95555 starts with neither 0 nor 1
		PhoneHost.waitFor(() -> results.getChildCount() > 0);
		// Tapping a result puts its full number into the field.
		shadowOf(results).clickFirstItemContainingText("137");
		assertEquals("13700000000", text(R.id.Adress));
		main.findViewById(R.id.Erase).performLongClick();
		assertEquals(View.GONE, results.getVisibility()); // the call history is back in its place
	}

	@Test
	public void historyGroupsByNumberAndTheDetailCalls() {
		ExpandableListView history = (ExpandableListView) main.findViewById(R.id.lv_history);
		PhoneHost.waitFor(() -> history.getChildCount() > 1);
		// A group is keyed by number and labeled with the contact name when known, followed by its
		// call count.
		assertEquals("Zhang San (2)", text(history.getChildAt(0), R.id.sipUri));
		assertEquals("13700000000 (1)", text(history.getChildAt(1), R.id.sipUri));
		// Clicking group 0 expands it. Flat position 1 is then its first child, the newest call,
		// which is the one seeded as incoming (type 1).
		history.performItemClick(history.getChildAt(0), 0, 0); // opens the group
		history.performItemClick(null, 1, 0); // its newest call
		PhoneHost.waitFor(() -> main.findViewById(R.id.detail_call) != null);
		assertEquals("13812345678 呼入", text(R.id.detail_number) + " " + text(R.id.detail_status));
		main.findViewById(R.id.detail_call).performClick();
		assertEquals("13812345678", shadowOf(PhoneHost.app()).getNextStartedActivity().getStringExtra("phone"));
	}

	@Test
	public void contactsInLetterSectionsAndATapDials() {
		main.findViewById(R.id.contacts).performClick();
		PhoneHost.waitFor(() -> main.findViewById(R.id.contactsList) != null);
		ListView list = (ListView) main.findViewById(R.id.contactsList);
		PhoneHost.waitFor(() -> list.getChildCount() > 2);
		String shown = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			shown += text(list.getChildAt(i), R.id.separator) + ":" + text(list.getChildAt(i), R.id.name) + " ";
		}
		assertEquals("#:张三 L:Li Si Z:Zhang San ", shown);
		// Passing the first row as convertView checks that a recycled row gets its own separator
		// and name rather than keeping the first row's.
		View reused = list.getAdapter().getView(2, list.getChildAt(0), list); // as scrolling does
		assertEquals("Z:Zhang San", text(reused, R.id.separator) + ":" + text(reused, R.id.name));
		shadowOf(list).clickFirstItemContainingText("Li Si");
		assertEquals("13987654321", shadowOf(PhoneHost.app()).getNextStartedActivity().getStringExtra("phone"));
	}

	@Test
	public void pushedAnnouncementShowsInTheMarquee() {
		// An announcement push carries only EXTRA_MESSAGE; the marquee shows it followed by three
		// tabs.
		PhoneHost.app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "今晚系统维护"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.dialer_msg).getVisibility());
		assertEquals("今晚系统维护\t\t\t", text(R.id.dialer_msg));
	}

	@Test
	public void pushedChatMarksItsSenderUnread() {
		// The phone in the push's extra JSON marks that number unread. Only the matching row shows
		// the badge, and the reused row for another number hides it.
		PhoneHost.app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"phone\":\"13987654321\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		ChatListAdapter chats = new ChatListAdapter(main, Arrays.asList(
				new MessageLog("13987654321", "Li Si", "在吗", "2024-05-01 10:00", "chat", null),
				new MessageLog("13812345678", "Zhang San", "好的", "2024-05-01 09:00", "chat", null)));
		View row = chats.getView(0, null, null);
		assertEquals("Li Si 在吗", text(row, R.id.sipUri) + " " + text(row, R.id.lastMessage));
		assertEquals(View.VISIBLE, row.findViewById(R.id.unreadMessages).getVisibility());
		row = chats.getView(1, row, null); // the list reuses the row for the next one
		assertEquals(View.GONE, row.findViewById(R.id.unreadMessages).getVisibility());
	}

	@Test
	public void fetchedAdTextAndHotlineReachTheSettingsHotline() {
		// test1 is the preferences file the app fills from a background fetch. The test waits for
		// kefu to appear before reading txtguanggao.
		SharedPreferences test1 = main.getSharedPreferences("test1", 0);
		PhoneHost.waitFor(() -> test1.contains("kefu"));
		assertEquals("欢迎使用云联电话，回拨通话清晰省钱", test1.getString("txtguanggao", null));
		main.changeCurrentFragment(FragmentsAvailable.SETTINGS, null);
		PhoneHost.waitFor(() -> main.findViewById(R.id.setting_kefu) != null);
		// The settings hotline starts an intent whose data is a tel: URI with the fetched number.
		main.findViewById(R.id.setting_kefu).performClick();
		assertEquals("tel:4008001234", shadowOf(PhoneHost.app()).getNextStartedActivity().getDataString());
	}
}
