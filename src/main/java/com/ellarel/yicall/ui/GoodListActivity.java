/*
 * Shows a paged, sortable list of goods for the school saved in shared preferences, either as a
 * keyword search or as a category listing, next to a left column of categories and tag rows of hot
 * keywords and recent searches. onCreate wires the views and asks the server for hot keywords, and
 * onResume reloads history and cart quantities and then calls loadDatas. loadDatas either restores
 * the cached list from GlobalData or sends a search or category request, and it records in flag
 * whether the response should replace the list or extend it. onRemoteAccessResult turns each
 * response into GoodEntity objects and posts numbered Messages to handler, which does all the view
 * updates. Scroll state, the current page and the cached goods and categories are kept in
 * GlobalData's static fields, so a new instance can restore the list without a network call.
 */
package com.ellarel.yicall.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Alipay.GlobalData;
import com.ellarel.yicall.domain.Category;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.domain.GoodEntity;
import com.ellarel.yicall.ui.component.GoodAdapter;
import com.ellarel.yicall.ui.component.MyTextView;
import com.ellarel.yicall.ui.component.ZActivity;
import com.ellarel.yicall.util.LineBreakLayout;
import com.ellarel.yicall.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class GoodListActivity extends ZActivity implements RemoteAccessCallbackInterface, GoodAdapter.OnAction,GoodAdapter.OnRomove {
	/**
	 * Static, so it is shared by every instance of this screen; onCollectionClickListener ignores
	 * a tap that comes less than 1000 ms after the last accepted one, and since the value starts
	 * at class-load time, a tap within a second of loading is ignored too.
	 */
	private static long lastClickTime = System.currentTimeMillis();
	private PullToRefreshListView good_list_view;
	private GoodAdapter goodAdapter;
	private MyTextView price_btn, sales_btn;
	private ImageView backBtn;
	private EditText et_search;
	private ProgressDialog progressDialog;
	private LineBreakLayout lineBreakLayout,lineBreakLayout_history;
	private RemoteAccess remoteAccess;
	/**
	 * Holds the last first-page response, whose "categoryItems" and "goodsItems" lists feed the
	 * left column and the goods list.
	 */
	private Map<String, List<LinkedTreeMap<String, Object>>> map;
	private List<GoodEntity> goodEntityList;
	private Map<String, Integer> locationMap;
	private SharedPreferences sharedPreferences;
	private String schoolId, categoryId, keyword;
	private Map<String,Integer> dataSizeMap;
	/**
	 * Replaced in onResume by the stored search history.
	 */
	private LinkedHashMap<String,String> historyMap;
	/**
	 * Index in goodEntityList of the good whose collect or cart state is being changed; the
	 * ADDCOLLECT, ADDCART and 32 handler cases update the item at this index.
	 */
	private int collectPosition = 0;
	private StringUtil stringUtil;
	/**
	 * page is the page number given to loadDatas; count is the total number of pages, taken from
	 * the server message.
	 */
	private int page = 0,count=0;
	/**
	 * Copy of the direction of the latest request: true means the response replaces the list,
	 * false means it is appended.
	 */
	private boolean flag=false;
	/**
	 * Message codes handled by handler; the numbers 24, 32, 34, 35 and 36 are also used there as
	 * literals.
	 */
	private final int SUCCESS =17;
	private final int REFRESH =18;
	private final int FAILED=19;
	private final int SETADAPTER=20;
	private final int REFRESGBASE=21;
	private final int ADDCOLLECT=22;
	private final int ADDCART=23;
	Bitmap[] bitmaps = null;
	/**
	 * lastOrder keeps the price order last applied, so the price button toggles from it even after
	 * the sales button has reset order; filterStr comes from onActivityResult.
	 */
	private String lastOrder = null,filterStr;
	private boolean isRefresh=false,isAddOrPuls = true;
	/**
	 * Maps a good id to its cart quantity; it is loaded in onResume and written back under the
	 * "cartlist" key after every cart change.
	 */
	private HashMap<String,Integer>listMaps;
	/**
	 * Saved scroll state of the inner ListView, restored after adapters are set so the user
	 * returns to the same position.
	 */
	private Parcelable state;
	/**
	 * Hot keywords from the server, one tag per entry.
	 */
	private String keyDown[];
	private TextView clean_history_search;
	private CategoryAdapter categoryAdapter;
	private ListView super_category_list;
	private List<Category> categories;
	private LinearLayout hide_edit;
	private String saveHistoryIntent;
	
	private ImageView search_img;
	/**
	 * Requests start sorted by salePrice in ascending order.
	 */
	private String order = "asc";
	private String sort = "salePrice";
	private boolean textFlag = true;
	/**
	 * Selected row in the left column; row 0 is the synthetic first category that is added after a
	 * keyword search.
	 */
	private int index = 0;
	/**
	 * Search history, oldest first and newest last; loadDatas shows it in reverse.
	 */
	private List<String> history_list = new ArrayList<String>();
	private int[] location = new int[2];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_list);
		stringUtil = new StringUtil();
		progressDialog = new ProgressDialog(GoodListActivity.this);
		progressDialog.setMessage(getResources().getString(R.string.progress_hint));
		progressDialog.setCanceledOnTouchOutside(false);
		remoteAccess = new RemoteAccess(GoodListActivity.this);
		// The hot keyword request is sent first; its result comes back through
		// onRemoteAccessResult as message 24.
		remoteAccess.remoteGet(Constant.getHotKeyword, null, this);
		locationMap = new HashMap<String, Integer>();
		good_list_view = (PullToRefreshListView) findViewById(R.id.good_list_view);
		price_btn = (MyTextView) findViewById(R.id.price_btn);
		sales_btn = (MyTextView) findViewById(R.id.sales_btn);
		backBtn = (ImageView) findViewById(R.id.title_back_btn);
		et_search = (EditText) findViewById(R.id.et_search);
		search_img = (ImageView) findViewById(R.id.search_img);
		// Only pulling from the end is enabled, so a pull loads the next page instead of reloading
		// the first.
		good_list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		good_list_view.setScrollingWhileRefreshingEnabled(true);
		// The launching intent must carry extras; categoryId and keyword may each be absent, which
		// leaves them null.
		categoryId = getIntent().getExtras().getString("categoryId");
		keyword = getIntent().getExtras().getString("keyword");
		// Because Constant.keyword is set to "" here, the block below that copies it into
		// et_search always writes an empty string.
		Constant.keyword="";
		// Clearing the cached list makes the first loadDatas call from onResume go to the network
		// instead of restoring a list left by an earlier search.
		GlobalData._searchGoodEntityList.clear();
		getIntent().getExtras().getString("categoryName");
		lineBreakLayout = (LineBreakLayout) findViewById(R.id.lineBreakLayout);
		super_category_list = (ListView) findViewById(R.id.super_category_list);
		lineBreakLayout_history = (LineBreakLayout) findViewById(R.id.lineBreakLayout_history);
		sharedPreferences = getSharedPreferences("buyer_android", Context.MODE_PRIVATE);
		// Stays null until a school is chosen; loadDatas sends no request without it.
		schoolId = sharedPreferences.getString("schoolId", null);
		clean_history_search = (TextView)findViewById(R.id.clean_history_search);
		hide_edit = (LinearLayout)findViewById(R.id.hide_edit);
		categories = new ArrayList<Category>();
		map = new HashMap<String, List<LinkedTreeMap<String, Object>>>();
		historyMap = new LinkedHashMap<String, String>();
		// On every scroll-state change the position is saved both in the field and in GlobalData,
		// so it outlives this activity instance.
		good_list_view.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				state = good_list_view.getRefreshableView().onSaveInstanceState();
				GlobalData._searchParcelable = state;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				
			}
			
		});
		// A tap on the already selected row is ignored; otherwise the row is highlighted and page
		// 1 of that category is loaded, since direction true always requests page 1 even though
		// page is set to 0.
		super_category_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if(index != position){
					index = position;
					page = 0;
					categoryAdapter.setIndex(position);
					Category category = categories.get(position);
					categoryId = category.getId();
					loadDatas(true, page);
				}
			}
			
		});
		
		// Empties and persists the history list and removes its tag views; historyMap is left as
		// it is.
		clean_history_search.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				history_list.removeAll(history_list);
				stringUtil.saveHistoryList(history_list, GoodListActivity.this);
				lineBreakLayout_history.removeAllViews();
			}
			
		});
		
		if (Constant.keyword != null) {
			et_search.setText(Constant.keyword);
		}
		et_search.setOnEditorActionListener(onEditorActionListener);
		// Same logic as searchGoods. The comparison uses the untrimmed text, so typing "abc "
		// while keyword is "abc" still starts a search.
		search_img.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (et_search.getText().toString().trim().length() == 0) {
					Toast.makeText(GoodListActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				} else {
					if (et_search.getText().toString().equals(keyword)) {
					} else {
						categoryId = null;
						Constant.keyword = et_search.getText().toString().trim();
						page = 1;
						historyMap.remove(keyword);
						historyMap.put(keyword, keyword);
						loadDatas(true, page);
					}

				}
			}
			
		});
		// page is set before onResume, whose loadDatas call reads it.
		page = 1;
		// A pull from the end leaves getScrollY non-negative, so currentFlag stays false and the
		// next page after GlobalData._searchPage is appended; for example, if the server last
		// reported page 2, page 3 is requested.
		good_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				boolean currentFlag = false;
				if (refreshView.getScrollY() < 0) {
					currentFlag = true;
				}
				loadDatas(currentFlag, GlobalData._searchPage);
			}

		});
		
		good_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}

		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The keyboard is hidden so it does not stay open after the screen closes.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
			}
		});
		// Toggles the price order, starting from lastOrder when one exists. On the first tap
		// lastOrder is null and order is "asc", so the request uses "desc" and shows the down
		// arrow; the next tap switches to "asc" with the up arrow.
		price_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
						if (lastOrder != null) {
							order = lastOrder;
						}
						sort = "salePrice";
	
						if ("asc".equals(order)) {
							order = "desc";
							Drawable drawable = GoodListActivity.this.getResources().getDrawable(R.drawable.arrow_down);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							price_btn.setCompoundDrawables(drawable, null, null, null);
							lastOrder = order;
						} else {
							order = "asc";
							Drawable drawable = GoodListActivity.this.getResources().getDrawable(R.drawable.arrow_up);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							price_btn.setCompoundDrawables(drawable, null, null, null);
							lastOrder = order;
						}
						price_btn.setBackgroundResource(R.drawable.mytextview_left_selected);
						price_btn.setTextColor(GoodListActivity.this.getResources().getColor(android.R.color.white));
						
						sales_btn.setBackgroundResource(R.drawable.mytextview_right_unselected);
						sales_btn.setTextColor(GoodListActivity.this.getResources().getColor(R.color.color14));
	
						loadDatas(true, page);
			}

		});
		// Sorts by saleCount. The toggled order is stored only in lastOrder, and order is then set
		// to "desc" for the request. For example, starting from "desc", lastOrder becomes "asc",
		// so a following price tap starts from "asc" and sends "desc".
		sales_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sort = "saleCount";
				if (order.equals("desc")) {
					order = "asc";
				} else {
					order = "desc";
				}
				lastOrder = order;

				order = "desc";
				sales_btn.setBackgroundResource(R.drawable.mytextview_right_selected);
				sales_btn.setTextColor(GoodListActivity.this.getResources().getColor(android.R.color.white));
				
				price_btn.setBackgroundResource(R.drawable.mytextview_left_unselected);
				price_btn.setTextColor(GoodListActivity.this.getResources().getColor(R.color.color14));
				loadDatas(true, page);
			}

		});
		
		// Shows the hide_edit panel and selects all the text after 100 ms; returning false lets
		// the EditText still handle the touch itself (focus, cursor).
		et_search.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						et_search.selectAll();
					}
				}, 100);
				
				hide_edit.setVisibility(View.VISIBLE);
				return false;
			}
			
		});
	}
	/**
	 * Called from the keyboard's search action. Empty input only shows a toast; a new term clears
	 * categoryId so loadDatas takes the keyword branch.
	 */
	private void searchGoods() {
		if (et_search.getText().toString().trim().length() == 0) {
			Toast.makeText(GoodListActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		} else {
			if (et_search.getText().toString().equals(keyword)) {
			} else {
				categoryId = null;
				Constant.keyword = et_search.getText().toString().trim();
				page = 1;
				historyMap.remove(keyword);
				historyMap.put(keyword, keyword);
				loadDatas(true, page);
			}

		}
	}

	
	/**
	 * Stores the new intent so that onRestart reads its extras instead of the original ones.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		isRefresh = true;
	}

	/**
	 * Reloads the category and keyword from the current intent and resets page; onResume runs next
	 * and performs the reload.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		categoryId = getIntent().getExtras().getString("categoryId");
		keyword = getIntent().getExtras().getString("keyword");
		getIntent().getExtras().getString("categoryName");
		page = 1;
	}

	/**
	 * Sets _bOnResumeSearch so that this loadDatas call first tries to restore the cached list and
	 * scroll state from GlobalData.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		historyMap = stringUtil.getHistorySearch(GoodListActivity.this);
		history_list = stringUtil.getListString(GoodListActivity.this);
		listMaps = stringUtil.getCartListInfo(GoodListActivity.this, "cartlist");
		GlobalData._bOnResumeSearch = true;
		loadDatas(true, page);
	}

	/**
	 * direction true loads page 1 and replaces the list; false requests page + 1 and appends. The
	 * history tags are redrawn on every call, even when no request is sent.
	 */
	private void loadDatas(boolean direction, int page) {
		// A pending keyword is moved to the end of the history (removed and then appended), so
		// repeated searches never make duplicate entries.
		if (Constant.keyword != null && !Constant.keyword.equals("")) {
			keyword = Constant.keyword;
			if(history_list.contains(keyword)){
				history_list.remove(history_list.indexOf(keyword));
			}
			history_list.add(keyword);
			stringUtil.saveHistoryList(history_list,GoodListActivity.this);
		}
		// only the latest ten history entries are shown, newest first
		int j = 0;
		// For example, with 13 entries j is 3, so indices 12 down to 3 are drawn.
		if (history_list.size() > 10) {
			j = history_list.size() - 10;
		}
		if(lineBreakLayout_history!= null){
			lineBreakLayout_history.removeAllViews();
			for (int i = history_list.size() - 1; i >= j; i--) {
				setMyTextView(history_list.get(i), lineBreakLayout_history);
			}
		}
		
		// Without a school no request is sent, and only a toast is shown.
		if (schoolId == null || "".equals(schoolId)) {
			Toast.makeText(GoodListActivity.this, "请选择学校", Toast.LENGTH_SHORT).show();
		} else {
			// Outside the resume path any saved state is dropped, so a new list starts at the top;
			// on resume the flag is used once and then cleared.
			boolean bOnResumeCategory = GlobalData._bOnResumeSearch;
			if (state != null && !bOnResumeCategory) {
				state = null;
			}
			if (bOnResumeCategory) {
				GlobalData._bOnResumeSearch = false;
				if (GlobalData._searchParcelable != null) {
					state = GlobalData._searchParcelable;
					GlobalData._searchParcelable = null;
				}
				// If goods are cached, the cached categories and goods are reused and SETADAPTER
				// is posted with no network request.
				if (!GlobalData._searchGoodEntityList.isEmpty()) {
					categories = GlobalData._searchLeftCategory;
					goodEntityList = new ArrayList<GoodEntity>(GlobalData._searchGoodEntityList);
					goodAdapter = new GoodAdapter(this, GlobalData._searchGoodEntityList, 0, 0);
					Message msg = new Message();
					msg.what = SETADAPTER;
					handler.sendMessage(msg);
					return;
				}
			}
			// The progress dialog is shown only for keyword searches.
			if (keyword == null || keyword.equals("")) {
				// 之后不显示进度条
			} else {
				progressDialog.show();
			}
			// For example, direction false with page 2 requests page 3; direction true always
			// requests page 1.
			int i = direction ? 1 : page+1;
			// The response handler reads this to decide between replacing and appending.
			flag = direction;
			// The keyword branch runs when there is no category or there is a keyword, and it
			// sends the current categoryId as well; the other branch lists one category and can
			// include filterStr. Both ask for 10 rows per page.
			if (categoryId == null || keyword != null) {
				if (keyword.equals("")) {

				} else {
					List<BasicNameValuePair> categoryList = new ArrayList<BasicNameValuePair>();
					categoryList.add(new BasicNameValuePair("keyword", keyword));
					categoryList.add(new BasicNameValuePair("companyId", schoolId));
					categoryList.add(new BasicNameValuePair("categoryId", categoryId));
					categoryList.add(new BasicNameValuePair("rows", "10"));
					categoryList.add(new BasicNameValuePair("sort", sort));
					categoryList.add(new BasicNameValuePair("order", order));
					categoryList.add(new BasicNameValuePair("page", String.valueOf(i)));
					categoryList.add(new BasicNameValuePair("buyerId", sharedPreferences.getString("buyerId", null)));
					remoteAccess.remoteGet(Constant.searchGood, categoryList, HashMap.class, this);
				}
			} else {
				List<BasicNameValuePair> categoryList = new ArrayList<BasicNameValuePair>();
				// Only the empty string is excluded, so a filterStr that is still null is also
				// added.
				if (!"".equals(filterStr)) {
					categoryList.add(new BasicNameValuePair("filterStr", filterStr));
				}
				categoryList.add(new BasicNameValuePair("companyId", schoolId));
				categoryList.add(new BasicNameValuePair("categoryId", categoryId));
				categoryList.add(new BasicNameValuePair("rows", "10"));
				categoryList.add(new BasicNameValuePair("sort", sort));
				categoryList.add(new BasicNameValuePair("order", order));
				categoryList.add(new BasicNameValuePair("page", String.valueOf(i)));
				categoryList.add(new BasicNameValuePair("buyerId", sharedPreferences.getString("buyerId", null)));
				remoteAccess.remoteGet(Constant.getGoodListUrl, categoryList, HashMap.class, this);
			}
		}
	}

	/**
	 * Sorts responses by URL substring: collection results become ADDCOLLECT, hot keywords become
	 * message 24, and the goods list and search URLs are parsed into GoodEntity lists.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onRemoteAccessResult(String url, RemoteAccessResult remoteAccessResult) {
		Log.i("URL", url);
		if (url.indexOf(Constant.getGoodListUrl) < 0 && (url.indexOf(Constant.searchGood) < 0)) {
			if(url.indexOf(Constant.addCollectionUrl) >= 0){
				String msgStr = null;
				if (remoteAccessResult.getCode() == Constant.SUCCESS) {
					msgStr = remoteAccessResult.getMessage();
				} else {
					msgStr = remoteAccessResult.getMessage();
				}
				Message message = new Message();
				message.what = ADDCOLLECT;
				// arg1 carries the result code so the handler toggles the collect state only on
				// success.
				message.arg1 = remoteAccessResult.getCode();
				message.obj = msgStr;
				handler.sendMessage(message);
			}
			else if(url.indexOf(Constant.getHotKeyword) >= 0){
				if (remoteAccessResult.getCode() == Constant.SUCCESS) {
					Message message = new Message();
					message.what = 24;
					// The data's string form is split on commas, and each piece becomes one hot
					// keyword tag.
					message.obj = remoteAccessResult.getData().toString().split(",");
					handler.sendMessage(message);
				}
			}
		} else {
			// REFRESH is posted before parsing, which ends the pull animation and dismisses the
			// dialog whatever the page contains.
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				Message msg = new Message();
				msg.what = REFRESH;
				handler.sendMessage(msg);
				
				// message has the form "currentPage#pageCount"
				String message = remoteAccessResult.getMessage();
				String[] str = message.split("#");
				// For example, "2#5" sets _searchPage to 2 and count to 5; when the two are equal,
				// REFRESGBASE is posted.
				GlobalData._searchPage = Integer.parseInt(str[0]);
				count = Integer.parseInt(str[1]);
				if(GlobalData._searchPage == count){
					Message msg1 = new Message();
					msg1.what = REFRESGBASE;
					handler.sendMessage(msg1);
				}
				
				// First-page load: the list is rebuilt and the GlobalData cache is replaced; a
				// thumbnail request at 72x72 is sent for each good's pictureId.
				if (flag) {
					map = (HashMap<String, List<LinkedTreeMap<String, Object>>>) remoteAccessResult.getData();
					List<LinkedTreeMap<String, Object>> hashMapCate = map.get("categoryItems");
					List<LinkedTreeMap<String, Object>> hashMaps = map.get("goodsItems");
					GlobalData._searchGoodEntityList.clear();
					goodEntityList = new ArrayList<GoodEntity>();
					for (LinkedTreeMap<String, Object> map : hashMaps) {
						GoodEntity goodEntity = new GoodEntity();
						goodEntity.setId(map.get("id").toString());
						goodEntity.setTitle(map.get("name").toString());
						goodEntity.setPrice(map.get("price").toString());
						goodEntity.setImg(map.get("pictureId").toString());
						goodEntity.setUnit(map.get("unit").toString());
						// Gson parses JSON numbers as Double, so stock arrives like "12.0", and
						// the text before the "." is parsed as 12.
						goodEntity.setStock(Integer.parseInt(map.get("stock").toString().substring(0, map.get("stock").toString().indexOf("."))));
						goodEntity.setIsCollect((boolean) map.get("isCollect"));
						goodEntity.setIsAddCart((boolean) map.get("isAddCart"));
						// The quantity comes from the locally stored cart map, not from the
						// response.
						goodEntity.setQuantity(listMaps.get(map.get("id").toString()));
						if (map.get("subTitle") == null) {
							goodEntity.setSubTitle("");
						} else {
							goodEntity.setSubTitle(map.get("subTitle").toString());
						}
						locationMap.put("pictureId", 1);
						Map<String, Object> paramMap = new HashMap<String, Object>();
						paramMap.put("thumb", "72x72");
						remoteAccess.remoteGetFile(Constant.pageSettingUrl, Constant.getImageUrl, paramMap, goodEntity.getImg(), null, this);
						goodEntityList.add(goodEntity);
					}

					// When no category is selected (null or ""), the left column is rebuilt with a
					// synthetic first entry followed by the categories in the response; otherwise
					// the current column is kept.
					if(categoryId == null || categoryId.equals("")){
						List<Category> l = new ArrayList<Category>();
						l.add(new Category("", "搜索结果", "", "", ""));
						for (LinkedTreeMap<String, Object> hashMap : hashMapCate) {
							Category category = new Category();
							category.setId(hashMap.get("categoryId").toString());
							category.setName(hashMap.get("categoryName").toString());
							l.add(category);
						}
						categories = l;
					}
					// Cached so that onResume can restore this list and column without a request.
					GlobalData._searchLeftCategory = categories;
					GlobalData._searchGoodEntityList.addAll(goodEntityList);
					goodAdapter = new GoodAdapter(GoodListActivity.this, goodEntityList, 0, 0);
					Message msg1 = new Message();
					msg1.what = SETADAPTER;
					handler.sendMessage(msg1);
				} else {
					// Next-page load: goods are parsed into tempList and then appended.
					HashMap<String, List<LinkedTreeMap<String, Object>>> mapList = (HashMap<String, List<LinkedTreeMap<String, Object>>>) remoteAccessResult.getData();
					List<LinkedTreeMap<String, Object>> list = mapList.get("categoryItems");
					List<LinkedTreeMap<String, Object>> hashMaps = mapList.get("goodsItems");
					List<GoodEntity> tempList = new ArrayList<GoodEntity>();
					for (LinkedTreeMap<String, Object> map : hashMaps) {
						GoodEntity goodEntity = new GoodEntity();
						goodEntity.setId(map.get("id").toString());
						goodEntity.setPrice(map.get("price").toString());
						goodEntity.setTitle(map.get("name").toString());
						goodEntity.setImg(map.get("pictureId").toString());
						goodEntity.setUnit(map.get("unit").toString());
						goodEntity.setIsCollect((boolean) map.get("isCollect"));
						goodEntity.setIsAddCart((boolean) map.get("isAddCart"));
						goodEntity.setStock(Integer.parseInt(map.get("stock").toString().substring(0, map.get("stock").toString().indexOf("."))));
						goodEntity.setQuantity(listMaps.get(map.get("id").toString()));
						// A missing or null subTitle leaves the subtitle unset here, while the
						// first-page branch sets it to "".
						if (map.containsKey("subTitle")) {
							Object subTitleObject = map.get("subTitle");
							if (subTitleObject != null) {
								goodEntity.setSubTitle(subTitleObject.toString());
							}
						}

						tempList.add(goodEntity);
					}

					// An empty page posts 36, which tells the user there are no more goods.
					if (tempList.size() == 0) {
						Message msg1 = new Message();
						msg1.what = 36;
						handler.sendMessage(msg1);
					} else {
					
						// Appends only when a first-page list already exists; the same goods also
						// go into the GlobalData cache.
						if(goodEntityList==null){
							
						}else{
							
							
						goodEntityList.addAll(tempList);
						GlobalData._searchGoodEntityList.addAll(tempList);
						Message msg1 = new Message();
						msg1.what = SUCCESS;
						handler.sendMessage(msg1);
						}

					}
				}
			} else {
				// On a failed list request only REFRESH is posted, which ends the pull and
				// dismisses the dialog without an error toast.
				Message msg = new Message();
				msg.what = REFRESH;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onRemoteAccessFile(String url, String fileId, String storagePath) {
	}

	/**
	 * Returns true when the first dataSize slots are all non-null, and true for a dataSize of 0;
	 * dataSize must not exceed the array length.
	 */
	public boolean checkArrayAllFull(Bitmap[] bitmaps, int dataSize) {
		for (int i = 0; i < dataSize; i++) {
			if (bitmaps[i] == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Created during field initialisation on the main thread, so every case runs on the main
	 * thread and may touch views.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case SUCCESS:
					goodAdapter.notifyDataSetChanged();
					progressDialog.dismiss();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// Scrolls so that the first item of the newly loaded page is at the top; for
					// example, page 3 scrolls to position 20 over 500 ms.
					good_list_view.getRefreshableView().smoothScrollToPositionFromTop((GlobalData._searchPage-1)*10,0,500);
					break;
				case REFRESH:
					good_list_view.onRefreshComplete();
					progressDialog.dismiss();
					break;
				case FAILED:
					Toast.makeText(GoodListActivity.this, "出错了", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					break;
				// Hides the search panel and keyboard, rebuilds the category adapter with the
				// current index, sets the goods adapter, and restores the saved scroll position
				// only when there are goods to show.
				case SETADAPTER:
					hide_edit.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
					categoryAdapter = new CategoryAdapter(index);
					super_category_list.setAdapter(categoryAdapter);
					good_list_view.setAdapter(goodAdapter);
					if(goodEntityList != null && goodEntityList.size() > 0){
						if(state != null){
							good_list_view.getRefreshableView().onRestoreInstanceState(state);
						}
						good_list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					}
					else{
						Toast.makeText(GoodListActivity.this, " ( ^_^ ) 没有找到相关商品哦", Toast.LENGTH_SHORT).show();
					}
					break;
				case REFRESGBASE:
					// Sets the pull mode again to PULL_FROM_END once the last page has been
					// reached.
					good_list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					break;
				// Always shows the server's message; only on success is the collect flag of the
				// good at collectPosition inverted and the scroll position restored.
				case ADDCOLLECT:
					Toast.makeText(GoodListActivity.this,(String) msg.obj, Toast.LENGTH_SHORT).show();
					if (msg.arg1 != Constant.SUCCESS) {
						break;
					}
					GoodEntity goodEntity = goodEntityList.get(collectPosition);
					goodEntity.setIsCollect(!goodEntity.getIsCollect());
					goodEntityList.set(collectPosition, goodEntity);
					goodAdapter.notifyDataSetChanged();
					if(state != null){
						good_list_view.getRefreshableView().onRestoreInstanceState(state);
					}
					break;
				// The first add marks the good as in the cart with quantity 1; after that,
				// isAddOrPuls chooses between adding and removing one.
				case ADDCART:
					GoodEntity obj = goodEntityList.get(collectPosition);
					if(!obj.getIsAddCart()){
						Toast.makeText(GoodListActivity.this,msg.obj == null ? "" : (String) msg.obj, Toast.LENGTH_SHORT).show();
						obj.setIsAddCart(!obj.getIsAddCart() ? true : false);
						obj.setQuantity(1);
					}
					else{
						int count = obj.getQuantity();
							if(isAddOrPuls){
								++count;
								obj.setQuantity(count);
							}
							else{
								--count;
								obj.setQuantity(count);
							}
					}
					goodEntityList.set(collectPosition, obj);
					goodAdapter.notifyDataSetChanged();
					break;
				// Restores the position and then saves it again, so the list does not jump after
				// the empty-page refresh.
				case 36:
					Toast.makeText(GoodListActivity.this, "亲，没有更多的商品了", Toast.LENGTH_SHORT).show();
					goodAdapter.notifyDataSetChanged();
					if(state != null){
						good_list_view.getRefreshableView().onRestoreInstanceState(state);
					}
					state = good_list_view.getRefreshableView().onSaveInstanceState();
					break;
				// One clickable tag is added to lineBreakLayout for each hot keyword.
				case 24:
					keyDown = (String[])msg.obj;
					for(int i=0;i<keyDown.length;i++){
						setMyTextView(keyDown[i], lineBreakLayout);
					}
					break;
					case 32:
					Toast.makeText(GoodListActivity.this, "已移除购物车", Toast.LENGTH_SHORT).show();
					goodEntityList.get(collectPosition).setQuantity(0);
					goodAdapter.notifyDataSetChanged();
					break;
				case 34:
					goodAdapter.notifyDataSetChanged();
					break;
				case 35:
					Toast.makeText(GoodListActivity.this, R.string.understock, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(GoodListActivity.this, "出错了", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					break;
			}
		}
	};
	/**
	 * Dismisses the dialog so its window is not left attached, and saves the scroll position for
	 * the next instance's onResume.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialog.dismiss();
		GlobalData._searchParcelable = good_list_view.getRefreshableView().onSaveInstanceState();
	}

	@Override
	public void onAddCartClickListener(int position, int count) {
		int counts = goodEntityList.get(position).getQuantity()+count;
		if(counts> goodEntityList.get(position).getStock()){
			handler.sendEmptyMessage(35);
		}else{
			goodEntityList.get(position).setQuantity(counts);
			goodEntityList.set(position, goodEntityList.get(position));
			listMaps.put(goodEntityList.get(position).getId(), counts);
			stringUtil.saveCartListInfo(GoodListActivity.this, "cartlist", listMaps);
			handler.sendEmptyMessage(34);
		}
	}

	@Override
	public void onCollectionClickListener(int listPostion) {
		if((System.currentTimeMillis() - lastClickTime)>= 1000){
			lastClickTime = System.currentTimeMillis();
			collectPosition = listPostion;
			List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
			valuePairs.add(new BasicNameValuePair("id", goodEntityList.get(listPostion).getId()));
			remoteAccess.remoteAccess(Constant.addCollectionUrl, valuePairs, this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			filterStr = data.getExtras().getString("filterStr");
			if (!filterStr.equals("")) {
				loadDatas(true, page);
			}
			isRefresh = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRemoveObject(GoodEntity goodEntity, boolean flag) {
	}

	@Override
	public void onRemoveCartClickListener(int position) {
		goodEntityList.get(position).setQuantity(0);
		goodEntityList.set(position, goodEntityList.get(position));
		listMaps.remove(goodEntityList.get(position).getId());
		stringUtil.saveCartListInfo(GoodListActivity.this, "cartlist", listMaps);
		handler.sendEmptyMessage(34);
	}

	@Override
	public void OnCallBackGoodCount(int checkInt,int position) {
		
	}

	/**
	 * Adds a tag that searches for its title when tapped. Setting categoryId to "" makes loadDatas
	 * take the keyword branch and makes the response rebuild the left column, since that step
	 * checks for "". Nothing happens when the field already shows the title.
	 */
	public void setMyTextView(final String title, LineBreakLayout lineBreakLayout) {
		MyTextView myTextView = new MyTextView(this);
		
		myTextView.setBackgroundResource(R.drawable.drawable_rectangle_mytextview);
		myTextView.setPadding(15, 4, 15, 4);
		myTextView.setText(title);
		myTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Constant.keyword = title;
				page = 1;
				if (et_search.getText().toString().equals(Constant.keyword)) {
				} else {
					et_search.setText(title);
					index=0;
					categoryId ="";
					loadDatas(true, page);
				}
			}
		});
		lineBreakLayout.addView(myTextView);
	}
		
	/**
	 * The keyboard's search action runs searchGoods; returning false keeps the default handling of
	 * the action.
	 */
	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchGoods();

			}
			return false;
		}

	};
	
	/**
	 * Caches a category row's views so getView does not look them up again for recycled rows.
	 */
	private class ViewHolder{
		 TextView textView;
		 ImageView right_line;
	}
	
	/**
	 * Draws the left column straight from the activity's categories list; index marks the selected
	 * row, and setIndex redraws the list. getItem returns null, so callers read categories
	 * directly.
	 */
	class CategoryAdapter extends BaseAdapter{
		int index;
		public CategoryAdapter(int index){
			this.index=index;
		}
		public void setIndex(int index){
			this.index = index;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(view == null){
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(GoodListActivity.this).inflate(R.layout.category_list, null);
				viewHolder.textView = (TextView) view.findViewById(R.id.category_list_view);
				viewHolder.right_line = (ImageView)view.findViewById(R.id.right_line);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.textView.setText(categories.get(position).getName());
			// The selected row gets a white background, the right divider hidden and an icon
			// trimmed by 6 px in width; the other rows get the divider and a grey style.
			if(position == index ){
				viewHolder.right_line.setVisibility(View.INVISIBLE);
				viewHolder.textView.setTextColor(getResources().getColor(R.color.color17));
				viewHolder.textView.setBackgroundColor(getResources().getColor(android.R.color.white));
				Drawable img = getResources().getDrawable(R.drawable.uik_filter_group_dw);
				img.setBounds(0, 0, img.getMinimumWidth()-6, img.getMinimumHeight());
			    viewHolder.textView.setCompoundDrawables(img, null, null, null);
			}else{
				viewHolder.right_line.setVisibility(View.VISIBLE);
				Drawable img = getResources().getDrawable(R.drawable.uik_filter_group_dw);
			    viewHolder.textView.setCompoundDrawables(img, null, null, null);
				viewHolder.textView.setTextColor(getResources().getColor(R.color.color16));
				viewHolder.textView.setBackgroundColor(getResources().getColor(R.color.color15));
			}
			 
			return view;
		}
		
	}
	
}
