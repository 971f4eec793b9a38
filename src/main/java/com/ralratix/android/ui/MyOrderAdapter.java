/*
 * Binds each order in an OrderList to a row of item_myorder: the first detail entry supplies
 * description, name, order number, price and a category icon chosen by title, and the order status
 * picks which labels and buttons show. The list object is the one the fragment passed in, so
 * orders appended by addOrder are visible to both sides. Unpaid orders get a pay button that opens
 * OrderImmediatelyAcrivity and a cancel link that confirms, calls the engine's OrderCancel, marks
 * the order cancelled locally and redraws the list through MyorderFrame.notifyOrdersChanged.
 */
package com.ralratix.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralratix.android.MyApplication;
import com.ralratix.android.R;
import com.ralratix.android.engine.Engine;
import com.ralratix.android.model.CancelDeleteOrder;
import com.ralratix.android.model.OrderList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyOrderAdapter extends BaseAdapter {

	Context context;
	private Engine mEngine;
	/**
	 * The constructor replaces this default with the caller's instance, so appends and status
	 * changes made here also show in the caller's OrderList.
	 */
	private OrderList list = new OrderList();


	public MyOrderAdapter(Context context, OrderList list) {
		this.context = context;
		this.list = list;

	}

	/**
	 * Appends one later page of results to the shared list, taking a full page of 10 unless this
	 * is the final partial page. Example with count 23: page "2" gives 2 <= 23/10 = 2, so 10
	 * orders are copied; page "3" gives 3 <= 2 false, so 23 % 10 = 3 orders are copied.
	 */
	public void addOrder(OrderList orderTemp) {
		int size;

		// getPage() is a string and must parse as an integer; count/10 is integer division, so it
		// is the number of full pages.
		if (Integer.parseInt(orderTemp.getRes().getPage()) <= (orderTemp.getRes().getCount()) / 10){
			size = 10;
		}
		else
		{
			size = orderTemp.getRes().getCount()%10;
		}
		// get(i) needs the page to hold at least size orders; fewer orders would throw
		// IndexOutOfBoundsException.
		for (int i = 0; i < size; i++) {
			list.getRes().getOrders().add(orderTemp.getRes().getOrders().get(i));
		}
	}

	@Override
	public int getCount() {
		return list.getRes().getOrders().size();
	}

	@Override
	public Object getItem(int position) {
		return list.getRes().getOrders().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every row, so row ids cannot tell orders apart.
		return 0;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// The first inflation caches the child views in a ViewHolder tag, and recycled rows reuse
		// it without further findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_myorder, parent, false);
			holder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			holder.tv_description = (TextView) convertView
					.findViewById(R.id.tv_description);
			holder.tv_gm_name = (TextView) convertView
					.findViewById(R.id.tv_gm_name);
			holder.tv_orderno = (TextView) convertView
					.findViewById(R.id.tv_orderno);
			holder.tv_pay_completed = (TextView) convertView.findViewById(R.id.tv_pay_completed);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tv_work_order = (TextView)convertView.findViewById(R.id.tv_work_order);
			holder.tv_order_status = (TextView)convertView.findViewById(R.id.tv_order_status);
			holder.tv_cancel = (TextView)convertView.findViewById(R.id.tv_cancel);
			holder.bt_payment = (Button)convertView.findViewById(R.id.bt_payment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every row reads only get(0) of the order's detail list, so each order needs at least one
		// detail entry.
		holder.tv_description.setText(list.getRes().getOrders().get(position)
				.getDetail().get(0).getG_description());
		holder.tv_gm_name.setText(list.getRes().getOrders().get(position)
				.getDetail().get(0).getGm_name());
		holder.tv_orderno.setText("订单号："
				+ list.getRes().getOrders().get(position).getDetail().get(0)
				.getOrderno());
		holder.tv_price.setText("￥"
				+ list.getRes().getOrders().get(position).getDetail().get(0)
				.getPrice());

		/**进行设置样式*/
		holder.tv_work_order.setVisibility(View.GONE);
		// Every optional view is hidden first because rows are recycled; without this a row could
		// keep the pay button or labels of the order it last showed.
		holder.tv_order_status.setVisibility(View.GONE);
		holder.tv_cancel.setVisibility(View.GONE);
		holder.tv_pay_completed.setVisibility(View.GONE);
		holder.bt_payment.setVisibility(View.GONE);


		/**进行响应的设置操作**/
		if (list.getRes().getOrders().get(position).getStatus().equals("1")) {
			holder.tv_order_status.setText("订单已取消");
			holder.tv_order_status.setTextColor(Color.parseColor("#999999"));
			holder.tv_order_status.setVisibility(View.VISIBLE);
		}else if(list.getRes().getOrders().get(position).getStatus().equals("2"))
		{
			// Status "2" shows the unpaid label plus the pay and cancel controls. Their listeners
			// are set again on each bind, so the captured position always matches the order
			// currently in this row.
			holder.tv_order_status.setText("未支付");
			holder.tv_order_status.setTextColor(Color.parseColor("#F53D3D"));
			holder.tv_order_status.setVisibility(View.VISIBLE);
			holder.bt_payment.setVisibility(View.VISIBLE);
			holder.tv_cancel.setVisibility(View.VISIBLE);
			holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancel(position);
				}
			});
			holder.bt_payment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context,
									OrderImmediatelyAcrivity.class);
					// The payment screen receives the order type "order" and the order number of
					// this row.
					intent.putExtra("ordertype","order");
					intent.putExtra("orderno",
									list.getRes().getOrders().get(position)
											.getOrderno());
					context.startActivity(intent);

				}
			});
		}else if(list.getRes().getOrders().get(position).getStatus().equals("3"))
		{
			// Status "3" shows the payment-completed label, and the status label below is filled
			// from the service status.
			holder.tv_pay_completed.setText("支付完成");
			holder.tv_pay_completed.setTextColor(Color.parseColor("#3f80c5"));
			holder.tv_pay_completed.setVisibility(View.VISIBLE);
			holder.tv_order_status.setVisibility(View.VISIBLE);
			holder.tv_work_order.setVisibility(View.VISIBLE);
		}
		// For paid orders the service status picks the text and color of the status label: "0"
		// blanks it, and "6" and "7" both show the service-completed text.
		if (list.getRes().getOrders().get(position).getStatus().equals("3"))
		{
			/**工单状态设置*/
			switch (list.getRes().getOrders().get(position).getService().getStatus() ){
				case "0"://工单未生成
					holder.tv_order_status.setText("");
					break;
				case "1"://工单已经取消
					holder.tv_order_status.setText("工单已取消");
					holder.tv_order_status.setTextColor(Color.parseColor("#999999"));
					break;
				case "2"://未分配
					holder.tv_order_status.setText("未分配");
					holder.tv_order_status.setTextColor(Color.parseColor("#f1aa65"));
					break;
				case "3"://派单成功
					holder.tv_order_status.setText("派单成功");
					holder.tv_order_status.setTextColor(Color.parseColor("#f1aa65"));
					break;
				case "4"://预约成功
					holder.tv_order_status.setText("预约成功");
					holder.tv_order_status.setTextColor(Color.parseColor("#f1aa65"));
					break;
				case "5"://服务中
					holder.tv_order_status.setText("服务中");
					holder.tv_order_status.setTextColor(Color.parseColor("#39d3bb"));
					break;
				case "6"://服务完成
				case "7"://服务完成
					holder.tv_order_status.setText("服务完成");
					holder.tv_order_status.setTextColor(Color.parseColor("#3f80c5"));
					break;
			}
		}


		// The icon is chosen by the first detail's title; any other title clears the image so a
		// recycled row does not keep an old icon.
		switch (list.getRes().getOrders().get(position).getDetail().get(0)
				.getG_title()) {
			case "短信":
				holder.iv_icon.setImageResource(R.drawable.global_data_messages);
				break;
			case "通话记录":
				holder.iv_icon.setImageResource(R.drawable.global_data_callhistory);
				break;
			case "通讯录":
				holder.iv_icon.setImageResource(R.drawable.global_data_contacts);
				break;
			case "提醒事项":
				holder.iv_icon.setImageResource(R.drawable.global_data_reminders);
				break;
			case "备忘录":
				holder.iv_icon.setImageResource(R.drawable.global_data_notes);
				break;
			case "微信":
				holder.iv_icon.setImageResource(R.drawable.global_data_wechat);
				break;
			case "QQ":
				holder.iv_icon.setImageResource(R.drawable.global_data_qq);
				break;

			case "日历":
				holder.iv_icon.setImageResource(R.drawable.global_data_calendar);
				break;
			case "相册":
				holder.iv_icon.setImageResource(R.drawable.global_data_photos);
				break;
			default:
				holder.iv_icon.setImageDrawable(null);
				break;
		}

		return convertView;
	}


	/**
	 * 取消订单操作
	 */
	private void cancel(final int position) {
		// Asks for confirmation first; only the positive button sends the cancel request, and the
		// negative button just closes the dialog.
		new AlertDialog.Builder(context).setMessage("确认取消该订单")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mEngine = MyApplication.getInstance().getEngine();
						// The credentials come from the user object in the loaded list, not from
						// the preferences the fragment reads.
						mEngine.OrderCancel(
								list.getRes().getUser().getGuid(),
								list.getRes().getUser().getPassword(),
								list.getRes().getOrders().get(position).getOrderno()).enqueue(new Callback<CancelDeleteOrder>() {
							@Override
							public void onResponse(Call<CancelDeleteOrder> call, final Response<CancelDeleteOrder> response) {
								// An empty body or a non-zero code leaves the order unchanged and
								// shows nothing.
								if (response.body() != null && response.body().getCode() == 0)
								{

									// The order is updated locally instead of reloading. Setting
									// status "1" makes the next getView show the cancelled label
									// and hide the pay and cancel controls.
									list.getRes().getOrders().get(position).setStatus("1");
									MyorderFrame.notifyOrdersChanged();
									Log.e("mew", "onResponse: okkkkkkkkkk" );
								}
							}

							@Override
							public void onFailure(Call<CancelDeleteOrder> call, Throwable t) {
								// Only transport failures reach this toast.
								Toast.makeText(MyApplication.getInstance(), "加载内容数据失败",Toast.LENGTH_SHORT).show();
							}
						});
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create().show();
	}

}
