/*
 * Covers the recharge card form and the monthly package purchase against a stub server that is
 * seeded with cards first. submit() types a card number and password, taps ok, and returns
 * whichever message comes up, an alert dialog or a toast. The tests reach the card form three
 * ways: from the balance dialog, from the settings row, and from the package payment dialog. They
 * check crediting, each refusal in turn, and the handover from the payment dialog.
 */
package com.renlevo;

import static com.renlevo.AccountPageTest.accountPage;
import static com.renlevo.AccountPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.Window;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The recharge card and the monthly packages. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	@Before
	public void setUp() {
		// Each test starts with a new server and no live service left from an earlier test.
		PhoneHost.boot();
	}

	private static String submit(LinphoneActivity main, String card, String pwd) {
		// Clearing both stores means the wait ends only on this submission's output.
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		PhoneHost.type(main, R.id.cardid, card);
		PhoneHost.type(main, R.id.cardpwd, pwd);
		main.findViewById(R.id.ok).performClick();
		PhoneHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.getLatestToast() != null);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// When both a dialog and a toast appear, the dialog's message is returned; dismissing it
		// keeps it from answering the next call.
		String message = shown == null ? ShadowToast.getTextOfLatestToast() : shadowOf(shown).getMessage().toString();
		if (shown != null) {
			shown.dismiss();
		}
		return message;
	}

	@Test
	public void cardIsCreditedToTheBalance() {
		// A card worth 50; the second balance query must show it as 50.00.
		StubServer.addCard("8800000001", "4321", "50");
		LinphoneActivity main = accountPage(PhoneHost.loggedIn("13800000291", "pw291"));
		main.findViewById(R.id.chaxun_bt).performClick();
		PhoneHost.waitFor(() -> ShadowToast.showedToast("更新信息成功!"));
		// The balance dialog's call-back button opens the card form.
		ShadowDialog.getLatestDialog().findViewById(R.id.querybalance_btn_callBack).performClick();
		PhoneHost.waitFor(() -> main.findViewById(R.id.cardid) != null);
		assertEquals("提交成功正在处理中，请在2分钟以后查询余额！", submit(main, "8800000001", "4321"));
		main.findViewById(R.id.back).performClick();
		// Without this reset, the wait below would succeed at once on the first query's toast.
		ShadowToast.reset();
		PhoneHost.waitFor(() -> main.findViewById(R.id.chaxun_bt) != null);
		main.findViewById(R.id.chaxun_bt).performClick();
		PhoneHost.waitFor(() -> ShadowToast.showedToast("更新信息成功!"));
		assertEquals("可用余额：50.00元", text(ShadowDialog.getLatestDialog().getWindow(), R.id.querybalance_tv_balance));
	}

	@Test
	public void cardChecksAndRefusals() {
		StubServer.addCard("8800000002", "4321", "20");
		LinphoneActivity main = accountPage(PhoneHost.loggedIn("13800000292", "pw292"));
		main.findViewById(R.id.set).performClick();
		PhoneHost.waitFor(() -> main.findViewById(R.id.setting_chong) != null);
		main.findViewById(R.id.setting_chong).performClick();
		PhoneHost.waitFor(() -> main.findViewById(R.id.cardid) != null);
		// In order: a number one digit short, a three-digit password, an unknown number, a wrong
		// password, success, then reuse of the card that was just accepted.
		assertEquals("请输入正确的充值卡号", submit(main, "880000000", "4321"));
		assertEquals("请输入正确的充值卡密", submit(main, "8800000002", "432"));
		assertEquals("充值卡号或者密码错误！", submit(main, "8800000003", "4321"));
		assertEquals("充值卡号或者密码错误！", submit(main, "8800000002", "1234"));
		assertEquals("提交成功正在处理中，请在2分钟以后查询余额！", submit(main, "8800000002", "4321"));
		assertEquals("充值卡无效或已被使用！", submit(main, "8800000002", "4321"));
	}

	@Test
	public void packageBoughtByCard() {
		LinphoneActivity main = accountPage(PhoneHost.loggedIn("13800000301", "pw301"));
		PhoneHost.waitFor(() -> com.renlevo.tang.set.UserConfig.getInstance().price != null);
		main.findViewById(R.id.chonzhi_bt).performClick();
		PhoneHost.waitFor(() -> main.findViewById(R.id.goumai) != null);
		assertEquals("3月", text(main.getWindow(), R.id.text2));
		assertEquals("售价80元", text(main.getWindow(), R.id.tv2));
		main.findViewById(R.id.goumai).performClick();
		// With no package row chosen, the refusal toast is there right after the tap, with no
		// wait.
		assertEquals("请选择包月类型!", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.re2).performClick();
		main.findViewById(R.id.goumai).performClick();
		// The payment dialog fragment is found by its tag "zhifu".
		PhoneHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("zhifu") != null);
		Dialog pay = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("zhifu")).getDialog();
		assertTrue(pay.getWindow().hasFeature(Window.FEATURE_NO_TITLE)); // no empty title band
		pay.findViewById(R.id.guanfang_chrage).performClick();
		PhoneHost.waitFor(() -> main.findViewById(R.id.cardid) != null);
		// Choosing official recharge closes the payment dialog and puts Chargefragment in the
		// container, prefilled with the logged-in number.
		assertFalse(pay.isShowing());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof Chargefragment);
		assertEquals("13800000301", text(main.getWindow(), R.id.phone));
	}
}
