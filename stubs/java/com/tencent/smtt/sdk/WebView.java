// Stand-in for the Tencent X5 browser view (com.tencent.smtt.sdk.WebView): a FrameLayout holding an
// android.webkit.WebView that does the work; the clients are handed this view, not the inner one.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {
    private final android.webkit.WebView web;
    private final WebSettings settings;
    private String lastUrl;

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        web = new android.webkit.WebView(context);
        addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new WebSettings(web.getSettings());
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void addJavascriptInterface(Object object, String name) {
        web.addJavascriptInterface(object, name);
    }

    /** "javascript:" urls run in the current page and leave its url as it is. */
    public void loadUrl(String url) {
        if (url.startsWith("javascript:") && Build.VERSION.SDK_INT >= 19) {
            web.evaluateJavascript(url.substring("javascript:".length()), null);
        } else {
            lastUrl = url;
            web.loadUrl(url);
        }
    }

    /** The page shown, or the last one asked for while it has not started yet. */
    public String getUrl() {
        String url = web.getUrl();
        return url != null ? url : lastUrl;
    }

    public void goBack() {
        web.goBack();
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        web.setHorizontalScrollBarEnabled(enabled);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        web.setVerticalScrollBarEnabled(enabled);
    }

    public void setWebViewClient(final WebViewClient client) {
        // Only these three page events reach the client in this stub, unlike the real X5 view,
        // which also passes on others such as load errors.
        web.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        // Only console messages reach the client in this stub; the real X5 view also hands it
        // progress, title and JavaScript dialog events.
        web.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public boolean onConsoleMessage(final android.webkit.ConsoleMessage message) {
                return client.onConsoleMessage(new com.tencent.smtt.export.external.interfaces.ConsoleMessage() {
                    @Override
                    public String message() {
                        return message.message();
                    }
                });
            }
        });
    }
}
