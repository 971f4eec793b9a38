/*
 * Lets the user type feedback and sends it, with the uid and pwd saved in the "data" preferences,
 * through the Engine's feedback_f call. A reply whose body has code 0 opens ContactActivit with
 * the returned feedback_id and closes this screen, and a network failure shows a toast. The submit
 * button starts disabled, and a TextWatcher enables it and swaps its background whenever the field
 * is non-empty.
 */
package com.ralratix.android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralratix.android.MyApplication;
import com.ralratix.android.R;
import com.ralratix.android.engine.Engine;
import com.ralratix.android.model.FeedbackF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TellmeActivity extends BaseActivity {

    /**
     * Fetched from the application in onCreate, before any click can use it.
     */
    private Engine mEngine; //接口

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tellme);
        mEngine = MyApplication.getInstance().getEngine();
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final EditText et_con = (EditText) findViewById(R.id.et_con);
        final Button bt_submit = (Button) findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only text is never sent: "   " makes the watcher enable the button,
                // since TextUtils.isEmpty does not trim, but this trimmed check then ignores the
                // click.
                if (!et_con.getText().toString().trim().isEmpty()) {
                    SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("data", MODE_PRIVATE);
                    // Missing credentials fall back to "0" rather than null, so the request is
                    // still built, and the untrimmed text is what gets sent.
                    String uid = pref.getString("uid", "0");
                    String pwd = pref.getString("pwd", "0");
                    mEngine.feedback_f(uid, pwd, et_con.getText().toString()).enqueue(new Callback<FeedbackF>() {
                        @Override
                        public void onResponse(Call<FeedbackF> call, Response<FeedbackF> response) {
                            // A null body or any code other than 0 leaves the screen open with no
                            // message.
                            if (response.body() != null && response.body().getCode() == 0) {
                                Intent intent = new Intent();
                                intent.setClass(TellmeActivity.this, ContactActivit.class);
                                intent.putExtra("feedback_id", response.body().getRes().getFeedback_id());
                                startActivity(intent);
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Call<FeedbackF> call, Throwable t) {
                            // Only transport failures reach here, because error codes from the
                            // server arrive through onResponse.
                            Toast.makeText(MyApplication.getInstance(), "连接失败，请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // Must come after setOnClickListener, which marks the view clickable; placed earlier, this
        // disable would be undone.
        bt_submit.setClickable(false);
        bt_submit.setBackgroundResource(R.drawable.button_radius_no);
        et_con.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs before the edit, so it sees the old text and sets the _12 drawables;
                // onTextChanged and afterTextChanged run next and overwrite them.
                if (TextUtils.isEmpty(et_con.getText())) {
                    bt_submit.setClickable(false);
                    bt_submit.setBackgroundResource(R.drawable.button_radius_no_12);
                } else {
                    bt_submit.setBackgroundResource(R.drawable.button_radius_12);
                    bt_submit.setClickable(true);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(et_con.getText())) {
                    bt_submit.setClickable(false);
                    bt_submit.setBackgroundResource(R.drawable.button_radius_no);
                } else {
                    bt_submit.setBackgroundResource(R.drawable.button_radius);
                    bt_submit.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs last for each edit, so its check on the new text decides the final state:
                // deleting the only character disables the button and restores button_radius_no.
                if (TextUtils.isEmpty(et_con.getText())) {
                    bt_submit.setClickable(false);
                    bt_submit.setBackgroundResource(R.drawable.button_radius_no);
                } else {
                    bt_submit.setBackgroundResource(R.drawable.button_radius);
                    bt_submit.setClickable(true);
                }
            }
        });
    }
}
