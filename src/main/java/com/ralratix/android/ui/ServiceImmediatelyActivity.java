/*
 * Confirms payment for one service order, whose number, scheme text, name and amount come from
 * intent extras such as those ServiceAdapter sets. Tapping a payment row only updates flag_pay and
 * the two check icons. The confirm button then asks the Engine for payment data for the order
 * through the chosen channel. For Alipay, the returned order string goes to PayTask on a worker
 * thread, and the result comes back through mHandler, which opens PayresulServiceActivity with the
 * outcome and closes this screen. For WeChat Pay, the returned fields fill a PayReq sent through
 * the WeChat API, and the service name and amount are saved to the "wxpay" preferences.
 */
package com.ralratix.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * 服务预约-立即预约页面
 */
public class ServiceImmediatelyActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_service_money;/*底部价格*/
    private TextView tv_order_price;/*布码联价格*/
    private TextView tv_service_scheme;/*服务方案*/
    private TextView tv_service_name;/*商品名称*/
    private ImageView iv_service_icon;/*商品图标*/
    private ImageView iv_pay_icon;/*支付宝选中*/
    private ImageView iv_wei_icon;/*微信选中*/
    private Button bt_immeddiately;/*立即预约*/
    private LinearLayout ll_pay_wechan;/*微信*/
    private LinearLayout ll_pay_alipay;/*支付宝*/
    private LinearLayout ll_back;/*返回键*/
    /**
     * Starts at 1, so pressing confirm without picking a method pays through WeChat. Only onClick
     * changes this value.
     */
    private int flag_pay=1;/*0代表支付宝，1代表微信支付*/
    private Engine mEngine;
    private String  orderno;/*支付宝需要的订单号*/
    private String service_scheme;/*需要从上一个界面传过来*/
    private String service_name;/*需要从上一个界面传过来*/
    private String service_money;/*需要从上一个界面传过来*/
    /***
     * Handler 消息类型
     */
    private static final int SDK_PAY_FLAG = 1;/*支付结果*/
    private static final int SDK_AUTH_FLAG = 2;/*授权结果*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_immediately);
        Intent intent = getIntent();
        service_scheme = intent.getStringExtra("service_scheme");
        service_name= intent.getStringExtra("service_name");
        service_money = intent.getStringExtra("service_money");
        orderno = intent.getStringExtra("orderno");
        // findId must run before init, because init writes to the text views that findId looks up.
        findId();
        init();
    }

    private void init(){
        // Both price views show the same amount with a "￥" prefix. A missing extra would appear as
        // "￥null", because Java string concatenation turns null into "null".
        tv_order_price.setText("￥"+service_money);
        tv_service_money.setText("￥"+service_money);
        // The scheme already carries its label from the caller, so it is shown unchanged.
        tv_service_scheme.setText(service_scheme);
        tv_service_name.setText(service_name);
    }
    private  void findId(){
        iv_service_icon = (ImageView)findViewById(R.id.iv_service_icon);
        iv_wei_icon = (ImageView)findViewById(R.id.iv_wei_icon);
        iv_pay_icon = (ImageView)findViewById(R.id.iv_pay_icon);


        tv_service_money = (TextView)findViewById(R.id.tv_service_money);
        tv_order_price = (TextView)findViewById(R.id.tv_order_price);
        tv_service_scheme = (TextView)findViewById(R.id.tv_service_scheme);
        tv_service_name = (TextView)findViewById(R.id.tv_service_name);

        bt_immeddiately = (Button)findViewById(R.id.bt_immeddiately);
        ll_pay_wechan = (LinearLayout)findViewById(R.id.ll_pay_wechan);
        ll_pay_alipay = (LinearLayout)findViewById(R.id.ll_pay_alipay);



        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //获取engine对象
        mEngine = MyApplication.getInstance().getEngine();
        bt_immeddiately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // flag_pay is read when the button is tapped, so the latest choice wins. For
                // example, tapping Alipay and then WeChat leaves 1 and takes the WeChat branch.
                if (flag_pay==0){
                    // The channel goes to the server as the second argument, "alipay" here and
                    // "wxpay" below, along with the order number from the previous screen.
                    mEngine.ImmediatelyOrderSericeAlipay(orderno,"alipay").enqueue(new Callback<OrderImmediatelyAlipay>() {
                        @Override
                        public void onResponse(Call<OrderImmediatelyAlipay> call, final Response<OrderImmediatelyAlipay> response) {
                            Log.e("mew", "onResponse: " + String.valueOf(response.body()));
                            if (response.body() == null) {
                                // Passing a null throwable reuses the network-error toast for an
                                // empty body. The onFailure below never reads the throwable, so
                                // null has no effect there.
                                onFailure(call, null);
                                return;
                            }
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    // payV2 blocks until the Alipay flow ends. That is why it runs
                                    // on its own thread instead of the main thread, where Retrofit
                                    // on Android delivers callbacks.
                                    PayTask alipay = new PayTask(ServiceImmediatelyActivity.this);
                                    // The response parameter is final so this thread can still
                                    // read the order string after onResponse has returned.
                                    Map<String, String> result = alipay.payV2(response.body().getRes().getPaydata().getOrderString(), true);
                                    Log.i("msp", result.toString());

                                    // The result map goes back through mHandler, which was created
                                    // on the main thread, because the toast and navigation that
                                    // follow must run there.
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };

                            // 在子线程中调起支付
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }

                        @Override
                        public void onFailure(Call<OrderImmediatelyAlipay> call, Throwable t) {
                            Toast.makeText(MyApplication.getInstance(),"连接失败，请检查网络",Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    mEngine.ImmediatelyOrderSericeWxPay(orderno,"wxpay").enqueue(new Callback<OrderImmediatelyWxPay>() {
                        @Override
                        public void onResponse(Call<OrderImmediatelyWxPay> call, Response<OrderImmediatelyWxPay> response) {
                            Log.e("mew wxpay", "onResponse: " + String.valueOf(response.body()));
                            if (response.body() == null) {
                                onFailure(call, null);
                                return;
                            }
                            final IWXAPI api = WXAPIFactory.createWXAPI(ServiceImmediatelyActivity.this, "YOUR_WX_APP_ID");
                            PayReq request = new PayReq();
                            // Each PayReq field is copied unchanged from the server's paydata;
                            // packageValue comes from getPackageX.
                            request.appId = response.body().getRes().getPaydata().getAppid();
                            request.partnerId = response.body().getRes().getPaydata().getPartnerid();
                            request.prepayId = response.body().getRes().getPaydata().getPrepayid();
                            request.packageValue = response.body().getRes().getPaydata().getPackageX();
                            request.nonceStr =response.body().getRes().getPaydata().getNoncestr();
                            request.timeStamp = response.body().getRes().getPaydata().getTimestamp();
                            request.sign = response.body().getRes().getPaydata().getSign();
                            api.sendReq(request);
                            /*
                            供微信支付回调页使用
                             */
                            SharedPreferences pref=MyApplication.getInstance().getSharedPreferences("wxpay", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();//存入来源，服务名，服务金额
                            editor.putString("from","service");
                            editor.putString("service_name",service_name);
                            editor.putString("service_money",service_money);
                            // commit writes synchronously, so these values are stored before this
                            // screen may finish below.
                            editor.commit();
                            // The screen closes only when the installed WeChat reports a supported
                            // pay API level. Otherwise it stays open with an upgrade hint, and the
                            // user can switch to Alipay.
                            if (api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
                                Toast.makeText(MyApplication.getInstance(), "您未安装最新版本微信，不支持微信支付，请安装或升级微信版本", Toast.LENGTH_SHORT).show();
                            } else {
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

        // Both payment rows route to this activity's own onClick, which tells them apart by view
        // id.
        ll_pay_wechan.setOnClickListener(this);
        ll_pay_alipay.setOnClickListener(this);
    }
    /**
     * 支付宝SDK
     */
    private Handler mHandler = new Handler() {
        // Runs on the main thread, so it can show toasts and start activities. msg.obj holds the
        // Map that the pay thread placed there.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ServiceImmediatelyActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // The success and failure branches both open PayresulServiceActivity with
                        // the same name and amount. Only the payresult text and the status flag
                        // differ, here "支付宝支付成功" and true.
                        Intent intent = new Intent(ServiceImmediatelyActivity.this,PayresulServiceActivity.class);
                        intent.putExtra("payresult","支付宝支付成功");
                        intent.putExtra("status",true);
                        intent.putExtra("service_name",service_name);
                        intent.putExtra("service_money",service_money);
                        startActivity(intent);
                        // Finishing right after startActivity removes this screen from the back
                        // stack, so pressing back on the result page does not return to the
                        // payment choice.
                        finish();
                    } else {
                        // Any status other than "9000", including a user cancel, is reported as
                        // failure with status false.
                        Toast.makeText(ServiceImmediatelyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ServiceImmediatelyActivity.this, PayresulServiceActivity.class);
                        intent.putExtra("service_name",service_name);
                        intent.putExtra("service_money",service_money);
                        intent.putExtra("payresult", "支付失败");
                        intent.putExtra("status",false);
                        startActivity(intent);
                        finish();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ServiceImmediatelyActivity.this,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(ServiceImmediatelyActivity.this,
                                "支付取消", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * 处理微信和支付宝选择
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Only the two payment rows use this listener; any other id falls through and changes
        // nothing.
        switch (view.getId()){
            case R.id.ll_pay_wechan:
                iv_wei_icon.setImageResource(R.drawable.pay_checkbox_select);
                iv_pay_icon.setImageResource(R.drawable.pay_checkbox_normal);
                // Setting the icons and the flag together keeps the visible check mark in step
                // with the branch the confirm button will take.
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
