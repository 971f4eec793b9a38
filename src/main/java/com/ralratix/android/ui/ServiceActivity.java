/*
 * Shows the service orders that belong to one order, whose number arrives as the "Orderno" intent
 * extra. On each onResume it looks up the views, wires the back button and pull-to-refresh, and
 * fetches the order detail through the shared Engine, using the uid and pwd stored in the "data"
 * preferences. Pulling down from the top repeats the same fetch. A response with a body installs a
 * new ServiceAdapter over the returned DetailsOrder, and success and failure both end the refresh
 * indicator.
 */
package com.ralratix.android.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ralratix.android.MyApplication;
import com.ralratix.android.R;
import com.ralratix.android.engine.Engine;
import com.ralratix.android.model.DetailsOrder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 服务预约
 */
public class ServiceActivity extends BaseActivity {
    LinearLayout ll_back;
    ServiceAdapter adapter;
    private Engine mEngine;
    DetailsOrder orderList = new DetailsOrder();
    PullToRefreshListView lv_service;
    String str_orderno;
    private DetailsOrder detailsOrder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        // Read only once, at creation; every later fetch reuses this value, and a missing extra is
        // sent to the request as null.
        str_orderno = getIntent().getStringExtra("Orderno");
    }
    @Override
    protected void onResume() {
        super.onResume();
       findView();
       setOnClick();
       init();
        // Fetching in onResume rather than onCreate reloads the list each time the screen comes
        // back to the foreground, for example after a payment screen closes.
        getOrder();
    }

    private void findView() {
       ll_back = (LinearLayout)findViewById(R.id.ll_back);
        lv_service = (PullToRefreshListView) findViewById(R.id.lv_service);
    }

    private void setOnClick(){
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void init(){
        lv_service.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // 为下拉和上拉设置监听
        lv_service.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
           /**
            * 处理下拉事件
            */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getOrder();
            }
            /**
             * 处理上拉事件
             */
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }
    /**
     * 服务预约订单详情
     */
    private void getOrder(){
        mEngine = MyApplication.getInstance().getEngine();
       /*
        * 获取登录密码
        * */
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("data",Context.MODE_PRIVATE);
        // Missing keys fall back to "0", and the request is still sent with those values.
        String uid = pref.getString("uid","0");
        String pwd = pref.getString("pwd","0");
        mEngine.getOrderDetail(uid,pwd,str_orderno).enqueue(new Callback<DetailsOrder>() {
            @Override
            public void onResponse(Call<DetailsOrder> call, Response<DetailsOrder> response) {
                if (response.body() == null) {
                    // A null body, which Retrofit gives for non-2xx responses, goes through the
                    // failure path, so the user sees the toast and the refresh indicator stops.
                    onFailure(call, null);
                    return;
                }
                detailsOrder = response.body();
                // A new adapter is built on each successful fetch, so the list shows only the
                // latest response.
                adapter = new ServiceAdapter(ServiceActivity.this, detailsOrder);
                lv_service.setAdapter(adapter);
                lv_service.onRefreshComplete();
            }

            @Override
            public void onFailure(Call<DetailsOrder> call, Throwable t) {
                Toast.makeText(MyApplication.getInstance(),"连接失败，请检查网络",Toast.LENGTH_SHORT).show();
                // Stopping the refresh here as well keeps the pull indicator from spinning on
                // after a failed call.
                lv_service.onRefreshComplete();
            }
        });
    }

}
