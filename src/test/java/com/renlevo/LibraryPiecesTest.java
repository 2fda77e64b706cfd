/*
 * Calls components directly, as the app's own code would, because no screen reaches them: a font
 * sample, the call log reader and its adapter, local databases, a hotline list and a pay dialog.
 * Each test runs after a fresh boot with a logged-in LinphoneActivity, which supplies the context
 * and fragment manager. Native graphics mode lets the font sample render into a real bitmap.
 */
package com.renlevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renlevo.adapter.CallHistoryAdapter;
import com.renlevo.adapter.KeFu;
import com.renlevo.tang.db.CallLogsManager;
import com.renlevo.tang.db.CallsLogDB;
import com.renlevo.tang.db.CallsLogOpen;
import com.renlevo.tang.db.Calllog;
import com.renlevo.tang.db.Common;
import com.renlevo.tang.db.ContactDB;

import java.lang.reflect.Field;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The font sample, and the pieces nothing in the app opens, used as a caller would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the font sample draws for real; one sandbox for the server
public class LibraryPiecesTest {
	private LinphoneActivity main;

	@Before
	public void setUp() {
		PhoneHost.boot();
		main = PhoneHost.loggedIn("13800000036", "pw36");
	}

	@Test
	public void fontSampleDrawsItsText() {
		// The sample view is drawn into a bitmap of its own size; more than 100 non-white pixels
		// show that text was painted.
		Typefaces screen = Robolectric.buildActivity(Typefaces.class).setup().get();
		View sample = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		Bitmap shot = Bitmap.createBitmap(sample.getWidth(), sample.getHeight(), Bitmap.Config.ARGB_8888);
		sample.draw(new Canvas(shot));
		int[] px = new int[shot.getWidth() * shot.getHeight()];
		shot.getPixels(px, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
		assertTrue(Arrays.stream(px).filter(p -> p != Color.WHITE).count() > 100);
	}

	private static void logCall(String number, String name, int type, long duration, long date) {
		ContentValues cv = new ContentValues();
		cv.put(CallLog.Calls.NUMBER, number);
		cv.put(CallLog.Calls.CACHED_NAME, name);
		cv.put(CallLog.Calls.TYPE, type);
		cv.put(CallLog.Calls.DURATION, duration);
		cv.put(CallLog.Calls.DATE, date);
		PhoneHost.app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, cv);
	}

