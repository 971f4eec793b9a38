/*
 * Holds one row's child views so they are looked up once and then reused, rather than searched for
 * each time the row is filled.
 */
package com.ralratix.android.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder{

    public TextView tv_pay_completed;
    public TextView tv_orderno;
    public TextView tv_price;
    public TextView tv_description;
    public TextView tv_gm_name;
    public TextView tv_order_status;
    public ImageView iv_icon;
    public Button   bt_payment;
    public TextView tv_cancel;
    public TextView tv_work_order;
}
