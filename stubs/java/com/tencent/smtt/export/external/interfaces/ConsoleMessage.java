// Stand-in for the Tencent X5 console message (com.tencent.smtt.export.external.interfaces.ConsoleMessage):
// WebView wraps android.webkit.ConsoleMessage in it.
package com.tencent.smtt.export.external.interfaces;

public interface ConsoleMessage {
    String message();
}
