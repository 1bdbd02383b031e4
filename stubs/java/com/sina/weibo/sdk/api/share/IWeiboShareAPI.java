// Stand-in for the Weibo SDK's share API: passes the answer carried by an intent to a Response.
// Weibo is not part of this build and nothing here makes one.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
