/*
 * Runs the outgoing-call screen. onCreate registers a PhoneReceiver for call-state changes and
 * builds the views. If the network is up it starts a CallTask that sends the account, the called
 * number and a signature to a call server; otherwise it shows a toast and finishes. The reply's
 * result code chooses the toast text. Code 0 stores the returned caller number under a fixed
 * contact and may play a tone; any other code closes the screen. Alongside this, getimageurl fills
 * the pager from links cached in the "test5" preferences, and querypic refreshes that cache on its
 * own thread and messages the handler to rebuild the pager.
 */
package com.renlevo;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.renlevo.tang.db.CallsLogDB;
import com.renlevo.tang.db.ContactDB;
import com.renlevo.tang.set.HttpUtils;
import com.renlevo.tang.set.JsonParser;
import com.renlevo.tang.set.MD5;
import com.renlevo.tang.set.Misc;
import com.renlevo.tang.set.UserConfig;
import com.renlevo.tang.set.source.NetWorkUtils;
import com.renlevo.tang.set.source.PhoneUtils;
import com.renlevo.ui.AvatarWithShadow;
import com.renlevo.ui.Numpad;
import com.renlevo.utils.Log2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class InCallActivity2 extends FragmentActivity implements OnClickListener {
	private TextView mic, speaker;
	private ImageView dialer;
	private ImageView pause, hangUp;
	private Chronometer time;
	private String phone;
	private Numpad numpad;
	private AvatarWithShadow image;
	private UserConfig config;
	private Context context;
	/**
	 * Image links handed to Setguanggao. getimageurl fills this from the preference cache, and
	 * querypic later replaces it from its background thread.
	 */
	public String[] url;
	/**
	 * Raw content list from the latest querypic reply, index-aligned with url.
	 */
	public String[] links;
	public PhoneReceiver phon;
	public TelephonyManager manager;
	public SharedPreferences myShared;
	public Editor editor;
	/**
	 * Comes from a resource boolean, not from a user preference. When true, the numpad is shown
	 * and hidden at once, without a slide animation.
	 */
	private boolean isAnimationDisabled;
	/**
	 * Makes onPause insert the call-log row only the first time this instance pauses.
	 */
	private boolean isStart;
	protected static final String TAG = "InCallActivity2";
	private AudioManager audio;
	/**
	 * Set when a tone starts in onPostExecute. stopMusic acts only while it is true.
	 */
	private boolean play;
	private MediaPlayer player;
	private CallsLogDB db;
	/**
	 * Wall-clock creation time, written as the "date" column of the call-log row.
	 */
	private long start;
	public boolean isshow;
	private ViewPager vp;
	private ViewGroup vg;
	private Handler handler;
	private Thread td2;
	private String uri;
	private Runnable mrunnable2;
	/**
	 * Voice-call volume captured in onCreate and restored when the speaker is switched off. It is
	 * static, so each new instance overwrites it.
	 */
	private static int currVolume = 0;
	private ImageView yangshengqi;
	private TextView name;
	private String sname;

	@Override
	protected void onStop() {
		super.onStop();
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		context = this;
		// Created on the UI thread so querypic's worker thread can pass work to it. Message 2
		// rebuilds the pager from the fresh url array.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					// An empty link list leaves the pager as getimageurl built it.
					if (url.length > 0) {
						Setguanggao guanggao = new Setguanggao(
								InCallActivity2.this, vp, vg);
						guanggao.setimage(uri, url);
					}

				}
				handler.removeCallbacks(td2);
				super.handleMessage(msg);
			}
		};
		// Lets the screen show over the lock screen and keeps it on for the whole call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.incall2);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		currVolume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		yangshengqi = (ImageView) findViewById(R.id.yangshengqi);
		// 按钮点击事件
		yangshengqi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the speaker. Turning it on raises the voice stream to its maximum;
				// turning it off restores currVolume. For example, with a saved volume of 3 and a
				// maximum of 5, on sets 5 and off sets 3. The background is cleared first and then
				// set to match the new state.
				yangshengqi.setBackgroundResource(0);
				if (audio.isSpeakerphoneOn()) {
					audio.setSpeakerphoneOn(false);
					audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
							currVolume, 0);
					yangshengqi
							.setBackgroundResource(R.drawable.speaker_off_default);
				} else if (!audio.isSpeakerphoneOn()) {
					audio.setSpeakerphoneOn(true);
					audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
							audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
							0);
					yangshengqi.setBackgroundResource(R.drawable.speaker_off_over);
				}
			}
		});

		// show_num is sent as the "echo" request parameter: 1 when pref_show_num_key is true or
		// unset, otherwise 0.
		share = PreferenceManager.getDefaultSharedPreferences(this);
		boolean b = share.getBoolean(getString(R.string.pref_show_num_key),
				true);
		this.show_num = b ? 1 : 0;

		config = UserConfig.getInstance();
		manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phon = new PhoneReceiver(this);
		// The receiver gets call-state changes until hang-up or onDestroy calls listen with
		// LISTEN_NONE.
		manager.listen(phon, PhoneStateListener.LISTEN_CALL_STATE);

		// initView also starts the image refresh, so myShared and editor must exist before
		// querypic's thread runs. getimageurl, which initView calls first, sets them up.
		initView();

		db = new CallsLogDB(this);

		// The "phone" extra must be present, because startsWith below dereferences it.
		phone = getIntent().getStringExtra("phone");

		// doInBackground ignores the string argument; the request takes all its data from fields.
		if (NetWorkUtils.isNetWorkAvailable(this)) {
			new CallTask().execute("111");
		} else {
			Toast.makeText(this, "网络连接失败,请检查你的网络!", Toast.LENGTH_SHORT).show();
			// finish() does not return from onCreate, so the remaining setup still runs.
			finish();
		}
		isAnimationDisabled = context.getResources().getBoolean(
				R.bool.pref_animation_enable_default);
		start = System.currentTimeMillis();
		// These three stay disabled; onClick only acts on the hang-up button.
		mic.setEnabled(false);
		speaker.setEnabled(false);
		dialer.setEnabled(false);
		// Drops one leading zero from numbers such as "013812345678", giving "13812345678". A
		// number starting with "010" is kept as is.
		if (phone.startsWith("01") && !phone.startsWith("010")) {
			phone = phone.substring(1);
		}
		num.setText(phone);
		phon.settext(phone);
		// Element 2 of getAllOb is read as the contact list. The first exact number match gives
		// sname; with no match sname stays null and the name view shows nothing.
		List<Contact> list = (List<Contact>) ContactDB.Instance().getAllOb()[2];
		for (Contact c : list) {
			if (phone.equals(c.num)) {
				sname = c.name;
				break;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Uses sname, which onCreate computes once; it is not looked up again on resume.
		name.setText(sname);
	}

	/**
	 * Returns at once unless play is set, and clears play first, so repeated calls from the
	 * completion listener, hang-up and onDestroy do the work once. The player is released whether
	 * or not it was playing. The audio mode goes back to normal, undoing the MODE_IN_CALL set
	 * before playback.
	 */
	public void stopMusic() {

		if (play) {
			play = false;
			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
					player.reset();
				}
				player.release();
				player = null;
			}
			if (audio == null) {
				audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			}
			audio.setMode(AudioManager.MODE_NORMAL);
		}
	}

	/**
	 * Back is ignored; the screen closes only through hang-up or finish.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		// Restores the main screen's dialer button background when this screen goes away.
		if (LinphoneActivity.instance() != null) {
			LinphoneActivity.instance().dialer
					.setBackgroundResource(R.drawable.call_bt_bg);
		}
		if (td2 != null) {
			handler.removeCallbacks(td2);
		}
		phon.inCallClosed = true;
		phon = null;
		// Stops any tone and turns the speaker off, undoing what onPostExecute and the speaker
		// toggle switched on.
		stopMusic();
		audio.setSpeakerphoneOn(false);
		manager.listen(phon, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
		// Clears the static reference only if it still points here, so a newer instance that
		// replaced it stays reachable.
		if (instance == this) {
			instance = null;
		}
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The insert is posted to the handler, so it runs after onPause returns. Any "01" prefix
		// is cut to one digit; for example "01012345678" is stored as "1012345678". The row has
		// duration "0", type "2" and numbertype "2", with the name taken from ContactDB.
		if (!isStart) {
			isStart = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (phone != null) {
						String s;
						if (phone.startsWith("01")) {
							s = phone.substring(1, phone.length());
						} else {
							s = phone;
						}
						String name = ContactDB.Instance().getName(s);
						InCallActivity2.this.db.insert(new String[] {
								"number", "date",
								"duration", "type",
								"name", "numbertype" },
								new String[] { s, "" + start, "0",
										"2", name, "2" });
					}
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {

		case R.id.incall2_hangUp:
			ITelephony iTelephony = PhoneUtils.getITelephony(manager);
			// isend is set before endCall, so the receiver already sees it when the state change
			// arrives. finish runs even if endCall throws RemoteException.
			phon.isend = true;
			try {
				iTelephony.endCall();
				InCallActivity2.instance().manager.listen(phon,
						PhoneStateListener.LISTEN_NONE);
				stopMusic();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * vp and vg are found before getimageurl and querypic, which both build the pager from them.
	 * getimageurl must run before querypic because it opens myShared and editor.
	 */
	private void initView() {
		num = (TextView) findViewById(R.id.incall2_num);
		mic = (TextView) findViewById(R.id.incall2_micro);
		mic.setOnClickListener(this);
		speaker = (TextView) findViewById(R.id.incall2_speaker);
		speaker.setOnClickListener(this);
		vp = (ViewPager) findViewById(R.id.viewpager);
		vg = (ViewGroup) findViewById(R.id.viewGroup);
		getimageurl();
		querypic();
		pause = (ImageView) findViewById(R.id.incall2_pause);
		pause.setOnClickListener(this);
		hangUp = (ImageView) findViewById(R.id.incall2_hangUp);
		hangUp.setOnClickListener(this);
		dialer = (ImageView) findViewById(R.id.incall2_dialer);
		dialer.setOnClickListener(this);
		time = (Chronometer) findViewById(R.id.incall2_timer);
		time.setVisibility(View.VISIBLE);
		image = (AvatarWithShadow) findViewById(R.id.incall2_image);
		numpad = (Numpad) findViewById(R.id.incall2_numpad);
		name = (TextView) findViewById(R.id.incall2_name);
	}

	public void querypic() {

		// Runs on a new thread. It requests the image list, signs with an MD5 of the uid plus a
		// fixed suffix, and parses the reply for "err_code", "url" and "content". Codes 1 and 2
		// are only logged; only 0 updates the cache.
		mrunnable2 = new Runnable() {

			@Override
			public void run() {
				HttpUtils http = new HttpUtils();
				UserConfig config = UserConfig.getInstance();
				String[] keys = { "uid", "password", "code" };
				String[] values = null;
				values = new String[] { config.uid,
						Misc.cryptDataByPwd(config.pwd),
						MD5.toMD5(config.uid + "SIGN_KEY_PLACEHOLDER") };

				String re = http.getJson("http://biz.provider.example/adapi.php",
						keys, values, 1);
				int i = 2;

				// The cached count is read before the cache changes, so it can be compared with
				// the new count.
				int oldsize = myShared.getInt("size", 0);
				Map<Object, Object> result = new JsonParser().parserquerypic(re,
						i);

				if (result != null) {
					int msg = (Integer) result.get("err_code");
					uri = (String) result.get("url");
					if (msg == 1) {
						Log2.i(TAG, "账号好像有问题");
					}
					if (msg == 2) {
						Log2.i(TAG, "没有图片");
					}

					if (msg == 0) { // 为0 那么就肯定有图片并且已经可以显示了
						ArrayList<String> content = (ArrayList<String>) result
								.get("content");

						int count = content.size();

						url = new String[count];
						links = new String[count];
						// Cache layout: "size", "uri", and one key "5"+index per link. ischange
						// starts false and becomes true only when a slot was empty.
						editor.putBoolean("ischange", false);
						editor.commit();

						for (int z = 0; z < count; z++) {

							links[z] = content.get(z);

							// Holds the slot's value from before this loop pass, for the
							// comparison further down.
							String str_url = myShared.getString("5" + z, "");

							// 为空 或者 不相同
							if (myShared.getString("5" + z, "").equals("")) {
								editor.putBoolean("ischange", true);
								editor.putInt("size", count);
								editor.putString("5" + z, links[z]);
								editor.commit();

							}
							// A slot is rewritten when its link differs or when the number of
							// links changed.
							if (!links[z].equals(myShared.getString("5" + z, ""))
									|| oldsize != count) {
								editor.putInt("size", count);
								editor.putString("5" + z, links[z]);
								editor.commit();

							}

							if (!links[z].equals(myShared
									.getString("5" + z, ""))
									&& !str_url.equals("")) {
								editor.clear();
								editor.commit();
							}

							url[z] = links[z];
						}

						editor.putString("uri", uri);
						editor.commit();
						boolean ischange = myShared.getBoolean("ischange",
								false);

						// The UI is rebuilt only when a slot was empty. For example, on a first
						// run with an empty cache and 3 links, message 2 is sent; a later run with
						// the same 3 links sends nothing.
						if (ischange && url.length > 0) {// 如果图片列表不为空

							Message message = handler.obtainMessage(2);
							handler.sendMessage(message);
						} else {
							handler.removeCallbacks(td2);
						}
					}

				}
			}
		};
		td2 = new Thread(mrunnable2);
		td2.start();

	}

	/**
	 * Builds the first pager state from the cache before any network reply arrives. It reads keys
	 * "50" up to "5"+(size-1) and the stored uri.
	 */
	private void getimageurl() {
		myShared = getSharedPreferences("test5", Context.MODE_PRIVATE);
		editor = myShared.edit();
		uri = myShared.getString("uri", "");
		int size = myShared.getInt("size", 0);

		url = new String[size];
		isshow = false;

		for (int i = 0; i < size; i++) {
			url[i] = myShared.getString("5" + i, "");

			if (!url[i].equals("")) {
				isshow = true;
			}
		}

		// This replaces the loop's result: a non-zero size shows the pager even when every cached
		// slot is empty.
		isshow = url.length > 0;

		if (isshow) {
			Setguanggao guanggao = new Setguanggao(InCallActivity2.this, vp, vg);
			guanggao.setimage(uri, url);
		}

	}

	/**
	 * Sends the call request off the UI thread and handles the reply on it. The reply's "result"
	 * code chooses the toast and whether the screen stays open.
	 */
	private class CallTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpUtils http = new HttpUtils();
			// The parameter order matches the values array below: uid, encrypted password, called
			// number, show_num, "android", the version from config, and the MD5 signature.
			String[] keys = { "uid", "pwd", "called", "echo", "pv", "v", "sign" };
			String[] values = null;

			values = new String[] { config.uid,
					Misc.cryptDataByPwd(config.pwd), phone, show_num + "",
					"android", config.v,
					MD5.toMD5(config.uid + "SIGN_KEY_PLACEHOLDER") };

			String re = http.getJson("http://mob.provider.example:8899/call", keys, values, 1);
			return re;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			Log.i("dainh", String.valueOf(result));
			JSONObject json = null;
			// -14 is kept when the reply is null, is not JSON, or has no "result". Such cases
			// reach the default message and then finish.
			int re = -14;
			if (result != null) {
				try {
					json = new JSONObject(result);
					re = json.optInt("result", -14);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			String str = "";
			switch (re) {
			case 0:
				str = "呼叫成功";

				// The number is stored in the contacts only if it is non-empty and all digits.
				// isNumeric alone would accept an empty string.
				String num = json.optString("caller"); // 中间号

				boolean numeric = isNumeric(num);
				
				Log2.i("numeric", numeric);// 中间号

				if (!"".equals(num) && numeric) {
					Uri df = Uri.parse("content://com.android.contacts/raw_contacts");
					ContentResolver cr = getContentResolver();
					ContentValues cv = new ContentValues();
					// A contact ID of "0" is treated as absent. Otherwise every phone row of that
					// contact is updated in one batch to the new number with mobile type.
					String contactID = ContactDB.getContactID("云联专线");
					if (!contactID.equals("0")) {
						Log2.i("ContactDB", "已经有这个联系人了");
						
				        ArrayList<ContentProviderOperation> operations =
	                            new ArrayList<ContentProviderOperation>();
	            ContentProviderOperation.Builder builder1 =
	                    ContentProviderOperation
	                            .newUpdate(
	                                    ContactsContract.Data.CONTENT_URI)

	                            .withSelection(
	                                    ContactsContract.Data.CONTACT_ID
	                                            + "=? AND "
	                                            + ContactsContract.Data.MIMETYPE
	                                            + "=?",
	                                    new String[]{
	                                           contactID+"",
	                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
	                                    })
	                            .withValue(
	                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
	                                    num)
	                            .withValue(
	                                    ContactsContract.CommonDataKinds.Phone.TYPE,
	                                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
	                            ;
	            operations.add(builder1.build());

	            try {
	                getContentResolver().applyBatch(ContactsContract.AUTHORITY,
	                        operations);
	            } catch (RemoteException e) {
	                e.printStackTrace();
	            } catch (OperationApplicationException e) {
	                e.printStackTrace();
	            }    
				Log.e("qqqqqqqqqqq", "1");
				}
					else {
					// Inserts an empty raw contact, then a name row for it. cv is still empty when
					// that insert runs, so the raw contact gets no values.
					long id = ContentUris.parseId(cr.insert(df, cv));
					Uri dataUri = Uri
							.parse("content://com.android.contacts/data");
					cv.put(Data.RAW_CONTACT_ID, id);
					cv.put(Data.MIMETYPE,
							"vnd.android.cursor.item/name");
					cv.put("data2", "云联专线");
					cr.insert(dataUri, cv);

					// 电话处理
					cv.clear();
					cv.put(Data.RAW_CONTACT_ID, id);
					cv.put(Data.MIMETYPE,
							"vnd.android.cursor.item/phone_v2");
					cv.put(Data.DATA2, "2"); // 设置为手机号码
					cv.put(Data.DATA1, num);
					cr.insert(dataUri, cv);
				    Log.e("qqqqqqqqqqq", "2");
					}
				}

				// 判断当前设置 是否 接听铃声
				boolean bool = share.getBoolean(
						context.getString(R.string.pref_answer_call), true);
				if (bool) {
					play = true;
					audio.setMode(AudioManager.MODE_IN_CALL);
					audio.setSpeakerphoneOn(true);

					// "123" or a value without "/" selects the bundled R.raw.voice. Otherwise the
					// part after the last "/" is looked for under external storage "data/", so
					// "a/b/ring.mp3" becomes ".../data/ring.mp3". The bundled tone is used if that
					// file is missing.
					String urlDownload = LinphoneActivity.sound;
					Log2.i(TAG, urlDownload + "ssssssssss");

					String dirName = Environment.getExternalStorageDirectory()
							+ "/data/";
					File f = new File(dirName);
					if (!f.exists()) {
						f.mkdir();
					}
					if (urlDownload.equals("123")
							|| urlDownload.indexOf("/") <= -1) {

						player = new MediaPlayer();
						player = MediaPlayer.create(context, R.raw.voice); // 此处注意要播放的声音文件放置的位置
					} else {
						String newFilename = urlDownload
								.substring(urlDownload.lastIndexOf("/") + 1);
						newFilename = dirName + newFilename;

						File file = new File(newFilename);
						if (!file.exists()) {
							player = new MediaPlayer();
							// 播放默认铃声
							player = MediaPlayer.create(context, R.raw.voice); // 此处注意要播放的声音文件放置的位置
						} else {
							player = new MediaPlayer();
							try {
								player.setDataSource(newFilename);
								player.prepare();
								Log.w("能创建吗", "创建");

							} catch (IllegalArgumentException e) {
								Log.w("有错误", "有错误");
								e.printStackTrace();
							} catch (SecurityException e) {
								Log.w("有错误", "有错误");
								e.printStackTrace();
							} catch (IllegalStateException e) {
								Log.w("有错误", "有错误");
								e.printStackTrace();
							} catch (IOException e) {
								Log.w("有错误", "有错误");
								e.printStackTrace();
							}
						}
					}

					// Plays once; the completion listener calls stopMusic to release the player
					// and restore normal audio mode.
					player.setLooping(false); // 不循环播放
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							stopMusic();
						}
					});
					player.start(); // 开始播放
				} else {
					// With the tone preference off, the screen closes right after a successful
					// call request.
					play = false;
					finish();
				}
				break;

			// Each error code maps to its own message. Codes not listed here, including -14, fall
			// to the default.
			case -1:
				str = "账户余额查找失败，请重新登录!";
				break;
			case -2:
				str = "密码错误，请重新登录!";
				break;
			case -3:
				str = "呼叫的号码错误!";
				break;
			case -4:
				str = "绑定手机号码查找失败，请重新注册!";
				break;
			case -5:
				str = phone + "已被冻结,请半小时后再试!";
				break;
			case -6:
				str = "Sign错误!";
				break;

			case -8:
				str = "您的账户已过有效期，须充值激活!";
				break;
			case -9:
				str = "您余额不足，请充值!";
				break;
			case -10:
				str = "账户已被冻结，请联系客服人员!";
				break;

			case 101:
				str = "appid错误!";
				break;
			case 102:
				str = "ip受限!";
				break;
			case 103:
				str = "签名错误!";
				break;
			case 104:
				str = "超过并发!";
				break;
			case 105:
				str = "不在呼叫时间段!";
				break;
			case 106:
				str = "已呼叫!";
				break;
			case 107:
				str = "余额不足!";
				break;
			case 108:
				str = "包卡用户未注册!";
				break;

			default:
				str = "无网络连接,请检查你的网络!";
				break;
			}
			Log2.i(TAG, str);
			Toast.makeText(InCallActivity2.this, str, Toast.LENGTH_LONG).show();

			// Any non-zero result closes the screen after the toast.
			if (re != 0) {
				finish();
			}
		}
	}

	/**
	 * Set in onCreate and cleared in onDestroy; read by other classes through instance() and
	 * isInstanciated().
	 */
	private static InCallActivity2 instance;

	private TextView num;

	private SharedPreferences share;

	private int show_num = 0;

	public static synchronized InCallActivity2 instance() {
		return instance;
	}

	public static boolean isInstanciated() {
		return instance != null;
	}

	/**
	 * When the numpad is showing, the avatar comes back and the numpad is hidden. Otherwise the
	 * avatar hides, the dialer icon changes, and the numpad appears. With animation, it becomes
	 * visible only when the slide ends.
	 */
	private void hideOrDisplayNumpad() {
		if (numpad != null) {
			if (numpad.getVisibility() == View.VISIBLE) {
				image.setVisibility(View.VISIBLE);
				hideNumpad();
			} else {
				image.setVisibility(View.GONE);
				dialer.setImageResource(R.drawable.dialer_alt_back);
				if (isAnimationDisabled) {
					numpad.setVisibility(View.VISIBLE);
				} else {
					Animation animation = AnimationUtils.loadAnimation(this,
							R.anim.slide_in_bottom_to_top);
					animation
							.setAnimationListener(new Animation.AnimationListener() {
								public void onAnimationStart(Animation animation) {
								}

								public void onAnimationRepeat(
										Animation animation) {
								}

								public void onAnimationEnd(Animation animation) {
									numpad.setVisibility(View.VISIBLE);
									animation.setAnimationListener(null);
								}
							});
					numpad.startAnimation(animation);
				}
			}
		}
	}

	/**
	 * Does nothing unless the numpad is visible. With animation, the numpad is set GONE only when
	 * the slide-out ends.
	 */
	private void hideNumpad() {
		if (numpad != null) {
			if (numpad.getVisibility() == View.VISIBLE) {
				dialer.setImageResource(R.drawable.dialer_alt);
				if (isAnimationDisabled) {
					numpad.setVisibility(View.GONE);
				} else {
					Animation animation = AnimationUtils.loadAnimation(this,
							R.anim.slide_out_top_to_bottom);
					animation
							.setAnimationListener(new Animation.AnimationListener() {
								public void onAnimationStart(Animation animation) {
								}

								public void onAnimationRepeat(
										Animation animation) {
								}

								public void onAnimationEnd(Animation animation) {
									numpad.setVisibility(View.GONE);
									animation.setAnimationListener(null);
								}
							});
					numpad.startAnimation(animation);
				}
			}
		}
	}

	/**
	 * Checks that the whole string is digits. "" gives true and "138a" gives false; the pattern is
	 * compiled on every call.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

}
