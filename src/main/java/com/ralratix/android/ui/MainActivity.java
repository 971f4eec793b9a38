/*
 * Main screen: a bottom navigation bar swaps three fragments in the content area. The orders tab
 * opens only when the "data" preferences hold status=true; otherwise LoginActivity is started.
 * Fragment changes go through the shared field ft, which holds a fresh transaction begun right
 * after the previous commit. Each onResume marks the activity as foreground and, for a logged-in
 * user, sends uid, pwd and the push registration ID to the server. The CALL_PHONE permission is
 * requested at start with request code 100, and the annotated methods below receive the answer.
 */
package com.ralratix.android.ui;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ralratix.android.MyApplication;
import com.ralratix.android.R;
import com.ralratix.android.engine.Engine;
import com.ralratix.android.model.Jpush;
import com.jpushdemo.ExampleUtil;
import com.jpushdemo.LocalBroadcastManager;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {

    private HomeFrame homeFrame;
    private EquipmentFrame equipmentFrame;
    private MyorderFrame myorderFrame;
    private Engine mEngine;
    /**
     * Pending transaction reused by the navigation listener; a FragmentTransaction can be
     * committed only once, so a new one is begun after each commit.
     */
    private FragmentTransaction ft;
    private FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Each fragment is created once here and reused, so switching tabs shows the same
        // instances again.
        homeFrame = new HomeFrame();
        equipmentFrame = new EquipmentFrame();
        myorderFrame = new MyorderFrame();
        fm = getFragmentManager();
        ft = fm.beginTransaction();
        ft.replace(R.id.content, homeFrame);
        ft.commit();
        // Prepares the transaction that the first tab tap will use.
        ft = fm.beginTransaction();
        mEngine = MyApplication.getInstance().getEngine();
        // PermissionGen reports the result to the methods annotated with request code 100.
        PermissionGen.with(this)
                .addRequestCode(100)
                .permissions(Manifest.permission.CALL_PHONE)
                .request();
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            switch (item.getItemId()) {
                case R.id.navigation_home:
                    ft.replace(R.id.content, homeFrame);
                    ft.commit();
                    ft = fm.beginTransaction();
                    return true;
                case R.id.navigation_dashboard:
                    ft.replace(R.id.content, equipmentFrame);
                    ft.commit();
                    ft = fm.beginTransaction();
                    return true;
                case R.id.navigation_notifications:
                    // Reads the status that LoginActivity writes; the default false sends a user
                    // who has never logged in to the login screen.
                    boolean status = MyApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("status", false);
                    // When not logged in, the orders fragment is not shown; control falls out of
                    // the switch and returns false, so the bar keeps its current selection.
                    if (!status) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        ft.replace(R.id.content, myorderFrame);
                        ft.commit();
                        ft = fm.beginTransaction();
                        return true;
                    }
            }
            // Reached for an unknown item or when login was required; the uncommitted transaction
            // in ft is dropped for a fresh one.
            ft = fm.beginTransaction();
            return false;
        }
    };

    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
    }

    /**
     * A refused permission only shows a toast.
     */
    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        Toast.makeText(this, "获取权限失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Push registration: when status is true, it sends the stored uid and pwd (each defaulting to
     * "0") plus the registration ID from JPushInterface. It runs on every onResume, so it repeats
     * after each return to this screen, including when LoginActivity finishes.
     */
    private void Jgpush(){
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE);
        boolean status = pref.getBoolean("status", false);
        String uid = pref.getString("uid", "0");
        String pwd = pref.getString("pwd", "0");
        JPushInterface.init(getApplicationContext());
        JPushInterface.getRegistrationID(getApplicationContext());
        if(status){

                mEngine.Jgpush(uid,pwd,JPushInterface.getRegistrationID(getApplicationContext())).
                    enqueue(new Callback<Jpush>() {
                        // Any HTTP answer is only logged, even an error status.
                        @Override
                        public void onResponse(Call<Jpush> call, Response<Jpush> response) {
                            Log.e("mew","onResponse: Jpush  ok  ");
                        }

                        @Override
                        public void onFailure(Call<Jpush> call, Throwable t) {
                            Toast.makeText(MyApplication.getInstance(), "连接失败，请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    });
        }

    }



    /**
     * True between onResume and onPause; it is static so it can be read without an instance.
     */
    public static boolean isForeground=false;

    @Override
    protected void onResume() {
        isForeground = true;
        Jgpush();
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }
    @Override
    protected void onDestroy(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    //for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;
    /**
     * Action the receiver listens for; the KEY_ constants name the intent extras it reads.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Creates the receiver and registers it for MESSAGE_RECEIVED_ACTION with the highest filter
     * priority.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Other actions are ignored, and any exception while reading the extras is caught
                // and dropped.
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String message = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append(KEY_MESSAGE + " : " + message + "\n");
                    // The extras line is added only when ExampleUtil.isEmpty reports extras as
                    // non-empty; given message "hi", the text always starts with "message : hi"
                    // and a newline.
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }
                    showMsg.toString();
                }
            } catch (Exception e) {
            }
        }
    }

}
