/*
 * Asks the user whether they want to be contacted. Two toggle rows switch the screen between a
 * contact-entry mode and a leave-me-alone mode, and the field flag tracks which one is chosen. In
 * contact mode the submit button posts the typed contact together with the feedback_id from the
 * launching intent. Otherwise it just closes the screen. Outcomes are reported with toasts on the
 * application context.
 */
package com.ralratix.android.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralratix.android.MyApplication;
import com.ralratix.android.R;
import com.ralratix.android.engine.Engine;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactActivit extends Activity {
    Button bt_submit;
    LinearLayout ll_back;
    RelativeLayout rl_ok, rl_no;
    ImageView iv_ok, iv_no;
    EditText et_contact;
    TextView tv_yes, tv_no;
    /**
     * Starts true, so submitting before either row is tapped takes the contact path.
     */
    boolean flag = true;
    private Engine mEngine;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // Read once here and captured by the submit listener; it is null if the launching intent
        // has no such extra.
        String feedback_id = getIntent().getStringExtra("feedback_id");

        // Shared Retrofit engine; it requires MyApplication.onCreate to have run first.
        mEngine = MyApplication.getInstance().getEngine();
        bt_submit = (Button) findViewById(R.id.bt_submit);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        rl_ok = (RelativeLayout) findViewById(R.id.rl_ok);
        rl_no = (RelativeLayout) findViewById(R.id.rl_no);
        iv_ok = (ImageView) findViewById(R.id.iv_ok);
        iv_no = (ImageView) findViewById(R.id.iv_no);
        et_contact = (EditText) findViewById(R.id.et_contact);
        tv_yes = (TextView) findViewById(R.id.tv_yes);
        tv_no = (TextView) findViewById(R.id.tv_no);
        rl_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects contact mode: highlights this row, greys the other, shows the input
                // field and sets flag so that submit sends the contact.
                rl_ok.setBackgroundResource(R.drawable.feedback);
                rl_no.setBackgroundColor(Color.parseColor("#d6d6d6"));
                tv_no.setTextColor(Color.parseColor("#ffffff"));
                tv_yes.setTextColor(Color.parseColor("#666666"));
                iv_ok.setVisibility(View.VISIBLE);
                et_contact.setVisibility(View.VISIBLE);
                iv_no.setVisibility(View.GONE);
                flag = true;
                bt_submit.setText("^_^ 联系我");
            }
        });
        rl_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the contact row: hides the input field and clears flag, so submit only
                // closes the screen.
                rl_no.setBackgroundResource(R.drawable.feedback);
                rl_ok.setBackgroundColor(Color.parseColor("#d6d6d6"));
                tv_no.setTextColor(Color.parseColor("#666666"));
                tv_yes.setTextColor(Color.parseColor("#ffffff"));
                iv_no.setVisibility(View.VISIBLE);
                iv_ok.setVisibility(View.GONE);
                et_contact.setVisibility(View.GONE);
                flag = false;
                bt_submit.setText("::>_<:: 不要打扰我");
            }
        });
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (flag) {
                    // With an empty contact nothing is sent, no message appears and the screen
                    // stays open.
                    if (!TextUtils.isEmpty(et_contact.getText())) {
                        // The request runs asynchronously. After a success the activity stays open
                        // and only a toast appears.
                        mEngine.feedback_co(feedback_id, et_contact.getText().toString()).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // HTTP error statuses go to onFailure with a null throwable, so
                                // they show the same network-error toast as a lost connection.
                                if (!response.isSuccessful()) {
                                    onFailure(call, null);
                                    return;
                                }
                                // The application context is used, so the toast can still show if
                                // this activity has finished before the callback arrives.
                                Toast.makeText(MyApplication.getInstance(), "如有需要，我们会尽快联系您哦~", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Toast.makeText(MyApplication.getInstance(), "连接失败，请检查网络", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } else {
                    // Declined mode closes the screen without sending any request.
                    finish();
                }
            }
        });

    }


}
