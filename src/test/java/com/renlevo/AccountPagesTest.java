/*
 * Robolectric tests of pages opened from settings and of the ads shown during a call. setUp boots
 * PhoneHost, saves one account under PHONE and launches the main activity, so every test starts
 * with that account and its uid. tap clicks and drains the main looper, so each fragment switch is
 * done before the next assertion. call() dials a number and returns the in-call activity that
 * follows.
 */
package com.renlevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlevo.tang.set.HttpUtils;
import com.renlevo.tang.set.MD5;
import com.renlevo.tang.set.Misc;

import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The records pages, the text and help pages, and the in-call ads. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {
	private static final String PHONE = "13800000032";
	private LinphoneActivity main;
	/**
	 * The uid that saveAccount assigned, expected in the records pages' URLs and in the sign-in
	 * request.
	 */
	private int uid;

	@Before
	public void setUp() {
		PhoneHost.boot();
		uid = PhoneHost.saveAccount(PHONE, "pw32");
		main = (LinphoneActivity) PhoneHost.launch();
	}

	private void tap(int id) {
		main.findViewById(id).performClick();
		// Draining the looper runs posted fragment transactions and click work before the next
		// step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void openSettings() {
		// Settings opens from the account page, so two taps are needed.
		tap(R.id.history);
		tap(R.id.set);
	}

	@Test
	public void recordRowsLoadTheAccountsPages() throws Exception {
		openSettings();
		tap(R.id.setting_mquery);
		assertEquals("账户流水", text(R.id.zc_webcanvas_title));
		assertPage("chongzhi");
		// Back returns to settings so that the second row can be tapped.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		tap(R.id.setting_hquery);
		assertEquals("话单查询", text(R.id.zc_webcanvas_title));
		assertPage("huadan");
	}

	@Test
	public void recordRowWithoutNetworkGoesBackToSettings() {
		openSettings();
		// Clearing the active network makes the row's network check fail before any page opens.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(R.id.setting_hquery);
		assertEquals("网络连接失败,请检查你的网络!", ShadowToast.getTextOfLatestToast());
		// The settings fragment stays in the container.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof Setting_layoutFragment);
	}

	private void assertPage(String page) throws Exception {
		String url = shadowOf((WebView) main.findViewById(R.id.settingcontent2_dialog2_webview)).getLastLoadedUrl();
		// The page URL carries the phone and uid as query parameters; the stub's page is then
		// fetched to check that it names the account.
		assertEquals("http://biz.callservice.example/" + page + ".php?phone=" + PHONE + "&uid=" + uid, url);
		assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains(PHONE + " 余额"));
	}

	@Test
	public void textRowsShowTheirTextsAndHelpListsTheServersQuestions() {
		openSettings();
		int[] rows = { R.id.setting_zhifei, R.id.setting_chongzhi, R.id.setting_help };
		int[] texts = { R.string.string_zifei, R.string.string_chong, R.string.string_help };
		// Each row opens a text page showing the matching string resource, and back returns to
		// settings for the next row.
		for (int i = 0; i < 3; i++) {
			tap(rows[i]);
			assertEquals(main.getString(texts[i]), text(R.id.tv_information));
			tap(R.id.back);
		}
		tap(R.id.setting_help);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.help_center);
		// The help list gets its adapter only after the server's questions arrive.
		PhoneHost.waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter help = list.getExpandableListAdapter();
		// There is one group per question, and group 0's single child is its answer.
		assertEquals(3, help.getGroupCount());
		View title = help.getGroupView(0, false, null, list), answer = help.getChildView(0, 0, true, null, list);
		assertEquals("如何拨打电话？", ((TextView) title.findViewById(R.id.sipUri)).getText());
		assertTrue(((TextView) answer).getText().toString().startsWith("在拨号盘输入号码后点呼叫"));
	}

	/** Dials from the dialer, with a credit the daily sign-in gave, and waits for the server's pictures. */
	private InCallActivity2 call() {
		// Every media source reports a 1000 ms length and no preparation delay, so the call
		// screen's players can run without real files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// This sends the same fields Settingqiandao's task sends, built the same way.
		new HttpUtils().getJson("http://mob.callservice.example:8899/sign_in", new String[] { "uid", "pwd", "sign" },
				new String[] { uid + "", Misc.cryptDataByPwd("pw32"), MD5.toMD5(uid + "SIGN_SALT_PLACEHOLDER") }, 1);
		PhoneHost.type(main, R.id.Adress, "13812345678");
		tap(R.id.Call);
		// Returns the next started activity, expected to be the in-call screen.
		return PhoneHost.next(InCallActivity2.class);
	}

	@Test
	public void inCallAdsShowTheServersPicturesAndOpenTheirLink() {
		InCallActivity2 call = call();
		ViewPager pager = (ViewPager) call.findViewById(R.id.viewpager);
		// The ads and their pictures arrive asynchronously, so the test waits for the first page's
		// picture.
		PhoneHost.waitFor(() -> pager.getChildCount() > 0
				&& ((ImageView) pager.getChildAt(0).findViewById(R.id.imageview)).getDrawable() != null);
		assertEquals(2, pager.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) call.findViewById(R.id.viewGroup);
		assertEquals(2, dots.getChildCount());
		pager.setCurrentItem(1);
		// Moving to page 1 moves the focused dot as well.
		assertEquals(R.drawable.page_indicator_focused, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		pager.getChildAt(1).performClick(); // a picture without a link
		// peek leaves the queue unchanged, so the next click's intent is still the next one.
		assertNull(shadowOf(PhoneHost.app()).peekNextStartedActivity());
		pager.getChildAt(0).performClick();
		WebViewofguanggao page = PhoneHost.next(WebViewofguanggao.class);
		// The ad page's WebView is the first child of its content view.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://biz.provider.example/page/5.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aLaterCallShowsTheStoredAdsAtOnce() {
		ViewPager first = (ViewPager) call().findViewById(R.id.viewpager);
		PhoneHost.waitFor(() -> first.getAdapter() != null);
		ViewPager later = (ViewPager) call().findViewById(R.id.viewpager);
		// The second call's pager has its adapter without any wait, with the same two pages.
		assertNotNull(later.getAdapter());
		assertEquals(2, later.getAdapter().getCount());
	}
}
