package com.renlevo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.renlevo.ui.AddressText;

import java.lang.reflect.Method;

/**
 * 来电状态监听器
 */
public class PhoneReceiver extends PhoneStateListener {
	private Context ct = null;
	public Button bt1;
	public View mView = null;// 全局变量
	public WindowManager mWindowManager = null;// 全局变量
public boolean windowAdded= false;
	public static AddressText at;
	public static TextView tv;
	public static String showtext;
	public void settext(String text) {
		showtext = text;
	}

	public String gettext() {
		return showtext;
	}
    public boolean inCallClosed= false;
    public PhoneReceiver(Context context) {
        mContext = context;
    }

	public boolean isend = false;

	private static Context mContext;

	public void showwindow(){
		
		
	}

	public void removewindow(){
		if(mView==null || mWindowManager==null || mView==null){
			return;
		}
		if (windowAdded) {
			mWindowManager.removeView(mView);
			LinphoneActivity.isadd = false;
			windowAdded=false;
			mWindowManager = null;
			mView=null;
			if(InCallActivity2.instance()!=null){
				InCallActivity2.instance().manager.listen(this,PhoneStateListener.LISTEN_NONE);
				
				InCallActivity2.instance().stopMusic();	
				InCallActivity2.instance().finish();
			}
		}
	}
    private boolean needAutoAnswer = true; //需要自动接听的标记位
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE: {
			if (InCallActivity2.instance() != null) {
				InCallActivity2.instance().manager.listen(null,
						PhoneStateListener.LISTEN_NONE);
			}
			removewindow();
			isend = false;
			if (LinphoneActivity.isInstanciated()) {
				LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.DIALER, null);
			}
			break;
		}
		case TelephonyManager.CALL_STATE_RINGING: {
			if(!needAutoAnswer){
				if (InCallActivity2.instance() != null) {
					InCallActivity2.instance().manager.listen(null, PhoneStateListener.LISTEN_NONE);
				}
				if (InCallActivity2.instance() != null && inCallClosed) {
				}
				break;
			}
			if (InCallActivity2.instance() != null && inCallClosed) {
			}
			needAutoAnswer = false;//之后的来电不再自动接听

			if (InCallActivity2.instance() != null) {
				InCallActivity2.instance().manager.listen(null,
						PhoneStateListener.LISTEN_NONE);
				InCallActivity2.instance().stopMusic();	
				InCallActivity2.instance().finish();

			}
			if (mContext != null) {
				try {
					TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
					Method getITelephonyMethod = Class.forName(telephonyManager.getClass().getName())
							.getDeclaredMethod("getITelephony");
					getITelephonyMethod.setAccessible(true);
					ITelephony iTelephony = (ITelephony) getITelephonyMethod.invoke(telephonyManager);
					iTelephony.answerRingingCall();
				} catch (Exception e) {
					try {
						//其次有些需要用到广播来唤醒接听电话
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							//摁下耳机键
							Thread.sleep(1000);
							Intent localIntent2 = new Intent("android.intent.action.MEDIA_BUTTON");
							KeyEvent localKeyEvent1 = new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_HEADSETHOOK);
							localIntent2.putExtra("android.intent.extra.KEY_EVENT", localKeyEvent1);
							mContext.sendOrderedBroadcast(localIntent2, null);
						} else {
							//设置模拟插入耳机事件，打开扬声器
							Thread.sleep(1000);//1s之后才执行
							Intent localIntent1 = new Intent(Intent.ACTION_HEADSET_PLUG);
							localIntent1.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
							localIntent1.putExtra("state", 1);
							localIntent1.putExtra("microphone", 1);
							localIntent1.putExtra("name", "Headset");
							//接听
							mContext.sendOrderedBroadcast(localIntent1,"android.permission.CALL_PRIVILEGED");
							//按下耳机键
							Intent localIntent2 = new Intent(Intent.ACTION_MEDIA_BUTTON);
							KeyEvent localKeyEvent1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
							localIntent2.putExtra(Intent.EXTRA_KEY_EVENT, localKeyEvent1);
							mContext.sendOrderedBroadcast(localIntent2,"android.permission.CALL_PRIVILEGED");
							//释放按键纠正电话事件为正常事件
							Intent localIntent3 = new Intent(Intent.ACTION_MEDIA_BUTTON);
							KeyEvent localKeyEvent2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
							localIntent3.putExtra(Intent.EXTRA_KEY_EVENT, localKeyEvent2);
							mContext.sendOrderedBroadcast(localIntent3,"android.permission.CALL_PRIVILEGED");
							//移除插耳机
							Intent localIntent4 = new Intent(Intent.ACTION_HEADSET_PLUG);
							localIntent4.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
							localIntent4.putExtra("state", 0);
							localIntent4.putExtra("microphone", 1);
							localIntent4.putExtra("name", "Headset");
							mContext.sendOrderedBroadcast(localIntent4,"android.permission.CALL_PRIVILEGED");
						}
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				break;
			}
			// 没有 Context 时继续执行摘机状态的处理
		}
		case TelephonyManager.CALL_STATE_OFFHOOK: {
			if(InCallActivity2.instance()!=null){
				InCallActivity2.instance().manager.listen(null,
						PhoneStateListener.LISTEN_NONE);
				InCallActivity2.instance().stopMusic();	
				InCallActivity2.instance().finish();
			}

			break;
		}
		}
	}
}
