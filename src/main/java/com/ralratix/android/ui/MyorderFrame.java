/*
 * Shows the user's orders in a pull-to-refresh list that is loaded page by page through the
 * engine's getOrderList, and offers a logout link. onCreateView binds the views and installs the
 * listeners. onResume reads uid and pwd from the "data" preferences, sets mEngine and loads page
 * 1. A page-1 response replaces orderList and creates a new MyOrderAdapter over it, while later
 * pages are appended into that same list by the adapter, and page records the last page received.
 * The static currentAdapter lets the adapter's cancel callback redraw the list, and long-pressing
 * a cancelled order offers deletion followed by a reload of page 1.
 */
package com.ralratix.android.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralratix.android.MyApplication;
import com.ralratix.android.R;
import com.ralratix.android.engine.Engine;
import com.ralratix.android.model.CancelDeleteOrder;
import com.ralratix.android.model.OrderList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyorderFrame extends Fragment implements View.OnClickListener {


    private PullToRefreshListView listView;
    protected int mColorId = R.color.white;

    /**
     * Stays null until the first page arrives, which the pull-up handler checks. Once set, it is
     * the same object the adapter displays and appends to.
     */
    OrderList orderList;
    MyOrderAdapter adapter;
    private Engine mEngine;
    private FragmentManager fm;
    private FragmentTransaction ft;

    /**
     * Last page number received, overwritten from each response; the pull-up handler compares it
     * with the total count to decide whether to fetch page + 1.
     */
    int page = 1;
    String uid, pwd;

    TextView tv_break;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_myorder, null);
        // findid must run before init, because init attaches listeners to the views it looks up.
        findid(view);
        init();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences pref = MyApplication.getInstance()
                .getSharedPreferences("data", Context.MODE_PRIVATE);
        // When nothing is stored, both credentials fall back to "0".
        uid = pref.getString("uid", "0");
        pwd = pref.getString("pwd", "0");
        // mEngine is assigned here, before GetOrderList uses it, so the first load can only happen
        // once the fragment has resumed.
        mEngine = MyApplication.getInstance().getEngine();
        GetOrderList(uid, pwd, "1");
        // This reset is set before the request finishes; the response then overwrites page with
        // the parsed page number.
        page = 1;

    }

    private void init() {
        // Logout asks for confirmation, and only the positive button changes any state.
        tv_break.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("确认退出登录")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        SharedPreferences pref = MyApplication.getInstance()
                                                .getSharedPreferences("data", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = pref.edit();
                                        // Clears the stored "status" flag with a synchronous
                                        // commit before HomeFrame replaces this fragment in
                                        // R.id.content.
                                        editor.putBoolean("status", false);
                                        editor.commit();
                                        HomeFrame homeFrame = new HomeFrame();
                                        fm = getFragmentManager();
                                        ft = fm.beginTransaction();

                                        ft.replace(R.id.content, homeFrame);

                                        ft.commit();
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                    }
                                }).create().show();
            }
        });


        // BOTH enables pull-down (reload page 1) and pull-up (load next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(),
                        OrderDetailActivity.class);
                // The position is reduced by one before indexing orders, so position 1 is treated
                // as the first order. Reading orderList reaches appended pages too, because the
                // adapter appends into the same object.
                intent.putExtra("Orderno",
                        orderList.getRes().getOrders().get(position - 1)
                                .getOrderno());


                startActivity(intent);
            }
        });


        // The long-click listener sits on the inner ListView and uses the same offset by one.
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                boolean handled = false;
                Log.e("mew", "onItemLongClick: " + orderList.getRes().getOrders().get(position - 1).getStatus());
                // Deletion is offered only for orders with status "1", the cancelled state set by
                // the adapter's cancel flow.
                if (orderList.getRes().getOrders().get(position - 1).getStatus().equals("1")) {
                    Log.e("mew", "onItemLongClick:-------- " + orderList.getRes().getOrders().get(position - 1).getStatus());

                    new AlertDialog.Builder(getActivity())
                            .setMessage("确认删除该订单")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mEngine = MyApplication.getInstance().getEngine();
                                    mEngine.OrderDelete(
                                            orderList.getRes().getUser().getGuid(),
                                            orderList.getRes().getUser().getPassword(),
                                            orderList.getRes().getOrders().get(position - 1).getOrderno()).enqueue(new Callback<CancelDeleteOrder>() {
                                        @Override
                                        public void onResponse(Call<CancelDeleteOrder> call, final Response<CancelDeleteOrder> response) {
                                            Log.e("mew", "onResponse: ");
                                            if (response.body() != null && response.body().getCode() == 0)
                                            {
                                                // A successful delete reloads page 1, which rebuilds
                                                // orderList and the adapter and drops any later
                                                // pages already loaded.
                                                GetOrderList(uid, pwd, "1");
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<CancelDeleteOrder> call, Throwable t) {
                                            Toast.makeText(MyApplication.getInstance(), "加载内容数据失败",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
                    handled = true;
                }
                // For orders that are not cancelled this returns false, leaving the long press
                // unconsumed.
                return handled;
            }
        });


        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Before reloading, the pull-down header's last-updated label is set to the
                // current date and time.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                GetOrderList(uid, pwd, "1");

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("mew", "onPullUpToRefresh: " + page);
                // If the first page never loaded there is nothing to page from, so page 1 is
                // requested again.
                if (orderList == null) {// 第一页还没加载成功时重新加载第一页
                    GetOrderList(uid, pwd, "1");
                } else if ((orderList.getRes().getCount() / 10 + 1) <= page) {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                            Toast.makeText(getActivity(), "亲，数据加载完了噢！", Toast.LENGTH_SHORT).show();

                        }
                    }, 500);
                } else {
                    // When count is an exact multiple of 10 there is no partial page. With count
                    // 20 and page 2, 20 % 10 == 0 and 2 <= 2, so it also stops. With count 23 and
                    // page 2, it falls through and requests page 3.
                    if(((orderList.getRes().getCount()%10)==0 )&& ((orderList.getRes().getCount()/10) <= page)) {
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.onRefreshComplete();
                                Toast.makeText(getActivity(), "亲，数据加载完了噢!！", Toast.LENGTH_SHORT).show();

                            }
                        }, 500);
                    }
                    else {
                        // The page number is sent as a string; the response handler then sets page
                        // from what the server returns.
                        GetOrderList(uid, pwd, (page + 1) + "");
                    }
                }
            }
        });
    }

    private void findid(View view) {
        listView = (PullToRefreshListView)view.findViewById(R.id.lv_order);
        tv_break = (TextView)view.findViewById(R.id.tv_break);
    }

    private void GetOrderList(String uid, String pwd, String page) {

        Log.e("mew", "GetOrderList: " + uid + "---------" + page);
        mEngine.getOrderList(uid, pwd, page).enqueue(new Callback<OrderList>() {
            @Override
            public void onResponse(Call<OrderList> call, Response<OrderList> response) {
                OrderList orderTemp = response.body();
                // An empty body is passed to onFailure with a null Throwable, which shows the
                // connection toast and ends the refresh.
                if (orderTemp == null) {
                    onFailure(call, null);
                    return;
                }
                // getPage() must parse as an integer, or parseInt throws inside the callback.
                MyorderFrame.this.page = Integer.parseInt(orderTemp.getRes().getPage());// 已加载到的页
                // A page-1 response, whether from resume, pull-down or after a delete, replaces
                // the whole list and creates a new adapter.
                if (orderTemp.getRes().getPage().equals("1"))// 第一次加载赋值给orderList
                {
                    orderList = orderTemp;
                    adapter = new MyOrderAdapter(getActivity(), orderList);
                    listView.setAdapter(adapter);
                } else// 第一次加载之后,后面数据已经将orderTemp赋给了orderList
                {
                    // Later pages rely on an adapter already existing from an earlier page-1
                    // response; addOrder appends into the shared list, then the list is redrawn.
                    adapter.addOrder(orderTemp);
                    adapter.notifyDataSetChanged();
                }
                // Records the adapter in use so the static notifyOrdersChanged reaches the one now
                // attached to the list.
                currentAdapter = adapter;
                // The refresh indicator is closed on success as well as on failure, so a pull
                // never stays spinning.
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(Call<OrderList> call, Throwable t) {
                Toast.makeText(MyApplication.getInstance(), "连接失败，请检查网络", Toast.LENGTH_SHORT).show();
                listView.onRefreshComplete();
            }
        });

    }


    @Override
    public void onClick(View v) {


    }


    /**
     * Static, so it holds the adapter recorded by the most recent successful load of any
     * MyorderFrame instance.
     */
    static MyOrderAdapter currentAdapter;
    static public void notifyOrdersChanged(){
        currentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initStateBar() {
        loadStateBar();
    }

    /**
     * 初始化并生效状态栏
     */
    private void loadStateBar() {
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so the flag is set only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        // Tints both the status and navigation bars, and colors the status bar with mColorId.
        SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintResource(mColorId);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets the translucent-status bit and AND NOT clears it, leaving the window's other
            // flags unchanged; setAttributes applies the result.
            winParams.flags |= bits;

        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
