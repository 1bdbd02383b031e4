// Stand-in for the Weibo SDK's response to a share: an error code (WBConstants.ErrorCode) and message.
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
	public int errCode;
	public String errMsg;
}
