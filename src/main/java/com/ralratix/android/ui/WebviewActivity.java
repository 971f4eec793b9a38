/*
 * Shows the page named by the "url" extra in a BridgeWebView, titled by the "title" extra, and
 * answers two calls from the page's JavaScript. getUserInfo returns the uid and pwd from the
 * "data" preferences only while "status" is true and the current page lies under SHOP_PAGES.
 * setOrderInfo parses a WebOrder from the page, saves its credentials and phone, sets "status"
 * true, and passes the order number to OrderImmediatelyAcrivity. Because both handlers use those
 * preferences, a setOrderInfo call is what lets later getUserInfo requests succeed.
 */
package com.ralratix.android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralratix.android.MyApplication;
import com.ralratix.android.R;
import com.ralratix.android.engine.Engine;
import com.ralratix.android.model.CreateOrder;
import com.ralratix.android.model.WebOrder;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebviewActivity extends BaseActivity {

    // 用户信息只交给本店的网页
    private static final String SHOP_PAGES = "https://www.example-shop.example/";
    private String sUrl;
    /**
     * Replaced in onCreate by the "title" extra, which is null when the caller supplied none.
     */
    private String sTitle = " ";
    BridgeWebView myWebView;
    private Engine mEngine; //接口
    private Gson gson;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Intent intent = getIntent();
        sUrl = intent.getStringExtra("url");
        sTitle = intent.getStringExtra("title");
        //设置标题栏
        TextView tTitle = (TextView) findViewById(R.id.tv_title);
        tTitle.setText(sTitle);

        myWebView = (BridgeWebView) findViewById(R.id.webView);
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Installed before loadUrl, so the first page already goes through the bridge client that
        // routes the page's messages to the handlers registered below.
        myWebView.setWebViewClient(new MyWebViewClient(myWebView));
        myWebView.loadUrl(sUrl);

        myWebView.registerHandler("getUserInfo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("data", MODE_PRIVATE);
                String uid = pref.getString("uid", "0");
                String pwd = pref.getString("pwd", "0");
                boolean status = pref.getBoolean("status", false);
                // String.valueOf turns a null URL into "null", which fails the prefix test, and
                // when either test fails the callback is never invoked, so the page gets no reply.
                // For example, a page under SHOP_PAGES with status true gets the credentials,
                // while a page on any other host gets nothing.
                if (status && String.valueOf(myWebView.getUrl()).startsWith(SHOP_PAGES)){
                    JSONObject userInfo = new JSONObject();
                    try {
                        userInfo.put("uid",uid);
                        userInfo.put("pwd",pwd);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    function.onCallBack(userInfo.toString());
                    Log.e("mew", "user info sent to web");
                }
                Log.e("mew", "handler = getUserInfo, data from web = " + data);
            }

        });

        myWebView.registerHandler("setOrderInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("mew", "handler = setOrderInfo");
                gson = new Gson();
                WebOrder webOrder = gson.fromJson(data, WebOrder.class);
                SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("data", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("uid",webOrder.getUser().getUid());
                editor.putString("pwd",webOrder.getUser().getPwd());
                editor.putString("phone",webOrder.getOrder().getAdress().getPhone());
                editor.putBoolean("status",true);
                // commit writes synchronously, so the saved values are in place before the next
                // activity starts, and status true is what lets getUserInfo answer on later
                // visits.
                editor.commit();
                Intent intent = new Intent(WebviewActivity.this, OrderImmediatelyAcrivity.class);
                intent.putExtra("orderno",webOrder.getOrder().getOrderno());
                startActivity(intent);
                finish();
            }
        });
    }
    /**
     * Builds an order from only the first detail entry's mid, gid and qq plus the user's uid and
     * pwd, with the fixed values "android" and "2". Any response opens OrderImmediatelyAcrivity
     * with the returned order number and ordertype "order".
     */
    private void CreateOrders(WebOrder webOrder){
        mEngine = MyApplication.getInstance().getEngine();
                mEngine.OrdersCreateTwo(webOrder.getOrder().getDetail().get(0).getMid(),
                        webOrder.getOrder().getDetail().get(0).getGid(),
                        webOrder.getOrder().getDetail().get(0).getQq(),
                        webOrder.getUser().getUid(),
                        webOrder.getUser().getPwd(),
                        "android",
                        "2").enqueue(new Callback<CreateOrder>() {
                    @Override
                    public void onResponse(Call<CreateOrder> call, Response<CreateOrder> response) {
                        startActivity(new Intent(WebviewActivity.this, OrderImmediatelyAcrivity.class)
                                .putExtra("orderno",response.body().getRes().getOrder().getOrderno())
                                .putExtra("ordertype","order"));
                        finish();
                    }

                    @Override
                    public void onFailure(Call<CreateOrder> call, Throwable t) {
                        Toast.makeText(MyApplication.getInstance(), "连接失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Opens the system picker for any image MIME type; the choice comes back to onActivityResult
     * under request code 0.
     */
    public void pickFile(){
        Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooserIntent.setType("image/*");
        startActivityForResult(chooserIntent, 0);
    }

    /**
     * Extending BridgeWebViewClient rather than WebViewClient keeps the bridge's message handling
     * working for the handlers registered in onCreate.
     */
    class MyWebViewClient extends BridgeWebViewClient {

        public MyWebViewClient(BridgeWebView webView) {
            super(webView);
        }
    }
}
