// Stand-in for the afinal library's request callback. FinalHttp calls it on the main thread:
// onLoading(total bytes, bytes so far) about once a second and once at the end, then onSuccess
// or onFailure. The base methods do nothing.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status when the server answered 300 or more, else 0. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
