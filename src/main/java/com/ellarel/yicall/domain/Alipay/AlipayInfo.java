package com.ellarel.yicall.domain.Alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Builds and signs the order string of an Alipay mobile payment. The merchant data comes from
 * the server (MainActivity.startAlipay sets it).
 */
public class AlipayInfo {

	public static String PARTNER;

	public static String SELLER;

	/** PKCS8 private key, Base64. */
	public static String RSA_PRIVATE;

	public AlipayInfo(Context context, Activity activity) {
	}

	/**
	 * The unsigned order: tradeNo is the order id, body the "order,type,buyer" text the server
	 * matches. The server learns of the payment through setIsClientPay, so no notify_url.
	 */
	public String getOrderInfo(String tradeNo, String body, String totalFee) {
		return "partner=\"" + PARTNER + "\""
				+ "&seller_id=\"" + SELLER + "\""
				+ "&out_trade_no=\"" + tradeNo + "\""
				+ "&subject=\"" + tradeNo + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + totalFee + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\"";
	}

	/** SHA1withRSA over content with RSA_PRIVATE, Base64; null when the key is missing or bad. */
	public String sign(String content) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Signs orderInfo and pays it through Alipay on a worker thread (Alipay must not run on the
	 * main thread); the result string reaches handler as message what. False when it can't be signed.
	 */
	public boolean pay(final Activity activity, String orderInfo, final Handler handler, final int what) {
		String sign = sign(orderInfo);
		if (sign == null) {
			return false;
		}
		final String payInfo;
		try {
			// 仅需对sign 做URL编码
			payInfo = orderInfo + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&" + getSignType();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = what;
				msg.obj = new PayTask(activity).pay(payInfo);
				handler.sendMessage(msg);
			}
		}).start();
		return true;
	}
}
