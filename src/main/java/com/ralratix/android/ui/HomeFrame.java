/*
 * Shows the home tab: a nine-cell grid of data categories plus phone, contact, banner, FAQ and
 * service-flow entries. Each onResume fetches the home data, and the outcome decides which click
 * handlers get attached. On success, taps open TellmeActivity or WebviewActivity with URLs and
 * titles taken from the response. On failure, every entry except the phone row only shows a
 * network-error toast. The phone row places a call only when the call permission is already
 * granted, and asks PermissionGen for it otherwise.
 */
package com.ralratix.android.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ralratix.android.MyApplication;
import com.ralratix.android.R;
import com.ralratix.android.engine.Engine;
import com.ralratix.android.model.HomeData;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionGen;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFrame extends Fragment implements View.OnClickListener {

    private GridView imageGrid;
    private LinearLayout title,Common_problem,Service_flow;

    //宫格图标的文字，共9项
    private String []icon_name=new String[]{"短信","通讯录","备忘录","相册","微信","QQ","日历","通话记录","提醒事项"};
    //宫格图标的图片，与icon_name一一对应
    private int[] image ={
            R.drawable.global_data_messages,
            R.drawable.global_data_contacts,
            R.drawable.global_data_notes,
            R.drawable.global_data_photos,
            R.drawable.global_data_wechat,
            R.drawable.global_data_qq,
            R.drawable.global_data_calendar,
            R.drawable.global_data_callhistory,
            R.drawable.global_data_reminders,
    };
     private ImageView iv_zhaoff ;

     private LinearLayout ll_tellme;
    private Engine mEngine;
    private LinearLayout ll_phone;
    /**
     * Starts as an empty HomeData and is replaced by the parsed response. The success-mode
     * handlers read banners, links and items from it, so they are installed only after it has been
     * filled.
     */
    private HomeData homeData=new HomeData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands every permission result, including the CALL_PHONE request with code 100 from the
        // phone row, to PermissionGen for dispatch.
        PermissionGen.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);

    }

    @Override
    public void onResume() {
        // The data is fetched again on every resume, so the handlers are reinstalled each time the
        // tab returns. loadContentData needs mEngine to be set first.
        mEngine = MyApplication.getInstance().getEngine();
        loadContentData();

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against container.
        View v= inflater.inflate(R.layout.activity_home,null);
        findid(v);
        return v;
    }

    private void findid(View v) {

        imageGrid = (GridView) v.findViewById(R.id.imageGrid);
        ll_phone = (LinearLayout) v.findViewById(R.id.ll_phone);
        title = (LinearLayout) v.findViewById(R.id.title);
        iv_zhaoff = (ImageView) v.findViewById(R.id.iv_zhaoff);
        ll_tellme = (LinearLayout) v.findViewById(R.id.ll_tellme);
        Common_problem = (LinearLayout) v.findViewById(R.id.tv_Common_problem);
        Service_flow = (LinearLayout) v.findViewById(R.id.tv_Service_flow);

        //生成动态数组，加入数据
        List<Map<String,Object>> listImageItem= new ArrayList<Map<String, Object>>();
        // Builds one map per grid cell, pairing the icon and label at the same index. image must
        // be at least as long as icon_name, or image[i] throws.
        for(int i=0;i<icon_name.length;i++)
        {
            Map<String,Object> map=new HashMap<String, Object>();
            map.put("image",image[i]);
            map.put("icon_name",icon_name[i]);
            listImageItem.add(map);
        }
        // Binds each map's image to R.id.image and its label to R.id.icon_name in the item_home_
        // layout.
        SimpleAdapter saImageItems = new SimpleAdapter(
                getActivity(),
                listImageItem,//数据来源
                R.layout.item_home_,//每项的布局
                new  String[] {"image","icon_name","data"},
                //动态数组与ImageItem对应的子项
                new int[ ] {R.id.image,R.id.icon_name }
                //ImageItem的XML文件里面的多个Id
        );
        //添加并显示
        imageGrid.setAdapter(saImageItems);


    }

        /**
         * Installs the click handlers for the current load result: true wires them to the response
         * data, false wires them to a network-error toast. It is called from the network callback,
         * after findid has bound the views.
         */
        void setOnClick(boolean flag){
            ll_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL places the call directly rather than opening the dialer, which
                    // is why the permission check below comes before startActivity.
                    Intent intent=new Intent();
                    //指定动作
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:"+"4000000000"));
                    //没有拨号权限时再次申请，不拨打
                    if (getActivity().checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Without the permission this tap only triggers the request and no call is
                        // placed. The user must tap again once the permission is granted.
                        PermissionGen.with(getActivity())
                                .addRequestCode(100)
                                .permissions(Manifest.permission.CALL_PHONE)
                                .request();
                        return;
                    }
                    //启动意图
                    startActivity(intent);
                }
            });
            // Failure mode: the phone row keeps working, but every other entry only repeats the
            // network-error toast.
            if(!flag) {
                ll_tellme.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(MyApplication.getInstance(), "连接失败，请检查网络", Toast.LENGTH_SHORT).show();

                    }
                });
                iv_zhaoff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(MyApplication.getInstance(), "连接失败，请检查网络", Toast.LENGTH_SHORT).show();

                    }
                });
                Common_problem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(MyApplication.getInstance(), "连接失败，请检查网络", Toast.LENGTH_SHORT).show();

                    }
                });
                Service_flow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(MyApplication.getInstance(), "连接失败，请检查网络", Toast.LENGTH_SHORT).show();

                    }
                });
                imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Toast.makeText(MyApplication.getInstance(), "连接失败，请检查网络", Toast.LENGTH_SHORT).show();

                    }
                });
            }else {
                // Success mode: each handler reads homeData at click time, so it sees the latest
                // response.
                ll_tellme.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), TellmeActivity.class);
                        startActivity(intent);
                    }
                });
                iv_zhaoff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WebviewActivity.class);
                        // Expects at least one banner; get(0) on an empty list throws.
                        intent.putExtra("url", homeData.getRes().getBanners().get(0).getUrl());
                        intent.putExtra("title", homeData.getRes().getBanners().get(0).getTitle());
                        startActivity(intent);
                    }
                });

                Common_problem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WebviewActivity.class);
                        // FAQ and service-flow pages come from the links object, while their
                        // titles are fixed strings rather than values from the response.
                        intent.putExtra("url", homeData.getRes().getLinks().getQuestion());
                        intent.putExtra("title", "常见问题_示例官网");
                        startActivity(intent);
                    }
                });
                Service_flow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WebviewActivity.class);
                        intent.putExtra("url", homeData.getRes().getLinks().getSummary());
                        intent.putExtra("title", "服务流程_示例官网");
                        startActivity(intent);
                    }
                });
                imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WebviewActivity.class);
                        // The grid position indexes the response items directly, so the server's
                        // item order must match the nine local icons. For example, tapping the
                        // fourth cell (position 3) opens items[3] with &flag=1 appended to its
                        // URL.
                        intent.putExtra("url", homeData.getRes().getItems().get(position).getUrl()+"&flag="+1);
                        intent.putExtra("title", homeData.getRes().getItems().get(position).getTitle());
                        startActivity(intent);
                    }
                });
            }
    }
    //加载首页数据，并按结果设置点击事件
    private void loadContentData() {

        // The path is passed through @Url and resolves against the base URL. On Android, Retrofit
        // delivers this callback on the main thread, so it may touch views.
        mEngine.loadContentData("apph5/api").enqueue(new Callback<HomeData>() {
            @Override
            public void onResponse(Call<HomeData> call, Response<HomeData> response) {
                // Retrofit returns a null body for error status codes, and that case is handled
                // like a network failure.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                homeData = response.body();
                // Throws if res or items is null or items is empty, which stops before
                // setOnClick(true) runs.
                homeData.getRes().getItems().get(0);
                setOnClick(true);
            }

            @Override
            public void onFailure(Call<HomeData> call, Throwable t) {
                Toast.makeText(MyApplication.getInstance(), "连接失败，请检查网络", Toast.LENGTH_SHORT).show();
                // Installs the toast-only handlers so taps still give feedback when the data is
                // missing.
                setOnClick(false);
            }
        });

    }



    @Override
    public void onClick(View v) {

    }


    /**
     * Colour resource that loadStateBar uses for the status bar tint.
     */
    protected int mColorId = R.color.white;

    private void initStateBar() {
        loadStateBar();
    }

    /**
     * On KitKat and later the status bar is made translucent first, then SystemBarTintManager
     * paints both status and navigation bars with mColorId.
     */
    private void loadStateBar() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintResource(mColorId);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        // Changes the host activity's window, so the change affects every fragment in that
        // activity.
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and leaves all other window flags
            // unchanged.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // setAttributes pushes the changed flags to the window.
        win.setAttributes(winParams);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
