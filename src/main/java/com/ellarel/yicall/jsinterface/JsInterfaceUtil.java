/*
 * Bridges the H5 page to the app. Each method the page calls is reposted with runOnUiThread and
 * forwarded, one to one, to the JsInterfaceCallback given at construction, with its argument
 * unchanged. Only startShare does work of its own first: it parses the share JSON into
 * GlobalData's static fields before calling the callback, so the share board reads what the page
 * sent. Apart from the two references set in the constructor, the instance keeps no state.
 */
package com.ellarel.yicall.jsinterface;

import android.app.Activity;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.ellarel.yicall.domain.Alipay.GlobalData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The object the H5 page reaches as window.JsInterFace. The page calls come on a browser thread;
 * each is handed to the callback on the UI thread.
 */
public class JsInterfaceUtil {
    /**
     * Only its runOnUiThread is used, to move each page call off the browser thread onto the
     * thread where views may be touched.
     */
    private Activity activity;
    /**
     * Receives every forwarded call. It must be non-null, because each runnable calls it without a
     * check.
     */
    private JsInterfaceCallback callback;

    public JsInterfaceUtil(Activity activity, JsInterfaceCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** No call of the page reads these settings (MainActivity uses its own), so none is kept. */
    public void initSharePreference(SharedPreferences sharedPreferences, SharedPreferences sharedPreferencesHtml, SharedPreferences.Editor editor) {
    }

    /**
     * The annotation is what makes a method callable from the page's JavaScript; removing it hides
     * that call from the page.
     */
    @JavascriptInterface
    public void exitToast() {
        // The call is queued, and the page's call returns before the callback runs, so no result
        // reaches the page. The boolean that callback.exitToast returns is dropped.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.exitToast();
            }
        });
    }

    @JavascriptInterface
    public void getLocationByGpsAndNet() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.getLocationByGpsAndNet();
            }
        });
    }

    @JavascriptInterface
    public void stopLocation() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.stopLocation();
            }
        });
    }

    /**
     * shareJson: {shareGotoUrl, logoTitle, shareContext, sharePicUrl, shareFlag}; shareFlag "" offers
     * every target, otherwise those it names (QQ, WeChat, WechatFriend). They fill GlobalData, which the
     * share board reads.
     */
    @JavascriptInterface
    public void startShare(final String shareJson) {
        // Parsing happens inside the UI-thread runnable, so GlobalData is written on the same
        // thread that then runs callback.startShare.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // optString gives "" for a missing key instead of throwing, so only text that
                    // is not a JSON object reaches the catch. For example, {"logoTitle":"a"} sets
                    // the other four fields to "".
                    JSONObject json = new JSONObject(shareJson);
                    GlobalData._shareGotoUrl = json.optString("shareGotoUrl");
                    GlobalData._logoTitle = json.optString("logoTitle");
                    GlobalData._shareContext = json.optString("shareContext");
                    GlobalData._sharePicUrl = json.optString("sharePicUrl");
                    GlobalData._shareFlag = json.optString("shareFlag");
                } catch (JSONException e) {
                    // On malformed JSON, GlobalData keeps the previous share's values and the
                    // share board is not opened.
                    e.printStackTrace();
                    return;
                }
                // Reached only after all five fields are written, so the board never sees a
                // half-updated share.
                callback.startShare();
            }
        });
    }

    @JavascriptInterface
    public void systemPhoto() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.systemPhoto();
            }
        });
    }

    @JavascriptInterface
    public void cameraPhoto() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.cameraPhoto();
            }
        });
    }

    @JavascriptInterface
    public void installApk() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.installApk();
            }
        });
    }

    @JavascriptInterface
    public void getNewAppData(final int flag) {
        // The arguments are final so the runnables can capture them; they reach the callback
        // exactly as the page sent them.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.getNewAppData(flag);
            }
        });
    }

    @JavascriptInterface
    public void setGuidePic(final String guideContext) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.setGuidePic(guideContext);
            }
        });
    }

    @JavascriptInterface
    public void startAlipay(final String orderInfo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // orderInfo is passed on as the page built it; it is not parsed or checked here.
                callback.startAlipay(orderInfo);
            }
        });
    }

    @JavascriptInterface
    public void startWxPay(final String payInfo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.startWxPay(payInfo);
            }
        });
    }

    @JavascriptInterface
    public void setGuideData(final String guideContext) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.setGuideData(guideContext);
            }
        });
    }

    @JavascriptInterface
    public void startScanQRCode() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.startScanQRCode();
            }
        });
    }
}
