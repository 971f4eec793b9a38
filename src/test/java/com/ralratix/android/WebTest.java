package com.ralratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonParser;
import com.ralratix.android.ui.OrderImmediatelyAcrivity;
import com.ralratix.android.ui.WebviewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebTest extends AppTest {
    /**
     * Password that goes with uid 1001 in the order request and is expected back in getUserInfo's
     * answer.
     */
    static final String PWD = "5f2b8c1e9a7d4036";

    /** The page of grid item 0 (短信), opened from the home tab. */
    static WebviewActivity smsPage() {
        Activity main = startApp();
        GridView grid = HomeTest.home(main).findViewById(R.id.imageGrid);
        // Clicks position 0 without a touch event, which runs the grid's item click listener as a
        // tap would.
        grid.performItemClick(grid, 0, 0);
        return next(main, WebviewActivity.class);
    }

    static String lastUrl(Activity web) {
        // The bridge client sends its answers with loadUrl, so this returns either the page URL or
        // the latest javascript: callback.
        return shadowOf((BridgeWebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** The page navigating to bridge://handler/callbackId?data=... */
    static void call(Activity web, String handler, String data) {
        BridgeWebView view = web.findViewById(R.id.webView);
        // Callback id 1 makes any answer come back as bridgeCallback("1", …); Uri.encode escapes
        // the JSON, and the client decodes it again through getQueryParameter.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "bridge://" + handler + "/1?data=" + Uri.encode(data));
    }

    @Test
    public void pageShowsTitleLoadsUrlAndBackCloses() {
        WebviewActivity web = smsPage();
        assertEquals("短信", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(HomeTest.SHOP + "goods/detail?gid=1&flag=1", lastUrl(web));
        web.findViewById(R.id.ll_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void getUserInfoAnswersOnlyWhileLoggedIn() {
        WebviewActivity web = smsPage();
        String page = lastUrl(web);
        call(web, "getUserInfo", "{}");
        // Before login the handler sends nothing back, so the page URL is still the last one
        // loaded.
        assertEquals(page, lastUrl(web));
        loginAsDemo();
        call(web, "getUserInfo", "{}");
        // The answer is quoted again, so the page gets the JSON as a string and not as an object.
        assertEquals("javascript:window.bridgeCallback(\"1\", "
                + JSONObject.quote("{\"uid\":\"1001\",\"pwd\":\"" + PWD + "\"}") + ")", lastUrl(web));
    }

    @Test
    public void setOrderInfoStoresLoginAndOpensPayment() throws Exception {
        // Creates an order on the local test server first, so setOrderInfo is given an order
        // number that exists.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/apph5/order/create?mid=1&gid=1&qq=10001&source=android&cfrom=2&uid=1001&pwd=" + PWD)
                .openConnection();
        // Reads the order number from res.order.orderno in the JSON reply.
        String orderno = new JsonParser().parse(new InputStreamReader(http.getInputStream(), "UTF-8"))
                .getAsJsonObject().getAsJsonObject("res").getAsJsonObject("order").get("orderno").getAsString();
        WebviewActivity web = smsPage();
        call(web, "setOrderInfo", "{\"user\":{\"uid\":\"1001\",\"pwd\":\"" + PWD + "\"},\"order\":{\"orderno\":\""
                + orderno + "\",\"adress\":{\"phone\":\"" + DEMO_PHONE + "\"},\"detail\":[{\"mid\":\"1\",\"gid\":\"1\",\"qq\":\"10001\"}]}}");
        SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
        assertEquals(DEMO_UID, data.getString("uid", null));
        assertEquals(PWD, data.getString("pwd", null));
        assertEquals(DEMO_PHONE, data.getString("phone", null));
        assertTrue(data.getBoolean("status", false));
        // The payment screen must get the same order number, and the web page must close after
        // starting it.
        assertEquals(orderno, next(web, OrderImmediatelyAcrivity.class).getIntent().getStringExtra("orderno"));
        assertTrue(web.isFinishing());
    }
}
