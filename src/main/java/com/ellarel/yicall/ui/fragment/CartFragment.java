/*
 * In shop mode, the local cart is first posted to addShopCartByService; that reply triggers
 * getCartListUrl, whose list replaces cartMap and is saved locally before loadGoods fetches each
 * good. In break mode, goods are loaded straight from the local "break" store. cartMap supplies
 * the counts and goodEntityList the titles, images and price ranges; showCart joins the two and
 * skips goods no longer in the map. Commit posts the map to the order URL for the mode, and
 * success empties and saves the cart.
 */
package com.ellarel.yicall.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.CartEntity;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.domain.GoodEntity;
import com.ellarel.yicall.ui.GoodDescriptionActivity;
import com.ellarel.yicall.ui.component.ZActivity;
import com.ellarel.yicall.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 购物车（虽名为 Fragment，却作为 Activity 启动）：cartTag 为 "shop" 时是商城购物车（本地的与服务器的合并），
 * 为 "break" 时是早餐预约（附预约时间 time）。按数量所在价格区间显示商品和总价，并提交订单。
 */
public class CartFragment extends ZActivity implements
		RemoteAccessCallbackInterface {
	private ImageView backBtn;// 返回键
	private LinearLayout goodLayout;// 商品列表
	private TextView messageNoData;// 购物车为空时提示
	private TextView timeText;// 预约时间
	private TextView totalText;// 总价
	private TextView commitBtn;// 提交订单
	private RemoteAccess remoteAccess;
	private StringUtil stringUtil;
	private boolean isBreak;// 早餐预约
	/**
	 * Null when the intent has none; in that case it is shown as empty and sent as a null time.
	 */
	private CharSequence time;
	private HashMap<String, Integer> cartMap;// 商品ID -> 数量
	/**
	 * Grows by one good per reply, in the order the replies arrive; each addition redraws the
	 * whole list.
	 */
	private List<GoodEntity> goodEntityList = new ArrayList<GoodEntity>();
	private final int SUCCESS = 1;
	private final int ORDER = 2;
	private final int FAILED = 3;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				showCart();
				break;
			case ORDER:
				Toast.makeText(CartFragment.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				// Clearing and saving the map means the cart is also empty the next time it is
				// opened.
				cartMap.clear();
				saveCart();
				goodEntityList.clear();
				showCart();
				break;
			case FAILED:
				Toast.makeText(CartFragment.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		backBtn = (ImageView) findViewById(R.id.title_back_btn);
		goodLayout = (LinearLayout) findViewById(R.id.form_good_layout);
		messageNoData = (TextView) findViewById(R.id.message_no_data);
		timeText = (TextView) findViewById(R.id.text_cart_time);
		totalText = (TextView) findViewById(R.id.total_price);
		commitBtn = (TextView) findViewById(R.id.commit_btn);
		remoteAccess = new RemoteAccess(this);
		stringUtil = new StringUtil();
		isBreak = "break".equals(getIntent().getStringExtra("cartTag"));
		time = getIntent().getCharSequenceExtra("time");
		if (isBreak) {
			cartMap = stringUtil.getInfo(this, "break", "breakfast");
			timeText.setText("预约送达时间：" + (time == null ? "" : time));
			timeText.setVisibility(View.VISIBLE);
			loadGoods();
		} else {
			cartMap = stringUtil.getCartListInfo(this, "cartlist");
			// 本地购物车先加入服务器购物车，再取回合并后的购物车
			remoteAccess.remoteAccess(Constant.addShopCartByService, stringUtil.addShopByGoodsId(cartMap), this);
		}
		backBtn.setOnClickListener(onClickListener);
		commitBtn.setOnClickListener(onClickListener);
		// At this point no goods have loaded, so only the empty-cart message follows cartMap; the
		// rows appear as replies arrive.
		showCart();
	}

	/** 逐个向服务器获取商品的名称和价格区间 */
	private void loadGoods() {
		// Sends one request per good id; each reply arrives separately in onRemoteAccessResult.
		for (String goodId : cartMap.keySet()) {
			List<BasicNameValuePair> conditions = new ArrayList<BasicNameValuePair>();
			conditions.add(new BasicNameValuePair("id", goodId));
			remoteAccess.remoteGet(Constant.getGoodUrl, conditions, GoodEntity.class, this);
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back_btn:
				finish();
				break;
			case R.id.commit_btn:
				if (cartMap.isEmpty()) {
					Toast.makeText(CartFragment.this, R.string.select_good_hint, Toast.LENGTH_SHORT).show();
				} else if (isBreak) {
					List<BasicNameValuePair> pairs = stringUtil.addShopByGoodsId(cartMap);
					// Only reserved orders carry the time pair.
					pairs.add(new BasicNameValuePair("time", time == null ? null : time.toString()));
					remoteAccess.remoteAccess(Constant.createReservedOrderUrl, pairs, CartFragment.this);
				} else {
					remoteAccess.remoteAccess(Constant.postOrdelUrl, stringUtil.addShopByGoodsId(cartMap), CartFragment.this);
				}
				break;
			default:
				break;
			}
		}
	};

	/** 显示已取得的商品行和总价 */
	private void showCart() {
		goodLayout.removeAllViews();
		double total = 0;
		for (GoodEntity goodEntity : goodEntityList) {
			// Goods whose id is no longer in the cart are skipped rather than shown.
			Integer count = cartMap.get(goodEntity.getId());
			if (count == null) {
				continue;
			}
			// The unit price depends on count, through the good's quantity ranges.
			double price = GoodDescriptionActivity.countLevelPrice(goodEntity.getPriceList(), count);
			View view = View.inflate(this, R.layout.list_form_good, null);
			((TextView) view.findViewById(R.id.good_name)).setText(goodEntity.getTitle());
			((TextView) view.findViewById(R.id.good_price)).setText("￥" + price);
			((TextView) view.findViewById(R.id.good_quantity)).setText("X" + count);
			Glide.with(this).load(Constant.getImageUrl + goodEntity.getImg() + "?thumb=100x100")
					.into((ImageView) view.findViewById(R.id.good_image));
			goodLayout.addView(view);
			total += price * count;
		}
		// This follows cartMap rather than the drawn rows, so while goods are still loading the
		// message is hidden even though the list may be empty.
		messageNoData.setVisibility(cartMap.isEmpty() ? View.VISIBLE : View.GONE);
		// Rounds to cents: 2 × 3.333 = 6.666, which becomes 666.6, rounds to 667, and gives 6.67.
		totalText.setText("合计：￥" + Math.round(total * 100) / 100.0);
	}

	private void saveCart() {
		if (isBreak) {
			stringUtil.saveInfo(this, "break", cartMap);
		} else {
			stringUtil.saveCartListInfo(this, "cartlist", cartMap);
		}
	}

	@Override
	public void onRemoteAccessResult(String url,
			RemoteAccessResult remoteAccessResult) {
		// All UI work goes through the handler, which was created on the UI thread.
		Message msg = new Message();
		if (url.indexOf(Constant.getGoodUrl) >= 0) {
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				// A failed good reply is dropped without a message; its count stays in cartMap but
				// no row is drawn.
				goodEntityList.add((GoodEntity) remoteAccessResult.getData());
				msg.what = SUCCESS;
				handler.sendMessage(msg);
			}
		} else if (url.indexOf(Constant.addShopCartByService) >= 0) {
			// The add result is not checked; the merged cart is fetched either way.
			remoteAccess.remoteGet(Constant.getCartListUrl, CartEntity.class, this);
		} else if (url.indexOf(Constant.getCartListUrl) >= 0) {
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				// The server's list replaces the local map completely, so local-only counts do not
				// survive the merge.
				cartMap.clear();
				for (CartEntity cartEntity : (List<CartEntity>) remoteAccessResult.getData()) {
					cartMap.put(cartEntity.getGoodsId(), cartEntity.getCount());
				}
				// The merged cart is saved before the goods load, so local storage already matches
				// the server's cart.
				saveCart();
				loadGoods();
			} else {
				msg.what = FAILED;
				msg.obj = remoteAccessResult.getMessage();
				handler.sendMessage(msg);
			}
		} else if (url.indexOf(Constant.postOrdelUrl) >= 0
				|| url.indexOf(Constant.createReservedOrderUrl) >= 0) {
			// Both order URLs share this handling. FAILED only shows the message and leaves the
			// cart untouched.
			msg.what = remoteAccessResult.getCode() == Constant.SUCCESS ? ORDER : FAILED;
			msg.obj = remoteAccessResult.getMessage();
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onRemoteAccessFile(String url, String fileId,
			String storagePath) {

	}

}
