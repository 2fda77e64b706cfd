package com.renlevo.tang.set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the server's JSON answers. The map parsers return null when the text is null or not the
 * expected JSON; the int parsers return -104 then.
 */
public class JsonParser {

	/** Ad texts: err_code (Integer), text (ArrayList of String), kefu (String). */
	public Map<Object, Object> parserquerytxt(String re) {
		if (re == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(re);
			Map<Object, Object> map = new HashMap<Object, Object>();
			map.put("err_code", json.getInt("err_code"));
			ArrayList<String> text = new ArrayList<String>();
			JSONArray array = json.optJSONArray("text");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					text.add(array.getString(i));
				}
			}
			map.put("text", text);
			map.put("kefu", json.optString("kefu"));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The ad pictures of one place: err_code (Integer, 2 when that place has none), url (String,
	 * their click urls joined by ","), content (ArrayList of String, their image urls).
	 */
	public Map<Object, Object> parserquerypic(String re, int place) {
		if (re == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(re);
			int err_code = json.getInt("err_code");
			ArrayList<String> content = new ArrayList<String>();
			StringBuilder url = new StringBuilder();
			JSONArray pic = json.optJSONArray("pic");
			if (pic != null) {
				for (int i = 0; i < pic.length(); i++) {
					JSONObject p = pic.getJSONObject(i);
					if (p.getInt("place") == place) {
						content.add(p.getString("img"));
						if (url.length() > 0) {
							url.append(',');
						}
						url.append(p.getString("url"));
					}
				}
			}
			if (err_code == 0 && content.isEmpty()) {
				err_code = 2;
			}
			Map<Object, Object> map = new HashMap<Object, Object>();
			map.put("err_code", err_code);
			map.put("url", url.toString());
			map.put("content", content);
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Help items: err_code (Integer), title and content (String[]); on err_code 1 data (String). */
	public Map<Object, Object> parserHelpCenter(String re) {
		if (re == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(re);
			int err_code = json.getInt("err_code");
			Map<Object, Object> map = new HashMap<Object, Object>();
			map.put("err_code", err_code);
			if (err_code == 0) {
				JSONArray data = json.getJSONArray("data");
				String[] title = new String[data.length()];
				String[] content = new String[data.length()];
				for (int i = 0; i < data.length(); i++) {
					title[i] = data.getJSONObject(i).getString("title");
					content[i] = data.getJSONObject(i).getString("content");
				}
				map.put("title", title);
				map.put("content", content);
			} else {
				map.put("data", json.optString("data"));
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The balance answer's result; on 0 fills UserConfig balance, validate, product, exp_time. */
	public int parserBalance(String re) {
		if (re == null) {
			return -104;
		}
		try {
			JSONObject json = new JSONObject(re);
			int result = json.getInt("result");
			if (result == 0) {
				UserConfig config = UserConfig.getInstance();
				config.balance = json.getString("balance");
				config.validate = json.getString("validate");
				config.product = json.getInt("product");
				config.exp_time = json.getString("exp_time");
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			return -104;
		}
	}

	/** The packages answer's result; on 0 fills UserConfig p_time (months) and price. */
	public int parserBaoYue(String re) {
		if (re == null) {
			return -104;
		}
		try {
			JSONObject json = new JSONObject(re);
			int result = json.getInt("result");
			if (result == 0) {
				JSONArray data = json.getJSONArray("data");
				String[] p_time = new String[data.length()];
				String[] price = new String[data.length()];
				for (int i = 0; i < data.length(); i++) {
					p_time[i] = data.getJSONObject(i).getString("time");
					price[i] = data.getJSONObject(i).getString("price");
				}
				UserConfig config = UserConfig.getInstance();
				config.p_time = p_time;
				config.price = price;
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			return -104;
		}
	}
}
