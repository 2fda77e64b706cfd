/*
 * Runs the app end to end as a phone would. It calls PhoneHost.boot, puts contacts and calls on
 * the phone before the launcher activity is built, then registers a new account through the setup
 * and registration screens against the stub server. It then ends the service, relaunches with the
 * saved account and types on the dialer. A numbered screenshot is saved at each screen reached.
 */
package com.renlevo;

import android.content.ContentValues;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renlevo.setup.RegisterActivity;
import com.renlevo.setup.SetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServer;

/**
 * The start command (README): runs the app under Robolectric as a phone would, from the launcher icon,
 * first with no account (registration), then with the account saved, and draws each screen it reaches
 * to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * The number that registers. It can be set with -Dphone. The verification code is later read
	 * back from the stub server under this same number.
	 */
	private static final String PHONE = System.getProperty("phone", "13900000000");

	@Test
	public void run() throws Exception {
		PhoneHost.boot();
		phoneBook();
		PhoneHost.screenshot(Robolectric.buildActivity(LinphoneLauncherActivity.class).setup().get(), "1-launcher");
		PhoneHost.launch();
		PhoneHost.screenshot(PhoneHost.next(SetupActivity.class), "2-setup");
		RegisterActivity register = PhoneHost.next(RegisterActivity.class);
		PhoneHost.screenshot(register, "3-register");

		PhoneHost.type(register, R.id.edit_phone, PHONE);
		register.findViewById(R.id.login_code).performClick();
		// lastCode stays null until an /sms request for PHONE has reached the stub server, so the
		// code field is filled only once the request has arrived.
		PhoneHost.waitFor(() -> StubServer.lastCode(PHONE) != null);
		PhoneHost.type(register, R.id.edit_code, StubServer.lastCode(PHONE));
		PhoneHost.type(register, R.id.edit_pwd, "123456");
		PhoneHost.type(register, R.id.edit_user, "123456");
		((CheckBox) register.findViewById(R.id.cb_deal)).setChecked(true);
		register.findViewById(R.id.login_new).performClick();
		PhoneHost.screenshot(PhoneHost.next(LinphoneActivity.class), "4-dialer-registered");

		LinphoneService.instance().onDestroy(); // the app ends; the account stays saved
		// The cast holds only because a launch with a saved account goes straight to
		// LinphoneActivity, the same path savedAccountShowsTheDialer checks.
		LinphoneActivity main = (LinphoneActivity) PhoneHost.launch();
		PhoneHost.screenshot(main, "5-dialer-saved-account");
		((TextView) main.findViewById(R.id.Adress)).append("138");
		PhoneHost.screenshot(main, "6-dialer-typing");
	}

	/** What the phone holds before the app is installed: two contacts and a few calls. */
	private void phoneBook() {
		String[][] people = { { "张三", "13812345678" }, { "Li Si", "13987654321" } };
		for (String[] p : people) {
			// The id of the new raw contact row links the name row and the phone row inserted
			// below to this contact.
			long id = android.content.ContentUris.parseId(PhoneHost.app().getContentResolver()
					.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
			insertData(id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, p[0]);
			insertData(id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, p[1]);
		}
		long now = System.currentTimeMillis();
		// Each row holds the number, the call type and the duration in seconds. Types 1, 2 and 3
		// are CallLog.Calls INCOMING_TYPE, OUTGOING_TYPE and MISSED_TYPE.
		Object[][] calls = { { "13812345678", 2, 65 }, { "13812345678", 1, 30 }, { "10086", 3, 0 } };
		for (int i = 0; i < calls.length; i++) {
			ContentValues cv = new ContentValues();
			cv.put(CallLog.Calls.NUMBER, (String) calls[i][0]);
			cv.put(CallLog.Calls.TYPE, (Integer) calls[i][1]);
			cv.put(CallLog.Calls.DURATION, (Integer) calls[i][2]);
			// The calls go back from now one hour apart. Row 0 is dated now and row 2 is dated now
			// minus 7,200,000 ms, so the first row is the newest.
			cv.put(CallLog.Calls.DATE, now - i * 3600000L);
			PhoneHost.app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, cv);
		}
	}

	/**
	 * Adds one data row of the given kind to a raw contact, with its value in DATA1: the display
	 * name for a name row, the number for a phone row.
	 */
	private void insertData(long rawId, String mimetype, String value) {
		ContentValues cv = new ContentValues();
		cv.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		cv.put(ContactsContract.Data.MIMETYPE, mimetype);
		cv.put(ContactsContract.Data.DATA1, value);
		PhoneHost.app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, cv);
	}
}
