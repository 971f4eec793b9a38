/*
 * Groups the views of one service row as public fields. It looks up nothing itself, so its creator
 * must assign every field.
 */
package com.ralratix.android.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class ServiceViewHolder {
    public TextView tv_service_name;
    public TextView tv_service_scheme;
    public TextView tv_service_money;
    public ImageView iv_service_icon;
    public TextView tv_service_status;
    public Button bt_pay;
}
