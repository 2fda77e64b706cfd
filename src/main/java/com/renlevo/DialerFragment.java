/*
 * A dialer screen fragment with a number pad, an address field, call history grouped by contact in
 * an expandable list, a keyword search list and an announcement line. onCreateView builds the view
 * once and caches it in rootView; later calls reuse it and detach it from any old parent.
 * setEditText switches between two modes: with an empty address it shows the history, and with
 * typed text it shows search results and moves the pad above the call bar. Background threads
 * fetch ad text and picture links, save them in the "test1" preferences and signal the static
 * handler. onResume reloads the history, restores or clears the address, dials any number left
 * pending in the default preferences, and may start an update check.
 */
package com.renlevo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlevo.tang.db.AsyncBitmapLoader;
import com.renlevo.tang.db.CallInfor;
import com.renlevo.tang.db.Calllog;
import com.renlevo.tang.db.CallsLogDB;
import com.renlevo.tang.db.CallsLogUtils;
import com.renlevo.tang.db.Common;
import com.renlevo.tang.db.ContactBean;
import com.renlevo.tang.db.ContactDB;
import com.renlevo.tang.db.GlobelMessage;
import com.renlevo.tang.db.MSG;
import com.renlevo.tang.db.MyCallsLog;
import com.renlevo.tang.set.HttpUtils;
import com.renlevo.tang.set.JsonParser;
import com.renlevo.tang.set.MD5;
import com.renlevo.tang.set.Misc;
import com.renlevo.tang.set.UserConfig;
import com.renlevo.tang.set.source.ViewPageAdapter;
import com.renlevo.ui.AddressAware;
import com.renlevo.ui.AddressText;
import com.renlevo.ui.CallButton;
import com.renlevo.ui.EraseButton;
import com.renlevo.utils.Log2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneCore;
import org.linphone.core.Log;

