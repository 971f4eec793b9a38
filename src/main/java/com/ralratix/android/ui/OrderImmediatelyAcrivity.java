/*
 * Loads one order's details from the server, shows its first line item, lets the user choose
 * between WeChat Pay (the default) and Alipay, and then starts payment. onCreate reads the
 * "orderno" extra and the stored uid and pwd, then requests the order detail asynchronously; its
 * callback stores detailsOrder and calls init to fill the views. The pay button reads flag_pay to
 * ask the server for that channel's payment data. The Alipay path runs the SDK's PayTask on a
 * worker thread and posts the outcome to mHandler, which opens PayresultActivity. The WeChat path
 * sends a PayReq and saves the same display fields in the "wxpay" preferences.
 */
package com.ralratix.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.AuthResult;
import com.alipay.sdk.pay.demo.PayResult;
import com.ralratix.android.MyApplication;
import com.ralratix.android.R;
import com.ralratix.android.engine.Engine;
import com.ralratix.android.model.DetailsOrder;
import com.ralratix.android.model.OrderImmediatelyAlipay;
import com.ralratix.android.model.OrderImmediatelyWxPay;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderImmediatelyAcrivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_order_icon,iv_wei_icon,iv_pay_icon;
    private LinearLayout ll_pay_wechan,ll_pay_alipay,ll_back;
    /**
     * The value 1 selects WeChat Pay and 0 selects Alipay. It starts at 1, so WeChat is used until
     * the user taps the Alipay row. Only onClick writes it, and the pay button reads it.
     */
    private int flag_pay=1;
    private TextView tv_gm_name,tv_order_price,tv_order_description;
    private Button bt_immeddiately;
    private Engine mEngine;
    /**
     * Taken from the "orderno" extra, and sent to both the detail request and the payment request.
     */
    private String orderno;
    /**
     * Assigned only in the detail request's onResponse. init, mHandler and the WeChat branch all
     * read detail item 0 from it.
     */
    private DetailsOrder detailsOrder;
    //alipay
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    // Any status other than "9000", including null, goes to the failure branch,
                    // because TextUtils.equals is null-tolerant.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(OrderImmediatelyAcrivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Both branches pass the payresult text, the status flag and four fields
                        // of detail item 0, under the keys PayresultActivity reads. "order_icon"
                        // carries the item title, which that screen maps to a drawable.
                        Intent intent=new Intent(OrderImmediatelyAcrivity.this,PayresultActivity.class);
                        intent.putExtra("payresult","支付宝支付成功");
                        intent.putExtra("order_price", detailsOrder.getRes().getOrder().getDetail().get(0).getPrice());
                        intent.putExtra("order_description", detailsOrder.getRes().getOrder().getDetail().get(0).getG_description());
                        intent.putExtra("gm_name", detailsOrder.getRes().getOrder().getDetail().get(0).getGm_name());
                        intent.putExtra("order_icon",detailsOrder.getRes().getOrder().getDetail().get(0).getG_title());
                        intent.putExtra("status", true);
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so Back from the
                        // result screen does not return to the payment form.
                        finish();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        Toast.makeText(OrderImmediatelyAcrivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(OrderImmediatelyAcrivity.this,PayresultActivity.class);
                        intent.putExtra("payresult","支付失败");
                        intent.putExtra("status", false);
                        intent.putExtra("order_price", detailsOrder.getRes().getOrder().getDetail().get(0).getPrice());
                        intent.putExtra("order_description", detailsOrder.getRes().getOrder().getDetail().get(0).getG_description());
                        intent.putExtra("gm_name", detailsOrder.getRes().getOrder().getDetail().get(0).getGm_name());
                        intent.putExtra("order_icon",detailsOrder.getRes().getOrder().getDetail().get(0).getG_title());
                        startActivity(intent);
                        finish();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(OrderImmediatelyAcrivity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(OrderImmediatelyAcrivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_immediately);
        Intent intent=getIntent();
        mEngine = MyApplication.getInstance().getEngine();
        orderno=intent.getStringExtra("orderno");
        findId();
        // uid and pwd fall back to "0" when they are not stored, and are passed as credentials to
        // the detail request.
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("data", MODE_PRIVATE);
        String uid = pref.getString("uid", "0");
        String pwd = pref.getString("pwd", "0");
        Log.e("mew", "onCreate: "+orderno+"----"+uid);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so init can update views directly.
        mEngine.getOrderDetail(uid,pwd,orderno).enqueue(new Callback<DetailsOrder>() {
            @Override
            public void onResponse(Call<DetailsOrder> call, Response<DetailsOrder> response) {
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                detailsOrder=response.body();
                init();
            }
            @Override
            public void onFailure(Call<DetailsOrder> call, Throwable t) {
                // On failure only a toast is shown. detailsOrder stays unset and the views keep
                // their layout contents.
                Toast.makeText(MyApplication.getInstance(),"连接失败，请检查网络",Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Fills the header from detail item 0. The item title picks one of nine icons, and a title
     * outside that list leaves the layout's image in place. PayresultActivity repeats this
     * mapping, so both lists must change together.
     */
    private void init() {
        switch (detailsOrder.getRes().getOrder().getDetail().get(0).getG_title()){
            case "短信":iv_order_icon.setImageResource(R.drawable.global_data_messages);break;
            case "通讯录":iv_order_icon.setImageResource(R.drawable.global_data_contacts);break;
            case "备忘录":iv_order_icon.setImageResource(R.drawable.global_data_notes);break;
            case "相册":iv_order_icon.setImageResource(R.drawable.global_data_photos);break;
            case "微信":iv_order_icon.setImageResource(R.drawable.global_data_wechat);break;
            case "QQ":iv_order_icon.setImageResource(R.drawable.global_data_qq);break;
            case "日历":iv_order_icon.setImageResource(R.drawable.global_data_calendar);break;
            case "通话记录":iv_order_icon.setImageResource(R.drawable.global_data_callhistory);break;
            case "提醒事项": iv_order_icon.setImageResource(R.drawable.global_data_reminders);break;
        }
        // The price string is shown after a yuan sign, so "9.9" becomes "￥9.9".
        tv_order_price.setText("￥"+detailsOrder.getRes().getOrder().getDetail().get(0).getPrice());
        tv_order_description.setText(detailsOrder.getRes().getOrder().getDetail().get(0).getG_description());
        tv_gm_name.setText(detailsOrder.getRes().getOrder().getDetail().get(0).getGm_name());
    }

    /**
     * Binds the views and wires all click listeners. It must run after setContentView, or
     * findViewById finds nothing.
     */
    private void findId() {
        iv_order_icon=(ImageView)findViewById(R.id.iv_order_icon);
        iv_wei_icon=(ImageView)findViewById(R.id.iv_wei_icon);
        iv_pay_icon=(ImageView)findViewById(R.id.iv_pay_icon);
        tv_gm_name=(TextView)findViewById(R.id.tv_gm_name);
        tv_order_price=(TextView)findViewById(R.id.tv_order_price);
        tv_order_description=(TextView)findViewById(R.id.tv_order_description);
        bt_immeddiately=(Button)findViewById(R.id.bt_immeddiately);
        ll_pay_wechan=(LinearLayout)findViewById(R.id.ll_pay_wechan);
        ll_pay_alipay=(LinearLayout)findViewById(R.id.ll_pay_alipay);
        ll_back=(LinearLayout)findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bt_immeddiately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both ways show details of the order, so paying waits until they are loaded.
                if (detailsOrder == null) {
                    Toast.makeText(MyApplication.getInstance(),"连接失败，请检查网络",Toast.LENGTH_SHORT).show();
                    return;
                }
                // 0 means Alipay. Every other value, including the initial 1, takes the WeChat
                // branch.
                if(flag_pay==0){
                    // Asks the server for Alipay payment data for this order. The response body
                    // carries the order string that payV2 consumes.
                    mEngine.ImmediatelyOrderAlipay(orderno,"alipay").enqueue(new Callback<OrderImmediatelyAlipay>() {
                        @Override
                        public void onResponse(Call<OrderImmediatelyAlipay> call, final Response<OrderImmediatelyAlipay> response) {
                            Log.e("mew", "onResponse: "+String.valueOf(response.body()));
                            if (response.body() == null) {
                                onFailure(call, null);
                                return;
                            }
                            // payV2 blocks, so it runs off the main thread
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(OrderImmediatelyAcrivity.this);
                                    Map<String,String> result = alipay.payV2(response.body().getRes().getPaydata().getOrderString(),true);
                                    Log.i("msp", result.toString());
                                    // The Map is wrapped in a Message tagged SDK_PAY_FLAG so that
                                    // mHandler can process it on the main thread.
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                        @Override
                        public void onFailure(Call<OrderImmediatelyAlipay> call, Throwable t) {
                            Toast.makeText(MyApplication.getInstance(),"连接失败，请检查网络",Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    // Asks the server for WeChat prepay data for this order. Each PayReq field
                    // below is copied from that response's paydata.
                    mEngine.ImmediatelyOrderWxPay(orderno,"wxpay").enqueue(new Callback<OrderImmediatelyWxPay>() {
                        @Override
                        public void onResponse(Call<OrderImmediatelyWxPay> call, final Response<OrderImmediatelyWxPay> response) {
                            Log.e("mew wxpay", "onResponse: "+String.valueOf(response.body()));
                            if (response.body() == null) {
                                onFailure(call, null);
                                return;
                            }

                            IWXAPI api = WXAPIFactory.createWXAPI(OrderImmediatelyAcrivity.this,"YOUR_WX_APP_ID");
                            PayReq request = new PayReq();
                            request.appId = response.body().getRes().getPaydata().getAppid();
                            request.partnerId = response.body().getRes().getPaydata().getPartnerid();
                            request.prepayId= response.body().getRes().getPaydata().getPrepayid();
                            request.packageValue = response.body().getRes().getPaydata().getPackageX();
                            request.nonceStr= response.body().getRes().getPaydata().getNoncestr();
                            request.timeStamp= response.body().getRes().getPaydata().getTimestamp();
                            request.sign= response.body().getRes().getPaydata().getSign();
                            // Nothing here waits for the WeChat outcome. The order's display
                            // fields are written instead to the "wxpay" preferences, under the
                            // keys PayresultActivity reads from its intent, with from set to
                            // "order".
                            api.sendReq(request);
                            //微信支付需要储存的数据
                            SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("wxpay", MODE_PRIVATE);
                            SharedPreferences.Editor editor=pref.edit();
                            editor.putString("from","order");
                            editor.putString("order_price",detailsOrder.getRes().getOrder().getDetail().get(0).getPrice());
                            editor.putString("order_description",detailsOrder.getRes().getOrder().getDetail().get(0).getG_description());
                            editor.putString("gm_name",detailsOrder.getRes().getOrder().getDetail().get(0).getGm_name());
                            editor.putString("order_icon",detailsOrder.getRes().getOrder().getDetail().get(0).getG_title());
                            // commit writes synchronously, so the values are stored before this
                            // activity can finish below.
                            editor.commit();

                            // If the installed app reports a support level below this constant,
                            // the screen stays open and shows a toast. Otherwise it finishes. The
                            // request has already been sent before this check runs.
                            if(api.getWXAppSupportAPI()<Build.PAY_SUPPORTED_SDK_INT){
                                Toast.makeText(MyApplication.getInstance(),"您未安装最新版本微信，不支持微信支付，请安装或升级微信版本",Toast.LENGTH_SHORT).show();
                            }else {
                                finish();
                            }

                        }
                        @Override
                        public void onFailure(Call<OrderImmediatelyWxPay> call, Throwable t) {
                            Toast.makeText(MyApplication.getInstance(),"连接失败，请检查网络",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        ll_pay_wechan.setOnClickListener(this);
        ll_pay_alipay.setOnClickListener(this);
    }

    /**
     * Handles only the two payment rows. Each tap marks its own checkbox, clears the other one and
     * sets flag_pay. Clicks from any other view id are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_pay_wechan:
                iv_wei_icon.setImageResource(R.drawable.pay_checkbox_select);
                iv_pay_icon.setImageResource(R.drawable.pay_checkbox_normal);
                flag_pay = 1;
                break;
            case R.id.ll_pay_alipay:
                iv_pay_icon.setImageResource(R.drawable.pay_checkbox_select);
                iv_wei_icon.setImageResource(R.drawable.pay_checkbox_normal);
                flag_pay = 0;
                break;
        }
    }
}
