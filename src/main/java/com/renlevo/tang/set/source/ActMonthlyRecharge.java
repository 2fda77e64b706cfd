/*
 * Builds a fragment screen with three parts: an auto-advancing banner pager, a grid of link icons,
 * and four action buttons. Banner image addresses are cached in the "test" SharedPreferences and
 * refreshed by querypic on a worker thread. Icons are fetched by geticon on a second thread into
 * the static sicon list. Both threads hand their results to a Handler created in onCreateView:
 * message 2 rebuilds the banners and message 3 draws the icon grid. The isrun flag, true from
 * onCreateView until onDestroy, gates the threads, the handler and toasts. onCreate also starts an
 * AsyncTask that queries the user's package and only toasts on failure.
 */
package com.renlevo.tang.set.source;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renlevo.FragmentsAvailable;
import com.renlevo.LinphoneActivity;
import com.renlevo.R;
import com.renlevo.WebViewofguanggao;
import com.renlevo.tang.db.AsyncBitmapLoader;
import com.renlevo.tang.db.MoreIcon;
import com.renlevo.tang.set.HttpUtils;
import com.renlevo.tang.set.JsonParser;
import com.renlevo.tang.set.MD5;
import com.renlevo.tang.set.Misc;
import com.renlevo.tang.set.UserConfig;
import com.renlevo.utils.Log2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is also the click listener for the four action buttons wired in init.
 */
public class ActMonthlyRecharge extends Fragment implements View.OnClickListener {
	public static final int STATE_RECHARGE = 0;
	public static final int STATE_INSTRO = 1;
	protected static final String TAG = "ActMonthlyRecharge";
	public static final String CHARGETYPE_LIANTONG = "liantong";
	public static final String CHARGETYPE_YIDONG = "yidong";
	public static final String CHARGETYPE_DIANXIN = "dianxin";
	public static final String CHARGETYPE_AIKE = "aike";
	public static final int LIANTONG_START = 3;
	public static final int YIDONG_START = 2;
	public static final int DIANXIN_START = 4;
	private Spinner sp_cardValue;
	/**
	 * Comma-separated link list; the part at index i is the click target of banner page i.
	 */
	private String uri;
	private ViewPager vp;
	private ViewPageAdapter vpadapter;
	/**
	 * Pager pages, cleared and refilled by each setimage call.
	 */
	private ArrayList<View> list = new ArrayList<View>();
	private ImageView[] tips;
	private ViewGroup vg;
	/**
	 * Banner image addresses, one per pager page, read from the cache or replaced by querypic.
	 */
	public String[] url;
	public String[] links;
	public LayoutInflater inflater1;
	public int size;
	private RelativeLayout setting;
	public View view1 = null;
	public SharedPreferences.Editor editor;
	public AsyncBitmapLoader bitmaploader;
	public SharedPreferences myShared;
	/**
	 * Milliseconds between automatic banner advances.
	 */
	private static final int TIME = 3000;
	/**
	 * Lets the handler act on message 3; onDestroy clears it.
	 */
	private boolean controltd2 = true;
	/**
	 * When true, onCreateView starts querypic. setimage clears it and onDestroy sets it again.
	 */
	private boolean isgetpic = true;
	private boolean isshow = false;

