// Stand-in for JsBridge's BridgeWebViewClient. The page calls a Java handler by navigating to
//     bridge://<handlerName>/<callbackId>?data=<URL-encoded data>
// (callbackId may be empty). The handler registered under that name gets the decoded data;
// what it passes to CallBackFunction.onCallBack(result) goes back to the page as
//     javascript:window.bridgeCallback("<callbackId>", <result as a JSON string>)
// loaded into the view (nothing is sent back when callbackId is empty). Any other URL is left
// for the WebView to load.
package com.github.lzyzsd.jsbridge;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

public class BridgeWebViewClient extends WebViewClient {

    private static final String SCHEME = "bridge";

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !url.startsWith(SCHEME + "://")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        final String callbackId = path == null ? "" : path.replaceFirst("^/", "");
        String data = uri.getQueryParameter("data");
        BridgeHandler handler = webView.getHandler(uri.getHost());
        if (handler != null) {
            handler.handler(data, result -> sendBack(callbackId, result));
        }
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    private void sendBack(String callbackId, String result) {
        if (callbackId.isEmpty()) {
            return;
        }
        final String js = "javascript:window.bridgeCallback(" + JSONObject.quote(callbackId) + ", "
                + JSONObject.quote(result) + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(js);
        } else {
            webView.post(() -> webView.loadUrl(js));
        }
    }
}
