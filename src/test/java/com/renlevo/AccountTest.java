/*
 * Drives the account screens end to end under Robolectric against a stub server: registration,
 * login, the forgotten-password dialog and the two agreement links. Each test reaches its screen
 * through chained helpers, since login() goes through register() and forget() goes through
 * login(). The setup, register, login and forget screens must therefore open in that order. Taps
 * are judged by the toast text they raise or by the next activity started. Codes and texts the app
 * sends are read back from StubServer, keyed by phone number, and saved credentials are read from
 * default shared preferences.
 */
package com.renlevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renlevo.setup.Agreement;
import com.renlevo.setup.ForgetActivity;
import com.renlevo.setup.LoginActivity2;
import com.renlevo.setup.RegisterActivity;
import com.renlevo.setup.SetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.StubServer;

/** Register, log in, forgotten password, agreements. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.renlevo.Gettrimnum", "com.renlevo.setup.RegisterActivity" }) // their System.currentTimeMillis() follows the looper clock (expired code)
public class AccountTest {
	@Before
	public void setUp() {
		// Every test below assumes a fresh start here, since register() expects launch to lead to
		// the first-run setup screen.
		PhoneHost.boot();
	}

	/** First run: the setup screen opens the registration screen. */
	private static RegisterActivity register() {
		PhoneHost.launch();
		// The classes passed to next() must match the order in which the app opens its screens:
		// setup first, then registration.
		PhoneHost.next(SetupActivity.class);
		return PhoneHost.next(RegisterActivity.class);
	}

	/** Taps a view and returns the toast it leads to. */
	private static String tap(View v) {
		// Clearing the toast record first means the wait can end only on a toast raised by this
		// click, not one left from an earlier tap. If the click raises two toasts, only the latest
		// is returned.
		ShadowToast.reset();
		v.performClick();
		PhoneHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types the phone, asks for the code and types what the server texted, and both passwords. */
	private static void fill(RegisterActivity reg, String phone, String pwd) {
		PhoneHost.type(reg, R.id.edit_phone, phone);
		reg.findViewById(R.id.login_code).performClick();
		// The code is typed only after the server has recorded one for this phone, so the test
		// never types a code before it has been issued.
		PhoneHost.waitFor(() -> StubServer.lastCode(phone) != null);
		PhoneHost.type(reg, R.id.edit_code, StubServer.lastCode(phone));
		PhoneHost.type(reg, R.id.edit_pwd, pwd);
		// edit_user takes the second password entry, as the confirmation checks in
		// registerChecksEachFieldInTurn show.
		PhoneHost.type(reg, R.id.edit_user, pwd);
		((CheckBox) reg.findViewById(R.id.cb_deal)).setChecked(true);
	}

	// The key is itself a string resource; the result is null when nothing was saved under it.
	private static String saved(int key) {
		return PreferenceManager.getDefaultSharedPreferences(PhoneHost.app()).getString(PhoneHost.app().getString(key), null);
	}

	@Test
	public void registerLogsInAndShowsTheDialer() {
		RegisterActivity reg = register();
		fill(reg, "13800000011", "123456");
		reg.findViewById(R.id.login_new).performClick();
		PhoneHost.next(LinphoneActivity.class);
		assertEquals("13800000011", saved(R.string.pref_username_key));
		// After a successful registration the dialer opens, the phone is stored as the username,
		// and the setup activity is finishing.
		assertTrue(SetupActivity.instance().isFinishing());
	}

	@Test
	public void registerChecksEachFieldInTurn() {
		// The app's checks run in a fixed order, and each toast appears only once every earlier
		// field passes. The order is phone format, empty phone, password, confirmation, match, at
		// least six characters, agreement box, code present, code correct, and code sent to this
		// phone. For example, 12345 matches its confirmation but is five characters, so it fails
		// the length check. Reordering the app's checks breaks this test.
		RegisterActivity reg = register();
		View go = reg.findViewById(R.id.login_new);
		// With ten digits the code button refuses, and lastCode shows that no code was issued.
		PhoneHost.type(reg, R.id.edit_phone, "1380000001");
		assertEquals("请输入正确的手机号码", tap(reg.findViewById(R.id.login_code)));
		assertNull(StubServer.lastCode("1380000001"));
		PhoneHost.type(reg, R.id.edit_phone, "");
		assertEquals("请输入手机号码", tap(go));
		PhoneHost.type(reg, R.id.edit_phone, "13800000012");
		assertEquals("输入密码为空,请重新输入.", tap(go));
		PhoneHost.type(reg, R.id.edit_pwd, "12345");
		assertEquals("再次输入密码为空,请重新输入.", tap(go));
		PhoneHost.type(reg, R.id.edit_user, "12346");
		assertEquals("两次密码不一致,请重新输入.", tap(go));
		PhoneHost.type(reg, R.id.edit_user, "12345");
		assertEquals("密码太弱了，请输入6位长度以上的密码！", tap(go));
		PhoneHost.type(reg, R.id.edit_pwd, "123456");
		PhoneHost.type(reg, R.id.edit_user, "123456");
		assertEquals("请勾选《云联电话用户许可协议》", tap(go));
		((CheckBox) reg.findViewById(R.id.cb_deal)).setChecked(true);
		assertEquals("验证码不能为空！", tap(go));
		fill(reg, "13800000012", "123456");
		// A leading 0 makes the code one digit longer than the one sent, so it is refused even
		// though it contains the right digits.
		PhoneHost.type(reg, R.id.edit_code, "0" + StubServer.lastCode("13800000012"));
		assertEquals("验证码错误！", tap(go));
		PhoneHost.type(reg, R.id.edit_code, StubServer.lastCode("13800000012"));
		PhoneHost.type(reg, R.id.edit_phone, "13800000015"); // not the number the code went to
		assertEquals("验证码错误！", tap(go));
	}

	@Test
	public void registerRefusesAnExpiredCode() {
		RegisterActivity reg = register();
		fill(reg, "13800000013", "123456");
		// Moves the main looper clock 121 seconds ahead; the instrumented classes read that clock,
		// so the code issued in fill() is now old enough to be refused.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertEquals("验证码超时，请重新获取", tap(reg.findViewById(R.id.login_new)));
	}

	@Test
	public void registerWithAKnownPhoneNeedsItsPassword() {
		// The phone already has an account with a different password, so registering it with
		// 123456 is answered as a wrong password rather than creating an account.
		StubServer.addAccount("13800000014", "secret1");
		RegisterActivity reg = register();
		fill(reg, "13800000014", "123456");
		assertEquals("密码错误!", tap(reg.findViewById(R.id.login_new)));
	}

	/** The registration screen's "已有账号登录" link. */
	private static LoginActivity2 login(String phone, String pwd) {
		// The login screen is reached only through the registration screen's link, so each login
		// test also passes through setup and registration.
		register().findViewById(R.id.login_old).performClick();
		LoginActivity2 login = PhoneHost.next(LoginActivity2.class);
		PhoneHost.type(login, R.id.edit_phone, phone);
		PhoneHost.type(login, R.id.edit_pwd, pwd);
		return login;
	}

	@Test
	public void logInShowsTheDialer() {
		int uid = StubServer.addAccount("13800000021", "secret1");
		login("13800000021", "secret1").findViewById(R.id.login_new).performClick();
		PhoneHost.next(LinphoneActivity.class);
		assertEquals("secret1", saved(R.string.pref_passwd_key));
		// addAccount returns the server's user id, which login must store under the plain uid key;
		// 0 is only the fallback when the key is absent.
		assertEquals(uid, PreferenceManager.getDefaultSharedPreferences(PhoneHost.app()).getInt("uid", 0));
	}

	@Test
	public void logInRefusals() {
		StubServer.addAccount("13800000022", "secret1");
		// The tapped view's context is the login activity, which is used below to type into its
		// fields.
		View go = login("", "").findViewById(R.id.login_new);
		Activity login = (Activity) go.getContext();
		assertEquals("请输入手机号码", tap(go));
		PhoneHost.type(login, R.id.edit_phone, "13800000022");
		assertEquals("请输入密码", tap(go));
		PhoneHost.type(login, R.id.edit_pwd, "12345");
		// Five characters trip the length check before the password is compared with the server's.
		assertEquals("密码太弱了，请输入6位长度以上的密码！", tap(go));
		PhoneHost.type(login, R.id.edit_pwd, "secret2");
		assertEquals("密码错误！", tap(go));
		PhoneHost.type(login, R.id.edit_phone, "13800000023");
		// A well-formed phone with no account gets its own refusal, distinct from a wrong
		// password.
		assertEquals("手机号码错误,请重新输入!", tap(go));
	}

	/** The login screen's "忘记密码？" link: its dialog with the phone typed. */
	private static Dialog forget(String phone) {
		login("", "").findViewById(R.id.login_forgetpwd).performClick();
		ForgetActivity forget = PhoneHost.next(ForgetActivity.class);
		// The form is a dialog fragment tagged backPwd, so its fields are found in that dialog,
		// not in the activity's views.
		Dialog box = ((DialogFragment) forget.getSupportFragmentManager().findFragmentByTag("backPwd")).getDialog();
		((TextView) box.findViewById(R.id.set_backpwd_phone)).setText(phone);
		return box;
	}

	@Test
	public void forgottenPasswordIsTexted() {
		StubServer.addAccount("13800000031", "secret1");
		Dialog box = forget("13800000031");
		assertEquals("密码已发送到您的手机", tap(box.findViewById(R.id.set_backpwd_sure)));
		// The server's text to the phone carries the stored password, and the screen that owns the
		// dialog finishes after success.
		assertTrue(StubServer.lastText("13800000031").contains("secret1"));
		assertTrue(box.getOwnerActivity().isFinishing());
	}

	@Test
	public void forgottenPasswordRefusals() {
		Dialog box = forget("1380000003");
		// Ten digits fail the format check; the eleven-digit number below has no account, so it
		// gets the not-registered toast.
		assertEquals("请输入正确的手机号码", tap(box.findViewById(R.id.set_backpwd_sure)));
		((TextView) box.findViewById(R.id.set_backpwd_phone)).setText("13800000032");
		assertEquals("该号码还未注册!", tap(box.findViewById(R.id.set_backpwd_sure)));
	}

	@Test
	public void licenceLinkOpensTheAgreement() {
		register().findViewById(R.id.tv_Agreement).performClick();
		PhoneHost.next(Agreement.class);
	}

	@Test
	public void realNameLinkOpensTheAgreement() {
		LinphoneActivity main = PhoneHost.loggedIn("13800000051", "secret1");
		// Here the agreement link is reached from the BAOYUE fragment: tapping its cb view brings
		// tv_Agreement into the view tree, hence the two waits.
		main.changeCurrentFragment(FragmentsAvailable.BAOYUE, null);
		PhoneHost.waitFor(() -> main.findViewById(R.id.cb) != null);
		main.findViewById(R.id.cb).performClick();
		PhoneHost.waitFor(() -> main.findViewById(R.id.tv_Agreement) != null);
		main.findViewById(R.id.tv_Agreement).performClick();
		PhoneHost.next(Agreement.class);
	}
}
