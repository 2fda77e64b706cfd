/*
 * Drives the real-name sign-up form through a logged-in dialer on a freshly booted host, with a
 * new phone number for each test. open() walks from the account page through the package page to
 * the form. fields() returns one filler per form field, and photos() answers each of the three
 * camera requests. submit() clears the toasts and taps the submit button. The tests check the
 * form's refusals one by one, the fields that reach the stub server, the picker's first rows, and
 * that an answer arriving after the user has left the form is still shown.
 */
package com.renlevo;

import static com.renlevo.AccountPageTest.accountPage;
import static com.renlevo.AccountPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.renlevo.tang.set.UserConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.Map;

import stubs.server.StubServer;

/** Real-name sign-up, reached from the package page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text takes its real width
public class RealNameTest {
	/**
	 * The dialer activity of the current test, set by open(); every helper looks its views up
	 * here.
	 */
	private LinphoneActivity main;

	@Before
	public void setUp() {
		PhoneHost.boot();
	}

	private void open(String phone) {
		// The password is derived from the number, e.g. "pw13800000311".
		main = accountPage(PhoneHost.loggedIn(phone, "pw" + phone));
		// The recharge button is tapped only once UserConfig holds a price.
		PhoneHost.waitFor(() -> UserConfig.getInstance().price != null);
		main.findViewById(R.id.chonzhi_bt).performClick();
		PhoneHost.waitFor(() -> main.findViewById(R.id.re3) != null);
		// Selecting row re3 must make aa visible; cb then opens the form, whose submit button
		// login_new is waited for.
		main.findViewById(R.id.re3).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.aa).getVisibility());
		main.findViewById(R.id.cb).performClick();
		PhoneHost.waitFor(() -> main.findViewById(R.id.login_new) != null);
	}

	// The ID photos row; the camera writes a picture to the output it is given, or nothing (cancelled).
	private void photos(boolean... taken) throws Exception {
		// taken[i] belongs to the i-th row of rows, so it must hold at least three values or the
		// loop throws ArrayIndexOutOfBoundsException.
		main.findViewById(R.id.poto).performClick();
		PhoneHost.waitFor(() -> main.findViewById(R.id.photo_shouci) != null);
		int[] rows = { R.id.photo_zhenmian, R.id.photo_fanmian, R.id.photo_shouci };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			// getNextStartedActivity consumes the intent, so each row's tap is matched with its
			// own camera request.
			Intent camera = shadowOf(PhoneHost.app()).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			if (taken[i]) {
				try (OutputStream out = main.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
					out.write(new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, 1 });
				}
			}
		}
		// Returns to the form; waiting for the poto row shows the form is back.
		main.findViewById(R.id.back).performClick();
		PhoneHost.waitFor(() -> main.findViewById(R.id.poto) != null);
	}

	private void submit() {
		// Only toasts from this tap can then satisfy a wait or be read as the latest.
		ShadowToast.reset();
		main.findViewById(R.id.login_new).performClick();
	}

	// The form's fields, each filled as the user does, in the order they are checked.
	private Runnable[] fields() {
		// The order matches the refusals array in checksInOrderThenAMissingPhoto, so fields[i]
		// fills exactly the field whose refusal comes i-th.
		return new Runnable[] { () -> PhoneHost.type(main, R.id.xingming, "张三"), () -> {
			main.findViewById(R.id.xingbie).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
		}, () -> PhoneHost.type(main, R.id.shenfenz, "440301199001011234"),
				() -> PhoneHost.type(main, R.id.dizhi, "深圳市南山区"),
				() -> PhoneHost.type(main, R.id.shouhuoren, "李四"),
				() -> PhoneHost.type(main, R.id.shoujihao, "13900000000"), () -> {
					// Picks province row 2 and city row 1, then closes with cancel; the first test
					// expects the chosen text to stay and to be sent.
					main.findViewById(R.id.shouhuodizhi).performClick();
					View wheels = shadowOf(PhoneHost.app()).getLatestPopupWindow().getContentView();
					((ListView) wheels.findViewById(R.id.id_province)).performItemClick(null, 2, 0);
					((ListView) wheels.findViewById(R.id.id_city)).performItemClick(null, 1, 0);
					wheels.findViewById(R.id.cancel).performClick();
				}, () -> PhoneHost.type(main, R.id.xiangqing, "科技园1号"),
				() -> main.findViewById(R.id.cb_deal).performClick() };
	}

	@Test
	public void signUpWithPhotosIsAccepted() throws Exception {
		open("13800000311");
		for (Runnable field : fields()) {
			field.run();
		}
		assertEquals("女", text(main.getWindow(), R.id.xingbie));
		assertEquals("广东省  深圳市", text(main.getWindow(), R.id.shouhuodizhi));
		photos(true, true, true);
		assertEquals("已上传", text(main.getWindow(), R.id.poto));
		assertTrue(((CheckBox) main.findViewById(R.id.cb_deal)).isChecked()); // back on the same form
		// The assertion counts the back stack entries, so two must remain.
		assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount()); // BAOYUE, SHIMING
		submit();
		PhoneHost.waitFor(() -> ShadowToast.showedToast("申请成功！请等待审核!!"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.yisc).getVisibility()); // back on the packages
		shadowOf(Looper.getMainLooper()).idle();
		// After a full idle, cb must end at or before the left edge of yisc; native graphics makes
		// this depend on real text widths.
		assertTrue(main.findViewById(R.id.cb).getRight() <= main.findViewById(R.id.yisc).getLeft()); // apart
		Map<String, String> sent = StubServer.lastRequest("/uploadapi.php");
		// Six request fields joined by spaces; sex is "2" after picking list position 1, and each
		// photo goes out under its own file name.
		assertEquals("张三 2 广东省  深圳市 科技园1号 zhenmian.jpg fanmian.jpg shouci.jpg", sent.get("name") + " " + sent.get("sex")
				+ " " + sent.get("s_address") + " " + sent.get("z_card") + " " + sent.get("f_card") + " " + sent.get("s_card"));
	}

	@Test
	public void answerAfterLeavingTheFormIsShown() throws Exception {
		open("13800000314");
		for (Runnable field : fields()) {
			field.run();
		}
		photos(true, true, true);
		// Both the submit and the switch to the dialer happen before the lock is released.
		synchronized (StubServer.class) { // the answer comes after the form is gone
			submit();
			main.findViewById(R.id.dialer).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		PhoneHost.waitFor(() -> ShadowToast.showedToast("申请成功！请等待审核!!"));
		// waitFor returns after 400 rounds even when the condition is still false, so this assert
		// turns a timeout into a failure.
		assertTrue(ShadowToast.showedToast("申请成功！请等待审核!!"));
	}

	@Test
	public void tappingTheHighlightedRowsChoosesThem() {
		open("13800000313");
		main.findViewById(R.id.shouhuodizhi).performClick();
		View wheels = shadowOf(PhoneHost.app()).getLatestPopupWindow().getContentView();
		((ListView) wheels.findViewById(R.id.id_province)).performItemClick(null, 0, 0);
		assertEquals("北京市  北京市", text(main.getWindow(), R.id.shouhuodizhi));
	}

	@Test
	public void checksInOrderThenAMissingPhoto() throws Exception {
		open("13800000312");
		// The middle photo is left untaken, so once every field is filled the photo check is the
		// only one left to refuse.
		photos(true, false, true);
		String[] refusals = { "请输入姓名", "请选择性别", "请输入身份证号码", "请输入户籍地址", "请输入收货人", "请输入收货手机号",
				"请选择收货地址", "请输入详情地址", "请勾选协议" };
		Runnable[] fields = fields();
		// Each round submits, expects refusal i, then fills field i so that the next submit moves
		// on to the next check.
		for (int i = 0; i < refusals.length; i++) {
			submit();
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			fields[i].run();
		}
		submit();
		// Unlike the field refusals, which are read right after the tap, this last message is
		// waited for.
		PhoneHost.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("图片信息错误!!", ShadowToast.getTextOfLatestToast());
	}
}
