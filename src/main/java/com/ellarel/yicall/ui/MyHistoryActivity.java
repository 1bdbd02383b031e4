/*
 * Shows the goods the user has browsed and lets the user clear that record; the ids are kept in
 * shared preferences under "browse", joined by #. onCreate sends one getGoodUrl request per id.
 * onRemoteAccessResult collects each good and, once a reply has been counted for every id,
 * reverses the list and posts SUCCESS so the handler attaches the adapter. Cart and collection
 * taps from the adapter follow the same request and reply path, with collectPosition naming the
 * row that a collection reply toggles.
 */
package com.ellarel.yicall.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.domain.GoodEntity;
import com.ellarel.yicall.ui.component.GoodAdapter;
import com.ellarel.yicall.ui.component.ZActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MyHistoryActivity extends ZActivity implements
		RemoteAccessCallbackInterface,GoodAdapter.OnAction {
	private RemoteAccess remoteAccess;
	private SharedPreferences sharedPreferences;
	private ListView historyList;
	/**
	 * Counts getGoodUrl replies, failed ones included, so the list is shown only after every id
	 * has answered.
	 */
	private int number = 0;
	/**
	 * Ids split from the stored browse string; it stays null when there is no record, and that
	 * selects the empty view in onCreate.
	 */
	private String[] browse;
	private List<GoodEntity> goodEntityList;
	private final int SUCCESS = 17;
	private final int CLEAR = 18;
	private final int ADDCOLLECT = 19;
	private final int ADDCART = 20;
	private GoodAdapter adapter;
	private ImageView backBtn;
	private TextView clear_history_btn;
	private FrameLayout frame_layout;
	private LinearLayout history_layout;
	private TextView user_hint_one;
	private Button goShopBtn;
	private int collectPosition = 0;// 收藏条目的位置

	/**
	 * Makes the view change for each reply: SUCCESS builds the adapter over the collected goods,
	 * CLEAR redraws the emptied list and shows the empty hint, and ADDCOLLECT toggles the saved
	 * row's collection flag.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS:
				adapter = new GoodAdapter(MyHistoryActivity.this,
						goodEntityList,0,0);
				historyList.setAdapter(adapter);
				frame_layout.setVisibility(View.VISIBLE);
				history_layout.setVisibility(View.INVISIBLE);
				break;
			case CLEAR:
				adapter.notifyDataSetChanged();
				frame_layout.setVisibility(View.VISIBLE);
				history_layout.setVisibility(View.VISIBLE);
				Toast.makeText(MyHistoryActivity.this, "删除成功!",
						Toast.LENGTH_SHORT).show();
				break;
			case ADDCART:
				Toast.makeText(MyHistoryActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
				.show();
				
				break;
			default:
				Toast.makeText(MyHistoryActivity.this, "出错了", Toast.LENGTH_SHORT)
						.show();
				// 无 break，继续执行收藏处理
			case ADDCOLLECT:
				Toast.makeText(MyHistoryActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
				.show();
				// A code other than Constant.SUCCESS leaves the row unchanged; the server message
				// is shown either way.
				if (msg.arg1 != Constant.SUCCESS) {
					break;
				}
				GoodEntity g1 = goodEntityList.get(collectPosition);
				g1.setIsCollect(!g1.getIsCollect());
				goodEntityList.set(collectPosition, g1);
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_history);
		sharedPreferences = getSharedPreferences("buyer_android", Context.MODE_PRIVATE);
		remoteAccess = new RemoteAccess(this);
		backBtn = (ImageView) findViewById(R.id.title_back_btn);
		clear_history_btn = (TextView) findViewById(R.id.clear_history_btn);
		frame_layout = (FrameLayout) findViewById(R.id.frame_layout);
		history_layout = (LinearLayout) findViewById(R.id.in_lt);
		user_hint_one = (TextView) findViewById(R.id.user_hint_one);
		user_hint_one.setText("您还没有浏览任何商品");
		historyList = (ListView) findViewById(R.id.history_list);
		goShopBtn = (Button) findViewById(R.id.go_shopping_btn);
		goShopBtn.setVisibility(View.INVISIBLE);
		// 获取浏览的商品信息,以#拼接
		SharedPreferences settings = getSharedPreferences(
				"buyer_android", Context.MODE_PRIVATE);
		String str = settings.getString("browse", ""); // 得到浏览记录

		// A record of one character or less is treated as no record; e.g. "a1#b2" gives two ids,
		// a1 and b2.
		if (!"".equals(str) && str.length() > 1) {
			browse = str.split("#");
		}

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (browse != null) {
			for (String s : browse) {
				List<BasicNameValuePair> conditions = new ArrayList<BasicNameValuePair>();
				conditions.add(new BasicNameValuePair("id", s));
				conditions.add(new BasicNameValuePair("rows", "20"));
				// Each id gets its own request, so n stored ids mean n replies; buyerId is sent as
				// null when it was never stored.
				conditions.add(new BasicNameValuePair("buyerId", sharedPreferences.getString("buyerId",null)));
				remoteAccess.remoteGet(Constant.getGoodUrl, conditions,
						GoodEntity.class, MyHistoryActivity.this);
			}
			number = 0;
			// onRemoteAccessResult appends to this list and counts replies against number, so both
			// must be ready before the first getGoodUrl reply is delivered.
			goodEntityList = new ArrayList<>();
			clear_history_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 清除历史浏览记录
					if (goodEntityList == null || goodEntityList.size() == 0) {
						Toast.makeText(MyHistoryActivity.this, "当前没有商品浏览记录!",
								Toast.LENGTH_SHORT).show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MyHistoryActivity.this);
						builder.setMessage("确定删除这 " + goodEntityList.size()
								+ " 条浏览记录吗?");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Writes an empty browse string so the next visit finds no
										// record, and empties the list in memory before the
										// handler redraws it.
										SharedPreferences settings = getSharedPreferences(
												"buyer_android", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = settings
												.edit();
										String browse = "";
										editor.putString("browse", browse);
										goodEntityList.clear();
										editor.commit();
										dialog.dismiss();
										Message msg = new Message();
										msg.what = CLEAR;
										handler.sendMessage(msg);
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.show();
					}
				}
			});

			historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A plain ListView with no header, so the click position indexes
					// goodEntityList directly.
					GoodEntity go = goodEntityList.get(position);
					Intent intent = new Intent(MyHistoryActivity.this,
							GoodDescriptionActivity.class);
					intent.putExtra("goodId", go.getId());
					startActivity(intent);
				}
			});
		} else {
			// With no stored record no request is sent, and the empty hint is shown at once.
			frame_layout.setVisibility(View.VISIBLE);
			history_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRemoteAccessResult(String url,
			RemoteAccessResult remoteAccessResult) {
		if (url.indexOf(Constant.getGoodUrl) >= 0) {
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				GoodEntity good = (GoodEntity) remoteAccessResult.getData();
				goodEntityList.add(good);
			}
			// Counted even on failure, so a failed id is left out without stopping the list from
			// showing; e.g. three ids with one failure give two rows once number reaches 3.
			number++;
			if (number == browse.length) {
				// Reverses the goods from the order in which their replies arrived.
				Collections.reverse(goodEntityList);
				Message msg = new Message();
				msg.what = SUCCESS;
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

	@Override
	public void onAddCartClickListener(int position,int count) {
		List<BasicNameValuePair> conditions = new ArrayList<BasicNameValuePair>();
		// position is the adapter row and indexes goodEntityList directly; the count argument is
		// not sent.
		conditions.add(new BasicNameValuePair("goodsId", goodEntityList.get(position).getId()));
		remoteAccess
				.remoteAccess(
						Constant.addCartListUrl,
						conditions, MyHistoryActivity.this);
	}

	@Override
	public void onCollectionClickListener(int position) {
		// Saved so that the ADDCOLLECT case toggles this row when the collection reply arrives.
		collectPosition = position;
		List<BasicNameValuePair> conditions = new ArrayList<BasicNameValuePair>();
		conditions.add(new BasicNameValuePair("id", goodEntityList.get(position)
				.getId()));
		remoteAccess
				.remoteAccess(
						Constant.addCollectionUrl,
						conditions, MyHistoryActivity.this);
	}

}
