/*
 * Lists the goods the user has collected in a pull-to-refresh list, ten rows per page, and lets
 * the adapter add a good to the cart or toggle its collection. loadDatas sends the page request
 * and sets flag. onRemoteAccessResult reads that flag to either rebuild goodEntityList or append
 * to it, updates page and count, and posts message codes to the handler, which makes every view
 * change. Cart and collection taps go out through the adapter callbacks and come back through the
 * same result method, and a collection reply is applied to the row saved in collectPosition.
 */
package com.ellarel.yicall.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.domain.GoodEntity;
import com.ellarel.yicall.ui.component.GoodAdapter;
import com.ellarel.yicall.ui.component.ZActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class MyAttentionActivity extends ZActivity implements
		RemoteAccessCallbackInterface, GoodAdapter.OnAction {
	private SharedPreferences sharedPreferences;
	private PullToRefreshListView good_list_view;
	private ImageView backBtn;
	private RemoteAccess remoteAccess;
	private int page = 0;// 当前页
	private int count = 0;// 总页数
	/**
	 * True when the pending page request replaces the list with page 1, false when it appends the
	 * next page. loadDatas sets it and the reply reads it, so only one page request should be in
	 * flight at a time.
	 */
	private boolean flag = false;
	private FrameLayout frame_layout;
	private GoodAdapter goodAdapter;
	private ProgressDialog progressDialog;
	private List<GoodEntity> goodEntityList;
	private TextView userHint;
	private Button goShopBtn;
	private LinearLayout in_lt;
	/**
	 * Message codes for the handler: each reply posts one of these and handleMessage switches on
	 * them, so the values must stay distinct.
	 */
	private final int SUCCESS = 17;
	private final int REFRESH = 18;
	private final int FAILED = 19;
	private final int SETADAPTER = 20;
	private final int REFRESGBASE = 21;
	private final int ADDCOLLECT = 22;
	private final int ADDCART = 23;
	private final int REFRESHBOTH = 24;
	private String filterStr = "";// 查询条件
	Bitmap[] bitmaps = null;
	private Map<String, Integer> locationMap;
	private Map<String, Integer> dataSizeMap;
	private int collectPosition = 0;// 收藏条目的位置
	private String order = "asc";
	private String sort = "salePrice";

	/**
	 * Makes every view update for the remote replies: SUCCESS redraws appended rows, REFRESH ends
	 * the pull gesture, SETADAPTER attaches the new adapter or shows the empty hint, and the two
	 * mode codes decide whether pulling up for more is allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				goodAdapter.notifyDataSetChanged();
				progressDialog.dismiss();
				break;
			case REFRESH:
				good_list_view.onRefreshComplete();
				progressDialog.dismiss();
				break;
			case FAILED:
				Toast.makeText(MyAttentionActivity.this, "出错了", Toast.LENGTH_SHORT)
						.show();
				progressDialog.dismiss();
				break;
			case SETADAPTER:
				// An empty first page leaves the in_lt hint layout showing; otherwise the hint is
				// hidden and the freshly built adapter is attached.
				if (goodEntityList == null || goodEntityList.size() <= 0) {
					in_lt.setVisibility(View.VISIBLE);
					frame_layout.setVisibility(View.VISIBLE);
				} else {
					in_lt.setVisibility(View.INVISIBLE);
					frame_layout.setVisibility(View.VISIBLE);
					good_list_view.setAdapter(goodAdapter);
				}
				break;
			case REFRESGBASE:
				good_list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;
			case REFRESHBOTH:
				good_list_view.setMode(PullToRefreshBase.Mode.BOTH);
				break;
			case ADDCOLLECT:
				Toast.makeText(MyAttentionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
				.show();
				// Only a successful reply flips the stored flag; the server's message is shown as
				// a toast either way.
				if (msg.arg1 != Constant.SUCCESS) {
					break;
				}
				// collectPosition was saved when the tap was sent, so the toggle lands on that
				// row; e.g. tapping row 2 of a collected good turns its isCollect from true to
				// false.
				GoodEntity g1 = goodEntityList.get(collectPosition);
				g1.setIsCollect(!g1.getIsCollect());
				goodEntityList.set(collectPosition, g1);
				goodAdapter.notifyDataSetChanged();
				progressDialog.dismiss();
				break;
			case ADDCART:
				Toast.makeText(MyAttentionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
				.show();
				
				break;
			default:
				Toast.makeText(MyAttentionActivity.this, "出错了", Toast.LENGTH_SHORT)
						.show();
				progressDialog.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_attention);
		sharedPreferences = getSharedPreferences("buyer_android", Context.MODE_PRIVATE);
		progressDialog = new ProgressDialog(MyAttentionActivity.this);
		progressDialog
				.setMessage(getResources().getString(R.string.progress_hint));
		// 点击对话框外部区域无效
		progressDialog.setCanceledOnTouchOutside(false);
		remoteAccess = new RemoteAccess(MyAttentionActivity.this);
		locationMap = new HashMap<String, Integer>();
		good_list_view = (PullToRefreshListView) this
				.findViewById(R.id.attention_list);
		backBtn = (ImageView) this.findViewById(R.id.title_back_btn);
		frame_layout = (FrameLayout) this.findViewById(R.id.frame_layout);
		in_lt = (LinearLayout) this.findViewById(R.id.in_lt);
		goShopBtn = (Button) this.findViewById(R.id.go_shopping_btn);
		goShopBtn.setVisibility(View.INVISIBLE);
		userHint = (TextView) this.findViewById(R.id.user_hint_one);
		userHint.setText(R.string.attention_no_data);
		// BOTH allows a pull-down to reload page 1 and a pull-up to fetch the next page; the reply
		// narrows this to pull-down only once the last page is loaded.
		good_list_view.setMode(PullToRefreshBase.Mode.BOTH);
		good_list_view.setScrollingWhileRefreshingEnabled(true);
		// The first load passes true, so page 1 is requested and the list is built fresh.
		page = 1;
		this.loadDatas(true, page);
		good_list_view
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A negative scroll offset means the list was pulled down from the top,
						// which reloads page 1; otherwise it was pulled up and the next page is
						// asked for.
						loadDatas(refreshView.getScrollY() < 0, page);
					}
				});
		good_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh list counts its header as a row, so click position 1 is
				// element 0 of goodEntityList.
				GoodEntity go = goodEntityList.get(position - 1);
				Intent intent = new Intent(MyAttentionActivity.this,
						GoodDescriptionActivity.class);
				intent.putExtra("goodId", go.getId());
				startActivity(intent);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 根据条件加载商品
	@SuppressWarnings({})
	private void loadDatas(boolean direction, int page) {
		progressDialog.show();
		// true为下拉刷新；false为上拉加载（列表尚未加载时仍从第一页加载）
		int pageHows = direction || goodEntityList == null ? 1 : (page + 1);
		// e.g. with page 2 already loaded, a pull-up sends page=3 with flag false, while a
		// pull-down sends page=1 with flag true.
		flag = direction || goodEntityList == null;
		List<BasicNameValuePair> conditions = new ArrayList<BasicNameValuePair>();
		conditions.add(new BasicNameValuePair("rows", "10"));
		conditions.add(new BasicNameValuePair("page", pageHows + ""));
		remoteAccess
				.remoteGet(
						Constant.getCollectionUrl,
						conditions, HashMap.class, this);
	}

	@Override
	public void onRemoteAccessResult(String url,
			RemoteAccessResult remoteAccessResult) {
		// 查询用户商品收藏
		if (url.indexOf(Constant.getCollectionUrl) >= 0) {
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				Message msgRsh = new Message();
				msgRsh.what = REFRESH;
				handler.sendMessage(msgRsh);
				String cct = remoteAccessResult.getMessage();
				// The message field carries the total page count as a decimal string; a
				// non-numeric value makes parseInt throw.
				count = Integer.parseInt(cct);
				// 记录已加载到的页码
				page = flag ? 1 : page + 1;
				// e.g. with count 3, page reaches 3 after the third page and pull-up is switched
				// off; a reload resets page to 1 and turns it back on. If count is below page, the
				// test never matches and both directions stay on.
				if (page == count) {
					Message msgrefer = new Message();
					msgrefer.what = REFRESGBASE;
					handler.sendMessage(msgrefer);
				} else {
					handler.sendEmptyMessage(REFRESHBOTH);
				}

				if (flag) {
					List<HashMap<String, Object>> goodMapList =(List<HashMap<String, Object>>) remoteAccessResult
							.getData();
					// A new list and a new adapter replace the old ones, so rows from earlier
					// pages are dropped.
					goodEntityList = new ArrayList<>();
					for (HashMap<String, Object> map : goodMapList) {
						GoodEntity good = new GoodEntity();
						good.setId(map.get("id").toString());
						good.setTitle(map.get("name").toString());
						good.setPrice(map.get("price").toString());
						good.setImg(map.get("pictureId").toString());
						good.setUnit(map.get("unit").toString());
						// isCollect and isAddCart must arrive as Boolean values, or the cast
						// throws.
						good.setIsCollect((Boolean)map.get("isCollect"));
						good.setIsAddCart((Boolean)map.get("isAddCart"));
						// Stock arrives as decimal text such as "12.0"; the digits before the
						// first dot are parsed, giving 12, so the text must contain a dot.
						good.setStock(Integer.parseInt(map.get("stock").toString().substring(0, map.get("stock").toString().indexOf("."))));
						locationMap.put("pictureId", 1);
						Map<String, Object> params = new HashMap<String, Object>();
						String thumbStr = "150x150";
						params.put("thumb", thumbStr);
						// Requests a 150x150 thumbnail for each good's picture id;
						// onRemoteAccessFile does nothing with the reply.
						remoteAccess
								.remoteGetFile(
										Constant.pageSettingUrl,
										Constant.getImageUrl,
										params, good.getImg(), null, this);
						goodEntityList.add(good);
					}
					goodAdapter = new GoodAdapter(MyAttentionActivity.this,
							goodEntityList,0,0);
					Message msg = new Message();
					msg.what = SETADAPTER;
					handler.sendMessage(msg);
				} else {
					List<HashMap<String, Object>> goodMapList = (List<HashMap<String, Object>>) remoteAccessResult
							.getData();
					List<GoodEntity> goodList = new ArrayList<>();
					for (HashMap<String, Object> map : goodMapList) {
						GoodEntity good = new GoodEntity();
						good.setId(map.get("id").toString());
						good.setPrice(map.get("price").toString());
						good.setTitle(map.get("name").toString());
						good.setImg(map.get("pictureId").toString());
						good.setUnit(map.get("unit").toString());
						good.setIsCollect((Boolean)map.get("isCollect"));
						good.setIsAddCart((Boolean)map.get("isAddCart"));
						good.setStock(Integer.parseInt(map.get("stock").toString().substring(0, map.get("stock").toString().indexOf("."))));
						goodList.add(good);
					}
					// Appends to the list the current adapter already holds, so SUCCESS only needs
					// notifyDataSetChanged.
					goodEntityList.addAll(goodList);
					Message msgCAll = new Message();
					msgCAll.what = SUCCESS;
					handler.sendMessage(msgCAll);

				}
			} else {
				// A failed page request still ends the pull gesture and closes the dialog, and
				// leaves page and the list as they were.
				Message msg = new Message();
				msg.what = REFRESH;
				handler.sendMessage(msg);
			}
		}else if(url.indexOf(Constant.addCartListUrl) >= 0){
			String msgStr = remoteAccessResult.getMessage();
			Message message = new Message();
			message.what = ADDCART;
			message.obj = msgStr;
			handler.sendMessage(message);
		}else if(url.indexOf(Constant.addCollectionUrl) >= 0){
			String msgStr = remoteAccessResult.getMessage();
			Message message = new Message();
			message.what = ADDCOLLECT;
			message.arg1 = remoteAccessResult.getCode();
			message.obj = msgStr;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onRemoteAccessFile(String url, String fileId,
			String storagePath) {

	}

	// 判断图片数组是否都不为空
	public boolean checkArrayAllFull(Bitmap[] bitmaps, int dataSize) {
		// Returns false at the first null among the first dataSize entries, and true when all of
		// them are set or dataSize is 0; dataSize must not exceed the array length.
		boolean flag = true;
		for (int i = 0; i < dataSize; i++) {
			if (bitmaps[i] == null) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here stops a dialog that is still showing from outliving the activity's
		// window.
		progressDialog.dismiss();
	}

	@Override
	public void onAddCartClickListener(int position,int count) {
		List<BasicNameValuePair> conditions = new ArrayList<BasicNameValuePair>();
		conditions.add(new BasicNameValuePair("goodsId", goodEntityList.get(position).getId()));
		remoteAccess
				.remoteAccess(
						Constant.addCartListUrl,
						conditions, MyAttentionActivity.this);
	}

	@Override
	public void onCollectionClickListener(int position) {
		// Remembered so that the ADDCOLLECT case can toggle this same row when the reply comes
		// back.
		collectPosition = position;
		List<BasicNameValuePair> conditions = new ArrayList<BasicNameValuePair>();
		conditions.add(new BasicNameValuePair("id", goodEntityList.get(position)
				.getId()));
		remoteAccess
				.remoteAccess(
						Constant.addCollectionUrl,
						conditions, MyAttentionActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(RESULT_OK == resultCode){
			// The returning activity must put filterStr in its extras; the list is then reloaded
			// from page 1.
			filterStr = data.getExtras().getString("filterStr");
			this.loadDatas(true, page);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
