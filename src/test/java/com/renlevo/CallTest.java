/*
 * Exercises calls placed through the app's call-back flow. Dialing from the pad opens
 * InCallActivity2, and the stub server's reply to the call request shows as a toast and decides
 * whether that screen stays open. Other tests cover the saved call-back contact and the call log,
 * the speaker button, and phone-state changes that end the screen and bring back the dialer. They
 * also cover the outgoing-call broadcast and tel links that hand numbers to the app, and network
 * and GSM state reaching the core. The fields main, incall and audio are shared by dial(),
 * answered() and the tests, so dial() runs before any test uses incall or main.
 */
package com.renlevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

import com.renlevo.tang.set.HttpUtils;
import com.renlevo.tang.set.MD5;
import com.renlevo.tang.set.Misc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import stubs.server.StubServer;

/** Placing a call, the in-call screen, call-back states, the system dialer, network and phone state. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
	/**
	 * Credentials of the account that most tests save before dialing.
	 */
	private static final String PHONE = "13800000002", PWD = "pwd2";
	/**
	 * Set only when dial() launches the app or a test assigns it, so a second dial() in the same
	 * test reuses it.
	 */
	private LinphoneActivity main;
	/**
	 * Kept so tests can drive the in-call screen's pause, resume, stop and destroy after dial()
	 * builds it.
	 */
	private ActivityController<InCallActivity2> incall;
	private AudioManager audio;

	@Before
	public void setUp() {
		PhoneHost.boot();
		audio = (AudioManager) PhoneHost.app().getSystemService(Context.AUDIO_SERVICE);
	}

	/** Starts the app unless it runs, types the number on the dial pad and taps call: the in-call screen. */
	private InCallActivity2 dial(String number) {
		// Launching only when no service instance exists lets a second call in one test reuse the
		// running app and the main field.
		if (LinphoneService.instance() == null) {
			main = (LinphoneActivity) PhoneHost.launch();
		}
		DialerTest.press(main, number);
		main.findViewById(R.id.Call).performClick();
		// The call button only records an activity start under Robolectric, so the test takes that
		// intent and builds InCallActivity2 from it with its extras.
		Intent intent = shadowOf(PhoneHost.app()).getNextStartedActivity();
		assertEquals(InCallActivity2.class.getName(), intent.getComponent().getClassName());
		incall = Robolectric.buildActivity(InCallActivity2.class, intent).setup();
		return incall.get();
	}

	/** A call the server takes: the account has 0.50 from a daily sign-in; the prompt can play. */
	private InCallActivity2 answered(String number) {
		// A new account has no balance, so 0.50 is granted through the server's daily sign-in. The
		// request is sent as the app sends it: uid, encrypted password and an MD5 signature.
		int uid = PhoneHost.saveAccount(PHONE, PWD);
		StubServer.setSignInMoney("0.50");
		new HttpUtils().getJson("http://mob.callservice.example:8899/sign_in", new String[] { "uid", "pwd", "sign" },
				new String[] { uid + "", Misc.cryptDataByPwd(PWD), MD5.toMD5(uid + "SIGN_SALT_PLACEHOLDER") }, 1);
		// Registers the raw voice resource with a 2000 ms duration so the prompt's MediaPlayer can
		// prepare and complete; the three seconds of looper time in the first test pass its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.renlevo/" + R.raw.voice),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		return ended(dial(number), "呼叫成功");
	}

	/** Waits for the server's answer and checks the toast. */
	private static InCallActivity2 ended(InCallActivity2 screen, String toast) {
		// The toast is the server's reply to the call request; it is reset afterwards so that a
		// later ended() waits for a new one.
		PhoneHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		return screen;
	}

	/** The number and type of the "云联专线" contact's phone row. */
	private static String lineContact() {
		// data1 is the number and data2 the phone type of each row under the line contact's
		// display name. Each row becomes number/type plus a space, and the result is empty when
		// there are none.
		Cursor c = PhoneHost.app().getContentResolver().query(Phone.CONTENT_URI, new String[] { "data1", "data2" },
				"display_name = ?", new String[] { "云联专线" }, null);
		String s = "";
		while (c.moveToNext()) {
			s += c.getString(0) + "/" + c.getString(1) + " ";
		}
		c.close();
		return s;
	}

	@Test
	public void callBackNumberIsSavedThePromptPlaysAndTheCallIsLogged() {
		answered("13912345678");
		assertEquals("13912345678", StubServer.lastRequest("/call").get("called"));
		String first = lineContact();
		// Exactly one row is expected: type 2, which is mobile in ContactsContract, and a number
		// of 0755 followed by eight digits.
		assertTrue(first, first.matches("0755\\d{8}/2 "));
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode()); // the prompt plays
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode()); // and ends
		// The count of 1 below checks that turning the screen off and on does not log the call
		// twice.
		incall.pause().resume().pause(); // the screen turns off and on again
		shadowOf(Looper.getMainLooper()).idle();
		Cursor log = PhoneHost.app().getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { "type" },
				"number = ?", new String[] { "13912345678" }, null);
		assertTrue(log.moveToFirst());
		assertEquals(1, log.getCount());
		assertEquals(CallLog.Calls.OUTGOING_TYPE, log.getInt(0));
		log.close();

		ended(dial("13912345678"), "呼叫成功"); // the next call updates the same contact
		String second = lineContact();
		// The contact still has one row, but its number has changed, so the app updates the
		// contact rather than adding another.
		assertTrue(second, second.matches("0755\\d{8}/2 ") && !second.equals(first));
	}

	@Test
	public void withoutThePromptTheScreenEnds() {
		// With the prompt preference off, the screen finishes as soon as the call is accepted.
		PreferenceManager.getDefaultSharedPreferences(PhoneHost.app()).edit()
				.putBoolean(PhoneHost.app().getString(R.string.pref_answer_call), false).commit();
		assertTrue(answered("13912345678").isFinishing());
	}

	@Test
	public void refusedCallsAndNoNetworkEndTheScreen() {
		// Three refusals each finish the screen: no balance, a stored password the server rejects,
		// and no active network. PhoneHost.boot() starts each case afresh.
		PhoneHost.saveAccount(PHONE, PWD); // a new account has no balance
		assertTrue(ended(dial("13912345678"), "您余额不足，请充值!").isFinishing());

		PhoneHost.boot();
		PhoneHost.saveAccount(PHONE, PWD);
		// Written after saveAccount, so the stored password no longer matches the one the server
		// holds.
		PreferenceManager.getDefaultSharedPreferences(PhoneHost.app()).edit()
				.putString(PhoneHost.app().getString(R.string.pref_passwd_key), "changed").commit();
		assertTrue(ended(dial("13912345678"), "密码错误，请重新登录!").isFinishing());

		PhoneHost.boot();
		// A null active network is how ConnectivityManager reports no connection.
		shadowOf((ConnectivityManager) PhoneHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(ended(dial("13912345678"), "网络连接失败,请检查你的网络!").isFinishing());
	}

	@Test
	public void speakerButtonTurnsTheSpeakerOnAndOff() {
		PhoneHost.saveAccount(PHONE, PWD);
		InCallActivity2 screen = dial("13912345678");
		// Each tap of the yangshengqi view flips the AudioManager speakerphone state, first on and
		// then off.
		screen.findViewById(R.id.yangshengqi).performClick();
		assertTrue(audio.isSpeakerphoneOn());
		screen.findViewById(R.id.yangshengqi).performClick();
		assertFalse(audio.isSpeakerphoneOn());
	}

	@Test
	public void answeringTheCallBackEndsTheScreenAndHangingUpShowsTheDialer() {
		InCallActivity2 screen = answered("13912345678");
		TelephonyManager tm = (TelephonyManager) PhoneHost.app().getSystemService(Context.TELEPHONY_SERVICE);
		// Off-hook means the phone picked up the call-back, so the in-call screen finishes and the
		// prompt's audio mode goes back to normal.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(screen.isFinishing());
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode()); // the prompt stops
		// Switching to contacts first shows that the return to DialerFragment after the idle state
		// is caused by the hang-up.
		main.findViewById(R.id.contacts).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof DialerFragment);
	}

	@Test
	public void callEndsWhileTheMainScreenIsStoppedOrGone() {
		answered("13912345678");
		// Taken right after answered(), so this is the main screen's controller and its lifecycle
		// can be driven below.
		ActivityController<?> mainScreen = PhoneHost.last;
		TelephonyManager tm = (TelephonyManager) PhoneHost.app().getSystemService(Context.TELEPHONY_SERVICE);
		main.findViewById(R.id.contacts).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		incall.pause().stop().destroy();
		mainScreen.pause().saveInstanceState(new Bundle()).stop(); // the phone's call screen is in front
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		mainScreen.restart().resume(); // the user comes back
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof DialerFragment);

		mainScreen.pause().stop().destroy(); // left with Back: a later call's end finds no main screen
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		// The main screen was destroyed, and handling the later idle state must not bring it back.
		assertFalse(LinphoneActivity.isInstanciated());
	}

	/** The system dialer's outgoing-call broadcast: the number left for the phone to call. */
	private static String outgoing(String number) {
		// An array cell lets the anonymous receiver write the result, and the unset value tells a
		// receiver that never ran apart from a null result.
		final String[] left = { "unset" };
		// The number goes out as the initial result data of an ordered broadcast; the app's
		// receivers may replace it before this final receiver reads what is left. A null result
		// means the phone places no call.
		PhoneHost.app().sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				left[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		shadowOf(Looper.getMainLooper()).idle();
		return left[0];
	}

	private static void callType(boolean on) {
		// pref_show_num_calltype decides whether the app takes over numbers dialed in the system
		// dialer.
		PreferenceManager.getDefaultSharedPreferences(PhoneHost.app()).edit()
				.putBoolean(PhoneHost.app().getString(R.string.pref_show_num_calltype), on).commit();
	}

	@Test
	public void systemDialerNumberIsTakenAndDialedByTheApp() {
		PhoneHost.saveAccount(PHONE, PWD);
		main = (LinphoneActivity) PhoneHost.launch();
		callType(true);
		// With the setting on, the app clears the result and starts LinphoneActivity. Handing that
		// intent to the running activity makes it start the call screen with the number in the
		// phone extra.
		assertNull(outgoing("13912345678"));
		Intent back = shadowOf(PhoneHost.app()).getNextStartedActivity();
		assertEquals(LinphoneActivity.class.getName(), back.getComponent().getClassName());
		main.onNewIntent(back); // the running app is brought back with it
		PhoneHost.waitFor(() -> shadowOf(PhoneHost.app()).peekNextStartedActivity() != null);
		assertEquals("13912345678", shadowOf(PhoneHost.app()).getNextStartedActivity().getStringExtra("phone"));
	}

	@Test
	public void numbersPassOnWhenTheSettingIsOffOrPrefixed() {
		// With the setting off, the number passes through unchanged.
		assertEquals("13912345678", outgoing("13912345678"));
		callType(true);
		// A number starting with 999 passes on with the prefix removed, so 99913912345678 becomes
		// 13912345678, and no activity starts.
		assertEquals("13912345678", outgoing("99913912345678"));
		assertNull(shadowOf(PhoneHost.app()).getNextStartedActivity());
	}

	@Test
	public void telLinkStartsTheAppAndDials() {
		PhoneHost.saveAccount(PHONE, PWD);
		Robolectric.buildActivity(LinphoneLauncherActivity.class,
				new Intent(Intent.ACTION_CALL, Uri.parse("tel:13912345678"))).setup();
		// Robolectric only records started services, so the service is built from the recorded
		// start intent, which lets the cold launch go on to the main screen.
		Robolectric.buildService(LinphoneService.class, shadowOf(PhoneHost.app()).getNextStartedService()).create();
		PhoneHost.next(LinphoneActivity.class);
		PhoneHost.waitFor(() -> shadowOf(PhoneHost.app()).peekNextStartedActivity() != null);
		assertEquals("13912345678", shadowOf(PhoneHost.app()).getNextStartedActivity().getStringExtra("phone"));
	}

	@Test
	public void telLinkWhileTheAppRunsDialsOnce() {
		PhoneHost.saveAccount(PHONE, PWD);
		PhoneHost.launch();
		ActivityController<?> running = PhoneHost.last;
		Robolectric.buildActivity(LinphoneLauncherActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("tel:02087654321"))).setup();
		PhoneHost.waitFor(() -> shadowOf(PhoneHost.app()).peekNextStartedActivity() != null);
		// The launcher's intent reaches the running main screen through newIntent. One second of
		// looper time gives a second dial the chance to appear, and the final null shows there is
		// none.
		running.pause().newIntent(shadowOf(PhoneHost.app()).getNextStartedActivity()).resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("02087654321", shadowOf(PhoneHost.app()).getNextStartedActivity().getStringExtra("phone"));
		assertNull(shadowOf(PhoneHost.app()).getNextStartedActivity()); // one call-back, not two
	}

	@Test
	public void networkChangesReachTheCore() {
		PhoneHost.launch();
		PhoneHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(LinphoneManager.getLc().isNetworkReachable());
		PhoneHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(LinphoneManager.getLc().isNetworkReachable());
	}

	@Test
	public void gsmCallMarksTheGsmBusy() {
		PhoneHost.launch();
		Intent state = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		PhoneHost.app().sendBroadcast(state.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(LinphoneManager.isGsmIdle());
		// The same intent is sent again with its state extra replaced, so ringing is followed by
		// idle.
		PhoneHost.app().sendBroadcast(state.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(LinphoneManager.isGsmIdle());
	}
}
