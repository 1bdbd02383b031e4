// Stand-in for the WeChat SDK's request base: what every request sent through IWXAPI has.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	/** The caller's id for the request. */
	public String transaction;
}
