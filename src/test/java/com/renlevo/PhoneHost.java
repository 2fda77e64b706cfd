package com.renlevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.phone.MediaProvider;
import stubs.phone.PhoneProvider;
import stubs.server.StubServer;

/** Plays the phone's part for tests and the start command: providers, service start, next screens. */
public final class PhoneHost {
	/** The lifecycle of the screen next() built last. */
	public static ActivityController<? extends Activity> last;

	private PhoneHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The server, and the phone's contacts, call log and media store. */
	public static void boot() {
		if (LinphoneService.instance() != null) {
			LinphoneService.instance().onDestroy(); // the last test's app process ends
		}
		StubServer.start();
		Robolectric.setupContentProvider(PhoneProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(PhoneProvider.class, "call_log");
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	/** An account the server knows, saved as a login leaves it. */
	public static int saveAccount(String phone, String pwd) {
		int uid = StubServer.addAccount(phone, pwd);
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(app().getString(R.string.pref_username_key), phone)
				.putString(app().getString(R.string.pref_passwd_key), pwd)
				.putInt(app().getString(R.string.setting_reg_uid), uid)
				.putBoolean(app().getString(R.string.first_launch_suceeded_once_key), true).commit();
		return uid;
	}

	/** A saved account, started from the launcher: the dialer. */
	public static LinphoneActivity loggedIn(String phone, String pwd) {
		saveAccount(phone, pwd);
		return (LinphoneActivity) launch();
	}

	/** Taps the launcher icon and follows to the screen LinphoneActivity leads to. */
	public static Activity launch() {
		Robolectric.buildActivity(LinphoneLauncherActivity.class).setup();
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(LinphoneService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(LinphoneService.class, service).create();
		return next(LinphoneActivity.class);
	}

	/** Builds the activity the app started last, after checking its class. */
	public static <T extends Activity> T next(Class<T> cls) {
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		last = controller;
		return controller.get();
	}

	/** Runs the main looper until cond holds (background threads post their results there). */
	public static void waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a field and types into it. */
	public static void type(Activity activity, int id, String text) {
		android.widget.TextView field = (android.widget.TextView) activity.findViewById(id);
		field.requestFocus();
		shadowOf(activity).setCurrentFocus(field); // Robolectric keeps the window's focus apart
		field.setText(text);
	}

	public static void screenshot(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
