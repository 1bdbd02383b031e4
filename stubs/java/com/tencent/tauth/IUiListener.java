// Stand-in for the QQ SDK's result listener: exactly one of these answers each request.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