	/** The phone's call log as CallLogsManager reads it (its list is shared: wait for a new one). */
	private static List<Calllog> readLog() {
		CallLogsManager logs = new CallLogsManager(PhoneHost.app());
		// The list reference changes when a new background load completes, so the test waits for a
		// list other than the one seen first.
		List<Calllog> old = logs.getAllCallLog();
		PhoneHost.waitFor(() -> logs.getAllCallLog() != old);
		return logs.getAllCallLog();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(LinphoneActivity a, int id) {
		return text(a.findViewById(android.R.id.content), id);
	}

	@Test
	public void callLogRowsShowTheCallAndOpenItsDetail() {
		// GregorianCalendar months count from zero, so the 2 is the third month, shown as 03 in
		// the row.
		logCall("13812345678", "张三", 2, 65, new GregorianCalendar(2024, 2, 5, 10, 0).getTimeInMillis());
		View row = new CallHistoryAdapter(main, readLog()).getView(0, null, new ListView(main));
		assertEquals("张三 13812345678 03-05", text(row, R.id.history_tv_name) + " "
				+ text(row, R.id.history_tv_location) + " " + text(row, R.id.history_tv_time));
		// Type 2 is outgoing, so the row's icon background comes from call_status_outgoing.
		assertEquals(R.drawable.call_status_outgoing,
				shadowOf(row.findViewById(R.id.history_tv_icon).getBackground()).getCreatedFromResId());
		row.findViewById(R.id.history_tv_detail).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The 65-second duration shows as 00:01:05 in the detail view.
		assertEquals("张三 13812345678 拨出 00:01:05 2024-03-05 10:00:00", text(main, R.id.detail_name) + " "
				+ text(main, R.id.detail_number) + " " + text(main, R.id.detail_status) + " "
				+ text(main, R.id.detail_time) + " " + text(main, R.id.detail_date));
	}

	@Test
	public void callLogKeepsTheNewest300AndNamesUnknownCallers() {
		// the fixed and mobile numbers look their place up in /mnt/sdcard/data/callphonedb.db, outside the
		// sandbox: no database, so 未知地区 (rows do not show it)
		for (int i = 0; i < 301; i++) {
			// The 301 calls have increasing dates. Only the newest 300 are kept, newest first, so
			// index 0 is the empty number (i = 300), shown as unknown. It is followed by the fixed
			// and mobile numbers, whose names fall back to the number itself.
			logCall(i == 300 ? "" : i == 299 ? "05711234567" : i == 298 ? "13912345678" : "10086", null, 3, 0, 1000L + i);
		}
		List<Calllog> log = readLog();
		assertEquals(300, log.size());
		assertEquals("未知号码 未知号码", log.get(0).getName() + " " + log.get(0).getPhone());
		assertEquals("05711234567 13912345678", log.get(1).getName() + " " + log.get(2).getName());
	}

	@Test
	public void callLogContactsAndPlacesAnswerPlainLookups() throws Exception {
		CallsLogDB db = new CallsLogDB(main);
		assertTrue(db.insert(new String[] { "number", "date", "type" }, new String[] { "10086", "1000", "2" }) > 0);
		DialerTest.contact("Li Si", "13987654321");
		// Looks up the phone number stored for the contact id found by name.
		assertEquals("13987654321", db.queryNumber(ContactDB.getContactID("Li Si")));
		Common.getABC();
		new Common().getABC_1();
		assertEquals("27 26", Common.getABC().size() + " " + new Common().getABC_1().size());
		CallsLogOpen open = new CallsLogOpen(main, null, null, 0);
		open.close(); // nothing looked up yet
		// the places database as it lies on the card, without its fixed-line table
		SQLiteDatabase places = SQLiteDatabase.create(null);
		places.execSQL("CREATE TABLE mob_location (_id TEXT, address TEXT)");
		places.execSQL("INSERT INTO mob_location VALUES ('1381234', '广东深圳')");
		// The database field is set by reflection so lookups run on this in-memory table. The
		// mobile number matches the row 1381234, its first seven digits, while the fixed-line
		// lookup finds no table and falls back to unknown.
		Field field = CallsLogOpen.class.getDeclaredField("database");
		field.setAccessible(true);
		field.set(open, places);
		assertEquals("广东深圳 未知地区", open.queryAttribution("13812345678") + " " + open.queryAttributionFixed("05711234567"));
	}

	@Test
	public void hotlineRowsDialTheTappedNumber() {
		KeFu hotlines = new KeFu(main, Arrays.asList("4008001234", ""));
		// Tapping a row raises a toast with the number and starts ACTION_DIAL for it; the empty
		// second entry starts nothing.
		View row = hotlines.getView(0, null, new ListView(main));
		assertEquals("4008001234", text(row, R.id.contact_cell_num));
		row.performClick();
		assertEquals("示例通讯客服热线是 :4008001234", ShadowToast.getTextOfLatestToast());
		Intent dial = shadowOf(PhoneHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:4008001234", dial.getAction() + " " + dial.getDataString());
		hotlines.getView(1, null, new ListView(main)).performClick();
		assertNull(shadowOf(PhoneHost.app()).getNextStartedActivity());
	}

	@Test
	public void payDialogShowsItsTwoRows() {
		new TestPayfragment().show(main.getSupportFragmentManager(), "pay");
		// show() commits the fragment, and idling the looper lets the dialog appear before its
		// views are read.
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("直充 包月", text(dialog, R.id.zhichon) + " " + text(dialog, R.id.baoyue));
	}
}
