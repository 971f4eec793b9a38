// Stand-in for JsBridge's BridgeWebView: a WebView with JavaScript on and a table of named
// handlers that BridgeWebViewClient calls (see BridgeWebViewClient for the URL format).
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    private final Map<String, BridgeHandler> handlers = new HashMap<>();

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    BridgeHandler getHandler(String handlerName) {
        return handlers.get(handlerName);
    }
}
