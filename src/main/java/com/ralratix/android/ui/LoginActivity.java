/*
 * Phone-number login screen: the user asks for an SMS code, types it in, and logs in through the
 * Engine's Retrofit calls. A background thread ticks once a second into a main-thread Handler. The
 * Handler runs a 60-second countdown on the get-code button, driven by the shared field second. A
 * successful login writes uid, pwd, phone and status=true into the private "data" preferences and
 * closes the screen. MainActivity reads status to unlock its orders tab, and reads uid and pwd to
 * register for push. Toggling the agreement image enables or disables the login button.
 */
package com.ralratix.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralratix.android.MyApplication;
import com.ralratix.android.R;
import com.ralratix.android.engine.Engine;
import com.ralratix.android.model.LoginDatas;
import com.ralratix.android.model.VerifyLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone, et_verify;
    private Button bt_get_verify, bt_login;
    private Engine mEngine;
    private TextView tv_agreement;
    private ImageView iv_agreement;
    private TextView tv_back;
    /**
     * Agreement acceptance starts as accepted, so the login button is enabled until the user
     * unticks the image.
     */
    private boolean select_flag = true;
    /**
     * Countdown state: -1 means idle, onClick sets 60 when a code is requested, and the Handler
     * lowers it by one per tick. The UI thread writes it and the ticker thread reads it.
     */
    int second = -1;
    private Thread secondThread;
    /**
     * Built during construction on the main thread, so it binds to the main looper and
     * handleMessage may touch views.
     */
    Handler handler = new Handler() {// 定义Handler
        public void handleMessage(Message msg) {
            switch (msg.what) {// 得到消息中的标记字符
                case 0:
                    // Worked case: after a tap second is 60, and the ticks show 59s down to 0s.
                    // The next tick sees 0, restores the button and sets -1, about 61 seconds
                    // after the tap.
                    if (second > 0) {
                        second--;
                        bt_get_verify.setBackgroundResource(R.drawable.button_radius_no);
                        bt_get_verify.setText(second+"s重新获取");
                        bt_get_verify.setTextColor(getResources().getColor(R.color.grey));
                        bt_get_verify.setClickable(false);
                    } else {
                        bt_get_verify.setBackgroundResource(R.drawable.button_radius);
                        bt_get_verify.setText("获取验证码");
                        bt_get_verify.setClickable(true);
                        // Back to -1, so the ticker sends message 1 and the countdown stays idle
                        // until the next request.
                        second = -1;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mEngine = MyApplication.getInstance().getEngine();
        findId();
        init();
        // Ticker thread that posts to the UI handler every 1000 ms until onDestroy interrupts it.
        // Only message 0 changes the UI; message 1 goes through the switch without any effect.
        secondThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        sleep(1000);
                        if (second >= 0) {
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // The thread was built with no Runnable, so Thread.run does nothing here; the
                    // loop has already ended because sleep was interrupted.
                    super.run();
                }
            }

        };
        secondThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting makes sleep throw, which ends the ticker; without it the thread would keep
        // posting to this destroyed activity's handler.
        secondThread.interrupt();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.bt_get_verify:
                // Only the length is checked, and it must be exactly 11 characters. The countdown
                // starts as soon as the request is queued, whatever the server later answers.
                if (et_phone.getText().toString().length() == 11) {
                    get_verify(et_phone.getText().toString());
                    second = 60;
                } else {
                    Toast.makeText(MyApplication.getInstance(), "手机号码格式不正确，请重新填写", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.iv_agreement:
                // Unticking greys out and disables the login button, and ticking again restores
                // it, so bt_login can only fire while select_flag is true.
                if (select_flag) {
                    iv_agreement.setImageResource(R.drawable.login_checkbox_normal);
                    bt_login.setBackgroundResource(R.drawable.button_radius_no_12);
                    bt_login.setClickable(false);
                    select_flag = false;
                } else {
                    iv_agreement.setImageResource(R.drawable.login_checkbox_select);
                    bt_login.setBackgroundResource(R.drawable.button_radius_12);
                    bt_login.setClickable(true);
                    select_flag = true;
                }
                break;
            case R.id.tv_agreement:
                // Opens the service agreement in WebviewActivity, passing the page address and
                // title as extras.
                Intent intent = new Intent();
                intent.setClass(this, WebviewActivity.class);
                intent.putExtra("url", "http://www.sample-company.example/apph5/page/license");
                intent.putExtra("title", "用户服务协议_示例公司官网");
                startActivity(intent);
                break;
            case R.id.bt_login:
                // The same 11-character phone check applies; the code field is sent as typed, even
                // when empty.
                if (et_phone.getText().toString().length() == 11) {
                    login(et_phone.getText().toString(), et_verify.getText().toString());
                } else {
                    Toast.makeText(MyApplication.getInstance(), "手机号码格式不正确，请重新填写", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Routes every tappable view to onClick; it must run after findId has filled the fields, or
     * the listeners would be set on null.
     */
    private void init() {
        bt_login.setOnClickListener(this);
        bt_get_verify.setOnClickListener(this);
        iv_agreement.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        tv_back.setOnClickListener(this);
    }

    private void findId() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_verify = (EditText) findViewById(R.id.et_verify);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        iv_agreement = (ImageView) findViewById(R.id.iv_agreement);
        bt_get_verify = (Button) findViewById(R.id.bt_get_verify);
        bt_login = (Button) findViewById(R.id.bt_login);
    }

    /**
     * Asks the server to send a code to phone. Retrofit on Android delivers these callbacks on the
     * main thread.
     */
    private void get_verify(final String phone) {
        mEngine.logindata(phone).
                enqueue(new Callback<LoginDatas>() {

                    @Override
                    public void onResponse(Call<LoginDatas> call, Response<LoginDatas> response) {
                        Log.i("ff", "onResponse: " + response);
                        // A failed HTTP status leaves body() null, and a refusal carries no res.
                        if(response.body() != null && response.body().getRes() != null && phone.equals(response.body().getRes().getPhone())){

                        }
                    }

                    // Only transport failures land here; the countdown started in onClick keeps
                    // running.
                    @Override
                    public void onFailure(Call<LoginDatas> call, Throwable t) {
                        Toast.makeText(MyApplication.getInstance(), "连接失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Verifies phone and code, tagging the client as android; a non-negative code in the body
     * counts as accepted.
     */
    private void login(String phone, String verify) {
        mEngine.LoginVerify(phone, verify, "android").
                enqueue(new Callback<VerifyLogin>() {
                    @Override
                    public void onResponse(Call<VerifyLogin> call, Response<VerifyLogin> response) {
                        VerifyLogin verifyLogin = response.body();
                        if (verifyLogin != null && verifyLogin.getCode() >= 0) {
                            SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("uid", verifyLogin.getRes().getUid());
                            editor.putString("pwd", verifyLogin.getRes().getPwd());
                            editor.putString("phone", verifyLogin.getRes().getPhone());
                            editor.putBoolean("status", true);
                            // commit writes synchronously, so MainActivity's onResume, which reads
                            // status, uid and pwd after finish, already sees the new values.
                            editor.commit();
                            finish();
                        } else {
                            // On a rejected code or a failed HTTP status, status is cleared and the
                            // user is told; earlier uid, pwd and phone stay stored.
                            SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean("status", false);
                            editor.commit();
                            Toast.makeText(MyApplication.getInstance(), "验证码填写错误", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // A network failure shows the same wrong-code message and leaves the stored
                    // preferences untouched.
                    @Override
                    public void onFailure(Call<VerifyLogin> call, Throwable t) {
                        Toast.makeText(MyApplication.getInstance(), "验证码填写错误", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
