/*
 * Tests the rows of the settings page against a stub server. settings() saves an account, can zero
 * its uid so that it looks unbound, launches the app, and opens the page through history and then
 * set. Helpers wait for a view before tapping it and then idle the main looper, read or fill the
 * views of the topmost dialog, and wait for an exact toast text. Some tests hold the StubServer
 * class lock while tapping a row and leaving its page, so that the answer is handled after the
 * page is gone. The two instrumented classes let newNumberCodeChecks reach a code timeout by
 * advancing the looper.
 */
package com.renlevo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renlevo.tang.set.UserConfig;
import com.renlevo.tang.set.source.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.StubServer;

/** The settings page reached from the account page, and what its rows do. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.renlevo.Gettrimnum", "com.renlevo.BangDing" }) // their clock follows the looper's
public class SettingsTest {
	// The launched dialer activity; settings(), aboutRecommendAndHotline and updateCheck set it.
	private LinphoneActivity main;

	@Before
	public void setUp() {
		PhoneHost.boot();
		// Sets the latest version to 1.0 with no link, the version the about dialog reports;
		// updateCheck changes it.
		StubServer.setLatestVersion("1.0", null);
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(PhoneHost.app());
	}

	/** A saved account (unbound: uid 0, as before any binding), on the settings page. */
	private void settings(String phone, boolean bound) {
		// Every account made here has the password "secret1", which forgottenPasswordFromSettings
		// and changePassword depend on.
		PhoneHost.saveAccount(phone, "secret1");
		if (!bound) {
			// Writes 0 under "uid" after the save.
			prefs().edit().putInt("uid", 0).commit();
		}
		main = (LinphoneActivity) PhoneHost.launch();
		openSettings();
	}

	private void openSettings() {
		// The settings row is reached through history first, then set.
		tap(R.id.history);
		tap(R.id.set);
		assertTrue(shown() instanceof Setting_layoutFragment);
	}

	private Fragment shown() {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	private void tap(int id) {
		// waitFor is bounded, so if the view never shows up, findViewById returns null and
		// performClick throws NullPointerException.
		PhoneHost.waitFor(() -> main.findViewById(id) != null);
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A view of the dialog on top. */
	private static TextView dlg(int id) {
		// Reads from the most recently shown dialog, which may already be closed; it fails if no
		// dialog was ever shown.
		return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	private static void press(int id) {
		dlg(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// texts must hold at least ids.length values; extra ones are ignored.
	private static void fill(int[] ids, String... texts) {
		for (int i = 0; i < ids.length; i++) {
			dlg(ids[i]).setText(texts[i]);
		}
	}

	private static void toast(String text) {
		// waitFor gives up silently after 400 rounds, so the assert is what fails a test on a
		// missing toast.
		PhoneHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unboundNumberIsRefused() {
		settings("13800000100", false);
		for (int id : new int[] { R.id.setting_resetlogin, R.id.setting_resetnum, R.id.setting_chong,
				R.id.setting_nquery, R.id.setting_mquery, R.id.setting_hquery }) {
			// Every row gives the same text, so the toast store is cleared each time to prove that
			// this tap showed it.
			ShadowToast.reset();
			tap(id);
			toast("你的号码还未绑定!");
		}
		// These two rows refuse with an alert dialog instead of a toast.
		for (int id : new int[] { R.id.setting_changepwd, R.id.setting_backpwd }) {
			tap(id);
			assertEquals("尚未注册绑定号码!请先注册绑定", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		assertTrue(shown() instanceof Setting_layoutFragment);
		// No fragment with the tag "numquery" must have been added.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("numquery"));
	}

	@Test
	public void rowsOpenTheirPages() {
		settings("13800000101", true);
		// Collects each page's class name followed by its "type" argument, or by a bare space when
		// there are no arguments, e.g. "Chargefragment0 " for the first row.
		String seen = "";
		for (int id : new int[] { R.id.setting_chong, R.id.settingchongzhi, R.id.setting_mquery, R.id.setting_hquery,
				R.id.setting_zhifei, R.id.setting_chongzhi, R.id.setting_help, R.id.setting_changepwd, R.id.setting_resetnum }) {
			tap(id);
			Bundle args = shown().getArguments();
			seen += shown().getClass().getSimpleName() + (args == null ? " " : args.getInt("type") + " ");
			// Returns to the settings page before the next row is tapped.
			main.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Chargefragment0 Chargefragment SettingQuery1 SettingQuery2 SettingMes0 SettingMes1 SettingMes2 "
				+ "SettingRetakePwd SettingChangeNum ", seen);
		tap(R.id.back);
		assertTrue(shown() instanceof ActMonthlyRecharge);
	}

	@Test
	public void forgottenPasswordFromSettings() {
		settings("13800000110", true);
		tap(R.id.setting_backpwd);
		// The dialog is prefilled with the saved number.
		assertEquals("13800000110", dlg(R.id.set_backpwd_phone).getText().toString());
		press(R.id.set_backpwd_sure);
		toast("密码已发送到您的手机");
		// The stub server's last text message to the number must carry the saved password.
		assertTrue(StubServer.lastText("13800000110").contains("secret1"));
	}

	@Test
	public void dailySignInOncePerDay() {
		StubServer.setSignInMoney("0.50");
		settings("13800000102", true);
		tap(R.id.qiandaolayout);
		// Waits until the result no longer shows its in-progress prefix.
		PhoneHost.waitFor(() -> !dlg(R.id.set_qiandao_result).getText().toString().startsWith("正在"));
		assertEquals("签到成功，获得0.50元！\n当前余额：0.50元", dlg(R.id.set_qiandao_result).getText().toString());
		press(R.id.set_qiandao_sure);
		// A second sign-in on the same day gets the refusal.
		tap(R.id.qiandaolayout);
		PhoneHost.waitFor(() -> !dlg(R.id.set_qiandao_result).getText().toString().startsWith("正在"));
		assertEquals("今天已经签到过了，明天再来吧！", dlg(R.id.set_qiandao_result).getText().toString());
	}

	@Test
	public void registerAndBindFromSettings() {
		settings("13800000103", false);
		tap(R.id.setting_reg);
		int[] f = { R.id.set_reg_phone, R.id.set_reg_pwd, R.id.set_reg_confirmpwd };
		fill(f, "13800000113", "secret2", "secret2");
		press(R.id.set_reg_sure);
		toast("注册绑定成功!");
		assertEquals("13800000113", prefs().getString("pref_username_key", ""));
		// UserConfig holds uid as a string, so the stored int is compared as text.
		assertEquals(UserConfig.getInstance().uid, prefs().getInt("uid", 0) + "");
		tap(R.id.setting_reg);
		// Submitting again once bound gives the already-bound refusal.
		press(R.id.set_reg_sure);
		toast("手机已绑定，如有必要请更改绑定！");
	}

	@Test
	public void registerChecks() {
		settings("13800000104", false);
		// The target number already exists with another password, so the last step fails on the
		// password.
		StubServer.addAccount("13800000114", "other1");
		tap(R.id.setting_reg);
		int[] f = { R.id.set_reg_phone, R.id.set_reg_pwd, R.id.set_reg_confirmpwd };
		// Checked in order: a leading 0, ten digits, a confirmation that differs, then a wrong
		// password for the existing number.
		fill(f, "07551234567", "secret2", "secret2");
		press(R.id.set_reg_sure);
		toast("请输入您正确的手机号码\n注意：手机号码请不要加0");
		fill(f, "1380000011", "secret2", "secret2");
		press(R.id.set_reg_sure);
		toast("请输入您正确的手机号码\n号码长度不对！");
		fill(f, "13800000114", "secret2", "secret3");
		press(R.id.set_reg_sure);
		toast("两次输入的号码不一致！");
		fill(f, "13800000114", "secret2", "secret2");
		press(R.id.set_reg_sure);
		toast("密码错误!");
		// A failed registration must leave the uid at 0.
		assertEquals(0, prefs().getInt("uid", 0));
	}

	@Test
	public void logInAsAnotherAccount() {
		settings("13800000105", true);
		int uid = StubServer.addAccount("13800000115", "other1");
		tap(R.id.setting_resetlogin);
		int[] f = { R.id.set_changeuser_phone, R.id.set_changeuser_pwd };
		// A five-character password is refused first, then a wrong password, then an unknown
		// number, then the working pair.
		fill(f, "13800000115", "other");
		press(R.id.set_changeuser_sure);
		toast("密码太弱了，请输入6位长度以上的密码！");
		fill(f, "13800000115", "other2");
		press(R.id.set_changeuser_sure);
		toast("密码错误！");
		fill(f, "13800000199", "other1");
		press(R.id.set_changeuser_sure);
		toast("手机号码错误,请重新输入!");
		fill(f, "13800000115", "other1");
		press(R.id.set_changeuser_sure);
		toast("登录成功!");
		assertEquals("13800000115", prefs().getString("pref_username_key", ""));
		assertEquals(uid, prefs().getInt("uid", 0));
	}

	@Test
	public void changePassword() {
		settings("13800000106", true);
		tap(R.id.setting_changepwd);
		int[] f = { R.id.set_retakepwd_old, R.id.set_retakepwd_new, R.id.set_retakepwd_confirm };
		// Each row holds the old password, the new one, its confirmation, and the toast expected
		// after sure.
		for (String[] t : new String[][] { { "secret9", "newpwd1", "newpwd1", "旧密码错误!" },
				{ "secret1", "newpwd1", "newpwd2", "两次密码不一致,请重新输入." },
				{ "secret1", "new", "new", "密码太弱了，请输入6位长度以上的密码！" },
				{ "secret1", "newpwd1", "newpwd1", "密码修改成功!" } }) {
			for (int i = 0; i < 3; i++) {
				PhoneHost.type(main, f[i], t[i]);
			}
			tap(R.id.set_retakepwd_sure);
			toast(t[3]);
		}
		assertTrue(shown() instanceof Setting_layoutFragment);
		assertEquals("newpwd1", prefs().getString("pref_passwd_key", ""));
		// Signing in still works with the saved new password.
		tap(R.id.qiandaolayout); // the server takes the new password
		PhoneHost.waitFor(() -> !dlg(R.id.set_qiandao_result).getText().toString().startsWith("正在"));
		assertTrue(dlg(R.id.set_qiandao_result).getText().toString().startsWith("签到成功"));
	}

	/** From the settings page to the new-number page, asking a code for phone. */
	private String bindCode(String phone) {
		// When BangDing is already shown, only the phone is retyped, so a second call stays on the
		// same page.
		if (!(shown() instanceof BangDing)) {
			tap(R.id.setting_resetnum);
			tap(R.id.set_changenum_bangding);
		}
		PhoneHost.type(main, R.id.edit_phone, phone);
		// Compared by reference, so the wait ends once the server has recorded a new /sms request.
		Object before = StubServer.lastRequest("/sms");
		tap(R.id.login_code2);
		PhoneHost.waitFor(() -> StubServer.lastRequest("/sms") != before);
		return StubServer.lastCode(phone);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void newNumberCodeChecks() {
		settings("13800000112", true);
		// A ten-digit number is refused before any code is sent.
		bindCode("1380000012");
		toast("请输入正确的手机号码");
		String code = bindCode("13800000122");
		PhoneHost.type(main, R.id.edit_code, "0000");
		tap(R.id.login_new2);
		toast("验证码错误！");
		PhoneHost.type(main, R.id.edit_code, code);
		PhoneHost.type(main, R.id.edit_phone, "13800000123"); // not the number the code went to
		// The expected toast text is the same as the previous one, so the store is cleared to
		// prove a fresh refusal.
		ShadowToast.reset();
		tap(R.id.login_new2);
		toast("验证码错误！");
		PhoneHost.type(main, R.id.edit_phone, "13800000122");
		// Moves the looper clock past 120 seconds, after the code was sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		tap(R.id.login_new2);
		toast("验证码超时，请重新获取");
	}

	/** Taps id, then the dialer before the server answers. */
	private void tapAndLeave(int id) {
		// Both taps run before the lock is released.
		synchronized (StubServer.class) {
			tap(id);
			tap(R.id.dialer);
		}
	}

	@Test
	public void changeAndSwitchNumber() {
		settings("13800000107", true);
		PhoneHost.type(main, R.id.edit_code, bindCode("13800000117"));
		tapAndLeave(R.id.login_new2);
		// Once the answer has been handled, the change-number page shows the new number and the
		// saved username follows it.
		PhoneHost.waitFor(() -> shown() instanceof SettingChangeNum);
		assertEquals("13800000117", text(R.id.set_changenum_phone));
		PhoneHost.waitFor(() -> "13800000117".equals(prefs().getString("pref_username_key", "")));
		assertEquals("13800000117", prefs().getString("pref_username_key", ""));
		// The switch list shows the earlier number in yonghu1; choosing it with bbt1 and
		// confirming with login_new switches back.
		tap(R.id.set_changenum_qiehuan);
		assertEquals("13800000107", text(R.id.yonghu1));
		tap(R.id.bbt1);
		tapAndLeave(R.id.login_new);
		PhoneHost.waitFor(() -> "13800000107".equals(prefs().getString("pref_username_key", "")));
		assertEquals("13800000107", prefs().getString("pref_username_key", ""));
		assertEquals("13800000107", text(R.id.set_changenum_phone));
		tap(R.id.set_changenum_qiehuan);
		tap(R.id.bbt2);
		// Deleting the second entry with sahnchu leaves yonghu2 empty when the list is reopened.
		tap(R.id.sahnchu);
		tap(R.id.set_changenum_qiehuan);
		assertEquals("", text(R.id.yonghu2));
	}

	@Test
	public void displayAndCallSettings() {
		settings("13800000108", true);
		// Before the boot option is turned on, a boot broadcast must start no service.
		PhoneHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(PhoneHost.app()).getNextStartedService());
		tap(R.id.setting_shownum);
		// Turned on in the show-number dialog, the boot checkbox then appears checked in the
		// call-settings dialog too.
		dlg(R.id.setting_other_boot).performClick();
		press(R.id.setting_other_sure);
		toast("修改成功!");
		tap(R.id.setting_callset);
		assertTrue(((CheckBox) dlg(R.id.setting_other_boot)).isChecked());
		dlg(R.id.setting_answer_call).performClick();
		press(R.id.setting_other_sure);
		// The answer-call preference defaults to true here and must be false after the toggle.
		assertFalse(prefs().getBoolean("pref_answer_call", true));
		// Now that boot is enabled, the same broadcast starts LinphoneService.
		PhoneHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LinphoneService.class.getName(), shadowOf(PhoneHost.app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aboutRecommendAndHotline() {
		PhoneHost.loggedIn("13800000109", "secret1");
		// Waits until the "kefu" entry appears in the "test1" preferences.
		PhoneHost.waitFor(() -> PhoneHost.app().getSharedPreferences("test1", 0).contains("kefu"));
		PhoneHost.boot(); // the app starts again: the hotline the dialer fetched serves from then on
		main = (LinphoneActivity) PhoneHost.launch();
		openSettings();
		tap(R.id.setting_about);
		assertEquals("云联电话\n版本号：1.0", dlg(R.id.set_help_content).getText().toString());
		press(R.id.set_help_sure);
		tap(R.id.setting_tuijian);
		press(R.id.set_recomm_share);
		// The share chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
		Intent share = shadowOf(PhoneHost.app()).getNextStartedActivity();
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		tap(R.id.setting_kefu);
		toast("云联电话客服热线是 :4008001234");
		Intent dial = shadowOf(PhoneHost.app()).getNextStartedActivity();
		assertEquals("tel:4008001234", dial.getDataString());
	}

	@Test
	public void exitClearsTheAccount() {
		settings("13800000110", true);
		// Negative comes first and must keep the account, which the uid check on the second round
		// shows; positive then clears it.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			assertTrue(prefs().getInt("uid", 0) > 0);
			tap(R.id.setting_exit);
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, prefs().getInt("uid", -1));
		assertFalse(prefs().getBoolean("first_launch_suceeded_once_key", true));
		assertEquals("", UserConfig.getInstance().phone);
		assertTrue(cn.jpush.android.api.JPushInterface.isPushStopped(PhoneHost.app()));
		assertTrue(main.isFinishing());
		// Exiting stops LinphoneService and finishes the activity.
		assertEquals(LinphoneService.class.getName(), shadowOf(PhoneHost.app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void updateCheck() throws Exception {
		StubServer.setLatestVersion("2.0", "http://biz.callservice.example/app.apk");
		main = PhoneHost.loggedIn("13800000111", "secret1");
		// The offer comes up on login because the server now reports 2.0.
		PhoneHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本,是否更新!!", shadowOf(d).getMessage());
		// Accepting opens the download link as the next activity's data.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://biz.callservice.example/app.apk", shadowOf(PhoneHost.app()).getNextStartedActivity().getDataString());
		openSettings();
		tap(R.id.setting_zaixian);
		// Waits for a dialog object other than d, i.e. a fresh offer from the settings row.
		PhoneHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
		assertEquals("发现新版本,是否更新!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		StubServer.setLatestVersion("1.0", null);
		tap(R.id.setting_zaixian);
		toast("已是最新版本!!");
		StubServer.setLatestVersion("2.0", "http://biz.callservice.example/app.apk");
		// The current request map, compared by reference below.
		Object before = StubServer.lastRequest("/updateapi.php");
		synchronized (StubServer.class) { // the answer comes after the page is gone
			tap(R.id.setting_zaixian);
			Thread.sleep(300);
			tap(R.id.back);
		}
		// Waits until the server has recorded the check; the sleep and idle then let its posted
		// result run with the settings page gone, and the recharge page must stay shown.
		PhoneHost.waitFor(() -> StubServer.lastRequest("/updateapi.php") != before);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown() instanceof ActMonthlyRecharge);
		prefs().edit().putString("shenj", "1").commit(); // the dialer is left before the check answers
		// Switches to the dialer and then to contacts, half a second apart, running pending
		// transactions each time; the test ends with no assertion, so it passes as long as nothing
		// throws.
		main.changeCurrentFragment(FragmentsAvailable.DIALER, null);
		main.getSupportFragmentManager().executePendingTransactions();
		Thread.sleep(500);
		main.changeCurrentFragment(FragmentsAvailable.CONTACTS, null);
		main.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
