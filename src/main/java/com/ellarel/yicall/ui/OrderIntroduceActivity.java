/*
 * Builds the order summary once, in onCreate, from the "bundle" extra: the order ids, the payway
 * and count cart rows. The total is the GlobalData override when its flag is set, otherwise the
 * sum of the rows; it is rounded to cents and kept as payMoney, which the pay button sends to
 * Alipay. The pay result comes back through mHandler. On success the server is told through
 * setIsClientPay, and that reply opens MyOrderAcitiviy with orderCategory and closes this screen.
 */
package com.ellarel.yicall.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Alipay.AlipayInfo;
import com.ellarel.yicall.domain.Alipay.GlobalData;
import com.ellarel.yicall.domain.Alipay.PayResult;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.ui.component.ZActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 订单确认：夜宵下单成功后显示订单编号、付款方式、商品和总价，按所选方式去支付
 * （与 MyOrderAcitiviy 的去支付相同，经支付宝）；货到付款无需支付。
 */
public class OrderIntroduceActivity extends ZActivity implements
		RemoteAccessCallbackInterface {
	private ImageView backBtn;// 返回键
	private Button goPay;// 去支付
	private RemoteAccess remoteAccess;
	private SharedPreferences sharedPreferences;
	private ProgressDialog progressDialog;
	private String orderCategory;
	private String orderId;
	private String orderCode;
	private String orderType;
	private String payMoney;
	/**
	 * The what code handed to alipayInfo.pay and matched in mHandler, which is how the pay result
	 * is recognized.
	 */
	public static final int SDK_PAY_FLAG = 1;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the raw result text posted back by the pay call; PayResult pulls its
				// status out of it.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(OrderIntroduceActivity.this, "支付完成", Toast.LENGTH_SHORT).show();
					List<BasicNameValuePair> vpns = new ArrayList<BasicNameValuePair>();
					vpns.add(new BasicNameValuePair("orderId", orderId));
					vpns.add(new BasicNameValuePair("orderType", orderType));
					// No result class is passed; only the URL of the reply matters in
					// onRemoteAccessResult.
					remoteAccess.remoteGet(Constant.setIsClientPay, vpns, null, OrderIntroduceActivity.this);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// For this status and every failure, only a toast is shown; the server is not
					// notified and the screen stays open.
					Toast.makeText(OrderIntroduceActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderIntroduceActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				// Runs for every status, closing the dialog that the click handler opened.
				progressDialog.dismiss();
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_introduce);
		sharedPreferences = getSharedPreferences("buyer_android", MODE_PRIVATE);
		remoteAccess = new RemoteAccess(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.progress_hint));
		// The dialog cannot be dismissed by touching outside it, so it stays up until the pay
		// result or the failure branch closes it.
		progressDialog.setCanceledOnTouchOutside(false);
		backBtn = (ImageView) findViewById(R.id.title_back_btn);
		goPay = (Button) findViewById(R.id.go_pay);
		LinearLayout goodLayout = (LinearLayout) findViewById(R.id.form_good_layout);

		// Expects a Bundle under "bundle"; without it, the next line throws.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		orderCategory = bundle.getString("orderCategory");
		orderId = bundle.getString("orderId");
		orderCode = bundle.getString("orderCode");
		orderType = bundle.getString("orderType");
		String payway = bundle.getString("payway");
		((TextView) findViewById(R.id.order_id)).setText("订单编号: " + orderCode);
		TextView payStyle = (TextView) findViewById(R.id.pay_style);
		// Only "AfterReceive" hides the pay button. "Weixin" changes only the label, and any other
		// value, including null, is labelled Alipay.
		if ("AfterReceive".equals(payway)) {
			payStyle.setText("付款方式: 货到付款");
			goPay.setVisibility(View.GONE);
		} else if ("Weixin".equals(payway)) {
			payStyle.setText("付款方式: 微信支付");
		} else {
			payStyle.setText("付款方式: 支付宝");
		}
		// 每件商品为 "名称,单价,数量"，名称中可能有逗号，从右边拆分
		double sum = 0;
		for (int i = 0; i < bundle.getInt("count"); i++) {
			String cart = bundle.getString("cartentity" + i);
			// For example, with "Tea, hot,3.5,2", c is the last comma and p the one before it, so
			// the name is "Tea, hot", the price "3.5" and the quantity "2".
			int c = cart.lastIndexOf(',');
			int p = cart.lastIndexOf(',', c - 1);
			View view = View.inflate(this, R.layout.list_form_good, null);
			((TextView) view.findViewById(R.id.good_name)).setText(cart.substring(0, p));
			((TextView) view.findViewById(R.id.good_price)).setText("￥" + cart.substring(p + 1, c));
			((TextView) view.findViewById(R.id.good_quantity)).setText("X" + cart.substring(c + 1));
			goodLayout.addView(view);
			// A row not in the name,price,count form makes these parses throw inside onCreate.
			sum += Double.parseDouble(cart.substring(p + 1, c)) * Integer.parseInt(cart.substring(c + 1));
		}
		// When the flag is set, GlobalData's total replaces the rows' sum. The flag is cleared at
		// once, so a later order uses its own sum unless the flag is set again.
		double total = GlobalData._bWriteTotalPrice ? GlobalData._orderTotalPrice : sum;
		GlobalData._bWriteTotalPrice = false;
		// Rounds to cents: 12.345 becomes 1234.5, rounds to 1235, and gives "12.35". A whole
		// amount prints as "12.0".
		payMoney = "" + Math.round(total * 100) / 100.0;
		((TextView) findViewById(R.id.total_price)).setText("合计：￥" + payMoney);

		backBtn.setOnClickListener(onClickListener);
		goPay.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back_btn:
				finish();
				break;
			case R.id.go_pay:
				// The dialog stays open until mHandler handles the pay result, or until the
				// failure branch below closes it.
				progressDialog.show();
				AlipayInfo alipayInfo = new AlipayInfo(OrderIntroduceActivity.this,
						OrderIntroduceActivity.this);
				// The second argument joins orderCode, orderType and buyerId with commas, using ""
				// for buyerId when none is saved. The amount is the rounded total that is shown.
				String orderInfo = alipayInfo.getOrderInfo(orderId, orderCode + "," + orderType
						+ "," + sharedPreferences.getString("buyerId", ""), payMoney);
				// 对订单做签名并异步调用支付
				if (!alipayInfo.pay(OrderIntroduceActivity.this, orderInfo, mHandler, SDK_PAY_FLAG)) {
					// On a false return the dialog is closed here and an error is shown. On true
					// it stays open until mHandler receives SDK_PAY_FLAG.
					progressDialog.dismiss();
					Toast.makeText(OrderIntroduceActivity.this, R.string.alipay_sign_error, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRemoteAccessResult(String url,
			RemoteAccessResult remoteAccessResult) {
		// 已通知服务器支付完成，转到未完成的订单
		if (url.indexOf(Constant.setIsClientPay) >= 0) {
			// The reply's code is not checked, so any answer to setIsClientPay moves on to the
			// order list.
			Intent intent = new Intent(this, MyOrderAcitiviy.class);
			intent.putExtra("orderCategory", orderCategory);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onRemoteAccessFile(String url, String fileId,
			String storagePath) {

	}

}
