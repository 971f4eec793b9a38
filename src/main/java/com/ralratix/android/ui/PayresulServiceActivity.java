/*
 * Shows the result of a service payment from intent extras: the "payresult" message,
 * "service_name", "service_money" and a "status" flag. The flag picks the success or failure icon
 * and text color, and the button closes the screen.
 */
package com.ralratix.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralratix.android.R;

public class PayresulServiceActivity extends BaseActivity {
    private ImageView iv_icon_pay;
    private TextView tv_service_name,tv_service_money,tv_pay_message,tv_order_price_max;
    private Button bt_complete;
    /**
     * Filled from the starting intent in init.
     */
    String result,service_name,service_money;
    boolean status;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payresul_service);
        findid();
        init();
    }

    private void findid() {
        iv_icon_pay=(ImageView)findViewById(R.id.iv_icon_pay);
        tv_service_name=(TextView)findViewById(R.id.tv_service_name);
        tv_service_money=(TextView)findViewById(R.id.tv_service_money);
        tv_pay_message=(TextView)findViewById(R.id.tv_pay_message);
        tv_order_price_max=(TextView)findViewById(R.id.tv_order_price_max);
        bt_complete=(Button)findViewById(R.id.bt_complete);
    }

    private void init() {
        Intent intent=getIntent();
        result=intent.getStringExtra("payresult");
        service_name=intent.getStringExtra("service_name");
        service_money=intent.getStringExtra("service_money");
        // status defaults to false when the extra is missing, so a bare intent shows the failure
        // icon and color.
        status=intent.getBooleanExtra("status",false);

        // The amount appears in both money views unchanged, with no currency sign added.
        tv_order_price_max.setText(service_money);
        tv_service_money.setText(service_money);
        tv_service_name.setText(service_name);
        tv_pay_message.setText(result);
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
                // finish returns to whatever activity lies below this one in the back stack.
                finish();
            }
        });

    }
}
