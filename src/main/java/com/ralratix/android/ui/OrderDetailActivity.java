/*
 * Loads one order's details from the server and renders them as a status page. The order number
 * comes from the launching intent, and the user id and password come from the "data" preferences.
 * getOrder sends these through the shared Engine each time the activity resumes or the user pulls
 * to refresh. A successful response is kept in detailsOrder and handed to init, which fills the
 * order summary. It then branches on the order status, and for paid orders on the service status,
 * to choose the headline, icon, highlighted step and visible sections. Buttons lead to paying the
 * order or its newest service order, to the engineer's QQ chat, and to the full service list.
 */
package com.ralratix.android.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralratix.android.MyApplication;
import com.ralratix.android.R;
import com.ralratix.android.engine.Engine;
import com.ralratix.android.model.DetailsOrder;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailActivity extends BaseActivity {

	private Engine mEngine;
	
	SwipeRefreshLayout swipeRefreshLayout;
	LinearLayout ll_back,ll_engineer,ll_service,ll_bottom,ll_more;
	TextView tv_status,tv_tips,tv_description;//状态文字 步骤文字
	TextView tv_step_1,tv_step_2,tv_step_3,tv_step_4,tv_step_5;
	ImageView iv_icon,iv_service_icon,iv_step_1,iv_step_2,iv_step_3,iv_step_4,iv_step_5;//状态图标
	TextView tv_order_no,tv_order_pay_status,tv_order_name,tv_order_type,tv_order_createtime,tv_order_money,tv_order_money_bottom;//订单信息
	TextView tv_service_status,tv_service_name,tv_service_money;//服务信息
	TextView tv_engineer_no,tv_engineer_qq;//工程师信息
	Button bt_pay,bt_immeddiately;
	/**
	 * Last successfully loaded order; it stays null until the first response with a body, and a
	 * failed reload keeps the previous one. The listeners that read it are only attached from
	 * init, after it has been set.
	 */
	private DetailsOrder detailsOrder;
	String str_orderno;
	/**
	 * Number of service orders in the last load, set only for service statuses 5, 6 and 7;
	 * payListener reads it at click time to pick the newest entry at index size-1, e.g. 3 orders
	 * gives index 2.
	 */
	int service_orders_size;
	TextView tv_service_scheme;
	// 最新一条服务单的支付：第5步和第6、7步共用
	private View.OnClickListener payListener = new View.OnClickListener() {
									
		@Override
		public void onClick(View view) {
			// Sends the newest service order's number, scheme text, title and total with order
			// type "service", unlike the whole-order payment in order status 2, which sends type
			// "order" and only the order number.
			Intent intent = new Intent();
			intent.setClass(OrderDetailActivity.this, ServiceImmediatelyActivity.class);
			intent.putExtra("ordertype", "service");
			intent.putExtra("orderno", detailsOrder.getRes().getOrder().getService().getService_orders().get(service_orders_size-1).getSorder_no());
			intent.putExtra("service_scheme", "服务方案："+detailsOrder.getRes().getOrder().getService().getService_orders().get(service_orders_size-1).getRemark());
			intent.putExtra("service_name", detailsOrder.getRes().getOrder().getService().getService_orders().get(service_orders_size-1).getTitle());
			intent.putExtra("service_money", detailsOrder.getRes().getOrder().getService().getService_orders().get(service_orders_size-1).getTotal());
			startActivity(intent);
		}
	};
	
    /**
     * Color resource used to tint the status bar in loadStateBar.
     */
    protected int mColorId = R.color.blue;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means that returning from a payment or service screen
		// refreshes the status shown; by then onCreate has already set str_orderno and bound the
		// views that the callbacks use.
		getOrder();
	}
	
	private void getOrder(){
		mEngine = MyApplication.getInstance().getEngine();
		// The user id and password are read fresh on each load; both fall back to "0" when not
		// stored, and the request is still sent with those values.
		SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("data",
				MODE_PRIVATE);
		final String uid = pref.getString("uid","0");
		String pwd = pref.getString("pwd","0");
		// The request runs asynchronously; Retrofit on Android delivers the callback on the main
		// thread, which is why onResponse and onFailure can touch views directly.
		mEngine.getOrderDetail(uid,pwd,str_orderno).enqueue(new Callback<DetailsOrder>()
		{
		
		@Override
		public void onResponse(Call<DetailsOrder> call, Response<DetailsOrder> response) {
			// The body is null on a non-2xx response: that counts as a failure and keeps the last order.
			if (response.body() == null) {
				onFailure(call, null);
				return;
			}
			detailsOrder = response.body();
            // The refresh spinner is stopped only after init has filled the views.
            init();
            swipeRefreshLayout.setRefreshing(false);  
		}

		@Override
		public void onFailure(Call<DetailsOrder> call, Throwable t) {
			// Network errors and empty bodies both end here; the views keep whatever the previous
			// load showed, and only the spinner is stopped.
			Toast.makeText(MyApplication.getInstance(), "连接失败，请检查网络", Toast.LENGTH_SHORT).show();
			swipeRefreshLayout.setRefreshing(false);
		}
		
	});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        
        str_orderno = getIntent().getStringExtra("Orderno");
        
        findId();	
	}
	
	/**
	 * Runs after every successful load, so each listener set here replaces the one from the
	 * previous load, and each section shown or hidden here starts from the layout's default.
	 */
	private void init(){
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the first detail entry is shown; the order name, type, date and price all come from
		// index 0.
		tv_order_name.setText(detailsOrder.getRes().getOrder().getDetail().get(0).getG_description());//订单名称		
		tv_order_type.setText(detailsOrder.getRes().getOrder().getDetail().get(0).getGm_name());//订单类型
					 
		//订单创建日期
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// ctime holds seconds as a string and is scaled to milliseconds for Date, e.g.
		// "1500000000" becomes 1500000000000; a non-numeric value makes parseLong throw
		// NumberFormatException.
		long ctime_long = Long.parseLong(detailsOrder.getRes().getOrder().getDetail().get(0).getCtime())*1000L;
		Date date = new Date(ctime_long);
		tv_order_createtime.setText(simpleDateFormat.format(date));
		tv_order_money.setText("￥"+detailsOrder.getRes().getOrder().getDetail().get(0).getPrice());
		tv_order_no.setText(detailsOrder.getRes().getOrder().getOrderno());
		tv_step_1.setTextColor(Color.rgb(133, 161, 218));//订单创建完成
		// 重新加载时先恢复布局里的显示，再按新状态隐藏
		ll_bottom.setVisibility(View.GONE);
		ll_engineer.setVisibility(View.VISIBLE);
		ll_service.setVisibility(View.VISIBLE);
		ll_more.setVisibility(View.VISIBLE);
		bt_pay.setVisibility(View.VISIBLE);
		
		// Order status picks the page: "0" keeps the reset defaults, "1" is cancelled, "2" is
		// unpaid with the bottom pay bar, and "3" is paid with a nested branch on service status;
		// any other value also keeps the defaults.
		switch (detailsOrder.getRes().getOrder().getStatus()) {
		
			case "0":
				
				break;
			case "1":
				tv_order_pay_status.setText("订单已取消");//订单状态
				tv_order_pay_status.setTextColor(Color.parseColor("#999999"));
				ll_engineer.setVisibility(View.GONE);
				ll_service.setVisibility(View.GONE);
				iv_icon.setImageResource(R.drawable.details_process_cancel);
				tv_status.setText("订单已取消");
				tv_tips.setText("很抱歉，您的订单已取消。如有任何问题，请拨打客服热线4000123456，我们将在最短时间内为您解决问题，祝您生活愉快。");
				tv_description.setText("很抱歉，您的订单已取消。");
				break;
			case "2":
				tv_order_pay_status.setText("未支付");
				tv_order_pay_status.setTextColor(Color.parseColor("#F53D3D"));
				ll_engineer.setVisibility(View.GONE);
				ll_service.setVisibility(View.GONE);
				iv_icon.setImageResource(R.drawable.details_process_unpaid);
				ll_bottom.setVisibility(View.VISIBLE);
				tv_order_money_bottom.setText("￥"+detailsOrder.getRes().getOrder().getDetail().get(0).getPrice());
				// Pays for the whole order, passing the order number taken from the intent rather
				// than from the response.
				bt_immeddiately.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.setClass(OrderDetailActivity.this, OrderImmediatelyAcrivity.class);
					intent.putExtra("ordertype", "order");
					intent.putExtra("orderno", str_orderno);
					startActivity(intent);
					}
				});
				tv_status.setText("订单未支付");
				tv_tips.setText("手机数据丢失后要特别小心使用手机，数据随时可能被损坏导致不能恢复，越早恢复效果越好，强烈建议您尽快完成支付。");
				tv_description.setText("数据丢失，越早恢复越好哦。");
				break;
			case "3":
				tv_order_pay_status.setText("支付完成");
				tv_order_pay_status.setTextColor(Color.parseColor("#3f80c5"));
				// For paid orders, the headline, description and tips come from the service record
				// in the response instead of fixed text.
				tv_status.setText(detailsOrder.getRes().getOrder().getService().getTitle());
				tv_description.setText(detailsOrder.getRes().getOrder().getService().getTips());
				tv_tips.setText(detailsOrder.getRes().getOrder().getService().getSummary());
				// Service status maps to one highlighted step: "2" to step 1, "3" to step 2, "4"
				// to step 3, "5" to step 4, and "6" or "7" to step 5. Engineer details are filled
				// from status 3 on, and the service section only from status 5 on.
				switch (detailsOrder.getRes().getOrder().getService().getStatus()) {
				
					case "2":
						iv_icon.setImageResource(R.drawable.details_process_success);
						tv_step_1.setTextColor(Color.rgb(63, 128, 197));//开始恢复
						iv_step_1.setImageResource(R.drawable.details_process_select);
						ll_engineer.setVisibility(View.GONE);
						ll_service.setVisibility(View.GONE);
						break;
					case "3":
						tv_step_2.setTextColor(Color.rgb(63, 128, 197));//工程师分配
						iv_step_2.setImageResource(R.drawable.details_process_select);
						ll_service.setVisibility(View.GONE);
						tv_engineer_no.setText(detailsOrder.getRes().getOrder().getEngineer().getEng_no());//工程师编号
						tv_engineer_qq.setText(detailsOrder.getRes().getOrder().getEngineer().getQq());//工程师qq
						// Only status 3 sets a tap handler on the QQ number in this pass; the
						// other statuses just show the number.
						tv_engineer_qq.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// Builds a mqqwpa chat URI from the engineer's QQ number and hands
								// it to whatever app handles it; any exception, such as no app
								// resolving the URI, is caught, and the tap then does nothing.
								try {
									String url = "mqqwpa://im/chat?chat_type=wpa&uin="+detailsOrder.getRes().getOrder().getEngineer().getQq();
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
								} catch (Exception e) {
									
								}
							}
						});
						iv_icon.setImageResource(R.drawable.details_process_engineer);
						break;
					case "4":
						tv_step_3.setTextColor(Color.rgb(63, 128, 197));//预约服务
						iv_step_3.setImageResource(R.drawable.details_process_select);
						ll_service.setVisibility(View.GONE);
						tv_engineer_no.setText(detailsOrder.getRes().getOrder().getEngineer().getEng_no());//工程师编号
						tv_engineer_qq.setText(detailsOrder.getRes().getOrder().getEngineer().getQq());//工程师qq
						iv_icon.setImageResource(R.drawable.details_process_appointment);
						break;
					case "5":
						iv_icon.setImageResource(R.drawable.details_process_complete);
						iv_icon.setImageResource(R.drawable.details_process_inservice);
						tv_step_4.setTextColor(Color.rgb(63, 128, 197));//服务中
						iv_step_4.setImageResource(R.drawable.details_process_select);
						tv_engineer_no.setText(detailsOrder.getRes().getOrder().getEngineer().getEng_no());//工程师编号
						tv_engineer_qq.setText(detailsOrder.getRes().getOrder().getEngineer().getQq());//工程师qq
						// The newest service order is the last list entry: with 2 orders it is
						// index 1 and "more" stays visible, while with 0 the service section is
						// hidden and nothing is indexed.
						service_orders_size = detailsOrder.getRes().getOrder().getService().getService_orders().size();		
						if (service_orders_size >= 1 ) {//至少有一个服务单时显示最新一条，只有一条时隐藏查看更多
							if (detailsOrder.getRes().getOrder().getService().getService_orders().size() == 1) {
								ll_more.setVisibility(View.GONE);
							}
							tv_service_name.setText(detailsOrder.getRes().getOrder().getService().getService_orders().get(service_orders_size-1).getTitle());//服务名称
							tv_service_money.setText("￥"+detailsOrder.getRes().getOrder().getService().getService_orders().get(service_orders_size-1).getTotal());//服务花费
							tv_service_scheme.setText("服务方案："+detailsOrder.getRes().getOrder().getService().getService_orders().get(service_orders_size-1).getRemark());//服务方案
							// A service order status of "2" is treated as unpaid: the pay button
							// keeps the visibility reset above and gets payListener, while any
							// other status hides the button.
							if (detailsOrder.getRes().getOrder().getService().getService_orders().get(service_orders_size-1).getStatus().equals("2")) {
								tv_service_status.setText("未支付");
								tv_service_status.setTextColor(Color.parseColor("#F53D3D"));
								bt_pay.setOnClickListener(payListener);
							}else {
								tv_service_status.setText("支付完成");
								tv_service_status.setTextColor(Color.parseColor("#3f80c5"));
								bt_pay.setVisibility(View.GONE);
							}
						}else {
							ll_service.setVisibility(View.GONE);//隐藏服务
						}
						break;
					case "6":
					// Statuses 6 and 7 share one branch and repeat the status 5 service section
					// logic, differing only in the step highlighted.
					case "7":
						tv_step_5.setTextColor(Color.rgb(63, 128, 197));//数据恢复完成
						iv_step_5.setImageResource(R.drawable.details_process_select);
						tv_engineer_no.setText(detailsOrder.getRes().getOrder().getEngineer().getEng_no());//工程师编号
						tv_engineer_qq.setText(detailsOrder.getRes().getOrder().getEngineer().getQq());//工程师qq
						service_orders_size = detailsOrder.getRes().getOrder().getService().getService_orders().size();		
						if (service_orders_size >= 1 ) {//至少有一个服务单时显示最新一条，只有一条时隐藏查看更多
							if (detailsOrder.getRes().getOrder().getService().getService_orders().size() == 1) {
								ll_more.setVisibility(View.GONE);
							}
							tv_service_name.setText(detailsOrder.getRes().getOrder().getService().getService_orders().get(service_orders_size-1).getTitle());//服务名称
							tv_service_money.setText("￥"+detailsOrder.getRes().getOrder().getService().getService_orders().get(service_orders_size-1).getTotal());//服务花费
							tv_service_scheme.setText("服务方案："+detailsOrder.getRes().getOrder().getService().getService_orders().get(service_orders_size-1).getRemark());//服务方案
							if (detailsOrder.getRes().getOrder().getService().getService_orders().get(service_orders_size-1).getStatus().equals("2")) {
								tv_service_status.setText("未支付");
								tv_service_status.setTextColor(Color.parseColor("#F53D3D"));
								bt_pay.setOnClickListener(payListener);
							}else {
								tv_service_status.setText("支付完成");
								tv_service_status.setTextColor(Color.parseColor("#3f80c5"));
								bt_pay.setVisibility(View.GONE);
							}
						}else {
							ll_service.setVisibility(View.GONE);//隐藏服务
						}
						break;
	
				default:
					break;
				}
				
				default:
					break;
		}
		
		// Set after every load, so the service list screen receives the newest detailsOrder along
		// with the order number; passing it as an extra requires the model to be Serializable or
		// Parcelable.
		ll_more.setOnClickListener(new View.OnClickListener() { 			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this, ServiceActivity.class);		
				intent.putExtra("ServiceOrder", detailsOrder);
				intent.putExtra("Orderno", str_orderno);
				startActivity(intent);
			}
		});
		
	}
	
    /**
     * Binds every view once from onCreate; the pull-to-refresh gesture reruns getOrder, whose
     * callbacks both turn the spinner off again.
     */
    private void findId() {
    	iv_icon = (ImageView)findViewById(R.id.iv_icon);//状态图标
    	iv_service_icon = (ImageView)findViewById(R.id.iv_service_icon);//服务图标
    	iv_step_1 = (ImageView) findViewById(R.id.iv_step_1);
    	iv_step_2 = (ImageView) findViewById(R.id.iv_step_2);
    	iv_step_3 = (ImageView) findViewById(R.id.iv_step_3);
    	iv_step_4 = (ImageView) findViewById(R.id.iv_step_4);
    	iv_step_5 = (ImageView) findViewById(R.id.iv_step_5);
    	tv_status = (TextView)findViewById(R.id.tv_status);//状态
    	tv_description = (TextView)findViewById(R.id.tv_description);//描述
    	tv_step_1 = (TextView)findViewById(R.id.tv_step_1);//步骤1
    	tv_step_2 = (TextView)findViewById(R.id.tv_step_2);//步骤2
    	tv_step_3 = (TextView)findViewById(R.id.tv_step_3);//步骤3
    	tv_step_4 = (TextView)findViewById(R.id.tv_step_4);//步骤4
    	tv_step_5 = (TextView)findViewById(R.id.tv_step_5);//步骤5
    	tv_order_no = (TextView)findViewById(R.id.tv_order_no);//订单编号
    	tv_order_pay_status = (TextView)findViewById(R.id.tv_order_pay_status);//订单支付状态
    	tv_order_name = (TextView)findViewById(R.id.tv_order_name);//订单名称
    	tv_order_type = (TextView)findViewById(R.id.tv_order_type);//订单类型
    	tv_order_createtime = (TextView)findViewById(R.id.tv_order_createtime);//创建日期
    	tv_order_money = (TextView)findViewById(R.id.tv_order_money);//订单金额
    	tv_service_status = (TextView)findViewById(R.id.tv_service_status);//服务状态
    	tv_service_name = (TextView)findViewById(R.id.tv_service_name);//服务名称
    	tv_service_money = (TextView)findViewById(R.id.tv_service_money);//服务金额
    	tv_engineer_no = (TextView)findViewById(R.id.tv_engineer_no);//工程师编号
    	tv_engineer_qq = (TextView)findViewById(R.id.tv_engineer_qq);//工程师qq
    	tv_tips = (TextView)findViewById(R.id.tv_tips);//提示语
    	tv_service_scheme = (TextView)findViewById(R.id.tv_service_scheme);//服务方案
    	bt_pay = (Button)findViewById(R.id.bt_pay);//支付功能
    	tv_order_money_bottom = (TextView)findViewById(R.id.tv_order_money_bottom);//价格
    	bt_immeddiately = (Button)findViewById(R.id.bt_immeddiately);//立即支付
    	ll_engineer = (LinearLayout)findViewById(R.id.ll_engineer);//工程师信息
    	ll_service = (LinearLayout)findViewById(R.id.ll_service);//服务信息
    	ll_back = (LinearLayout)findViewById(R.id.ll_back);//返回
    	ll_more = (LinearLayout)findViewById(R.id.ll_more);//更多服务
    	ll_bottom = (LinearLayout)findViewById(R.id.ll_bottom);//底部控件
    	swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.main_srl);
    	swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	getOrder();
            }
        });
	}
    
    /**
     * Thin wrapper that delegates to loadStateBar.
     */
    private void initStateBar() {
        loadStateBar();
    }

    private void loadStateBar() {
        // The translucent status flag needs API 19 (KitKat); on older versions only the tint
        // manager settings below are applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        // Enables tinting of the status and navigation bars, with the status bar colored by
        // mColorId.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintResource(mColorId);
    }
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the translucent-status bit and leaves the other window flags as they
        // were, then reapplies the attributes so the change takes effect.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

}
