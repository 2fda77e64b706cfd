/*
 * Collects a real-name application (name, sex, ID number, household address, consignee, phone, and
 * a delivery address picked on province and city wheels) and posts it with three ID photo files to
 * an upload endpoint. Form values round-trip through the default SharedPreferences under keys
 * ending in "2": they are saved before leaving for the photo screen or the agreement activity, and
 * onResume restores them and checks whether the three images exist on external storage.
 * onCreateView must run initJsonData before initDatas, because initDatas reads mJsonObj and then
 * clears it. Submitting validates the fields, signs the request with MD5 and hands it to
 * uploadMethod, whose status code picks the toast or the next fragment.
 */
package com.renlevo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renlevo.adapters.ArrayWheelAdapter;
import com.renlevo.adapters.OnWheelChangedListener;
import com.renlevo.adapters.WheelView;
import com.renlevo.setup.Agreement;
import com.renlevo.tang.db.Common;
import com.renlevo.tang.set.MD5;
import com.renlevo.tang.set.UserConfig;
import com.renlevo.utils.BackHandledFragment;
import com.renlevo.utils.MMAlert;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiMing extends BackHandledFragment implements
		OnWheelChangedListener {
	// 声明变量
	private TextView back; // 返回
	private TextView xingbie,poto, shouhuodizhi; // 性别，地址
	private EditText xingming, shenfenz, dizhi, shouhuoren, shoujihao,
			xiangqing; // 姓名，身份证，地址，手机，详情
	/**
	 * Index of the last option picked in the sex dialog, 0 or 1; it stays 2 until a choice is
	 * made.
	 */
	private int mInputSex = 2;
	/**
	 * Trimmed field values captured when submitting; onResume declares locals with the same names,
	 * so these fields are only written by the submit handler.
	 */
	private String xingming2,xingbie2,shenfenz2,dizhi2,shouhuoren2,shoujihao2,shouhuodizhi2,xiangqing2,dizhi3;
	private PopupWindow addressPopup;
	private JSONObject mJsonObj;
	private byte[] result1;
	private TextView tv_Agreement,login_new; // 协议
	// 城市选择
	private WheelView mProvince;
	private WheelView mCity;
	private WheelView mArea;
	private String[] mProvinceDatas;
	/**
	 * Province name to its city names, filled by initDatas and read by updateCities and
	 * updateAreas.
	 */
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * City name to its area names; when a city has no entry, updateAreas falls back to a single
	 * blank item.
	 */
	private Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();
	private String mCurrentCityName;
	private String mCurrentProviceName;
	 /**
	  * Sex value sent to the server: 1 for man, 2 for woman, 0 when the text matches neither; set
	  * by the dialog and recomputed in onResume.
	  */
	 int sexCode=0;
	private String mCurrentAreaName = "";
	private View view;
	private SharedPreferences.Editor editor;
	private SharedPreferences share;
	 /**
	  * Front, back and third ID image files; the paths are rebuilt in onResume and the same
	  * objects are deleted on back and uploaded on submit.
	  */
	 private File file;
		private File file2;
		private File file3;
		private CheckBox cb_deal;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shiming, null);
		// The editor and the reader come from the same default preferences, so what the click
		// handlers commit is what onResume reads back.
		editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		share=PreferenceManager.getDefaultSharedPreferences(getActivity());
		initView(view);
		// Order matters: the asset JSON must be parsed into mJsonObj before initDatas splits it
		// into the province and city tables.
		initJsonData();
		initDatas();
		initListener();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume so the status label reflects photos saved while the photo
		// fragment was showing.
		String filepath = Environment.getExternalStorageDirectory() + "/zhenmian.jpg";
		file = new File(filepath);
		String filepath2 = Environment.getExternalStorageDirectory() + "/fanmian.jpg";
		file2 = new File(filepath2);
		String filepath3 = Environment.getExternalStorageDirectory() + "/shouci.jpg";
		file3 = new File(filepath3);
		// "已上传" is shown only when all three images exist; if any one is missing, the label reads
		// "未上传".
		if (file.exists() && file2.exists() && file3.exists()) {
			poto.setText("已上传");
			poto.setTextColor(Color.GRAY);
		} else {
			poto.setText("未上传");
			poto.setTextColor(Color.GRAY);
		}
		 // Empty-string defaults leave each field blank the first time the form opens.
		 String xingming2 =share.getString("xingming2","");
		 String xingbie2 =share.getString("xingbie2","");
		 String shenfenz2 =share.getString("shenfenz2","");
		 String dizhi2 =share.getString("dizhi2","");
		 String shouhuoren2 =share.getString("shouhuoren2","");
		 String shoujihao2 =share.getString("shoujihao2","");
		 String shouhuodizhi2 =share.getString("shouhuodizhi2","");
		 String xiangqing2 =share.getString("xiangqing2","");
		 xingming.setText(xingming2);
		 xingbie.setText(xingbie2);
		 // Derives sexCode from the restored text, e.g. text equal to R.string.man gives 1,
		 // R.string.femal gives 2, and an empty string gives 0.
		 sexCode = xingbie2.equals(getString(R.string.man)) ? 1 : xingbie2.equals(getString(R.string.femal)) ? 2 : 0;
		 shenfenz.setText(shenfenz2);
		 dizhi.setText(dizhi2);
		 shouhuoren.setText(shouhuoren2);
		 shoujihao.setText(shoujihao2);
		 shouhuodizhi.setText(shouhuodizhi2);
		 xiangqing.setText(xiangqing2);
	}

	private void initView(View view) {
		back = (TextView) view.findViewById(R.id.back);
		xingming = (EditText) view.findViewById(R.id.xingming);
		xingbie = (TextView) view.findViewById(R.id.xingbie);
		shenfenz = (EditText) view.findViewById(R.id.shenfenz);
		dizhi = (EditText) view.findViewById(R.id.dizhi);
		poto = (TextView) view.findViewById(R.id.poto);
		shouhuoren = (EditText) view.findViewById(R.id.shouhuoren);
		shoujihao = (EditText) view.findViewById(R.id.shoujihao);
		shouhuodizhi = (TextView) view.findViewById(R.id.shouhuodizhi);
		xiangqing = (EditText) view.findViewById(R.id.xiangqing);
		tv_Agreement = (TextView) view.findViewById(R.id.tv_Agreement);
		login_new = (TextView) view.findViewById(R.id.login_new);
		cb_deal = (CheckBox) view.findViewById(R.id.cb_deal);
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the three images so the next visit starts as "未上传", and clears "tepy"
				// before returning to the BAOYUE fragment; the saved form text is left in
				// preferences.
				file.delete();
				file2.delete();
				file3.delete();
				editor.putString("tepy", "").commit();
				LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.BAOYUE, null);
			}
		});
		tv_Agreement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves every field before opening the agreement screen so onResume can refill the
				// form on return.
				editor.putString("xingming2", xingming.getText().toString().trim());
				editor.putString("xingbie2", xingbie.getText().toString().trim());
				editor.putString("shenfenz2", shenfenz.getText().toString().trim());
				editor.putString("dizhi2",dizhi .getText().toString().trim());
				editor.putString("shouhuoren2", shouhuoren.getText().toString().trim());
				editor.putString("shoujihao2", shoujihao.getText().toString().trim());
				editor.putString("shouhuodizhi2", shouhuodizhi.getText().toString().trim());
				editor.putString("xiangqing2", xiangqing.getText().toString().trim());
				editor.commit();
				startActivity(new Intent()
						.setClass(getActivity(), Agreement.class));
			}
		});
		
		// 性别
		xingbie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MMAlert.showAlert(getActivity(), "",
						getActivity().getResources().getStringArray(
								R.array.sex_array), null,
						new MMAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								// Option 0 sets man and sexCode 1, option 1 sets woman and sexCode
								// 2; any other index leaves both unchanged.
								switch (whichButton) {
								case 0:
									mInputSex = 0;
									sexCode=1;
									xingbie.setText(getActivity().getResources().getString(R.string.man));
									break;
								case 1:
									mInputSex = 1;
									sexCode=2;
									xingbie.setText(getActivity().getResources().getString(R.string.femal));
									break;
								}
							}
						});

			}
		});
		shouhuodizhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddressPicker();
			}
		});
		// 点击上传照片
		poto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same save as the agreement handler, done before switching to the SHENGFENZ
				// fragment so the text survives the round trip.
				editor.putString("xingming2", xingming.getText().toString().trim());
				editor.putString("xingbie2", xingbie.getText().toString().trim());
				editor.putString("shenfenz2", shenfenz.getText().toString().trim());
				editor.putString("dizhi2",dizhi .getText().toString().trim());
				editor.putString("shouhuoren2", shouhuoren.getText().toString().trim());
				editor.putString("shoujihao2", shoujihao.getText().toString().trim());
				editor.putString("shouhuodizhi2", shouhuodizhi.getText().toString().trim());
				editor.putString("xiangqing2", xiangqing.getText().toString().trim());
				editor.commit();
				LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.SHENGFENZ, null);
			}
		});
		// 提交
		login_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xingming2=xingming.getText().toString().trim();
				xingbie2=xingbie.getText().toString().trim();
				shenfenz2=shenfenz.getText().toString().trim();
				dizhi2=dizhi.getText().toString().trim();
				shouhuoren2=shouhuoren.getText().toString().trim();
				shoujihao2=shoujihao.getText().toString().trim();
				shouhuodizhi2=shouhuodizhi.getText().toString().trim();
				xiangqing2=xiangqing.getText().toString().trim();
				// Checks run in this order and only the first empty field gets a toast; the
				// agreement checkbox is checked last, after all text fields.
				if (TextUtils.isEmpty(xingming2)) {
					Toast.makeText(getActivity(), "请输入姓名", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(xingbie2)) {
					Toast.makeText(getActivity(), "请选择性别", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(shenfenz2)) {
					Toast.makeText(getActivity(), "请输入身份证号码", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(dizhi2)) {
					Toast.makeText(getActivity(), "请输入户籍地址", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(shouhuoren2)) {
					Toast.makeText(getActivity(), "请输入收货人", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(shoujihao2)) {
					Toast.makeText(getActivity(), "请输入收货手机号", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(shouhuodizhi2)) {
					Toast.makeText(getActivity(), "请选择收货地址", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(xiangqing2)) {
					Toast.makeText(getActivity(), "请输入详情地址", Toast.LENGTH_SHORT).show();
				} else if (!cb_deal.isChecked()) {
					// 未选中
					Toast.makeText(getActivity(), "请勾选协议", Toast.LENGTH_SHORT).show();
				} else {
					// Delivery address is the picker text plus one space plus the detail, e.g.
					// "Guangdong  Shenzhen" and "Room 5" give "Guangdong  Shenzhen Room 5".
					dizhi3=shouhuodizhi2+" "+xiangqing2;
					UserConfig config = UserConfig.getInstance();
					String uid = config.uid;
					String uphone = config.phone;
					Common.getValueForPro(
							getActivity().getResources().openRawResource(R.raw.aicall),
							getActivity().getString(R.string.setting_reg_agent_id));
					String url = "https://biz.example/uploadapi.php";
					RequestParams params = new RequestParams();
					// The File objects built in onResume are attached as multipart parts named
					// z_card, f_card and s_card.
					params.addBodyParameter("z_card", file);
					params.addBodyParameter("f_card", file2);
					params.addBodyParameter("s_card", file3);
					// String concatenation turns a null uid into the text "null" rather than
					// failing.
					params.addBodyParameter("uid", uid + "");
					params.addBodyParameter("uphone", uphone);
					params.addBodyParameter("name", xingming2);
					params.addBodyParameter("sex", sexCode+"");
					params.addBodyParameter("idcardnum", shenfenz2);
					params.addBodyParameter("r_address", dizhi2);
					params.addBodyParameter("receiver", shouhuoren2);
					params.addBodyParameter("phone", shoujihao2);
					params.addBodyParameter("s_address", dizhi3);
					// The signature is the MD5 of uid, phone and a fixed suffix joined in that
					// order with no separator.
					params.addBodyParameter("sign", MD5.toMD5(uid + uphone
							+ "SIGN_SALT_PLACEHOLDER"));
					uploadMethod(params, url);
				}
			}
		});
	}

	/**
	 * Posts the multipart params with a new HttpUtils instance and maps the JSON "status" field of
	 * the reply to user feedback.
	 */
	public void uploadMethod(RequestParams params, final String url) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						// Logs the raw response body before parsing.
						Log.e("wwwwwwwwwwwwwwwww", json);
						JSONObject jsons = null;
						if (json != null) {
							try {
								jsons = new JSONObject(json);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
						// A null or unparsable body returns here without any toast.
						if (jsons == null) {
							return;
						}
						// optInt yields 0 when "status" is missing or not numeric, which leads
						// into the success branch.
						int re = jsons.optInt("status");
						switch (re) {
						// Status 0 resets "re" and "tepy" in preferences and navigates to BAOYUE
						// before toasting; codes outside 0 to 5 show nothing.
						case 0:
							editor.putInt("re", 0).commit();
							editor.putString("tepy", "").commit();
							LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.BAOYUE, null);
							Toast.makeText(view.getContext(), "申请成功！请等待审核!!",
									Toast.LENGTH_LONG).show();
							break;
						case 1:
							Toast.makeText(view.getContext(), "申请失败！请联系客服!!",
									Toast.LENGTH_LONG).show();
							break;
						case 2:
							Toast.makeText(view.getContext(), "图片信息错误!!",
									Toast.LENGTH_LONG).show();
							break;
						case 3:
							Toast.makeText(view.getContext(), "缺失参数!!",
									Toast.LENGTH_LONG).show();
							break;
						case 4:
							Toast.makeText(view.getContext(), "图片上传失败!!",
									Toast.LENGTH_LONG).show();
							break;
						case 5:
							Toast.makeText(view.getContext(), "验证码错误!!",
									Toast.LENGTH_LONG).show();
							break;
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure shows the same message as status 1.
						Toast.makeText(view.getContext(), "申请失败！请联系客服!!",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	// 收货地址选择
	protected void showAddressPicker() {

		// This local view shadows the fragment's view field; it holds only the picker layout.
		View view = View.inflate(getActivity(), R.layout.chengshi, null);
		addressPopup = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true); 
		mProvince = (WheelView) view.findViewById(R.id.id_province);
		mCity = (WheelView) view.findViewById(R.id.id_city);
		mArea = (WheelView) view.findViewById(R.id.id_area);
		TextView tvCancel = (TextView) view.findViewById(R.id.cancel);

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addressPopup.dismiss();
			}
		});

		// 设置动画效果
		addressPopup.setAnimationStyle(R.style.ChangeImg);
		// The popup is shown before its wheels get adapters; they are filled by the calls that
		// follow.
		addressPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		mProvince.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),
				mProvinceDatas));
		addressPopup.setFocusable(true);
		// A ColorDrawable with alpha 0 is fully transparent; setting a background lets the
		// focusable popup be dismissed by an outside touch.
		ColorDrawable dw = new ColorDrawable(0x000000);
		addressPopup.setBackgroundDrawable(dw);

		// The fragment itself receives wheel changes in onChanged.
		mProvince.addChangingListener(this);
		mCity.addChangingListener(this);
		mArea.addChangingListener(this);

		mProvince.setVisibleItems(3);
		mCity.setVisibleItems(3);
		mArea.setVisibleItems(2);
		// updateCities already calls updateAreas, so the next line rebuilds the area wheel a
		// second time.
		updateCities();
		updateAreas();

	}

	private void updateAreas() {
		// Relies on mCurrentProviceName having been set by updateCities.
		int pCurrent = mCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mAreaDatasMap.get(mCurrentCityName);

		// A city without area data gets one blank item so the wheel is never empty.
		if (areas == null) {
			areas = new String[] { "" };
		}

		mArea.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), areas));
		// Resets to the first area whenever the city changes.
		mArea.setCurrentItem(0);
	}

	/**
	 * 根据当前的省,更新市WheelView的信息
	 */
	private void updateCities() {
		int pCurrent = mProvince.getCurrentItem();
		// The selected index points into mProvinceDatas, which has one entry per province in the
		// asset.
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);

		if (cities == null || cities.equals("")) {
			cities = new String[] { "" };
		}

		mCity.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), cities));
		// Resets to the first city so updateAreas indexes a valid slot in the new province's list.
		mCity.setCurrentItem(0);
		updateAreas();

	}

	private void initDatas() {
		try {
			JSONArray jsonArray = mJsonObj.getJSONArray("cityCode");
			// Sized to the province count; a province whose "city" is missing keeps its name here
			// but gets no map entry.
			mProvinceDatas = new String[jsonArray.length()];

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonP = jsonArray.getJSONObject(i);// 每个省的json对象
				String province = jsonP.getString("province");// 省名字

				mProvinceDatas[i] = province;

				JSONArray jsonCs = null;
				try {
					/**
					 * Throws JSONException if the mapping doesn't exist or is
					 * not a JSONArray.
					 */
					jsonCs = jsonP.getJSONArray("city");
				} catch (Exception e) {
					// Skips only this province's cities when "city" is absent or not an array, and
					// the loop continues.
					continue;
				}
				String[] mCitiesDatas = new String[jsonCs.length()];
				for (int j = 0; j < jsonCs.length(); j++) {
					JSONObject jsonCity = jsonCs.getJSONObject(j);
					String city = jsonCity.getString("cityName");// 市名字
					mCitiesDatas[j] = city;
				}
				mCitisDatasMap.put(province, mCitiesDatas);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Releases the parsed object, so initDatas cannot run again without initJsonData being
		// called first.
		mJsonObj = null;
	}

	/**
	 * 从assets文件夹中读取省市区的json文件，然后转化为json对象
	 */
	private void initJsonData() {
		try {
			StringBuffer sb = new StringBuffer();
			// Reads the asset citys.json as UTF-8 in 1024-character chunks into one string.
			InputStreamReader is = new InputStreamReader(getActivity().getAssets().open("citys.json"), "utf-8");
			int len = -1;
			char[] buf = new char[1024];
			while ((len = is.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
			is.close();
			mJsonObj = new JSONObject(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Identity comparison tells which of the three wheels moved.
		if (wheel == mProvince) {
			updateCities();
		} else if (wheel == mCity) {
			updateAreas();
		} else if (wheel == mArea) {
			mCurrentAreaName = mAreaDatasMap.get(mCurrentCityName)[newValue];
		}
		// The label shows the province and city separated by two spaces; the area name is not
		// included.
		shouhuodizhi.setText(mCurrentProviceName+"  "+mCurrentCityName);

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

}
