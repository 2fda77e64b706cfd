/*
 * Shows three monthly package tiles, lets the user pick one and hands the choice to a payment
 * screen. A tap on a tile sets selectedType (1 to 3) and restyles the tiles. Buying writes "tepy"
 * and "price" to the default SharedPreferences and switches fragments through LinphoneActivity.
 * onResume rebuilds the selection from the stored "re" and "tepy" keys and fills the labels from
 * the shared UserConfig arrays. HttpTask posts the phone number with an MD5 sign, and on a result
 * of 0 it refreshes the same labels from UserConfig.
 */
package com.renlevo;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlevo.tang.set.HttpUtils;
import com.renlevo.tang.set.JsonParser;
import com.renlevo.tang.set.MD5;
import com.renlevo.tang.set.UserConfig;

import java.io.File;

/**
 * 套餐页面,各种优惠套餐
 */
public class ChongZhi extends Fragment implements View.OnClickListener {

    /**
     * ll is shown only while tile 3 is selected; the re1 and re2 paths and the bt4 click set it to
     * GONE.
     */
    private RelativeLayout re1, re2, re3, ll;
    private TextView back, yisc;
    private CheckBox cb;
    private View view;
    /**
     * text1..text3 hold the month labels and tv1..tv3 the price labels, and each index pairs with
     * tile re1..re3.
     */
    private TextView tv1, tv2, tv3, text1, text2, text3;
    private Button gm;
    private ImageView bt4;
    /**
     * share reads and editor writes the same default preferences, so keys written here ("re",
     * "tepy", "price") are what onResume and later screens read.
     */
    private SharedPreferences share;
    private SharedPreferences.Editor editor;
    /**
     * p_time and price are read at indices 0 to 2 whenever they are non-null, so each needs at
     * least three entries.
     */
    UserConfig config = UserConfig.getInstance();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated without a parent, so no container layout params are applied to its
        // root.
        view = inflater.inflate(R.layout.baoyuecz, null);
        initView(view);
        // Both preference handles are set here, before onResume first reads share; onResume runs
        // after onCreateView, so share is not null there.
        editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        share = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return view;
    }

    /**
     * Looks up every widget and routes all seven clickable views to this fragment's onClick.
     */
    private void initView(View view) {
        back = (TextView) view.findViewById(R.id.back);
        re1 = (RelativeLayout) view.findViewById(R.id.re1);
        re2=(RelativeLayout) view.findViewById(R.id.re2);
        re3=(RelativeLayout) view.findViewById(R.id.re3);
        tv1=(TextView) view.findViewById(R.id.tv1);
        tv2=(TextView) view.findViewById(R.id.tv2);
        tv3=(TextView) view.findViewById(R.id.tv3);
        text1=(TextView) view.findViewById(R.id.text1);
        text2=(TextView) view.findViewById(R.id.text2);
        text3=(TextView) view.findViewById(R.id.text3);
        bt4=(ImageView) view.findViewById(R.id.bt4);
        ll=(RelativeLayout) view.findViewById(R.id.aa);
        yisc=(TextView) view.findViewById(R.id.yisc);
        cb=(CheckBox) view.findViewById(R.id.cb);
        gm=(Button) view.findViewById(R.id.goumai);
        back.setOnClickListener(this);
        re1.setOnClickListener(this);
        re2.setOnClickListener(this);
        re3.setOnClickListener(this);
        bt4.setOnClickListener(this);
        cb.setOnClickListener(this);
        gm.setOnClickListener(this);
        String phone = UserConfig.getInstance().phone;
    }
    @Override
    public void onResume() {
        super.onResume();
        // A missing "re" key gives 1. Only 0 selects tile 3, locks the checkbox checked, shows
        // yisc and deletes three image files.
        int aa = share.getInt("re", 1);
        Log.e("aaa", aa+"");
        if (aa==0) {
        	ll.setVisibility(View.VISIBLE);
        	re3.setBackgroundResource(R.drawable.baoyue_p);
        	re1.setBackgroundResource(R.drawable.baoyue);
        	re2.setBackgroundResource(R.drawable.baoyue);
        	text3.setTextColor(Color.WHITE);
        	tv3.setTextColor(Color.WHITE);
        	text1.setTextColor(Color.parseColor("#46B918"));
        	tv1.setTextColor(Color.parseColor("#46B918"));
        	text2.setTextColor(Color.parseColor("#46B918"));
        	tv2.setTextColor(Color.parseColor("#46B918"));
			cb.setChecked(true);
			cb.setEnabled(false);
			yisc.setVisibility(View.VISIBLE);
        	selectedType=3;
        	// The three files sit at the root of external storage.
        	String file1 = Environment.getExternalStorageDirectory() + "/zhenmian.jpg";    
        	final File f1 = new File(file1);
        	String file2 = Environment.getExternalStorageDirectory() + "/fanmian.jpg";    
        	final File f2 = new File(file2);
        	String file3 = Environment.getExternalStorageDirectory() + "/shouci.jpg";    
        	final File f3 = new File(file3);
        	// The Handler uses the calling thread's looper, so the deletions run on that thread
        	// 2000 ms later. Each delete result is ignored.
        	Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                public void run() { 
					f1.delete();
					f2.delete();
					f3.delete();
                }
            }, 2000);
		}
        // This runs after the "re" block, so a "tepy" of "1" or "2" overrides tile 3's styling and
        // selectedType. It still leaves cb checked and disabled and yisc visible. An empty value
        // matches no branch and keeps the current selectedType.
        String tepy = share.getString("tepy", "");
        Log.e("tepyaaa", tepy);
        if(tepy.equals("1")){
        	ll.setVisibility(View.GONE);
        	re1.setBackgroundResource(R.drawable.baoyue_p);
        	re2.setBackgroundResource(R.drawable.baoyue);
        	re3.setBackgroundResource(R.drawable.baoyue);
        	text1.setTextColor(Color.WHITE);
        	tv1.setTextColor(Color.WHITE);
        	text2.setTextColor(Color.parseColor("#46B918"));
        	tv2.setTextColor(Color.parseColor("#46B918"));
        	text3.setTextColor(Color.parseColor("#46B918"));
        	tv3.setTextColor(Color.parseColor("#46B918"));
        	selectedType=1;
        }else if(tepy.equals("2")){
        	ll.setVisibility(View.GONE);
        	re2.setBackgroundResource(R.drawable.baoyue_p);
        	re1.setBackgroundResource(R.drawable.baoyue);
        	re3.setBackgroundResource(R.drawable.baoyue);
        	text2.setTextColor(Color.WHITE);
        	tv2.setTextColor(Color.WHITE);
        	text1.setTextColor(Color.parseColor("#46B918"));
        	tv1.setTextColor(Color.parseColor("#46B918"));
        	text3.setTextColor(Color.parseColor("#46B918"));
        	tv3.setTextColor(Color.parseColor("#46B918"));
        	selectedType=2;
        }else if(tepy.equals("3")){
        	ll.setVisibility(View.VISIBLE);
        	re3.setBackgroundResource(R.drawable.baoyue_p);
        	re1.setBackgroundResource(R.drawable.baoyue);
        	re2.setBackgroundResource(R.drawable.baoyue);
        	text3.setTextColor(Color.WHITE);
        	tv3.setTextColor(Color.WHITE);
        	text1.setTextColor(Color.parseColor("#46B918"));
        	tv1.setTextColor(Color.parseColor("#46B918"));
        	text2.setTextColor(Color.parseColor("#46B918"));
        	tv2.setTextColor(Color.parseColor("#46B918"));
        	selectedType=3;
        }
        // Labels get suffixes: p_time {"1","3","6"} becomes "1月", "3月", "6月", and a price of "20"
        // becomes "售价20元".
        if (config.p_time!=null) {
        	String[] p_time = config.p_time;
        	text1.setText(p_time[0]+"月");
        	text2.setText(p_time[1]+"月");
        	text3.setText(p_time[2]+"月");
		}
        if (config.price!=null) {
        	String[] price = config.price;
        	tv1.setText("售价"+price[0]+"元");
        	tv2.setText("售价"+price[1]+"元");
        	tv3.setText("售价"+price[2]+"元");
		}
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.back:
        	// Clears "re" back to 1 and "tepy" to empty, so the next onResume restores no
        	// selection and no tile-3 lock.
        	editor.putInt("re", 1).commit();
        	editor.putString("tepy", "").commit();
            LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.HISTORY, null);	
            break;
		// All three tile cases use the same scheme: the chosen tile gets baoyue_p and white text,
		// and the others get baoyue and #46B918 text.
		case R.id.re1:
			ll.setVisibility(View.GONE);
			re1.setBackgroundResource(R.drawable.baoyue_p);
			re3.setBackgroundResource(R.drawable.baoyue);
			re2.setBackgroundResource(R.drawable.baoyue);
			text1.setTextColor(Color.WHITE);
			tv1.setTextColor(Color.WHITE);
			text2.setTextColor(Color.parseColor("#46B918"));
			tv2.setTextColor(Color.parseColor("#46B918"));
			text3.setTextColor(Color.parseColor("#46B918"));
			tv3.setTextColor(Color.parseColor("#46B918"));
			selectedType=1;
			break;
		case R.id.re2:
			ll.setVisibility(View.GONE);
			re2.setBackgroundResource(R.drawable.baoyue_p);
			re1.setBackgroundResource(R.drawable.baoyue);
			re3.setBackgroundResource(R.drawable.baoyue);
			text2.setTextColor(Color.WHITE);
			tv2.setTextColor(Color.WHITE);
			text1.setTextColor(Color.parseColor("#46B918"));
			tv1.setTextColor(Color.parseColor("#46B918"));
			text3.setTextColor(Color.parseColor("#46B918"));
			tv3.setTextColor(Color.parseColor("#46B918"));
			selectedType=2;
			break;
		case R.id.re3:
			ll.setVisibility(View.VISIBLE);
			re3.setBackgroundResource(R.drawable.baoyue_p);
			re1.setBackgroundResource(R.drawable.baoyue);
			re2.setBackgroundResource(R.drawable.baoyue);
			text3.setTextColor(Color.WHITE);
			tv3.setTextColor(Color.WHITE);
			text1.setTextColor(Color.parseColor("#46B918"));
			tv1.setTextColor(Color.parseColor("#46B918"));
			text2.setTextColor(Color.parseColor("#46B918"));
			tv2.setTextColor(Color.parseColor("#46B918"));
			selectedType=3;
			break;
		// Hides the tile-3 panel before switching to the CHARGE fragment.
		case R.id.bt4:
				ll.setVisibility(View.GONE);
				LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.CHARGE, null);
			break;
		case R.id.cb:
			// A CheckBox toggles before its click listener runs, so this reads the new state. Only
			// a check, not an uncheck, blanks the eight "…2" keys and opens SHIMING.
			if (cb.isChecked()==true) {
				editor.putString("xingming2", "");
				editor.putString("xingbie2", "");
				editor.putString("shenfenz2", "");
				editor.putString("dizhi2", "");
				editor.putString("shouhuoren2", "");
				editor.putString("shoujihao2", "");
				editor.putString("shouhuodizhi2", "");
				editor.putString("xiangqing2", "");
				editor.commit();
					LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.SHIMING, null);
			}
			break;
		case R.id.goumai:
			// Each type needs config.price to be non-null. It stores "tepy" as the type and
			// "price" as entry type-1. For example, type 2 with price {"20","50","90"} stores "2"
			// and "50". A type of 0 shows the "select a type" toast instead.
			if (selectedType==1) {
				if (config.price==null) {
					Toast.makeText(getActivity(), "网络连接失败,请检测网络!", Toast.LENGTH_LONG).show();
				}else if (config.price!=null) {
    				editor.putString("tepy", selectedType+"");
    				editor.putString("price", config.price[0]+"");
    				editor.commit();
					LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.ZHIFU, null);
				} 
			}else if (selectedType==2) {
				if (config.price==null) {
					Toast.makeText(getActivity(), "网络连接失败,请检测网络!", Toast.LENGTH_LONG).show();
				}else if (config.price!=null) {
    				editor.putString("tepy", selectedType+"");
    				editor.putString("price", config.price[1]+"");
    				editor.commit();
					LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.ZHIFU, null);
				} 
			}else if (selectedType==3) {
				if (config.price==null) {
					Toast.makeText(getActivity(), "网络连接失败,请检测网络!", Toast.LENGTH_LONG).show();
				}else if(cb.isChecked()==true){
					if (config.price!=null) {
						editor.putString("tepy", selectedType+"");
						editor.putString("price", config.price[2]+"");
						editor.commit();
						LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.ZHIFU, null);
					}
					
                }else if (config.price!=null) {
					editor.putString("tepy", selectedType+"");
					editor.putString("price", config.price[2]+"");
					editor.commit();
					LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.ZHIFU, null);
				} 
			}else {
				Toast.makeText(getActivity(), "请选择包月类型!", Toast.LENGTH_LONG).show();
			}
			break;
        }
    }
    /**
     * 0 means nothing has been chosen yet. Tile clicks and onResume set it to 1, 2 or 3, and the
     * value persists across resumes of the same fragment instance.
     */
    int selectedType=0;
    private class HttpTask extends AsyncTask<String, String, String> {  
        public HttpTask() {  
            super();  
        }  
        
        @Override  
        protected String doInBackground(String... params) {  
            HttpUtils http = new HttpUtils();  
            String[] keys = { "phone","sign" };  
            String[] values = { params[0] ,(params[0]+"YOUR_SIGN_SALT")};  
            values[1]=MD5.toMD5(values[1]);  
            String re = http.getJson("http://billing.example/getTc.php" , keys, values, 0);  
            JsonParser json = new JsonParser(); 
            int index=json.parserBaoYue(re);
            return index + "" ;  
        }  
        
        @Override  
        protected void onPostExecute(String result) {  
            // Runs on the UI thread. 0 refreshes the labels from config using the same rules as
            // onResume, and any other value shows a network-failure toast.
            int doresult = Integer.parseInt(result);  
            switch (doresult) {  
            case 0:  
            	if (config.p_time!=null) {
    				String[] p_time = config.p_time;
                	text1.setText(p_time[0]+"月");
                	text2.setText(p_time[1]+"月");
                	text3.setText(p_time[2]+"月");
				}
                if (config.price!=null) {
                	String[] price = config.price;
                	tv1.setText("售价"+price[0]+"元");
                	tv2.setText("售价"+price[1]+"元");
                	tv3.setText("售价"+price[2]+"元");
				}
                
                break;  
            default:
            	 Toast.makeText(getActivity(), "联网失败，请检查您的网络信号！", Toast.LENGTH_SHORT).show();
                break;  
            }  
        }  
    }
}
