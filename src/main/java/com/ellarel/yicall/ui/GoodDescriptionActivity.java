/*
 * Shows one product's detail page and lets the user change how many of it sit in the cart.
 * onCreate reads the good id, cart count, collect flag and stock from the Intent extras, asks the
 * server for the good, and records the id in the browse history. Server replies arrive in
 * onRemoteAccessResult, which sorts them by URL and posts codes to the main-thread handler that
 * fills the views. The fields count, iscollect, stock and goodEntity are shared by click
 * listeners, server callbacks and conSetPax, which redraws from them. Most button listeners return
 * at once until goodEntity has arrived.
 */
package com.ellarel.yicall.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allthelucky.common.view.AutoPlayManager;
import com.allthelucky.common.view.ImageIndicatorView;
import com.bumptech.glide.Glide;
import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.android.utils.GradientColor;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.domain.GoodEntity;
import com.ellarel.yicall.domain.PriceRangeEntity;
import com.ellarel.yicall.ui.component.MyImageSwitcher;
import com.ellarel.yicall.ui.component.MyTextView;
import com.ellarel.yicall.ui.component.ZActivity;
import com.ellarel.yicall.ui.fragment.CartFragment;
import com.ellarel.yicall.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * RemoteAccess reports back through onRemoteAccessResult and onRemoteAccessFile, and the image
 * switcher calls refreshDotsLayout and onClickImage.
 */
