/*
 * Turns the service_orders list inside a DetailsOrder into list rows. The list sits under res,
 * order and service, and each accessor walks that chain again, so every link must be non-null.
 * Rows are recycled through a holder kept in the view tag. Rows with status "2" show "未支付" and a
 * pay button that opens ServiceImmediatelyActivity with the row's order number, scheme text, title
 * and total. Every other status shows "支付完成" and hides the button.
 */
package com.ralratix.android.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralratix.android.R;
import com.ralratix.android.engine.Engine;
import com.ralratix.android.model.DetailsOrder;

public class ServiceAdapter extends BaseAdapter {
    Context context;
    /**
     * The constructor replaces this default, so the adapter always works on the DetailsOrder it
     * was given.
     */
    DetailsOrder list = new DetailsOrder();
    private Engine mEngine;
    public ServiceAdapter(Context context, DetailsOrder list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.getRes().getOrder().getService().getService_orders().size();
    }

    @Override
    public Object getItem(int position) {
        return list.getRes().getOrder().getService().getService_orders().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. BaseAdapter reports ids as unstable by default, so this constant
        // is not used to track rows.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ServiceViewHolder holder = null;
        // Only a newly inflated row looks up its child views; a recycled row reuses the holder in
        // its tag. Because of this, the code below must set every displayed field on every call.
        if (convertView==null){
            holder = new ServiceViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_service,parent,false);
            holder.iv_service_icon = (ImageView)convertView.findViewById(R.id.iv_service_icon);
            holder.tv_service_name = (TextView)convertView.findViewById(R.id.tv_service_name);
            holder.tv_service_money = (TextView)convertView.findViewById(R.id.tv_service_money);
            holder.tv_service_scheme = (TextView)convertView.findViewById(R.id.tv_service_scheme);
            holder.tv_service_status = (TextView)convertView.findViewById(R.id.tv_service_status);
            holder.bt_pay = (Button)convertView.findViewById(R.id.bt_pay);
            convertView.setTag(holder);
        }else {
            holder = (ServiceViewHolder)convertView.getTag();
        }
        holder.tv_service_name.setText(list.getRes().getOrder().getService().getService_orders().get(position).getTitle());
        holder.tv_service_money.setText("￥"+list.getRes().getOrder().getService().getService_orders().get(position).getTotal());
        holder.tv_service_scheme.setText("服务方案："+list.getRes().getOrder().getService().getService_orders().get(position).getRemark());
        // Status must be non-null. Any value other than "2", such as "1" or "3", takes the paid
        // branch.
        if (list.getRes().getOrder().getService().getService_orders().get(position).getStatus().equals("2")){
            holder.tv_service_status.setText("未支付");
            // 复用的条目可能已隐藏支付按钮
            holder.bt_pay.setVisibility(View.VISIBLE);
            // The listener captures this call's position and is replaced each time the row is
            // rebound, so a recycled button always opens the order it currently shows.
            holder.bt_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(context,ServiceImmediatelyActivity.class);
                    intent.putExtra("ordertype","service");
                    intent.putExtra("orderno",list.getRes().getOrder().getService().getService_orders().get(position).getSorder_no());
                    // The "服务方案：" prefix is added here because the next screen shows this string
                    // exactly as it receives it.
                    intent.putExtra("service_scheme",  "服务方案：" + list.getRes().getOrder().getService().getService_orders().get(position).getRemark());
                    intent.putExtra("service_name", list.getRes().getOrder().getService().getService_orders().get(position).getTitle());
                    // The receiving screen reads this extra with getStringExtra, so the amount
                    // arrives only if getTotal returns a String.
                    intent.putExtra("service_money", list.getRes().getOrder().getService().getService_orders().get(position).getTotal());
                    context.startActivity(intent);
                }
            });

        }else {
            holder.tv_service_status.setText("支付完成");
            // GONE removes the button from the row's layout entirely, rather than leaving empty
            // space where it was.
            holder.bt_pay.setVisibility(View.GONE);
        }

        return convertView;
    }

}
