// Stand-in for the Tencent X5 browser-chrome callbacks (com.tencent.smtt.sdk.WebChromeClient): WebView
// calls onConsoleMessage from android.webkit.WebChromeClient.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;

public class WebChromeClient {
    /** False: the message is not handled here, so the platform logs it too. */
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }
}