public class GoodDescriptionActivity extends ZActivity implements
		RemoteAccessCallbackInterface, MyImageSwitcher.ImageActionListener {
	private ImageView title_back_btn;
	private LinearLayout night;
	private TextView sell_out;
	private ImageView plus_btn,add_btn;
	private ImageView good_my_love;
	private EditText edit_quantity_th;
	private TextView good_details, good_details_text,good_count,good_sum_money,heart_money;
	private WebView webView;
	private ImageIndicatorView autoImageIndicatorView;
	private TextView goCartBtn;
	private TextView good_name, good_subtitle, good_heart_price;
	private String goodId;
	private MyTextView favorButton, addButton;
	private RemoteAccess remoteAccess;
	private GoodEntity goodEntity;
	private ProgressDialog progressDialog;
	private SharedPreferences sharedPreferences;
	/**
	 * Handler code for replies from the add-to-cart URL; the handler shows the server's message
	 * only when the local count is 0.
	 */
	private final int CARTHINT = 22;
	/**
	 * Good id to cart quantity, loaded from and saved back under "cartlist" through StringUtil
	 * after each change made by the plus and minus buttons.
	 */
	private HashMap<String, Integer> listMaps;
	private StringUtil stringUtil;
	/**
	 * Starts from the Intent extra and is replaced by the server's value; conSetPax shows the
	 * sold-out label when it is not positive, and add_btn will not go above it.
	 */
	private Integer stock;
	/**
	 * Inverted by onRemoteAccessResult each time a collection request succeeds, so it tracks the
	 * server's collect state for this good.
	 */
	private boolean iscollect;
	/**
	 * Quantity of this good in the local cart, shown in edit_quantity_th; the Intent extra "count"
	 * gives its first value.
	 */
	private int count;
	/**
	 * Screen width in pixels; it sets the banner height and the thumbnail size asked for in each
	 * image URL.
	 */
	private int width;
	// 购物对话框相关
	private TextView totalPriceText,priceRangeLabel;
	private EditText buyAmountEdit;
	private LinearLayout priceRangeLayout;
	private AlertDialog alertDialog;
	/**
	 * Price tiers for the dialog total, replaced from msg.obj when the handler gets setData.
	 */
	List<PriceRangeEntity> priceRangeEntityList = new ArrayList<PriceRangeEntity>();
	// 排列图片集合
	private List<String> imagerList;
	private LinearLayout linear = null;
	/**
	 * Holds one placeholder picture until the good loads, then is reallocated to one slot per
	 * image; its length sets how many dots refreshDotsLayout draws.
	 */
	Bitmap[] bitmaps = null;
	/**
	 * index is the next slot onRemoteAccessFile fills; imgSize is the number of images parsed from
	 * the good.
	 */
	private int index = 0, imgSize = 1;
	/**
	 * Static, so the 1000 ms wait between favorButton requests is counted across every instance of
	 * this screen.
	 */
	private static long lastClickTime = System.currentTimeMillis();
	private int IMAGE_SIZE;

	/**
	 * Formats a tier's count range, where a max of 0 means no upper bound: min 5 and max 5 give
	 * "5个", min 1 and max 9 give "1~9个", and min 10 and max 0 give "大于10个".
	 */
	private String showPriceRange(PriceRangeEntity priceRangeEntity) {
		int min = priceRangeEntity.getMinCount();
		int max = priceRangeEntity.getMaxCount();
		if (min == max) {
			return min + "个";
		} else if (max != 0) {
			return min + "~" + max + "个";
		} else if (max == 0) {
			return "大于"+min + "个";
		} else {
			return "数据错误";
		}
	}

	/**
	 * 用于请求商品详情标识
	 */
	private final int loadGoodDetails = 2;
	/**
	 * 用于请求文件图片标识
	 */
	private final int loadPic = 3;
	/**
	 * 设置数据
	 */
	private final int setData = 4;
	/**
	 * Created on the main thread in the field initializer, so every view change posted from server
	 * callbacks runs there. Each message first closes the progress dialog opened in onCreate.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			// Sent by the good_details click; swaps the details label for the text label and loads
			// the description as HTML with no base URL.
			case loadGoodDetails:
				good_details_text.setVisibility(View.VISIBLE);
				good_details.setVisibility(View.GONE);
				if (goodEntity != null) {
					webView.setVisibility(View.VISIBLE);
					if (goodEntity.getDescription() != "") {
						webView.loadDataWithBaseURL(null,
								goodEntity.getDescription(), "text/html",
								"utf-8", null);
					}
				}
				break;
			case loadPic:
				// Rebuilds the banner from the imagerList URLs and turns on auto-play that
				// advances every 3000 ms for 100 rounds.
				autoImageIndicatorView.clearView();
				autoImageIndicatorView
						.setupLayoutByDrawableList(imagerList);
				autoImageIndicatorView.show();
				final AutoPlayManager autoBrocastManager = new AutoPlayManager(
						autoImageIndicatorView);
				autoBrocastManager.setBroadcastEnable(true);// true 表示开启自动轮播，flase表示不开启自动轮播
				autoBrocastManager.setBroadCastTimes(100);// 设置轮播次数
				autoBrocastManager.setBroadcastTimeIntevel(3 * 1000L);
				// Kicks the first advance after 3 s; without this call the set-up above only
				// configures the player.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						autoBrocastManager.handleMessage(null);
					}
				}, 3000);
				break;
			// Sent once the good loads; shows the title, hides the subtitle when it is null or
			// empty, and redraws quantity and collect state.
			case setData:
				good_name.setText(goodEntity.getTitle());
				if (goodEntity.getSubTitle() != null
						&& !goodEntity.getSubTitle().equals("")) {
					good_subtitle.setText(goodEntity.getSubTitle());
				} else {
					good_subtitle.setVisibility(View.GONE);
				}
				conSetPax(count, iscollect);
				priceRangeEntityList = (List<PriceRangeEntity>) msg.obj;
				// With more than one tier, the page's own tier strip and its label are hidden;
				// customView shows the tiers inside the cart dialog instead.
				if (priceRangeEntityList != null
						&& priceRangeEntityList.size() > 1) {				
					priceRangeLayout.setWeightSum(priceRangeEntityList.size());
					priceRangeLayout.setVisibility(View.GONE);
					priceRangeLabel.setVisibility(View.GONE);
					for (int i=0;i<0;i++) {
						View view = LayoutInflater.from(GoodDescriptionActivity.this)
								.inflate(R.layout.list_price_range, null, false);
						TextView amountRangeText = (TextView)view.findViewById(R.id.amount_range_text);
						TextView priceRangeText = (TextView)view.findViewById(R.id.price_range_text);
						LinearLayout priceRangeLayout1 = (LinearLayout)view.findViewById(R.id.price_range_layout);
						view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
						amountRangeText.setText(showPriceRange(priceRangeEntityList.get(i)));
						priceRangeText.setText("￥"+priceRangeEntityList.get(i).getPrice());
						priceRangeLayout.addView(view);
					}
				}
				break;
			// Redraws, and shows the server's reply text only while the local count is 0.
			case CARTHINT:
				conSetPax(count, iscollect);
				if(count==0){
					Toast.makeText(GoodDescriptionActivity.this, (String)msg.obj, Toast.LENGTH_SHORT)
					.show();
				}
				break;
			// Sent by plus_btn and by a successful cart delete reply; it only redraws.
			case 23:
				conSetPax(count, iscollect);
				break;
			// Sent by add_btn and by every collection reply; it only redraws, picking up a changed
			// iscollect.
			case 24:
				conSetPax(count, iscollect);
				break;
			// Sent by add_btn when the new count would be above stock.
			case 25:
				Toast.makeText(GoodDescriptionActivity.this, R.string.understock, Toast.LENGTH_SHORT)
				.show();
				break;
			// Any other code, including ones sent with no matching case, shows a generic error
			// toast.
			default:
				Toast.makeText(GoodDescriptionActivity.this, "出错了", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		remoteAccess = new RemoteAccess(this);
		IMAGE_SIZE = getResources().getDimensionPixelSize(R.dimen.good_desc_image);
		setContentView(R.layout.activity_description);
		stringUtil = new StringUtil();
		listMaps = stringUtil.getCartListInfo(this, "cartlist");	
		title_back_btn = (ImageView) findViewById(R.id.title_back_btn);
		sell_out = (TextView) findViewById(R.id.sell_out);
		night = (LinearLayout) findViewById(R.id.night);
		good_name = (TextView) findViewById(R.id.good_name);
		good_count = (TextView) findViewById(R.id.good_count);
		good_details = (TextView) findViewById(R.id.good_details);
		good_details_text = (TextView) findViewById(R.id.good_details_text);
		goCartBtn = (TextView) findViewById(R.id.go_cart_btn);
		webView = (WebView) findViewById(R.id.webView);
		good_my_love = (ImageView) findViewById(R.id.good_my_love);
		good_sum_money = (TextView) findViewById(R.id.good_sum_money);
		favorButton = (MyTextView) findViewById(R.id.button);
		edit_quantity_th = (EditText) findViewById(R.id.edit_quantity_th);
		plus_btn=(ImageView)findViewById(R.id.plus_btn);
		add_btn=(ImageView)findViewById(R.id.add_btn);
		addButton = (MyTextView) findViewById(R.id.button2);
		priceRangeLabel = (TextView)findViewById(R.id.price_range_label);
		priceRangeLayout = (LinearLayout) findViewById(R.id.price_range_list);
		good_subtitle = (TextView) findViewById(R.id.good_subtitle);
		good_heart_price = (TextView) findViewById(R.id.good_heart_price);
		heart_money  =	(TextView) findViewById(R.id.heart_money);
		progressDialog = new ProgressDialog(GoodDescriptionActivity.this);
		progressDialog.setMessage(getResources().getString(R.string.progress_hint));
		progressDialog.setCanceledOnTouchOutside(false);

		// Wide viewport with single-column layout makes the description HTML fit the screen width.
		WebSettings sts = webView.getSettings();
		sts.setUseWideViewPort(true);
		sts.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Placeholder so bitmaps is never null before the good's images are known.
		bitmaps = new Bitmap[] { BitmapFactory.decodeResource(getResources(),
				R.drawable.default_pic) };
		sharedPreferences = getSharedPreferences("buyer_android",
				Context.MODE_PRIVATE);
		linear = (LinearLayout) findViewById(R.id.good_linearlayout);
		// Stays empty when the Intent carries no extras, in which case no request is made and no
		// listener is set.
		goodId = "";

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			goodId = (String) bundle.get("goodId");
			count = bundle.getInt("count");
			iscollect = bundle.getBoolean("iscollect");
			stock = bundle.getInt("stock");
			// The reply comes back to onRemoteAccessResult with a URL containing
			// Constant.getGoodUrl.
			List<BasicNameValuePair> conditionList = new ArrayList<BasicNameValuePair>();
			conditionList.add(new BasicNameValuePair("id", goodId));
			remoteAccess
					.remoteGet(
							Constant.getGoodUrl,
							conditionList,
							GoodEntity.class,
							this);
			// Stays up until the handler receives its first message.
			progressDialog.show();
			// 保存浏览记录
			SharedPreferences settings = getSharedPreferences("buyer_android", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			String browse = settings.getString("browse", "");
			// StringUtil merges this id into the stored history string; commit writes it before
			// returning.
			browse = StringUtil.addbrowse(browse,goodId);
			editor.putString("browse", browse);
			editor.commit();
			// Toggles collection on the server; the reply flips iscollect only on success.
			good_my_love.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (goodEntity == null) {
						return;
					}
					List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
					valuePairs.add(new BasicNameValuePair("id", goodEntity.getId()));
					remoteAccess
							.remoteAccess(
									Constant.addCollectionUrl,
									valuePairs,
									GoodDescriptionActivity.this);
				}
			});
			// Takes the typed quantity when the field is not empty, else the current count, and
			// adds one. With stock 3 and the field showing 3, count becomes 4, nothing is saved
			// and code 25 shows the understock toast.
			add_btn.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					if (goodEntity == null) {
						return;
					}
					count = "".equals(edit_quantity_th.getText().toString()) ? count : Integer.parseInt(edit_quantity_th.getText().toString());
					count++;
					if(count<=stock){
						listMaps.put(goodId, count);
						stringUtil.saveCartListInfo(GoodDescriptionActivity.this, "cartlist", listMaps);
						handler.sendEmptyMessage(24);
					}else{
						handler.sendEmptyMessage(25);
					}

				}
			});
			// Subtracts one from the typed or current quantity. At 1 the entry is removed and the
			// server is asked to delete the good from the cart; at 0 nothing changes but the map
			// is still saved and redrawn.
			plus_btn.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					if (goodEntity == null) {
						return;
					}
					count = "".equals(edit_quantity_th.getText().toString()) ? count : Integer.parseInt(edit_quantity_th.getText().toString());
					if (count > 1) {
						listMaps.put(goodId, --count);
					} else if (count == 1) {
						listMaps.remove(goodId);
						count=0;
						List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
						valuePairs.add(new BasicNameValuePair("ids", goodId));
						remoteAccess.remoteAccess(Constant.delCartListUrl,valuePairs,GoodDescriptionActivity.this);
					}
					stringUtil.saveCartListInfo(GoodDescriptionActivity.this, "cartlist", listMaps);
					handler.sendEmptyMessage(23);
				}
			});

			title_back_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoodDescriptionActivity.this.finish();
				}
			});

			// Code 2 is loadGoodDetails, which shows the HTML description.
			good_details.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 向Handler发送消息,更新UI
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			});

			autoImageIndicatorView = (ImageIndicatorView) findViewById(R.id.indicate_view);

			addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					customView();
				}
			});
			
			// Banner height is set to the screen width, making it square.
			WindowManager wm = this.getWindowManager();
			width = wm.getDefaultDisplay().getWidth();  
			ViewGroup.LayoutParams params1=autoImageIndicatorView.getLayoutParams();
			params1.height=width;
			autoImageIndicatorView.setLayoutParams(params1); 
			// Same collection request as the heart icon, but a click within 1000 ms of the last
			// accepted one is dropped.
			favorButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (goodEntity == null) {
						return;
					}
					long nowTime = System.currentTimeMillis();
					if(nowTime - lastClickTime < 1000){
						return;
					}
					lastClickTime = nowTime;
					List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
					valuePairs.add(new BasicNameValuePair("id", goodEntity.getId()));
					remoteAccess
							.remoteAccess(
									Constant.addCollectionUrl,
									valuePairs, GoodDescriptionActivity.this);
				}
			});
						
			// The user counts as logged in when either stored flag "login" or "isDeviceLogin" is
			// true; otherwise the login screen opens instead of the cart.
			goCartBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isLogin = false;
					if(sharedPreferences.getBoolean("login", false)||sharedPreferences.getBoolean("isDeviceLogin", false)){
						isLogin = true;
					}
					if(isLogin){
						//	如果用户登录了
						Intent intent = new Intent();
						intent.putExtra("cartTag", "shop");
						intent.setClass(GoodDescriptionActivity.this,
								CartFragment.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setClass(GoodDescriptionActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}

				}
			});
		} else {
			Toast.makeText(this, "通讯异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The first constant found inside url decides the branch, so the checks run in this order:
	 * good, add to cart, collection, cart delete.
	 */
	@Override
	public void onRemoteAccessResult(String url, RemoteAccessResult result) {
		if (url.indexOf(Constant.getGoodUrl) >= 0) {
			if (result.getCode() == Constant.SUCCESS) {
				imagerList = new ArrayList<String>();
				goodEntity = (GoodEntity) result.getData();
				stock = goodEntity.getStock();
				iscollect = goodEntity.getIsCollect();
				if (goodEntity.getImg() != null) {
					// Image names may be split by full-width or ASCII commas; "a.jpg，b.jpg"
					// becomes two URLs, each ending "?thumb=WxW" with W the screen width.
					String[] strArray = goodEntity.getImg()
							.replaceAll("，", ",").split(",");
					imgSize = strArray.length;
					bitmaps = new Bitmap[imgSize];
					for (int i = 0; i < imgSize; i++) {
						imagerList.add(Constant.getImageUrl + strArray[i]+ "?thumb="+width+"x"+width);
					}			
					handler.sendEmptyMessage(loadPic);
				}
				// setData is sent on every successful load, even when the good has no image list.
				List<PriceRangeEntity> priceRangeEntityList = goodEntity.getPriceList();
				Message msg = new Message();	
				msg.what = setData;
				msg.obj = priceRangeEntityList;
				handler.sendMessage(msg);
			}
		} else if (url.indexOf(Constant.addCartListUrl) >= 0) {
			// Forwarded whatever the result code, so the handler can show the server's message.
			Message message = new Message();
			message.what = CARTHINT;
			message.obj = result.getMessage();
			handler.sendMessage(message);
		} else if (url.indexOf(Constant.addCollectionUrl) >= 0) {
			// Flip only on success; the redraw message is sent either way.
			if (result.getCode() == Constant.SUCCESS) {
				iscollect = !iscollect;
			}
			Message message = new Message();
			message.what = 24;
			message.obj = result.getMessage();
			handler.sendMessage(message);
		}
		else if (url.indexOf(Constant.delCartListUrl) >= 0) {
			// Failed deletes send nothing, so the screen keeps the count of 0 set by plus_btn.
			if (result.getCode() == Constant.SUCCESS) {
				String msgStr = result.getMessage();
				Message message = new Message();
				message.what = 23;
				message.obj = msgStr;
				handler.sendMessage(message);
			}
		}
	}


	/**
	 * 自定义加入购物车布局
	 */
	public void customView() {
		// Builds and shows the add-to-cart dialog. Its buttons and text watcher keep the amount at
		// 1 or more and recompute the total from countLevelPrice each time.
		if (goodEntity == null) {
			return;
		}
		LinearLayout shopForm = (LinearLayout) getLayoutInflater().inflate(R.layout.add_cart, null);
		LinearLayout priceLayout = (LinearLayout) shopForm.findViewById(R.id.price_range_list);
		ImageView cart_image = (ImageView) shopForm.findViewById(R.id.cart_image);
		TextView cart_name = (TextView) shopForm.findViewById(R.id.cart_name);
		totalPriceText = (TextView) shopForm.findViewById(R.id.total_price);
		buyAmountEdit = (EditText) shopForm.findViewById(R.id.buy_amount_edit);
		Button addButton = (Button) shopForm.findViewById(R.id.add_btn);
		Button subButton = (Button) shopForm.findViewById(R.id.sub_btn);
		Button cancelButton = (Button) shopForm.findViewById(R.id.cancel_btn);
		Button submitButton = (Button) shopForm.findViewById(R.id.submit_btn);
		// Empty text becomes 1, otherwise the amount goes up by one; any exception, such as
		// non-numeric text, is caught and leaves the total unchanged.
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String amountStr = buyAmountEdit.getText().toString();
					if (amountStr.equals("")) {
						buyAmountEdit.setText("1");
					} else {
						buyAmountEdit.setText(Integer.valueOf(amountStr) + 1
								+ "");
					}
					int goodAccount = Integer.valueOf(buyAmountEdit.getText().toString());
					// The double product is rounded half up to two places before display, so 3 ×
					// 1.1, held as 3.3000000000000003, shows as 3.3.
					BigDecimal res = new BigDecimal(countLevelPrice(priceRangeEntityList, goodAccount)*goodAccount);
					totalPriceText.setText("总价：" + res.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
				} catch (Exception e) {

				}
			}
		});
		// Empty text becomes 1; the amount never drops below 1 here, because only values above 1
		// are decreased.
		subButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String amountStr = buyAmountEdit.getText().toString();
				if (amountStr.equals("")) {
					buyAmountEdit.setText("1");
				} else if (Integer.valueOf(amountStr) > 1) {
					buyAmountEdit.setText(Integer.valueOf(amountStr) - 1 + "");
				}
				int goodAccount = Integer.valueOf(buyAmountEdit.getText()
						.toString());
				BigDecimal res = new BigDecimal(countLevelPrice(priceRangeEntityList, goodAccount)*goodAccount);
				totalPriceText.setText("总价：" + res.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");

			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}
		});

		// Typing also recomputes the total; empty text and 0 are both replaced by 1, and that
		// setText runs this callback again.
		buyAmountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().equals("")){
					// setText 会再次触发本回调并计算总价
					buyAmountEdit.setText("1");
					return;
				}
				if (Integer.valueOf(s.toString()) == 0) {
					buyAmountEdit.setText("1");
				}
				int goodAccount = Integer.valueOf(buyAmountEdit.getText()
						.toString());
				BigDecimal res = new BigDecimal(countLevelPrice(priceRangeEntityList, goodAccount)*goodAccount);
				totalPriceText.setText("总价：" + res.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
			}
		});
		// Sends the good id and the amount text as typed; the reply is routed to the handler as
		// CARTHINT.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
				valuePairs.add(new BasicNameValuePair("goodsId", goodEntity.getId()));
				valuePairs.add(new BasicNameValuePair("count", buyAmountEdit.getText().toString()));
				remoteAccess.remoteAccess(Constant.addCartListUrl,valuePairs, GoodDescriptionActivity.this);
				alertDialog.dismiss();
			}
		});

		// No built-in dialog buttons are used; all actions come from the buttons inside the
		// add_cart layout.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		alertDialog = builder.setIcon(null).setTitle(null).setView(shopForm)
				.setPositiveButton(null, null).setNegativeButton(null, null)
				.create();
		alertDialog.show();
		// Loads the first image and sets the starting total from the layout's initial amount text.
		// Any exception here returns before the tier strip is built.
		try {
			Glide.with(this)
					.load(Constant.getImageUrl+goodEntity.getImg().split(",")[0])
					.into(cart_image);
			cart_name.setText(goodEntity.getTitle());

			priceLayout.setWeightSum(priceRangeEntityList.size());
			int goodAccount = Integer.valueOf(buyAmountEdit.getText()
					.toString());
			BigDecimal res = new BigDecimal(countLevelPrice(priceRangeEntityList, goodAccount) * goodAccount);
			totalPriceText.setText("总价：" + res.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
		} catch (Exception e) {
			return;
		}
		// One cell per tier, shown only for two or more tiers. Each cell's color comes from the
		// gradient at position i/(n-1), so 3 tiers sample 0, 0.5 and 1.
		if (priceRangeEntityList != null && priceRangeEntityList.size() > 1) {
			for (int i = 0; i < priceRangeEntityList.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.list_price_range, null, false);
				TextView amountRangeText = (TextView) view.findViewById(R.id.amount_range_text);
				TextView priceRangeText = (TextView) view.findViewById(R.id.price_range_text);
				LinearLayout priceRangeLayout = (LinearLayout) view.findViewById(R.id.price_range_layout);
				int startColor = 0xFFA155;
				int endColor = 0xFE9039;
				int[] iColorsDefault = { startColor, endColor };

				GradientColor gradient = new GradientColor(iColorsDefault);
				int color = gradient.getGradientColor(1.0f*i/(priceRangeEntityList.size()-1));
				priceRangeLayout.setBackgroundColor(color);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) amountRangeText.getLayoutParams();

				amountRangeText.setText(showPriceRange(priceRangeEntityList.get(i)));
				priceRangeText.setText("￥" + priceRangeEntityList.get(i).getPrice());
				view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				priceLayout.addView(view);
			}
		}
	}

	/**
	 * For each downloaded file of the good, fills the next slot with the decoded file, or the
	 * placeholder when no path came back. Once the first imgSize slots are all set, it sends
	 * loadPic and resets index.
	 */
	@Override
	public void onRemoteAccessFile(String url, String fileId, String path) {
		if (url.indexOf(Constant.getGoodUrl) >= 0) {
			if (path != null) {
				bitmaps[index++] = BitmapFactory.decodeFile(path);
			} else {
				bitmaps[index++] = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_pic);
			}
			if (checkArrayAllFull(bitmaps, imgSize)) {
				Message message = new Message();
				message.what = loadPic;
				message.obj = bitmaps;
				handler.sendMessage(message);
				index = 0;
			}
		}
	}

	/**
	 * Rebuilds the dot row on every call, one dot per bitmaps entry, with only the current item
	 * drawn selected.
	 */
	@Override
	public void refreshDotsLayout(int currentItemIndex) {
		int margin = (int) getResources().getDimension(R.dimen.ad_dot_margin);
		linear.removeAllViews();
		int size = bitmaps.length;
		for (int n = 0; n < size; n++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(margin, margin, margin, margin);
			layoutParams.weight = 1;
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(layoutParams);
			if (n == currentItemIndex) {
				imageView.setBackgroundResource(R.drawable.dot_selected_shape);
			} else {
				imageView
						.setBackgroundResource(R.drawable.dot_unselected_shape);
			}
			linear.addView(imageView);
		}
	}

	@Override
	public void onClickImage(int i) {

	}

	/**
	 * True when the first size entries are all non-null; a size of 0 gives true.
	 */
	public boolean checkArrayAllFull(Bitmap[] imgs, int size) {
		boolean rs = true;
		for (int i = 0; i < size; i++) {
			if (imgs[i] == null) {
				rs = false;
				break;
			}
		}
		return rs;
	}

	// 计算特殊价格区间价格
	public static double countLevelPrice(List<PriceRangeEntity> priceRangeEntityList, int goodAccount) {
		// Returns the price of the first tier containing the amount, where max 0 means no upper
		// bound. With tiers 1~9 at 3.0 and 10 and up at 2.5, 12 gives 2.5, and 0 matches nothing
		// and gives 0.
		for (int i = 0; i < priceRangeEntityList.size(); i++) {
			int min = priceRangeEntityList.get(i).getMinCount();
			int max = priceRangeEntityList.get(i).getMaxCount();
			if (max == 0) {
				if (goodAccount >= min) {
					return priceRangeEntityList.get(i).getPrice();
				}
			} else {
				if (goodAccount >= min && goodAccount<=max) {
					return priceRangeEntityList.get(i).getPrice();
				}
			}
		}
		return 0;
	}

	/**
	 * Redraws the heart icon, the sold-out state and the quantity controls from the arguments and
	 * stock. goodEntity must already be set, since its price is always read.
	 */
	public void conSetPax(int count, boolean iscollect){
		if (iscollect) {
			good_my_love.setImageResource(R.drawable.nav_love_on_d);
		} else {
			good_my_love.setImageResource(R.drawable.nav_love_d);
		}
		if(stock>0){
			night.setVisibility(View.VISIBLE);	
			sell_out.setVisibility(View.INVISIBLE);
			// A count of 0 uses the plain style for both buttons and the field; any other count
			// uses the highlighted icons and border.
			if(count==0){
				edit_quantity_th.setText("0");		
				add_btn.setBackgroundColor(Color.parseColor("#f1f1f1"));
				plus_btn.setBackgroundColor(Color.parseColor("#f1f1f1"));	
				plus_btn.setImageResource(R.drawable.icon_plus);
				add_btn.setImageResource(R.drawable.icon_add);
				edit_quantity_th.setBackgroundResource(R.drawable.bg_button_border_zero);		
			}else{
				edit_quantity_th.setText(goodEntity.getQuantity()+"");
				add_btn.setBackgroundColor(Color.parseColor("#FE6000"));
				plus_btn.setBackgroundColor(Color.parseColor("#FE6000"));
				edit_quantity_th.setBackgroundResource(R.drawable.bg_button_border1);		
				plus_btn.setImageResource(R.drawable.icon_plus_on);
				add_btn.setImageResource(R.drawable.icon_add_on);
			}
		}else{
			night.setVisibility(View.INVISIBLE);
			sell_out.setVisibility(View.VISIBLE);
		}
		good_heart_price.setText("心动价 : ￥" + goodEntity.getPrice().toString()+ "元");
		// The price is scaled by 100 and back, so price 12.5 with count 3 gives 1250.0 × 3 / 100 =
		// 37.5.
		Double price=(Double.parseDouble(goodEntity.getPrice().toString())*100);
		good_sum_money.setText("￥" + count*price/100+ "元");
		good_count.setText("共"+count+"件商品");
		// Runs last, so the field always ends up showing count, whichever branch set its text
		// above.
		edit_quantity_th.setText(""+count);
	}
}
