/*
 * Robolectric tests of the account page reached through the history tab. They cover the ad pager
 * and its dots, the icon grid, the hotline, the balance and package dialog, and a server that
 * refuses the account. Several tests hold the monitor of StubServer.class to delay the server's
 * answers until the page has been left. They then sleep and idle the main looper, so any late
 * answer would already have reached the screen. setUp boots PhoneHost before each test.
 */
package com.renlevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlevo.tang.set.UserConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.StubServer;

/** The account page and the balance. */
@RunWith(RobolectricTestRunner.class)
public class AccountPageTest {
	@Before
	public void setUp() {
		PhoneHost.boot();
	}

	/**
	 * Opens the account page and waits until its icon list exists, then returns the same activity
	 * for chaining.
	 */
	static LinphoneActivity accountPage(LinphoneActivity main) {
		main.findViewById(R.id.history).performClick();
		PhoneHost.waitFor(() -> main.findViewById(R.id.new_list) != null);
		return main;
	}

	static String text(Window window, int id) {
		return ((TextView) window.findViewById(id)).getText().toString();
	}

	/**
	 * Pops the next intent started from the application, or null when none is pending, so each
	 * call consumes one intent.
	 */
	static Intent started() {
		return shadowOf(PhoneHost.app()).getNextStartedActivity();
	}

	@Test
	public void adsIconsAndHotline() {
		LinphoneActivity main = PhoneHost.loggedIn("13800000271", "pw271");
		PhoneHost.waitFor(() -> !LinphoneActivity.kefu.isEmpty()); // the dialer fetched the hotline
		accountPage(main);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.viewGroup);
		ViewGroup icons = (ViewGroup) main.findViewById(R.id.new_list);
		// The adapter, the icon rows and the second page's picture all arrive asynchronously, so
		// the test waits for all three.
		PhoneHost.waitFor(() -> pager.getAdapter() != null && icons.getChildCount() > 0
				&& ((ImageView) pager.getChildAt(1).findViewById(R.id.imageview)).getDrawable() != null);
		assertNotNull(((ImageView) pager.getChildAt(1).findViewById(R.id.imageview)).getDrawable()); // the server's picture
		assertEquals(2, dots.getChildCount());
		shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the pager turns on its own
		// Three seconds on the looper clock move the pager from page 0 to page 1, and the focused
		// dot follows.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.page_indicator_focused, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		pager.getChildAt(0).performClick();
		assertEquals("http://biz.provider.example/page/3.html", started().getStringExtra("url"));
		pager.getChildAt(1).performClick(); // its url is "nullValue"
		assertEquals(null, started());

		// This is the second cell of the first icon row; its first child holds the label as its
		// own second child.
		ViewGroup second = (ViewGroup) ((ViewGroup) icons.getChildAt(0)).getChildAt(1);
		assertEquals("流量充值", ((TextView) ((ViewGroup) second.getChildAt(0)).getChildAt(1)).getText());
		second.performClick();
		// The tapped cell opens WebViewofguanggao with the cell's url as an extra.
		Intent page = started();
		assertEquals(WebViewofguanggao.class.getName(), page.getComponent().getClassName());
		assertEquals("http://biz.provider.example/page/2.html", page.getStringExtra("url"));