public class DialerFragment extends Fragment implements AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    private static final String TAG = "DialerFragment";

    /**
     * Static so the static handlers can toggle it. initView assigns it, so it always refers to the
     * pad of the fragment whose view was built last.
     */
    public static LinearLayout numpad1;
    /**
     * Passed to resetLayout on creation and resume; the transfer listener clears it after handing
     * off the current call.
     */
    private static boolean isCallTransferOngoing = false;
    private AddressText mAddress;
    private CallButton mCall;
    private ImageView mAddContact, showInfor;
    private View.OnClickListener addContactListener, transferListener;
    private TextView msgText;
    public SharedPreferences myShared;
    public SharedPreferences.Editor editor;
    public static String text;
    public int size;
    private Context context;
    /**
     * Merged contact and call-log entries used as the source for keyword search. Being static, it
     * is built only on the first view creation in a process (see the null check in onCreateView).
     */
    private static List<CallInfor> alllog;
    private List<CallInfor> list;
    private CallInfor callInfoHelper;
    private CallsLogDB db;
    private boolean onlyDisplayMissedCalls;
    private CallHistoryAdapters adapter;
    private List<Calllog> allCallLog;
    private TextView dialer_title;
    /**
     * Message what 3 hides the number pad and what 4 shows it; any other code only reaches super.
     * numpad1 is dereferenced directly, so initView must have run before either message arrives.
     */
    public static Handler handlers = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                numpad1.setVisibility(View.GONE);
            }

            if (msg.what == 4) {
                numpad1.setVisibility(View.VISIBLE);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set on the first onCreateView call and returned by instance().
     */
    private static DialerFragment instance;
    /**
     * When true, onResume clears the address field. Arguments set it to false so one resume keeps
     * the prefilled address, and onResume then sets it back to true.
     */
    private boolean shouldEmptyAddressField = true;
    /**
     * Visibility flag driven by the left button, separate from isnumvisible.
     */
    public static boolean isshow;
    /**
     * Visibility flag for the pad as driven by the add-contact button. setEditText resets it to
     * true whenever the address becomes empty.
     */
    private boolean isnumvisible = true;

    private ExpandableListView lv_historys;
    private ListView lv_history;
    private ListView listView, dialer_listview;//用于显示搜索出来的结果
    private RelativeLayout homelist, calllist;
    /**
     * Main-thread handler that queues single-row deletes from the history children.
     */
    private Handler mHandler = new Handler();
    /**
     * Static handler created in onCreateView on the UI thread. The ad threads send it code 1 or 2,
     * and any message it receives removes pending posts of both fetch runnables.
     */
    private static Handler handler;
    private static final int TIME = 3000;
    private int type = 0;
    private static boolean isrunning = true;
    private static boolean downpic = false;
    private int viewHeight;
    private int viewWidth;
    private LayoutInflater mInflater;
    public LayoutInflater inflater1;
    private RelativeLayout.LayoutParams numpadLayoutParams;
    private TextView left, right;
    private SharedPreferences.Editor defaultEditor;
    private SharedPreferences share;

    private Runnable mrunnable, mrunnable2;
    /**
     * These Thread objects are also Runnables, which is why onPause and the handler can pass them
     * to removeCallbacks.
     */
    private Thread textThread, picThread;
    private String message;
    private String uri;
    public String[] url;
    public String[] links;
    public ArrayList<String> urlarray;
    private View rootView;
    public View view;
    public View view1 = null;
    /**
     * Loaded in onCreateView and aliased by showLog for the first adapter.
     */
    private LinkedList<ContactBean> showAllLog;
    /**
     * Reloaded in every onResume. onChildClick indexes this list, so it must match the adapter
     * currently set on lv_historys.
     */
    private LinkedList<ContactBean> showAllLogss;
    private LinkedList<ContactBean> showLog;
    /**
     * When true, history rows show delete buttons instead of the detail button. Deleting a whole
     * group sets it back to false.
     */
    private boolean isEditMode;
    /**
     * Private and never assigned in this class, so it keeps its default 0 and the lBegin >= 0 test
     * in onResume always passes.
     */
    private int lBegin;
    private boolean isgetpic = true;
    public boolean mVisible;
    public AsyncBitmapLoader bitmaploader;
    private PopupWindow pop;
    private ImageView[] tips;
    private ViewGroup vg;
    private ArrayList<View> viewlist;
    private ViewPager vp;
    private ViewPageAdapter vpadapter;


    /**
     * Update check. doInBackground sends the platform name and the current app version as "pv" and
     * "version". onPostExecute offers a download dialog only when the reply's err_code is 0.
     */
    private class MSGTask extends AsyncTask<String, String, String> {

        UserConfig config;

        @Override
        protected String doInBackground(String... params) {
            config = UserConfig.getInstance();
            HttpUtils http = new HttpUtils();
            String agent_id = Common.getValueForPro(getActivity().
                            getResources().openRawResource(R.raw.aicall),
                    getActivity().getString(R.string.setting_reg_agent_id));
            String key = MD5.toMD5("SIGNING_SALT_PLACEHOLDER" + agent_id);
            String version = config.getv(getActivity());
            Log.e("version", version);
            String[] keys = new String[]{"pv", "version"};
            String[] values = new String[]{"android", version};
            String re = http.getJson("http://service.example/updateapi.php", keys, values, 0);

            return re;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("下载ooooooooo", result);
            if (result != null && getActivity() != null) {
                JSONObject json = null;
                // Starts at -14 so that a reply that is not JSON, or that has no err_code, falls
                // to the default branch and shows nothing. If err_msg alone is missing, getString
                // throws after re has been set, so re keeps the parsed code.
                int re = -14;
                String msg = "";
                try {
                    json = new JSONObject(result);
                    re = json.optInt("err_code", -14);
                    msg = json.getString("err_msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("下载msg", msg);
                switch (re) {
                    case 0:
                        try {
                            // Case 0 can only be reached after the JSONObject was built, so json
                            // is non-null here; "data" holds the download address opened below.
                            final String data = json.getString("data");
                            Log.i("url", data + "");

                            // The confirm button opens data with a VIEW intent, which lets the
                            // platform pick a handler such as a browser; the neutral button only
                            // dismisses the dialog.
                            AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("升级下载").setMessage("发现新版本,是否更新!!")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //要跳转的网页
                                            Uri content_url = Uri.parse(data);
                                            //跳转
                                            Intent intent = new Intent("android.intent.action.VIEW", content_url);
                                            getActivity().startActivity(intent);
                                        }
                                    }).setNeutralButton("取消", null).create();
                            dialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Converts dp to pixels by scaling with the display density and adding 0.5 so that a later int
     * cast rounds to nearest. For example, 48 at density 2.0 gives 96.5, which casts to 96.
     */
    public float changesize(float h) {
        float scale = getActivity().getResources().getDisplayMetrics().density;
        return h * scale + 0.5F;
    }

    /**
     * Returns 71% of the second value from LinphoneActivity.getpx(). For example, 1000 gives 710.
     */
    public float getviewpagerheight(){


        float vh=(float) (0.71*LinphoneActivity.instance().getpx()[1]);
        return vh;
    }

    /**
     * Subtracts that same 71% share from h. For example, h = 1200 with getpx()[1] = 1000 gives
     * 1200 - 710 = 490, which callers use as the number pad height.
     */
    public float getviewpagerheight2(int h){

        float vh=(float) (0.71 * LinphoneActivity.instance().getpx()[1]);
        float result=h-vh;
        return result;
    }

    /**
     * The cast requires v to sit in a RelativeLayout. The float height is truncated toward zero.
     */
    public void setsize(View v,float height){
        RelativeLayout.LayoutParams laParams=(android.widget.RelativeLayout.LayoutParams) v.getLayoutParams();
        laParams.height=(int) height;

        v.setLayoutParams(laParams);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // removeCallbacks only drops pending posts of that exact Runnable from the handler queue;
        // it does not interrupt a thread that has already started.
        if (textThread != null) {
            handler.removeCallbacks(textThread);
        }

        if (picThread != null) {
            handler.removeCallbacks(picThread);
        }

        LinphoneActivity.instance().mHandler.removeCallbacks(viewpagerRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //创建视图时
    @SuppressLint({"HandlerLeak", "NewApi"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        context = getActivity();


        // The whole build runs only while rootView is null. Later calls skip it, so listeners,
        // adapters and the ad fetch are set up once per fragment instance.
        if (rootView == null) {
            instance = this;
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    // Code 2 comes from querypic when new picture links were stored, and code 1
                    // from querytxt. Whatever the code, pending posts of both fetch runnables are
                    // removed.
                    if (msg.what == 2) {
                        int length = url.length;
                    }
                    handler.removeCallbacks(textThread);
                    handler.removeCallbacks(picThread);
                    super.handleMessage(msg);
                }
            };
            // Registers this fragment with the MSG singleton, which also holds the announcement
            // entries read by setTextView and onResume.
            MSG.getInstance().setFragment(this);
            view = inflater.inflate(R.layout.dialer, container, false);
            db = new CallsLogDB(getActivity());
            initAnimation(view);
            // initView must run before the code below, which uses homelist, numpad1, mAddress and
            // mAddContact.
            initView(view);
            dialer_listview = (ListView) view.findViewById(R.id.dialer_listview);
            dialer_listview.setDivider(new ColorDrawable(Color.GRAY));
            dialer_listview.setDividerHeight(1);

            Log2.i("DialerFragment", "aaaaaaaaaaaaaaaaa");
            lv_historys = (ExpandableListView) view.findViewById(R.id.lv_history);
            lv_historys.setGroupIndicator(null);
            lv_historys.setOnChildClickListener(this);
            lv_historys.setOnGroupClickListener(this);

            //从数据库取出数据用于显示
            showAllLog = new CallsLogDB(getActivity()).getAllCallsLog();
            showLog = showAllLog;
            adapter = new CallHistoryAdapters(context, showLog);
            lv_historys.setAdapter(adapter);

            type = 0;
            // Zero means the height of homelist has not been measured in this process yet, so
            // getviewsize waits for the first layout. Otherwise the stored height sizes the pad at
            // once.
            if (GlobelMessage.THEVIEWSIZE == 0) {
                getviewsize(homelist);
            } else {
                float result = getviewpagerheight2(GlobelMessage.THEVIEWSIZE);
                setsize(numpad1, result);
            }


            callInfoHelper = new CallInfor();
            // Built from the third element of ContactDB's getAllOb() together with the device call
            // log. It is skipped when an earlier fragment already built it.
            if (null == alllog) {
                alllog = callInfoHelper.newgetCallInfor((List) ContactDB.Instance().getAllOb()[2], CallsLogUtils.instance().getCallsLogs());

            }

            // The "test1" preferences hold the ad text, the service contact, the picture links and
            // their count written by the fetch threads.
            myShared = getActivity().getSharedPreferences("test1", Context.MODE_PRIVATE);
            editor = myShared.edit();

            inflater1 = inflater;
            share = PreferenceManager.getDefaultSharedPreferences(getActivity());

            Bundle bundle = getArguments();
            // The "phone" argument is captured only when the address widget exists. onResume puts
            // it into the address when it is non-empty.
            if (bundle != null) {

                if (mAddress != null) {
                    if (mAddress.getSelectionStart() == -1) {
                        mAddress.length();
                    }
                    phone = bundle.getString("phone");
                }
            }

            // Dialer
            EraseButton erase = (EraseButton) view.findViewById(R.id.Erase);
            // The erase button, call button and number pad all act on the same address widget.
            erase.setAddressWidget(mAddress);
            mCall = (CallButton) view.findViewById(R.id.Call);
            mCall.setAddressWidget(mAddress);

            AddressAware numpad = (AddressAware) view.findViewById(R.id.Dialer);
            if (numpad != null) {
                numpad.setAddressWidget(mAddress);
            }
            initClickListener();
            mAddContact.setOnClickListener(addContactListener);
            isshow = false;
            resetLayout(isCallTransferOngoing);

            // Prefilled arguments set shouldEmptyAddressField to false so the next onResume does
            // not wipe the number, name and photo set here.
            if (getArguments() != null) {
                shouldEmptyAddressField = false;
                String number = getArguments().getString("SipUri");
                String displayName = getArguments().getString("DisplayName");
                String photo = getArguments().getString("PhotoUri");
                mAddress.setText(number);

                if (displayName != null) {
                    mAddress.setDisplayedName(displayName);
                }
                if (photo != null) {
                    mAddress.setPictureUri(Uri.parse(photo));
                }
            }
            // Starts the background ad text fetch once per view build.
            querytxt();
            rootView = view;

            Log2.i("DialerFragment", "执行，说明fragment被销毁了");
        } else {
            Log2.i("DialerFragment", "终于执行了，说明fragment没有被销毁啊");
        }
        // A view can have only one parent. The cached rootView must be removed from the container
        // it was attached to before it is returned to be attached again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the name and number at the clicked position and hands them to LinphoneActivity to
        // place the call.
        String name = allCallLog.get(position).getName();
        String phone = allCallLog.get(position).getPhone();
        LinphoneActivity.instance().setAddresGoToDialerAndCall(phone, name, null);
    }

    private void initClickListener() {
        // Each tap flips isnumvisible, hides or shows the pad, and swaps the arrow image to match.
        addContactListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isnumvisible) {
                    numpad1.setVisibility(View.GONE);
                    isnumvisible = false;
                    mAddContact.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mAddContact.setBackgroundResource(R.drawable.hide_bt_up);
                } else {
                    numpad1.setVisibility(View.VISIBLE);
                    isnumvisible = true;
                    mAddContact.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mAddContact.setBackgroundResource(R.drawable.hide_bt_down);
                }
            }
        };
        // Transfers the current call to the typed address only while a call exists, then returns
        // the activity to its call screen if one is still running.
        transferListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc.getCurrentCall() != null) {
                    lc.transferCall(lc.getCurrentCall(), mAddress.getText().toString());
                    LinphoneActivity.instance().resetClassicMenuLayoutAndGoBackToCallIfStillRunning();
                    isCallTransferOngoing = false;
                }
            }
        };
    }

    private void initView(View view) {
        homelist = (RelativeLayout) view.findViewById(R.id.homelist);
        numpad1 = (LinearLayout) view.findViewById(R.id.Dialer);

        calllist = (RelativeLayout) view.findViewById(R.id.calllist);
        mAddress = (AddressText) view.findViewById(R.id.Adress);
        mAddress.setDialerFragment(this);
        mAddress.requestFocus();
        showInfor = (ImageView) view.findViewById(R.id.dialer_infor_showimg);
        numpadLayoutParams = (RelativeLayout.LayoutParams) numpad1.getLayoutParams();
        mAddContact = (ImageView) view.findViewById(R.id.addContact);
        mAddContact.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Short-circuit order matters: getLc() is called only when LinphoneActivity is
        // instantiated. The button is enabled when there is no activity or no calls are in
        // progress.
        mAddContact.setEnabled(!LinphoneActivity.isInstanciated() || LinphoneManager.getLc().getCallsNb() <= 0);

        /**
         * 显示公告
         */
        msgText = (TextView) view.findViewById(R.id.dialer_msg);

        /**
         * 显示拨号盘
         */
        left = (TextView) view.findViewById(R.id.left);
        // isshow starts false, so the first tap sets the pad VISIBLE even if it is already shown.
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isshow) {
                    numpad1.setVisibility(View.GONE);
                    isshow = false;
                } else {
                    numpad1.setVisibility(View.VISIBLE);
                    isshow = true;
                }
            }
        });

        right = (TextView) view.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Switches the activity to the contacts fragment.
                LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.CONTACTS, null);
            }
        });
    }

    /**
     * 视图隐藏时以淡入动画显示
     *
     * @param view
     */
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

    public static DialerFragment instance() {
        return instance;
    }

    /**
     * Entry point for changes to the typed number; the text is also kept in the static field.
     * Empty or null selects history mode and anything else selects search mode.
     */
    public void setEditText(String text) {
        DialerFragment.text = text;

        if (null == text || "".equals(text)) {
            if (showInfor != null)
                showInfor.setVisibility(View.GONE);

            if (lv_historys != null) {
                lv_historys.setVisibility(View.VISIBLE);
                dialer_listview.setVisibility(View.GONE);
            }
            if (msgText != null) {
                msgText.setVisibility(View.VISIBLE);
            }

            if (mAddress != null)
                mAddress.setVisibility(View.GONE);
            // History mode hides the address and call bar, shows the activity menu and pins the
            // pad to the bottom edge, always visible.
            calllist.setVisibility(View.GONE);

            LinphoneActivity.instance().hideMenu(false);
            numpadLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            numpad1.setLayoutParams(numpadLayoutParams);
            isnumvisible = true;
            numpad1.setVisibility(View.VISIBLE);
            mAddContact.setBackgroundResource(R.drawable.hide_bt_down);

        } else {
            // The search list is filled only when showInfor exists. Each change builds a new
            // adapter filtered from alllog by the typed keyword.
            if (showInfor != null) {
                showInfor.setVisibility(View.GONE);
                lv_historys.setVisibility(View.GONE);
                dialer_listview.setVisibility(View.VISIBLE);

                list = callInfoHelper.filterByKeyword(alllog, text);
                dialer_listview.setAdapter(new DialerListViewAdapter(getActivity(), list, text));//显示搜索出来的联系人

                if (dialer_listview != null) {
                    dialer_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Picking a result puts its number into both the displayed name and
                            // the address text.
                            mAddress.setDisplayedName(list.get(position).num);
                            mAddress.setText(list.get(position).num);
                        }
                    });
                }
            }
            if (mAddress != null)
                mAddress.setVisibility(View.VISIBLE);

            calllist.setVisibility(View.VISIBLE);
            // Passing 0 to addRule removes ALIGN_PARENT_BOTTOM, so the ABOVE rule can place the
            // pad just over the call bar.
            numpadLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            numpadLayoutParams.addRule(RelativeLayout.ABOVE, R.id.calllist);
            numpad1.setLayoutParams(numpadLayoutParams);

            LinphoneActivity.instance().hideMenu(true);
            LinphoneActivity.instance().hideMenu(true);

        }

    }

    /**
     * Can be called from any thread because the work is posted to the UI-thread handler. Non-empty
     * contents are joined with three tabs after each one, so "a", "" and "b" give
     * "a\t\t\tb\t\t\t". The announcement replaces the address only when the result is non-empty.
     */
    public void setTextView() {

        if (msgText != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    List<MSG.MSGEntity> msgs = MSG.getInstance().msgs;
                    String tex = "";
                    for (MSG.MSGEntity msg : msgs) {
                        if (msg.content != null && !"".equals(msg.content))
                            tex += msg.content + "\t\t\t";
                    }
                    if (tex != null && !"".equals(tex)) {
                        msgText.setVisibility(View.VISIBLE);
                        msgText.setText(tex);
                        msgText.requestFocus();
                        mAddress.setVisibility(View.GONE);
                    }
                }
            });

        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();

        // Tells the activity that the history view is the one showing.
        LinphoneActivity.isshowhistory = true;
        if (shouldEmptyAddressField) {
            mAddress.setText("");
        }
        // Builds the announcement the same way as setTextView, but directly, because onResume
        // already runs on the UI thread.
        List<MSG.MSGEntity> msgs = MSG.getInstance().msgs;
        String tex = "";
        for (MSG.MSGEntity msg : msgs) {
            if (msg.content != null && !"".equals(msg.content))
                tex += msg.content + "\t\t\t";
        }

        if (msgText != null && (tex != null && !"".equals(tex))) {
            msgText.setVisibility(View.VISIBLE);
            msgText.setText(tex);
            msgText.requestFocus();
            mAddress.setVisibility(View.GONE);
        }

        if (LinphoneActivity.isInstanciated()) {
            LinphoneActivity.instance().selectMenu(FragmentsAvailable.DIALER);
            LinphoneActivity.instance().updateDialerFragment(this);
        }

        // A second check: when the flag was false, this resume kept the prefilled address, and the
        // flag is re-armed so the next resume clears it again.
        if (shouldEmptyAddressField) {
            mAddress.setText("");
        } else {
            shouldEmptyAddressField = true;
        }

        resetLayout(isCallTransferOngoing);
        showInfor.setVisibility(View.GONE);
        // The number passed as the "phone" argument overrides the cleared field on every resume.
        if (lBegin >= 0 && phone != null && !"".equals(phone)) {
            mAddress.setText(phone);
        }

        start = share.getBoolean(getString(R.string.pref_call_phone_type), false);
        phone2 = share.getString(getString(R.string.pref_call_phone_num), null);

        // A number left pending in the default preferences is dialed by a simulated tap on the
        // call button. Both keys are cleared and committed first, so a later resume does not dial
        // it again.
        if (start && !"".equals(phone2)) {
            mAddress.setText(phone2);
            share.edit().putBoolean(getString(R.string.pref_call_phone_type), false).putString(getString(R.string.pref_call_phone_num), "").commit();
            start = false;
            mCall.onClick(mCall);
        }
        /**
         * 重新设置历史记录
         */
        showAllLogss = new CallsLogDB(getActivity()).getAllCallsLog();
        CallHistoryAdapters adapter = new CallHistoryAdapters(context, showAllLogss);
        lv_historys.setAdapter(adapter);
        Log2.e("DialerFragment", "bbbbbbbbbbbbbbb");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        defaultEditor = sp.edit();
        // A "shenj" value of "1" triggers the update check once and is reset to "" right away.
        if (sp.getString("shenj", "").equals("1")) {
            new MSGTask().execute("");
            defaultEditor.putString("shenj", "").commit();
        }

    }

    /**
     * phone comes from the fragment arguments; phone2 and start come from the default preferences
     * in onResume.
     */
    private String phone, phone2;
    private boolean start;


    /**
     * Each group is a ContactBean with a name, a number and a list of MyCallsLog records, which
     * form the children. The one-argument constructor decodes status bitmaps, while the
     * two-argument one used in this class only stores the list; the rows set their icons by
     * resource id instead.
     */
    class CallHistoryAdapters extends BaseExpandableListAdapter {
        private Bitmap missedCall;
        private Bitmap outgoingCall;
        private Bitmap incomingCall;
        private LinkedList<ContactBean> showLogs;

        CallHistoryAdapters(Context aContext) {

            missedCall = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.call_status_missed);
            // Outgoing and incoming bitmaps are decoded only when the list is not limited to
            // missed calls.
            if (!onlyDisplayMissedCalls) {
                outgoingCall = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.call_status_outgoing);
                incomingCall = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.call_status_incoming);

            }

        }

        CallHistoryAdapters(Context aContext, LinkedList<ContactBean> showLogs) {
            this.showLogs = showLogs;
        }


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return showLogs.get(groupPosition).list.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Uses the call record's own id. hasStableIds returns false, so the list does not rely
            // on these ids across data changes.
            return showLogs.get(groupPosition).list.get(childPosition).id;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            View view;
            // A recycled row view is reused instead of inflating history_cells again.
            if (convertView != null) {
                view = convertView;
            } else {
                view = mInflater.inflate(R.layout.history_cells, parent, false);
            }
            TextView dateAndTime = (TextView) view.findViewById(R.id.dateAndTime);
            ImageView detail = (ImageView) view.findViewById(R.id.detail);
            ImageView delete = (ImageView) view.findViewById(R.id.delete);

            ImageView callDirection = (ImageView) view.findViewById(R.id.icon);
            // The type is matched against the platform call-log constants. Any other value leaves
            // whatever icon a recycled view already had.
            int type = showLogs.get(groupPosition).list.get(childPosition).type;

            switch (type) {
                case CallLog.Calls.INCOMING_TYPE:
                    callDirection.setImageResource(R.drawable.call_status_incoming);
                    break;
                case CallLog.Calls.OUTGOING_TYPE:
                    callDirection.setImageResource(R.drawable.call_status_outgoing);
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    callDirection.setImageResource(R.drawable.call_status_missed);
                    break;
                default:
                    break;
            }

            dateAndTime.setText(showLogs.get(groupPosition).list.get(childPosition).date);
            if (isEditMode) {
                delete.setVisibility(View.VISIBLE);
                detail.setVisibility(View.GONE);
                delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only the database row with this _id is deleted. The in-memory showLogs
                        // list is not changed by this listener.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                db.delete(" _id = ?", new String[]{showLogs.get(groupPosition).list.get(childPosition).id + ""});
                            }
                        });
                    }
                });
            } else {
                delete.setVisibility(View.GONE);
                detail.setVisibility(View.VISIBLE);
                detail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (LinphoneActivity.isInstanciated()) {
                            // Opens the detail screen with the group's number and the clicked call
                            // record.
                            LinphoneActivity.instance().displayHistoryDetail(showLogs.get(groupPosition).contactNumber, showLogs.get(groupPosition).list.get(childPosition));
                        }
                    }
                });
            }


            return view;

        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return showLogs.get(groupPosition).list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return showLogs.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return showLogs.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Position is used as the id, so ids shift when a group is removed.
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A final copy of the position that the delete listener below captures.
            final int g = groupPosition;
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                view = mInflater.inflate(R.layout.history_group, parent, false);
            }


            TextView contact = (TextView) view.findViewById(R.id.sipUri);
            ImageView delete = (ImageView) view.findViewById(R.id.delete);
            ImageView tubiao = (ImageView) view.findViewById(R.id.tubiao);
            // The expanded state chooses the pressed or the default detail icon.
            if (isExpanded) {
                tubiao.setBackgroundResource(R.drawable.btn_detail_press);
            } else {
                tubiao.setBackgroundResource(R.drawable.btn_detail_default);
            }

            String displayName = showLogs.get(groupPosition).contactName;
            // The label shows the name and the call count, for example "name (3)" for a contact
            // with three calls.
            contact.setText(displayName + " (" + getChildrenCount(groupPosition) + ")");
            // The contact number is stored as the tag on the row view.
            view.setTag(showLogs.get(groupPosition).contactNumber);

            if (isEditMode) {
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removes the group from the list first, then posts one database delete
                        // per call through the static handler, so a group of 3 calls queues 3
                        // deletes. Edit mode ends afterward.
                        int size = showLogs.size();
                        ContactBean remove = showLogs.remove(g);
                        for (final MyCallsLog log : remove.list) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    db.delete(" _id = ?", new String[]{"" + log.id});
                                }
                            });
                        }
                        isEditMode = false;
                    }
                });
            } else {
                delete.setVisibility(View.GONE);
            }

            return view;

        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Has an empty body, so the calls made on creation and on resume change nothing.
     */
    public void resetLayout(boolean callTransfer) {
    }

    /**
     * Enabled when a call is in progress or the address is non-empty.
     */
    public void enableDisableAddContact() {
        if (mAddContact != null) {
            mAddContact.setEnabled(LinphoneManager.getLc().getCallsNb() > 0 || !mAddress.getText().toString().equals(""));
        }
    }

    /**
     * Requires the intent data to carry a scheme, because startsWith is called on it. "imto" takes
     * the last path segment and prefixes "sip:", so a last segment "bob" becomes "sip:bob". "call"
     * and "sip" schemes, like any unknown one, use the scheme-specific part. Clearing the data
     * afterward stops the same intent from placing the call again.
     */
    public void newOutgoingCall(Intent intent) {
        if (intent != null && intent.getData() != null) {
            String scheme = intent.getData().getScheme();
            if (scheme.startsWith("imto")) {
                mAddress.setText("sip:" + intent.getData().getLastPathSegment());
            } else if (scheme.startsWith("call") || scheme.startsWith("sip")) {
                mAddress.setText(intent.getData().getSchemeSpecificPart());
            } else {
                Log.e("Unknown scheme: ", scheme);
                mAddress.setText(intent.getData().getSchemeSpecificPart());
            }
            mAddress.clearDisplayedName();
            intent.setData(null);

            LinphoneManager.getInstance().newOutgoingCall(mAddress);
        }
    }

    /**
     * Waits for the first layout pass to read the real height. The listener removes itself on its
     * first callback so it runs only once. The height goes into the global THEVIEWSIZE, so later
     * creations size the pad without waiting.
     */
    public void getviewsize(final View v) {

        ViewTreeObserver vto = v.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                GlobelMessage.THEVIEWSIZE = v.getHeight();

                viewWidth = v.getWidth();
                float result = getviewpagerheight2(GlobelMessage.THEVIEWSIZE);
                setsize(numpad1, result);
                System.out.print(viewHeight + "--" + viewWidth);
            }
        });

    }

    private Runnable viewpagerRunnable;

    //后台获取文字广告和客服信息
    public void querytxt() {
        this.mrunnable = new Runnable() {

            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                UserConfig config = UserConfig.getInstance();
                String url = "http://service.example/adapi.php";
                String[] keys = new String[]{"uid", "password", "code"};
                String[] values = new String[]{config.uid, Misc.cryptDataByPwd(config.pwd), MD5.toMD5(config.uid + "SIGNING_SALT_PLACEHOLDER")};
                String re = http.getJson(url, keys, values, 1);

                JsonParser parse = new JsonParser();
                Map<Object, Object> result = parse.parserquerytxt(re);

                if (result == null) {
                    Log2.i("DialerFragment", "广告获取失败,未知错误");
                } else {
                    // The parser must put an Integer under "err_code"; a missing value cannot be
                    // unboxed.
                    int msg = (Integer) result.get("err_code");
                    if (msg == 1) {
                        Log2.i("DialerFragment", "没有广告");
                    } else if (msg == 2) {
                        Log2.i("DialerFragment", "账号不合法");
                    } else {
                        @SuppressWarnings("unchecked")
                        ArrayList<String> cont = (ArrayList<String>) result.get("text");
                        // Requires the parsed "text" list to have at least one entry.
                        String text = cont.get(0);
                        message = text;
                        editor.putString("txtguanggao", message);
                        String kefu = (String) result.get("kefu");

                        editor.putString("kefu", kefu);
                        // The service contact is also copied into a static field of
                        // LinphoneActivity.
                        LinphoneActivity.kefu = kefu;
                        editor.commit();
                    }

                    handler.sendMessage(handler.obtainMessage(1));

                }

            }
        };

        textThread = new Thread(mrunnable);
        textThread.start();

    }

    /**
     * Fetches picture links on a new thread and compares them with the ones stored under keys
     * "1"+index, so index 0 maps to "10" and index 1 to "11". "ischange" is reset to false first
     * and set to true only when an index had no stored link. Code 2 is sent to the handler only
     * when something changed and there is at least one link.
     */
    public void querypic() {
        this.mrunnable2 = new Runnable() {

            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                UserConfig config = UserConfig.getInstance();
                String url = "http://service.example/adapi.php";
                String[] keys = new String[]{"uid", "password", "code"};
                String[] values = new String[]{config.uid, Misc.cryptDataByPwd(config.pwd), MD5.toMD5(config.uid + "SIGNING_SALT_PLACEHOLDER")};
                String re = http.getJson(url, keys, values, 1);
                int i = 0;
                JsonParser parse = new JsonParser();
                Map<Object, Object> result = parse.parserquerypic(re, i);
                // The previous link count, read before the loop, so a change in count rewrites
                // every link.
                final int oldsize = myShared.getInt("size", 0);
                if (result == null) {
                    Log2.i("DialerFragment", "接口错误，解析错误。两种可能");
                } else {
                    int msg = (Integer) result.get("err_code");
                    uri = (String) result.get("url");
                    // err_code 1 and 2 are only logged; only 0 processes the link list.
                    if (msg == 1) {
                        Log2.i("DialerFragment", "账号好像有问题");
                    }
                    if (msg == 2) {
                        Log2.i("DialerFragment", "没有图片");
                    }
                    if (msg == 0) {

                        @SuppressWarnings("unchecked")
                        ArrayList<String> list = (ArrayList<String>) result.get("content");
                        final int count = list.size();
                        DialerFragment.this.url = new String[count];
                        links = new String[count];

                        editor.putBoolean("ischange", false);
                        editor.commit();
                        for (int z = 0; z < count; z++) {

                            links[z] = list.get(z);

                            String str_url = myShared.getString("1" + z, "");
                            //如果地址为空
                            if (str_url.equals("")) {
                                editor.putBoolean("ischange", true);
                                editor.putInt("size", count);
                                editor.putString("1" + z, links[z]);
                                editor.commit();
                            }
                            //地址不一样或者长度不一样
                            if (!links[z].equals(str_url) || oldsize != count) {
                                editor.putInt("size", count);
                                editor.putString("1" + z, links[z]);
                                editor.commit();
                            }
                            // A stored link that differs is handled by clearing every key in
                            // "test1", including the ad text, the service contact, "ischange" and
                            // the link written just above. Example: stored "10" = "a" and new list
                            // ["b"] with count 1; "10" is written as "b", then everything is
                            // cleared, so "ischange" reads false and no message is sent.
                            if (!links[z].equals(str_url) && !str_url.equals("")) {
                                //不为空 地址不一样
                                editor.clear();
                                editor.commit();
                            }

                            DialerFragment.this.url[z] = links[z];

                        }
                        // The separate "url" value from the reply is saved once, after the loop.
                        editor.putString("uri", uri);
                        editor.commit();
                        boolean ischange = myShared.getBoolean("ischange", false);
                        if (ischange && DialerFragment.this.url.length > 0) {


                            handler.sendMessage(handler.obtainMessage(2));

                        } else {
                            // When nothing changed, only pending posts of picThread are removed
                            // from the handler.
                            handler.removeCallbacks(picThread);

                        }

                    }
                }
            }
        };

        picThread = new Thread(mrunnable2);
        picThread.start();
    }

    @Override
    public void onDestroy() {
        // Resets static and instance picture state so that a new fragment starts fresh.
        downpic = false;
        isgetpic = true;
        url = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Indexes showAllLogss, which onResume fills, so the click positions match the adapter set
        // there.
        if (LinphoneActivity.isInstanciated()) {
            LinphoneActivity.instance().displayHistoryDetail(showAllLogss.get(groupPosition).contactNumber, showAllLogss.get(groupPosition).list.get(childPosition));
        }
        // Returning false leaves the list's own child-click handling in place.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets the list still expand or collapse the group after selecting it.
        lv_historys.setSelectedGroup(groupPosition);
        return false;
    }
}
