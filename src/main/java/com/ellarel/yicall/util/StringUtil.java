package com.ellarel.yicall.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellarel.yicall.domain.FormEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The carts kept on the phone (goodId -> quantity), the search history and small text checks.
 * Stored in an own prefs file as JSON.
 */
public class StringUtil {

	private static final String PREFS = "buyer_android_local";

	private static final String HISTORY = "searchHistory";

	/** Most goods kept in the browse history. */
	private static final int BROWSE_MAX = 20;

	private final Gson gson = new Gson();

	/** The cart saved under key ("break", "night"); empty if none. alias only names it. */
	public HashMap<String, Integer> getInfo(Context context, String key, String alias) {
		return readMap(context, "info_" + key);
	}

	public void saveInfo(Context context, String key, HashMap<String, Integer> map) {
		prefs(context).edit().putString("info_" + key, gson.toJson(map)).commit();
	}

	/** The shop cart saved under key; empty if none. */
	public HashMap<String, Integer> getCartListInfo(Context context, String key) {
		return readMap(context, "cart_" + key);
	}

	public void saveCartListInfo(Context context, String key, HashMap<String, Integer> map) {
		prefs(context).edit().putString("cart_" + key, gson.toJson(map)).commit();
	}

	/** The number of pieces in the cart. */
	public int getCartCount(HashMap<String, Integer> map) {
		int count = 0;
		if (map != null) {
			for (Integer quantity : map.values()) {
				count += quantity == null ? 0 : quantity;
			}
		}
		return count;
	}

	/** The stored cart as the parameters of addShopCartByGoodsIds: goodsIds and counts, comma lists. */
	public List<BasicNameValuePair> addShopByGoodsId(HashMap<String, Integer> map) {
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		StringBuilder ids = new StringBuilder();
		StringBuilder counts = new StringBuilder();
		for (Map.Entry<String, Integer> entry : map.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			ids.append(ids.length() > 0 ? "," : "").append(entry.getKey());
			counts.append(counts.length() > 0 ? "," : "").append(entry.getValue());
		}
		if (ids.length() > 0) {
			pairs.add(new BasicNameValuePair("goodsId", ids.toString()));
			pairs.add(new BasicNameValuePair("count", counts.toString()));
		}
		return pairs;
	}

	/** Digits only, at least one. */
	public boolean ifNumber(String s) {
		return s != null && s.matches("\\d+");
	}

	/** Sorts the orders newest first by createTime (one fixed format, so text order is time order). */
	public void compareDate(List<FormEntity> list) {
		Collections.sort(list, new Comparator<FormEntity>() {
			@Override
			public int compare(FormEntity a, FormEntity b) {
				String x = a.getCreateTime() == null ? "" : a.getCreateTime();
				String y = b.getCreateTime() == null ? "" : b.getCreateTime();
				return y.compareTo(x);
			}
		});
	}

	/** The browse history, '#'-joined good ids, oldest first: goodId goes last (MyHistoryActivity shows it reversed). */
	public static String addbrowse(String browse, String goodId) {
		List<String> ids = new ArrayList<String>();
		if (browse != null) {
			for (String id : browse.split("#")) {
				if (id.length() > 0 && !id.equals(goodId)) {
					ids.add(id);
				}
			}
		}
		ids.add(goodId);
		StringBuilder sb = new StringBuilder();
		for (String id : ids.subList(Math.max(0, ids.size() - BROWSE_MAX), ids.size())) {
			sb.append(sb.length() > 0 ? "#" : "").append(id);
		}
		return sb.toString();
	}

	/** Keeps the search history in its order, newest last. */
	public void saveHistoryList(List<String> list, Context context) {
		prefs(context).edit().putString(HISTORY, gson.toJson(list)).commit();
	}

	public List<String> getListString(Context context) {
		List<String> list = gson.fromJson(prefs(context).getString(HISTORY, "[]"), new TypeToken<ArrayList<String>>() {}.getType());
		return list == null ? new ArrayList<String>() : list;
	}

	/** The search history as keyword -> keyword. */
	public LinkedHashMap<String, String> getHistorySearch(Context context) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		for (String keyword : getListString(context)) {
			map.put(keyword, keyword);
		}
		return map;
	}

	private HashMap<String, Integer> readMap(Context context, String name) {
		HashMap<String, Integer> map = gson.fromJson(prefs(context).getString(name, "{}"), new TypeToken<HashMap<String, Integer>>() {}.getType());
		return map == null ? new HashMap<String, Integer>() : map;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