		main.findViewById(R.id.xiugai_bt).performClick();
		// The hotline button shows the fetched number in a toast and dials it through a tel:
		// intent.
		assertEquals("云联电话客服热线是 :4008001234", ShadowToast.getTextOfLatestToast());
		assertEquals("tel:4008001234", started().getDataString());
	}

	/** Taps 账户, then 拨号 before the server answers the page's fetches. */
	static void leaveEarly(LinphoneActivity main) {
		synchronized (StubServer.class) { // the server answers only after the page is gone
			main.findViewById(R.id.history).performClick();
			// Idling after each tap lets the fragment switch finish while the server is still held
			// back.
			shadowOf(main.getMainLooper()).idle();
			main.findViewById(R.id.dialer).performClick();
			shadowOf(main.getMainLooper()).idle();
		}
	}

	@Test
	public void answersAfterLeavingThePageAreDropped() throws Exception {
		// The uid saved with the account, used to find this account's ads request on the server.
		String uid = String.valueOf(PhoneHost.saveAccount("13800000272", "pw272"));
		// A password in preferences that differs from the saved account's; the UserConfig reset
		// below restores the right one for the second round.
		PreferenceManager.getDefaultSharedPreferences(PhoneHost.app()).edit()
				.putString(PhoneHost.app().getString(R.string.pref_passwd_key), "old272").commit();
		LinphoneActivity main = (LinphoneActivity) PhoneHost.launch();
		leaveEarly(main); // the ads' refusal comes after the page is gone
		// The test waits for the ads request that carries this uid, then sleeps and idles so that
		// a refusal would have been posted by now.
		PhoneHost.waitFor(() -> StubServer.lastRequest("/adapi.php") != null
				&& uid.equals(StubServer.lastRequest("/adapi.php").get("uid")));
		Thread.sleep(300);
		shadowOf(main.getMainLooper()).idle();
		// No refusal toast may appear, because the page that asked is gone.
		assertFalse(ShadowToast.showedToast("账号好像有问题"));

		UserConfig.getInstance().pwd = "pw272"; // the right password again
		leaveEarly(main);
		SharedPreferences ads = main.getSharedPreferences("test", 0);
		// The ads are stored in the "test" preferences under "size", and the wait ends once they
		// have been written.
		PhoneHost.waitFor(() -> ads.getInt("size", 0) > 0); // the ads came after the page was gone
		Thread.sleep(300);
		shadowOf(main.getMainLooper()).idle();
		accountPage(main);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		PhoneHost.waitFor(() -> pager.getAdapter() != null);
		// The reopened page shows the two ads stored from the answer that came after the page was
		// gone.
		assertEquals(2, pager.getAdapter().getCount());
	}

	@Test
	public void packagesFailingAfterLeavingThePageAreDropped() throws Exception {
		LinphoneActivity main = PhoneHost.loggedIn("13800000273", "pw273");
		synchronized (StubServer.class) { // the packages' fetch times out (10 s) after the page is gone
			leaveEarly(main);
			// 11 s outlasts the 10 s timeout while the server is still held.
			Thread.sleep(11000);
		}
		shadowOf(main.getMainLooper()).idle();
		// The failed fetch must not show the network-failure toast.
		assertFalse(ShadowToast.showedToast("联网失败，请检查您的网络信号！"));
	}

	@Test
	public void balanceThenPackage() {
		PhoneHost.saveAccount("13800000281", "pw281");
		LinphoneActivity main = accountPage((LinphoneActivity) PhoneHost.launch());
		main.findViewById(R.id.chaxun_bt).performClick();
		// The test waits for the success toast before reading the dialog that comes with it.
		PhoneHost.waitFor(() -> ShadowToast.showedToast("更新信息成功!"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("可用余额：0.00元", text(dialog.getWindow(), R.id.querybalance_tv_balance));
		assertTrue(text(dialog.getWindow(), R.id.querybalance_tv_validity).startsWith("有效期至：20"));
		dialog.findViewById(R.id.btn_cancel).performClick();

		// After the account gets a package, the same query shows the package type and expiry and
		// hides the balance row.
		StubServer.setPackage("13800000281", 19, "2027-03-31");
		ShadowToast.reset();
		main.findViewById(R.id.chaxun_bt).performClick();
		PhoneHost.waitFor(() -> ShadowToast.showedToast("更新信息成功!"));
		Window shown = ShadowDialog.getLatestDialog().getWindow();
		assertEquals("套餐类型 : 包季", text(shown, R.id.querybalance_tv_product));
		assertEquals("有效期至: 2027-03-31", text(shown, R.id.querybalance_tv_exp_time));
		assertEquals(View.GONE, shown.findViewById(R.id.querybalance_tv_balance).getVisibility());
	}

	@Test
	public void serverRefusesTheAccount() {
		PhoneHost.saveAccount("13800000282", "pw282");
		PreferenceManager.getDefaultSharedPreferences(PhoneHost.app()).edit() // changed on another phone
				.putString(PhoneHost.app().getString(R.string.pref_passwd_key), "old282").commit();
		LinphoneActivity main = accountPage((LinphoneActivity) PhoneHost.launch());
		// The page's ads request is refused as soon as the page opens.
		PhoneHost.waitFor(() -> ShadowToast.showedToast("账号好像有问题"));
		assertTrue(ShadowToast.showedToast("账号好像有问题")); // the ads' refusal
		main.findViewById(R.id.chaxun_bt).performClick();
		PhoneHost.waitFor(() -> ShadowToast.showedToast("数据查询失败,请稍候再试!"));
		// After the failed query, the balance row keeps its placeholder text.
		assertEquals("可用余额：连接中", text(ShadowDialog.getLatestDialog().getWindow(), R.id.querybalance_tv_balance));
	}
}
