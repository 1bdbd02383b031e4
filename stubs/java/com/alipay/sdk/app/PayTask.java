// Stand-in for the Alipay SDK's PayTask. The payment service is not part of this build, so pay()
// never pays: it answers at once with a cancelled result (resultStatus 6001) and an empty result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={支付宝不可用，未支付};result={}";
	}
}
