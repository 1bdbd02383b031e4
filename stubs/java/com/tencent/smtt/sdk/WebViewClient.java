// Stand-in for the Tencent X5 page callbacks (com.tencent.smtt.sdk.WebViewClient): WebView calls these
// from android.webkit.WebViewClient, passing itself as the view.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }
}
