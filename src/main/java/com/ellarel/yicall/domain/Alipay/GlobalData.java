package com.ellarel.yicall.domain.Alipay;

import android.app.Activity;
import android.os.Parcelable;

import com.ellarel.yicall.domain.Category;
import com.ellarel.yicall.domain.GoodEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state shared by the screens (no synchronization; main thread only).
 */
public class GlobalData {

	public static Activity _currentActivity;

	public static String _pushChannelId;

	/** start / suc / fail of the share in progress. */
	public static String _shareStatus = "start";
	public static String _shareType;
	/** "" offers every target; else it names them (QQ, WeChat, WechatFriend). */
	public static String _shareFlag = "";
	public static String _shareGotoUrl;
	public static String _logoTitle;
	public static String _shareContext;
	public static String _sharePicUrl;

	/** The search list as it was left, restored on return. */
	public static int _searchPage;
	public static Parcelable _searchParcelable;
	public static boolean _bOnResumeSearch;
	public static List<GoodEntity> _searchGoodEntityList = new ArrayList<GoodEntity>();
	public static List<Category> _searchLeftCategory;

	/** The night-shop category list as it was left. */
	public static int _nightCategoryIndex;
	public static String _nightCategoryId;
	public static int _nightCategoryPage;
	public static boolean _bOnResumeNightCategory;
	public static Parcelable _nightCategoryParcelable;
	public static List<GoodEntity> _nightCategoryGoodEntityList = new ArrayList<GoodEntity>();

	public static boolean _bInitCategory;

	/** The total of the order just made, for the pay screen. */
	public static double _orderTotalPrice;
	public static boolean _bWriteTotalPrice;
}