	/**
	 * Static, so it survives fragment re-creation; geticon fills it and seticon reads it.
	 */
	private static List<MoreIcon> sicon;
	public ArrayList<String> urlarray;
	private View view;
	private ShowMoreIcon loader;
	/**
	 * Static. Set once querypic has been started; together with a non-empty url it lets a later
	 * onCreateView draw cached banners at once.
	 */
	private static boolean downpic = false;
	private RelativeLayout view_list;
	/**
	 * Static, but replaced on each onCreateView; it receives what 2 from querypic and what 3 from
	 * geticon.
	 */
	private static Handler handler;
	/**
	 * True between onCreateView and onDestroy; worker threads, the handler and toast check it
	 * before touching the UI.
	 */
	private boolean isrun;
	private Runnable myrunnable;
	private Runnable myrunnable2;
	private Thread mytd;
	private ImageView loading;
	private Thread mytd2;
	private AnimationDrawable animationDrawable;
	private Runnable viewpagerRunnable;
	public static Boolean isfirst;
	/**
	 * Support phone numbers parsed from the "kefu" preference in onClick.
	 */
	private List<String> asList = new ArrayList<String>();
	@Override
	public void onDestroy() {
		// Clearing isrun makes queued worker results and toasts do nothing. Resetting isgetpic and
		// downpic makes the next view fetch banners again before showing the cache.
		isrun=false;
		if (mytd2 != null) {
			handler.removeCallbacks(mytd2);
		}
		controltd2 = false;
		isgetpic = true;
		downpic = false;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The auto-advance runnable is posted on the activity's handler, which outlives this
		// fragment, so it is removed here to stop paging while paused.
		loading.setVisibility(View.GONE);
		LinphoneActivity.instance().mHandler
				.removeCallbacks(viewpagerRunnable);
		if (mytd != null) {
			handler.removeCallbacks(mytd);
		}
		if (mytd2 != null) {
			handler.removeCallbacks(mytd2);
		}
	}
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onAttach(Activity activity) {
		// Only warns; attaching continues even when the network is down.
		if (!NetWorkUtils.isNetWorkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "网络连接失败,请检查你的网络设置!",
					Toast.LENGTH_SHORT).show();
		}
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String phone = UserConfig.getInstance().phone;
		// One package query per fragment creation, keyed by the phone number in UserConfig.
		new HttpTask().execute(phone);
	}

	public void onResume() {
		super.onResume();
		// Marks the HISTORY menu entry as selected in the host activity on every resume.
		if (LinphoneActivity.isInstanciated()) {
			LinphoneActivity.instance().selectMenu(FragmentsAvailable.HISTORY);
		}
	}
	/**
	 * Converts dp to px, rounding by adding 0.5 before truncating; for example, 40 dp at density
	 * 1.5 gives 60.5, which becomes 60.
	 */
	public int changesize(float h){
		float scale=getActivity().getResources().getDisplayMetrics().density;
		int dpValue=(int)(h*scale+0.5f);
		return dpValue;
	}
	public float getviewpagerheight() {
		// 71 percent of getpx()[1]; a value of 1000 gives 710.
		float vh=(float) (LinphoneActivity.instance().getpx()[1]*0.71);
		return vh;
	}
	public void setsize(View v,int height){
		// The cast requires the view's parent to be a RelativeLayout, or it throws
		// ClassCastException.
		RelativeLayout.LayoutParams laParams =(RelativeLayout.LayoutParams) v.getLayoutParams();
		laParams.height=height;
		v.setLayoutParams(laParams);
	}
	@SuppressLint("HandlerLeak")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.zc_activity_settingcontent_recharge_command,
				container, false);
		initAnimation(view);
		// Reuses the existing ShowMoreIcon instance when there is one, so icon downloads share it
		// across views.
		if (ShowMoreIcon.instance == null) {
			loader = new ShowMoreIcon(getActivity());
		} else {
			loader = ShowMoreIcon.instance;
		}
		initView(view);
		isrun=true;
		// Icons already held in sicon are redrawn without a request, unless
		// LinphoneActivity.isfirst is set. In that case the spinner shows and the list is fetched
		// again.
		if (sicon != null&&!LinphoneActivity.isfirst) {
			seticon(view);
		} else {
			loading.setVisibility(View.VISIBLE);
			geticon();
		}
		// Message 2 rebuilds the banners from url and uri. Message 3 draws the icon grid and
		// clears isfirst so later views reuse sicon.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 2 && isrun) {
					if (url.length > 0) {
						setimage(uri);
						handler.removeCallbacks(mytd);
					}
				}
				if (msg.what == 3 && controltd2) {
					seticon(view);
					LinphoneActivity.isfirst=false;
					handler.removeCallbacks(mytd2);
				}
				super.handleMessage(msg);
			}
		};
		// The cache keeps "uri", a "size" count, and each image address under key "2" followed by
		// its index.
		myShared = getActivity().getSharedPreferences("test", Activity.MODE_PRIVATE);
		editor = myShared.edit();
		inflater1 = inflater;
		uri = myShared.getString("uri", "");
		int size = myShared.getInt("size", 0);
		url = new String[size];
		for (int i = 0; i < size; i++) {
			url[i] = myShared.getString("2" + i, "");
			if (!url[i].equals("")) {
				isshow = true;
			}
		}
		// Cached banners are drawn now only when the cache is non-empty and downpic was set by an
		// earlier creation in this process. Otherwise the banners wait for querypic.
		isshow = (url.length > 0 && downpic == true) ? true : false;
		if (isshow) {
			setimage(uri);
		}
		// No items are added to this adapter here, so the spinner starts empty.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.sp_textitem);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 下拉菜单的显示样式。
		sp_cardValue = (Spinner) view.findViewById(R.id.sp_recharge_monthly_value);
		sp_cardValue.setAdapter(adapter);
		sp_cardValue.setBackgroundResource(R.drawable.edit_bg);
		init(view);
		// Offline, the banners fall back to the cached addresses. Online, they are fetched only
		// while isgetpic is still true.
		if (!NetWorkUtils.isNetWorkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "网络连接失败,请检查你的网络设置!",
					Toast.LENGTH_SHORT).show();
			// 向获取缓存拿图片
			if (url != null && uri != null) {
				setimage(uri);
			}
		} else {
			// 从网络拿图片
			if (isgetpic) {
				querypic();
				downpic = true;
			}
		}
		return view;
	}

	/**
	 * Starts the loading animation, then sizes the banner container to getviewpagerheight before
	 * the pager is used.
	 */
	private void initView(View view) {
		loading = (ImageView) view.findViewById(R.id.loading_in);
		loading.setImageResource(R.drawable.loading_bg);
		animationDrawable = (AnimationDrawable) loading.getDrawable();
		animationDrawable.start();
		view_list = (RelativeLayout) view.findViewById(R.id.view_list);
		int height=(int) getviewpagerheight();
		setsize(view_list,height);
		setting = (RelativeLayout) view.findViewById(R.id.set);
		setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LinphoneActivity.instance().changeCurrentFragment(
						FragmentsAvailable.SETTINGS, null);
			}
		});
		bitmaploader = new AsyncBitmapLoader();
		vp = (ViewPager) view.findViewById(R.id.viewpager);
		vg = (ViewGroup) view.findViewById(R.id.viewGroup);
	}

	private void initAnimation(View view) {
		AlphaAnimation appearAnimation = new AlphaAnimation(0, 1);
		appearAnimation.setDuration(500);
		AlphaAnimation disappearAnimation = new AlphaAnimation(1, 0);
		disappearAnimation.setDuration(500);
		if (view.getVisibility() == View.GONE) {
			view.startAnimation(appearAnimation);
			view.setVisibility(View.VISIBLE);
		}
	}

	private void initlistener() {
		// Makes the pager wrap at its ends. State 1 (dragging) clears isScrolled and state 2
		// (settling) sets it. Reaching state 0 with no settle means the user dragged against an
		// edge without moving, so the pager jumps to the other end. With 3 pages, a drag past page
		// 2 lands on page 0.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			boolean isScrolled=false;
			public void onPageSelected(int index) {
				setImageBackground(index);
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case 0:
						if (vp.getCurrentItem() == (vp.getAdapter().getCount()-1)&&!isScrolled) {
							vp.setCurrentItem(0);
						} else if(vp.getCurrentItem()==0&&!isScrolled){
							vp.setCurrentItem(vp.getAdapter().getCount()-1);
						}
					break;
				case 1:
					isScrolled=false;
					break;
				case 2:
					isScrolled=true;
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 用来保存图片缩放大小
	 * 
	 * @param bitmap
	 * @return 已经放大过的bitmap
	 */
	private static Bitmap matrix(Bitmap bitmap) {
		// Scaling by 1.5 turns a 100x60 bitmap into 150x90. The unscaled original is then drawn at
		// the top-left corner of the result.
		Matrix matrix = new Matrix();
		matrix.postScale(1.5f, 1.5f); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		Canvas canvas = new Canvas(resizeBmp);
		Paint paint = new Paint();
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return resizeBmp;
	}

	/**
	 * Rebuilds one page per url entry. Each page is tagged with its index, which its click handler
	 * uses to pick the matching part of uri.
	 */
	public void setimage(final String uri) {
		// Old pages and indicator dots are removed before new ones are added, so repeated calls do
		// not duplicate them.
		if (vp.getAdapter() != null) {
			vp.removeAllViews();
			vg.removeAllViews();
		}
		list.clear();
		int i;
		for (i = 0; i < url.length; i++) {
			view1 = inflater1.inflate(R.layout.viewpagerimage, null);
			view1.setTag(i);
			ImageView image = (ImageView) view1.findViewById(R.id.imageview);
			bitmaploader.loadBitmap(uri, getActivity(), image, url[i],
					new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							}
						}
					});
			view1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// If uri has fewer comma parts than there are pages, the index lookup throws;
					// the error is caught and logged.
					try {
						if (!uri.split(",")[Integer
								.parseInt(v.getTag().toString())]
								.contains("nullValue")) {
							String url_str = uri.split(",")[Integer.parseInt(v
									.getTag().toString())];
							if (!url_str.startsWith("http")
									&& url_str.startsWith("www")) {
								url_str = "http:" + url_str;
							}
							if (!url_str.contains("nullValue")) {
								Intent intent = new Intent(getActivity(),
										WebViewofguanggao.class);
								intent.putExtra("url", url_str);
								System.out.println("正在打开的网站+++++" + url_str);
								startActivity(intent);
							} else {
								Log2.i(TAG,
										uri.split(",")[Integer.parseInt(v
												.getTag().toString())]);
							}
						} else {
							System.out.println("actmonthlyRecharge"
									+ uri.split(",")[Integer.parseInt(v
											.getTag().toString())]);
						}
					} catch (Exception e) {
						Log2.e(TAG, "setiamge异常了");
					}
				}
			});
			list.add(view1);
		}
		// One 10x10 px dot per page, with the first one focused to match page 0.
		tips = new ImageView[url.length];
		for (i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			tips[i] = imageView;
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			vg.addView(imageView);
		}
		// Sets the adapter, the wrap listener and page 0, then restarts auto-advance. Clearing
		// isgetpic stops later onCreateView calls from fetching again while the fragment lives.
		vpadapter = new ViewPageAdapter(list);
		vpadapter.notifyDataSetChanged();
		vp.setAdapter(vpadapter);
		initlistener();
		vp.setCurrentItem(0);
		initRunnable();
		isgetpic = false;
	}

	/**
	 * Only the dot at selectItems is shown as focused.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	/**
	 * The previous runnable is removed first, so repeated setimage calls do not stack timers. Each
	 * run advances one page and re-posts itself after TIME; with 3 pages, index 2 wraps to 0.
	 */
	protected void initRunnable() {
		LinphoneActivity.instance().mHandler.removeCallbacks(viewpagerRunnable);
		viewpagerRunnable = new Runnable() {
			@Override
			public void run() {
				int nowIndex = vp.getCurrentItem();
				int count = vp.getAdapter().getCount();
				if (nowIndex + 1 >= count) {
					vp.setCurrentItem(0);
				} else {
					vp.setCurrentItem(nowIndex + 1);
				}
				LinphoneActivity.instance().mHandler.postDelayed(viewpagerRunnable, TIME);
			}
		};
		LinphoneActivity.instance().mHandler.postDelayed(viewpagerRunnable, TIME);
	}

	/**
	 * 去掉空格后每4个字符插入一个空格
	 */
	public static String getString(CharSequence s) {
		// Inserts from the highest position down, so earlier insert points are not shifted.
		// "123456789" gets a space at 8, then at 4, giving "1234 5678 9". Strings of four
		// characters or fewer come back unchanged apart from removed spaces.
		String ss = s.toString().replace(" ", "");
		StringBuffer sb = new StringBuffer(ss);
		for (int count = ss.length() / 4; count > 0 && ss.length() > 4; --count) {
			sb.insert(count * 4, " ");
		}
		return sb.toString();
	}

	/**
	 * The first start characters form their own group, and the rest are grouped by four.
	 * "1381234567" with start 3 gets a space at 7, then at 3, giving "138 1234 567".
	 */
	public static String getString(CharSequence s, int start) {
		String ss = s.toString().replace(" ", "");
		StringBuffer sb = new StringBuffer(ss);
		for (int count = (ss.length() - start) / 4; count > 0
				&& ss.length() > start + 4; --count) {
			sb.insert(count * 4 + start, " ");
		}
		if (ss.length() > start) {
			sb.insert(start, " ");
		}
		return sb.toString();
	}

	/**
	 * UserConfig singleton read by onClick.
	 */
	UserConfig config = UserConfig.getInstance();
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Opens the package screen only when both p_time and price are non-null.
		case R.id.chonzhi_bt:
			if (config.p_time != null && config.price != null) {
				LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.BAOYUE, null);	
			}
			break;
		case R.id.chaxun_bt:
			// Shows the number-query dialog with the tag "numquery".
			SettingNumQuery numquery=new SettingNumQuery();
			numquery.setStyle(1, 0);
			numquery.show(getActivity().getSupportFragmentManager(), "numquery");//显示弹窗
			break;
		case R.id.xiugai_bt:
			// A comma-separated "kefu" value from preferences "test1" is split into a list. Any
			// other value is appended as one entry. For "111,222" the toast shows "111".
			SharedPreferences shared=getActivity().getSharedPreferences("test1", 0);
			String kefu2=shared.getString("kefu","");
			if (kefu2.contains(",")) {
				String[] split=kefu2.split(",");
				List<String> asLists=Arrays.asList(split);
				asList=asLists;
			}else {
				asList.add(kefu2);
			}       
			if (asList.size()>0) {
				Toast.makeText(getActivity(), "云联电话客服热线是 :"+asList.get(0),Toast.LENGTH_LONG).show();
				// The dialer opens only when LinphoneActivity.kefu is non-empty; the DIAL action
				// fills in the number but does not place the call.
				if (!LinphoneActivity.kefu.equals("")) {
				Intent intent=new Intent("android.intent.action.DIAL", Uri.parse("tel:"+asList.get(0)));
				startActivity(intent);
				}	
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The listener removes itself first, so it runs on the first layout pass only, and then prints
	 * the height and width.
	 */
	public void getviewsize(final View v) {
		ViewTreeObserver vto = v.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int h = v.getHeight();
				int w = v.getWidth();
				System.out.print(h + "sb" + w);
			}
		});
	}

	private RelativeLayout chongzhi;
	private RelativeLayout chaxun;
	private RelativeLayout xiugai;
	private RelativeLayout tuijian;

	/**
	 * All four buttons route to onClick. tuijian has no case there, so its clicks fall through to
	 * the default branch.
	 */
	private void init(View v) {
		AlphaAnimation appearAnimation = new AlphaAnimation(0, 1);
		appearAnimation.setDuration(500);
		AlphaAnimation disappearAnimation = new AlphaAnimation(1, 0);
		disappearAnimation.setDuration(500);
		chongzhi = (RelativeLayout) v.findViewById(R.id.chonzhi_bt);
		if (chongzhi.getVisibility() == View.GONE) {
			chongzhi.startAnimation(appearAnimation);
			chongzhi.setVisibility(View.VISIBLE);
		}
		chaxun = (RelativeLayout) v.findViewById(R.id.chaxun_bt);
		xiugai = (RelativeLayout) v.findViewById(R.id.xiugai_bt);
		tuijian = (RelativeLayout) v.findViewById(R.id.tuijian_bt);
		chongzhi.setOnClickListener(this);
		chaxun.setOnClickListener(this);
		xiugai.setOnClickListener(this);
		tuijian.setOnClickListener(this);
	}

	public void querypic() {
		// Sends uid, the encrypted password and an MD5 signature to the banner endpoint. err_code
		// 1 and 2 toast, and err_code 0 carries the new image list and link string.
		myrunnable = new Runnable() {
			@Override
			public void run() {
				if (isrun) {
					HttpUtils http = new HttpUtils();
					UserConfig config = UserConfig.getInstance();
					String[] keys = new String[] { "uid", "password", "code" };
					Map<Object, Object> result;
					String[] values = new String[] {
							config.uid,
							Misc.cryptDataByPwd(config.pwd),
							MD5.toMD5(config.uid + "SIGN_SALT_PLACEHOLDER") };
					String re = http.getJson("http://biz.provider.example/adapi.php",
							keys, values, 1);
					result = new JsonParser().parserquerypic(re, 1);
					// The old count is read before any writes, so a change in the number of
					// banners forces each address to be rewritten.
					int oldsize = myShared.getInt("size", 0);
					if (result != null) {
						int msg = (Integer) result.get("err_code");
						uri = (String) result.get("url");
						if (msg == 1) {
							toast("账号好像有问题");
						}
						if (msg == 2) {
							toast("没有图片");
						}
						if (msg == 0) {
							ArrayList<String> content = (ArrayList<String>) result
									.get("content");
							int count = content.size();
							url = new String[count];
							links = new String[count];
							editor.putBoolean("ischange", false);
							editor.commit();
							// Each new address is written to the cache when its key is missing,
							// when it differs from the cached one, or when the count changed. It
							// is also copied into url.
							for (int z = 0; z < count; z++) {
								links[z] = content.get(z);
								String str_url = myShared.getString("2" + z, "");
								if (myShared.getString("2" + z, "")
										.equals("")) {
									editor.putBoolean("ischange", true);
									editor.putInt("size", count);
									editor.putString("2" + z, links[z]);
									editor.commit();
								}
								if (!links[z].equals(myShared.getString("2" + z,
										""))
										|| oldsize != count) {
									editor.putInt("size", count);
									editor.putString("2" + z, links[z]);
									editor.commit();
								}
								if (!links[z].equals(myShared.getString("2" + z,
										""))
										&& !str_url.equals("")) {
									editor.clear();
									editor.commit();
								}
								url[z] = links[z];
							}
							editor.putString("uri", uri);
							editor.commit();
							myShared.getBoolean("ischange", false);
							// Message 2 asks the main thread to rebuild the pager, and only when
							// at least one address arrived.
							if (url.length > 0) {
								Message message = handler.obtainMessage(2);
								handler.sendMessage(message);
							}
							handler.removeCallbacks(mytd);
						}
					}
				}
			}
		};
		mytd = new Thread(myrunnable);
		mytd.start();
	}

	// 后台线程的提示交给主线程显示，页面已关闭就不再提示
	private void toast(final String text) {
		handler.post(new Runnable() {
			public void run() {
				if (isrun) {
					Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Fetches the icon list on a worker thread. sicon is replaced with an empty list before
	 * parsing, so a failed reply leaves it empty rather than holding the previous list.
	 */
	private void geticon() {
		myrunnable2 = new Runnable() {
			@Override
			public void run() {
				if (isrun) {
					HttpUtils http = new HttpUtils();
					UserConfig config = UserConfig.getInstance();
					String[] keys1 = new String[] { "uid", "password", "code" };
					String[] values1 = new String[] {
							config.uid,
							Misc.cryptDataByPwd(config.pwd),
							MD5.toMD5(config.uid + "SIGN_SALT_PLACEHOLDER") };
					String more = http.getJson("http://biz.provider.example/moreapi.php",
							keys1, values1, 0);
					try {
						sicon = new ArrayList<MoreIcon>();
						JSONObject result = new JSONObject(more);
						int msg = result.getInt("err_code");
						JSONArray data = result.getJSONArray("data");
						// Every entry needs url, icon and title. A missing key throws
						// JSONException, which the catch below turns into the failure toast.
						if (msg == 0 && data.length() > 0) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject content = data.getJSONObject(i);
								String url = content.getString("url");
								String icon = content.getString("icon");
								String title = content.getString("title");
								MoreIcon some = new MoreIcon();
								some.setIcon(icon);
								some.setTitle(title);
								some.setUrl(url);
								sicon.add(some);
							}
							Message message = handler.obtainMessage(3);
							handler.sendMessage(message);
						} else {
							toast("获取图标失败");
						}
					} catch (Exception e) { // 没有回复或回复有误
						e.printStackTrace();
						toast("获取图标失败");
					}
				}
			}
		};
		mytd2 = new Thread(myrunnable2);
		mytd2.start();
	}

	/**
	 * Lays icons out in rows of four, each cell a quarter of getpx()[1] wide. hangshu counts the
	 * full rows, and the row loop runs while j*4 < size. With 10 icons: rows 0 and 1 are full, and
	 * row 2 breaks at k == 2 after two icons. With 8 icons, only rows 0 and 1 are built.
	 */
	public void seticon(View v) {
		if (sicon != null && sicon.size() > 0) {
			int pingmuwidth = LinphoneActivity.instance().getpx()[1];		
			loading.setVisibility(View.GONE);
			LinearLayout sv = (LinearLayout) v.findViewById(R.id.new_list);
			// Clears earlier rows so a repeat message 3 does not duplicate the grid.
			sv.removeAllViews();
			int size = sicon.size();
			int hangshu = size / 4;
			for (int j = 0; j * 4 < size; j++) {
				LinearLayout row = new LinearLayout(getActivity());//横向显示4个布局
				float scale=getActivity().getResources().getDisplayMetrics().density;
				// Rows are 75 dp tall with a 10 dp bottom margin, and icons are 40 dp square, each
				// rounded like changesize.
				int height=(int) (75*scale+0.5f);
				int marginbottom=(int)(10*scale+0.5f);
				int ivsize=(int) (40*scale+0.5f);
				LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
				lp1.gravity=Gravity.BOTTOM;
				row.setOrientation(LinearLayout.HORIZONTAL);
				lp1.bottomMargin=marginbottom;
				row.setBackgroundColor(Color.WHITE);
				for (int k = 0; k < 4; k++) {
					if (j == hangshu && k== size % 4) {
						break;
					}
					if (j * 4 + k >=sicon.size()) {
						return;
					}
					MoreIcon content = sicon.get(j * 4 + k);
					// A null entry returns at once, so rows after it are never added.
					if (content == null) {
						return;
					}
					String icon = content.getIcon();
					final String title = content.getTitle();
					final String url = content.getUrl();
					LinearLayout childll=new LinearLayout(getActivity());//垂直方向显示一个显示图片、一个显示文字
					childll.setOrientation(LinearLayout.VERTICAL);
					android.widget.LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(pingmuwidth/4,LinearLayout.LayoutParams.WRAP_CONTENT);
					lp2.gravity=Gravity.CENTER;
					childll.setBackgroundColor(Color.WHITE);
					final LinearLayout ll_icon=new LinearLayout(getActivity());//纵向显示包裹image和text
					android.widget.LinearLayout.LayoutParams lp3=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					ll_icon.setOrientation(LinearLayout.VERTICAL);
					lp3.gravity=Gravity.CENTER_VERTICAL;
					final ImageView iv = new ImageView(getActivity());
					android.widget.LinearLayout.LayoutParams lp4=new LinearLayout.LayoutParams(ivsize,ivsize);
					lp4.gravity=Gravity.CENTER;
					iv.setLayoutParams(lp4);
					loader.downloadImage(icon, true,true, false,
							new ShowMoreIcon.ImageCallback() {
								public void onImageLoaded(Bitmap bitmap,
										String imageUrl) {
									if (bitmap != null) {
										iv.setImageBitmap(bitmap);
									} else {
										// The creat_bt drawable stands in when the icon bitmap
										// comes back null.
										iv.setImageResource(R.drawable.creat_bt);
									}
								}
							});
					// textview
					final TextView tv = new TextView(getActivity());
					android.widget.LinearLayout.LayoutParams lp5=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					tv.setGravity(Gravity.CENTER);
					tv.setLayoutParams(lp5);
					tv.setTextSize((float) 12.0);
					//state_pressed()表示按下去的状态，state_enabled可用的状态 
					int[][] states = new int[][] {
			               new int[] { android.R.attr.state_pressed}, 
			               new int[] { android.R.attr.state_enabled},
			        };

			        //一和states 一一对应    在按下状态        和一般状态
			        int[] colors = new int[] { 0xFF26EDE1, 0xFF878787 };
					//关联ColorStateList和
			        ColorStateList colorList = new ColorStateList(states, colors);
			        //设置TextView的文字颜色
			        tv.setTextColor(colorList);
					tv.setText(title);
					ll_icon.addView(iv,lp4);
					ll_icon.addView(tv,lp5);
					childll.addView(ll_icon,lp3);
					// Tapping a cell opens the web view activity with that icon's url.
					childll.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									WebViewofguanggao.class);
							intent.putExtra("url", url);
							startActivity(intent);
						}
					});
					row.addView(childll,lp2);
				}
					sv.addView(row,lp1);
					sv.invalidateChild(row, null);
					}
		}else {
			// With no icons, only the spinner is hidden.
			loading.setVisibility(View.GONE);
		}
	}
	/**
	 * Sends the phone number and its MD5 signature. parserBaoYue's result travels as a string and
	 * is parsed back to an int: 0 stays silent, and any other value shows a failure toast while
	 * isrun holds.
	 */
	private class HttpTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... param) {
			HttpUtils http = new HttpUtils();
			String[] keys = new String[] { "phone", "sign" };
			String[] values = new String[] { param[0],
					MD5.toMD5(param[0] + "SIGN_SALT_PLACEHOLDER") };
			String re = http.getJson("http://biz.provider.example/getTc.php",
					keys, values, 0);
			return "" + new JsonParser().parserBaoYue(re);
		}
		@Override
		protected void onPostExecute(String result) {
			int doresult = Integer.parseInt(result);
			switch (doresult) {
			case 0:
				break;
			default:
				if (isrun) {
					Toast.makeText(getActivity(), "联网失败，请检查您的网络信号！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
}
