/*
 * Hosts every main-screen fragment in one container and keeps its live instance in a static field,
 * through which fragments and other classes reach it. On creation it loads the stored account into
 * UserConfig and loads contacts and the call log. It then either sends a user who never finished
 * setup to SetupActivity or shows the dialer. All navigation goes through changeCurrentFragment,
 * where the three menu roots clear the back stack and the other screens stack above them. A change
 * asked for after the state is saved is held and replayed in onStart.
 */
package com.renlevo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.renlevo.setup.SetupActivity;
import com.renlevo.tang.db.CallsLogDB;
import com.renlevo.tang.db.CallsLogUtils;
import com.renlevo.tang.db.ContactDB;
import com.renlevo.tang.db.MyCallsLog;
import com.renlevo.tang.set.UserConfig;
import com.renlevo.tang.set.source.ActMonthlyRecharge;
import com.renlevo.tang.set.source.SettingChangeNum;
import com.renlevo.tang.set.source.SettingMes;
import com.renlevo.tang.set.source.SettingQuery;
import com.renlevo.tang.set.source.SettingRetakePwd;
import com.renlevo.utils.BackHandledFragment;

/**
 * The main screen: one fragment at a time above a menu of dialer, contacts and the account page.
 */
public class LinphoneActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this activity;
	 * callers of instance() must handle null.
	 */
	private static LinphoneActivity instance;
	public static boolean isadd;
	public static boolean isshowhistory;
	public static boolean isfirst = true;
	/**
	 * Read from the test1 preferences in onCreate; empty when nothing is stored.
	 */
	public static String kefu = "";
	public static String sound = "123";
	public Handler mHandler;
	public View dialer;
	private View contacts, history, menu;
	private DialerFragment dialerFragment;
	private boolean stateSaved; // after onSaveInstanceState the back stack can't change until the screen starts again
	/**
	 * Only the latest change asked for while stateSaved is true is kept, together with
	 * pendingExtras; an earlier one is overwritten.
	 */
	private FragmentsAvailable pendingFragment;
	private Bundle pendingExtras;

	public static LinphoneActivity instance() {
		return instance;
	}

	public static boolean isInstanciated() {
		return instance != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mHandler = new Handler();
		setContentView(R.layout.main);
		menu = findViewById(R.id.menu);
		dialer = findViewById(R.id.dialer);
		dialer.setOnClickListener(this);
		contacts = findViewById(R.id.contacts);
		contacts.setOnClickListener(this);
		history = findViewById(R.id.history);
		history.setOnClickListener(this);

		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(this);
		UserConfig config = UserConfig.getInstance();
		config.setPhone(share.getString(getString(R.string.pref_username_key), ""));
		config.pwd = share.getString(getString(R.string.pref_passwd_key), "");
		// A stored 0 means no uid and becomes an empty string; 1024 becomes "1024".
		int uid = share.getInt(getString(R.string.setting_reg_uid), 0);
		config.uid = uid == 0 ? "" : uid + "";
		config.getv(this);
		kefu = getSharedPreferences("test1", MODE_PRIVATE).getString("kefu", "");
		ContactDB.Instance().load(this);
		CallsLogUtils.instance().setCallsLogs(new CallsLogDB(this).getAllCallsLog());

		// The account, contacts and call log above are loaded even when setup is still needed; in
		// that case the activity finishes without showing any fragment.
		if (!share.getBoolean(getString(R.string.first_launch_suceeded_once_key), false)) {
			startActivity(new Intent().setClass(this, SetupActivity.class));
			finish();
			return;
		}
		changeCurrentFragment(FragmentsAvailable.DIALER, null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Any other new intent leaves the current screen unchanged.
		if (intent.getData() != null || intent.getBundleExtra("bundle") != null) {
			// a tel: link's or the system dialer's number is kept in the preferences; the dialer calls it on resume
			changeCurrentFragment(FragmentsAvailable.DIALER, null);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		stateSaved = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Cleared before the replay, otherwise the replayed change would be queued again.
		stateSaved = false;
		if (pendingFragment != null) {
			FragmentsAvailable fragment = pendingFragment;
			pendingFragment = null;
			changeCurrentFragment(fragment, pendingExtras);
		}
	}

	@Override
	protected void onDestroy() {
		// A newer activity may already have replaced instance; only this activity's own reference
		// is dropped.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == dialer) {
			changeCurrentFragment(FragmentsAvailable.DIALER, null);
		} else if (v == contacts) {
			changeCurrentFragment(FragmentsAvailable.CONTACTS, null);
		} else if (v == history) {
			changeCurrentFragment(FragmentsAvailable.HISTORY, null);
		}
	}

	@Override
	public void onBackPressed() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		// The fragment in the container gets the key first; the default pop or finish runs only
		// when it is not a BackHandledFragment or returns false.
		if (!(f instanceof BackHandledFragment) || !((BackHandledFragment) f).onBackPressed()) {
			super.onBackPressed();
		}
	}

	public void changeCurrentFragment(FragmentsAvailable newFragmentType, Bundle extras) {
		// After onSaveInstanceState the change is stored for onStart instead of being committed
		// now.
		if (stateSaved) {
			pendingFragment = newFragmentType;
			pendingExtras = extras;
			return;
		}
		Fragment newFragment;
		switch (newFragmentType) {
		case DIALER:
			newFragment = new DialerFragment();
			break;
		case CONTACTS:
			newFragment = new ContactsFragment();
			break;
		case HISTORY:
			newFragment = new ActMonthlyRecharge();
			break;
		case HISTORY_DETAIL:
			newFragment = new HistoryDetailFragment();
			break;
		case SETTINGS:
			newFragment = new Setting_layoutFragment();
			break;
		case SET_MES:
			newFragment = new SettingMes();
			break;
		case SET_QUERY:
			newFragment = new SettingQuery();
			break;
		case CHARGE:
		// Both values open the same Chargefragment.
		case SET_CHONGZHIKA:
			newFragment = new Chargefragment();
			break;
		case BAOYUE:
			newFragment = new ChongZhi();
			break;
		case ZHIFU:
			// Shown as an untitled dialog over the current screen: the extras are not used and the
			// back stack is left as it is.
			ChargechoseFragment zhifu = new ChargechoseFragment();
			zhifu.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			zhifu.show(getSupportFragmentManager(), "zhifu");
			return;
		case SHIMING:
			newFragment = new ShiMing();
			break;
		case SHENGFENZ:
			newFragment = new IdPhotoFragment();
			break;
		case GAIMI:
			newFragment = new SettingRetakePwd();
			break;
		case GEREN:
			newFragment = new SettingChangeNum();
			break;
		case BANGDING:
			newFragment = new BangDing();
			break;
		case QIEHUAN:
		// QIEHUAN and any value not listed above fall back to QieHuan.
		default:
			newFragment = new QieHuan();
			break;
		}
		if (extras != null) {
			newFragment.setArguments(extras);
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The menu roots clear the whole back stack, and the pop is queued ahead of this commit,
		// so a root never has screens left under it. Every other screen is pushed under its enum
		// name, so the back key returns to the screen below.
		if (newFragmentType == FragmentsAvailable.DIALER || newFragmentType == FragmentsAvailable.CONTACTS
				|| newFragmentType == FragmentsAvailable.HISTORY) {
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			transaction.addToBackStack(newFragmentType.toString());
		}
		transaction.replace(R.id.fragmentContainer, newFragment);
		// The stateSaved check above already defers changes made after the state is saved.
		transaction.commitAllowingStateLoss();
	}

	/** {height, width} of the screen in pixels. */
	public int[] getpx() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return new int[] { dm.heightPixels, dm.widthPixels };
	}

	public void hideMenu(boolean hide) {
		menu.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	public void selectMenu(FragmentsAvailable menuToSelect) {
		dialer.setSelected(menuToSelect == FragmentsAvailable.DIALER);
		contacts.setSelected(menuToSelect == FragmentsAvailable.CONTACTS);
		history.setSelected(menuToSelect == FragmentsAvailable.HISTORY);
	}

	public void updateDialerFragment(DialerFragment fragment) {
		dialerFragment = fragment;
	}

	public void setAddresGoToDialerAndCall(String number, String name, Uri photo) {
		changeCurrentFragment(FragmentsAvailable.DIALER, null);
		// Runs the queued replacement now, so the dialer is in place before the call.
		// dialerFragment is whatever instance last registered through updateDialerFragment, and no
		// call is made while none has.
		getSupportFragmentManager().executePendingTransactions();
		if (dialerFragment != null) {
			// The number goes in a "call" URI; 123 becomes call:123.
			dialerFragment.newOutgoingCall(new Intent().setData(Uri.fromParts("call", number, null)));
		}
	}

	public void displayHistoryDetail(String number, MyCallsLog log) {
		Bundle extras = new Bundle();
		extras.putString("DisplayName", log.name);
		extras.putString("number", number);
		// Types 1, 2 and 3 get three fixed labels, and any other value gets a fourth.
		extras.putString("CallStatus", log.type == 1 ? "呼入" : log.type == 2 ? "拨出" : log.type == 3 ? "未接" : "未知");
		extras.putString("CallTime", log.duration);
		extras.putString("CallDate", log.date);
		changeCurrentFragment(FragmentsAvailable.HISTORY_DETAIL, extras);
	}

	public void resetClassicMenuLayoutAndGoBackToCallIfStillRunning() {
		hideMenu(false);
		// LinphoneManager.getLc throws when the service has not created the manager. The reorder
		// flag brings a running call screen forward instead of starting a new one.
		if (LinphoneManager.getLc().getCallsNb() > 0 && InCallActivity2.isInstanciated()) {
			startActivity(new Intent(this, InCallActivity2.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		}
	}

	public boolean isContactPresenceDisabled() {
		return getResources().getBoolean(R.bool.disable_all_presence_features);
	}

	public void exit() {
		// Stopping the service destroys the LinphoneManager in its onDestroy.
		stopService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
		finish();
	}
}
