/*
 * Checks both ways a launch can go. With nothing saved, the main activity finishes at once and the
 * app moves through setup to registration. With an account saved, the dialer fragment is shown and
 * UserConfig holds that account's phone. PhoneHost.boot runs before each test.
 */
package com.renlevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.renlevo.setup.RegisterActivity;
import com.renlevo.setup.SetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		PhoneHost.boot();
	}

	@Test
	public void firstRunLeadsToRegistration() {
		Activity main = PhoneHost.launch();
		// With no saved account, the main activity finishes itself instead of staying up.
		assertTrue(main.isFinishing());
		PhoneHost.next(SetupActivity.class);
		RegisterActivity register = PhoneHost.next(RegisterActivity.class);
		assertEquals(View.VISIBLE, register.findViewById(R.id.login_new).getVisibility());
	}

	@Test
	public void savedAccountShowsTheDialer() {
		PhoneHost.saveAccount("13800000001", "secret1");
		LinphoneActivity main = (LinphoneActivity) PhoneHost.launch();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof DialerFragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.Dialer).getVisibility());
		assertEquals("13800000001", com.renlevo.tang.set.UserConfig.getInstance().phone);
	}
}
