package com.renlevo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;

import cn.jpush.android.api.InstrumentedActivity;

import com.renlevo.compatibility.Compatibility;

public class LinphoneLauncherActivity extends InstrumentedActivity {
  private Handler mHandler;
  private ServiceWaitThread mThread;
  private SharedPreferences.Editor ed;

private SharedPreferences share;


@Override
protected void onResume() {

super.onResume();
}


@Override
protected void onPause() {
super.onPause();
}

  @Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
share= PreferenceManager.getDefaultSharedPreferences(this);

	Intent intent = getIntent();//获取电话拨号中的号码输入的号码
			if (intent.getData() != null)//判断是否是拨号调用的
			{
				String num = PhoneNumberUtils.getNumberFromIntent(intent, this);//获取电话拨号中的号码
				share.edit().putBoolean(getString(R.string.pref_call_phone_type), true)
				.putString(getString(R.string.pref_call_phone_num), num).commit();

			}
			boolean start = share.getBoolean(getString(R.string.pref_call_phone_type), false);
			if (start ) {
				finish();
			} 
        
    if (getResources().getBoolean(R.bool.isTablet)) {
        // Force the landscape orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    setContentView(R.layout.launcher);
    mHandler = new Handler();

    if (getResources().getBoolean(R.bool.enable_push_id)) {
        Compatibility.initPushNotificationService(this);
    }

    if (LinphoneService.isReady()) {
        onServiceReady();
    } else {
        // start linphone as background
        startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
        mThread = new ServiceWaitThread();
        mThread.start();
    }
    	
	        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);//拿到sp		
			 ed = sp.edit();
			
           ed.putString("shenj", "1");
           ed.commit();
}

protected void onServiceReady() {
    LinphoneService.instance().setActivityToLaunchOnIncomingReceived(LinphoneActivity.class);

    mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
            share.getInt(getString(R.string.setting_reg_uid), 0);
            share.getBoolean(getString(R.string.first_launch_suceeded_once_key), false);
            startActivity(new Intent().setClass(LinphoneLauncherActivity.this, LinphoneActivity.class)
                    .setData(getIntent().getData()));
            finish();
        }
    }, 200);
}

private class ServiceWaitThread extends Thread {
    @Override
    public void run() {
        while (!LinphoneService.isReady()) {
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                throw new RuntimeException("waiting thread sleep() has been interrupted");
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onServiceReady();
            }
        });
        mThread = null;
    }
}

}
