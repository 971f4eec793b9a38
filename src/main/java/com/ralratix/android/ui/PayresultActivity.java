/*
 * Shows the outcome of an order payment, using the extras that OrderImmediatelyAcrivity's Alipay
 * handler puts in its intent: payresult, status, order_price, order_description, gm_name and
 * order_icon. order_icon holds the item's title and picks the icon through the same nine-title
 * mapping the order screen uses. The status flag chooses the result icon and the message color,
 * and the button closes the screen.
 */
package com.ralratix.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralratix.android.R;

public class PayresultActivity extends BaseActivity {
    private ImageView iv_order_icon,iv_icon_pay;
    private TextView tv_order_description,tv_order_price,tv_gm_name,tv_pay_message,tv_order_price_max;
    private Button bt_complete;
    String result;
    boolean status;
    /**
     * Copied from intent extras in init. Any of them is null when its extra is absent.
     */
    String order_price,order_description,gm_name,order_icon;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payresult);
        findid();
        init();
    }

    private void findid() {
        iv_order_icon=(ImageView)findViewById(R.id.iv_order_icon);
        iv_icon_pay=(ImageView)findViewById(R.id.iv_icon_pay);
        tv_order_description=(TextView)findViewById(R.id.tv_order_description);
        tv_gm_name=(TextView)findViewById(R.id.tv_gm_name);
        tv_order_price=(TextView)findViewById(R.id.tv_order_price);
        tv_pay_message=(TextView)findViewById(R.id.tv_pay_message);
        tv_order_price_max=(TextView)findViewById(R.id.tv_order_price_max);
        bt_complete=(Button)findViewById(R.id.bt_complete);
    }

    private void init() {
        Intent intent=getIntent();
        result=intent.getStringExtra("payresult");
        // A missing "status" extra reads as false, so the failure look is the default.
        status=intent.getBooleanExtra("status",false);
        order_price=intent.getStringExtra("order_price");
        order_description=intent.getStringExtra("order_description");
        gm_name=intent.getStringExtra("gm_name");
        order_icon=intent.getStringExtra("order_icon");
        // The title selects the drawable. A title outside the nine cases leaves the layout's image
        // unchanged.
        switch (order_icon){
            case "短信":
                iv_order_icon.setImageResource(R.drawable.global_data_messages);
                break;
            case "通讯录":
                iv_order_icon.setImageResource(R.drawable.global_data_contacts);
                break;
            case "备忘录":
                iv_order_icon.setImageResource(R.drawable.global_data_notes);
                break;
            case "相册":
                iv_order_icon.setImageResource(R.drawable.global_data_photos);
                break;
            case "微信":
                iv_order_icon.setImageResource(R.drawable.global_data_wechat);
                break;
            case "QQ":
                iv_order_icon.setImageResource(R.drawable.global_data_qq);
                break;
            case "日历":
                iv_order_icon.setImageResource(R.drawable.global_data_calendar);
                break;
            case "通话记录":
                iv_order_icon.setImageResource(R.drawable.global_data_callhistory);
                break;
            case "提醒事项":
                iv_order_icon.setImageResource(R.drawable.global_data_reminders);
                break;
        }
        tv_order_description.setText(order_description);
        tv_gm_name.setText(gm_name);
        // Both price views show the same string after a yuan sign, so "9.9" becomes "￥9.9" in
        // each.
        tv_order_price.setText("￥"+order_price);
        tv_order_price_max.setText("￥"+order_price);
        tv_pay_message.setText(result);
        // true selects the success icon and the darker message color. false or an absent extra
        // selects the failure icon and the alert color.
        if(status){
            iv_icon_pay.setImageResource(R.drawable.pay_success);
            tv_pay_message.setTextColor(Color.parseColor("#4c4c4c"));
        }else {
            iv_icon_pay.setImageResource(R.drawable.pay_fail);
            tv_pay_message.setTextColor(Color.parseColor("#f53d3d"));
        }
        bt_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing simply returns to the previous activity in the back stack, because the
                // order screen has already finished itself before opening this one.
                finish();
            }
        });

    }
}
