/*
 * Exercises the login screen reached from the 订单 tab: requesting an SMS code and its sixty-second
 * countdown, the agreement tick and licence page, the countdown thread ending with the screen,
 * server errors, a right code storing the user, and refusal of bad input. The server and its
 * stored codes are shared by every test in the process. Tests therefore compare against a code
 * read before the request, or use a phone number no other test uses.
 */
package com.ralratix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralratix.android.ui.LoginActivity;
import com.ralratix.android.ui.MainActivity;
import com.ralratix.android.ui.WebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Objects;
import java.util.Set;

public class LoginTest extends AppTest {

    private static LoginActivity openLogin() {
        MainActivity main = startApp();
        // With no stored login, tapping the 订单 tab opens LoginActivity, which next() then builds.
        withText(main.findViewById(R.id.navigation), "订单").performClick();
        return next(main, LoginActivity.class);
    }

    private static void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * Idles the main looper after the click so callbacks posted by it run before the caller's next
     * check.
     */
    private static void click(LoginActivity login, int id) {
        login.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences data() {
        // The same data preferences file that loginAsDemo writes and that the app stores its login
        // in.
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    @Test
    public void smsCodeRequestCountsDownForSixtySeconds() throws InterruptedException {
        // A phone no other test uses, so latestCode returns null until this request reaches the
        // server.
        String phone = "13900000601";
        LoginActivity login = openLogin();
        Button button = login.findViewById(R.id.bt_get_verify);
        type(login, R.id.et_phone, phone);
        click(login, R.id.bt_get_verify);
        waitFor(() -> server.latestCode(phone) != null);
        // The label counts down from 59s重新获取, and the button stays unclickable meanwhile.
        waitFor(() -> "59s重新获取".contentEquals(button.getText()));
        assertFalse(button.isClickable());
        waitFor(() -> "58s重新获取".contentEquals(button.getText()));
        String last = null;
        // 75 s covers the sixty-second countdown with slack. The loop keeps the last label it saw
        // before the reset.
        long end = System.currentTimeMillis() + 75000;
        while (!"获取验证码".contentEquals(button.getText()) && System.currentTimeMillis() < end) {
            last = button.getText().toString();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The last countdown label is 0s重新获取, so the count runs from 59 down to 0 before the
        // button returns to 获取验证码 and becomes clickable.
        assertEquals("0s重新获取", last);
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void agreementTickTogglesLoginAndTextOpensLicence() {
        LoginActivity login = openLogin();
        Button button = login.findViewById(R.id.bt_login);
        // Two taps on the tick bring the login button back to clickable, so the first tap turns it
        // off.
        click(login, R.id.iv_agreement);
        assertFalse(button.isClickable());
        click(login, R.id.iv_agreement);
        assertTrue(button.isClickable());
        click(login, R.id.tv_agreement);
        WebviewActivity web = next(login, WebviewActivity.class);
        assertEquals("用户服务协议_示例公司官网", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        String licence = "http://www.sample-company.example/apph5/page/license";
        assertEquals(licence, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // With a stored login, calling getUserInfo on the licence page must leave its URL
        // unchanged.
        loginAsDemo();
        WebTest.call(web, "getUserInfo", "{}");
        assertEquals(licence, WebTest.lastUrl(web));
    }

    @Test
    public void tickerStopsWhenTheScreenCloses() {
        MainActivity main = startApp();
        withText(main.findViewById(R.id.navigation), "订单").performClick();
        // Threads that exist before the screen are recorded. The new one whose class name begins
        // with LoginActivity's name is then taken as its ticker.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<LoginActivity> login =
                Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Thread ticker = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getClass().getName().startsWith(LoginActivity.class.getName()))
                .findFirst().get();
        // Pausing, stopping and destroying the screen must end the ticker thread.
        login.pause().stop().destroy();
        waitFor(() -> !ticker.isAlive());
    }

    @Test
    public void serverErrorsKeepTheScreenAndSayWhy() {
        LoginActivity login = openLogin();
        type(login, R.id.et_phone, DEMO_PHONE);
        type(login, R.id.et_verify, "123456");
        // A 500 on the code request leaves nothing to wait for. A 500 on login must toast 验证码填写错误
        // and keep the screen open.
        failing("/apph5/api/verify", 500, () -> {
            click(login, R.id.bt_get_verify);
            settle();
        });
        failing("/apph5/api/login", 500, () -> {
            click(login, R.id.bt_login);
            waitFor(() -> "验证码填写错误".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(login.isFinishing());
    }

    @Test
    public void rightCodeStoresTheUserAndCloses() {
        LoginActivity login = openLogin();
        type(login, R.id.et_phone, DEMO_PHONE);
        // Earlier tests may already have stored a code for the demo phone, so the wait is for a
        // code that differs from this one.
        String before = server.latestCode(DEMO_PHONE);
        click(login, R.id.bt_get_verify);
        waitFor(() -> !Objects.equals(server.latestCode(DEMO_PHONE), before));
        type(login, R.id.et_verify, server.latestCode(DEMO_PHONE));
        click(login, R.id.bt_login);
        waitFor(login::isFinishing);
        // On success the app stores uid, pwd, phone and status true, the same values loginAsDemo
        // writes.
        assertEquals(DEMO_UID, data().getString("uid", null));
        assertEquals("5f2b8c1e9a7d4036", data().getString("pwd", null));
        assertEquals(DEMO_PHONE, data().getString("phone", null));
        assertTrue(data().getBoolean("status", false));
    }

    @Test
    public void wrongPhoneLengthOrCodeIsRefusedAndBackCloses() {
        LoginActivity login = openLogin();
        // Ten digits: the code request toasts a format error, keeps the label and sends no
        // request.
        type(login, R.id.et_phone, "1390000060");
        click(login, R.id.bt_get_verify);
        assertEquals("手机号码格式不正确，请重新填写", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", ((Button) login.findViewById(R.id.bt_get_verify)).getText().toString());
        assertNull(server.latestCode("1390000060"));
        type(login, R.id.et_phone, DEMO_PHONE);
        type(login, R.id.et_verify, "0000000");
        click(login, R.id.bt_login);
        // With true as the default, this holds only once the app has stored status false for the
        // wrong code.
        waitFor(() -> !data().getBoolean("status", true));
        assertFalse(login.isFinishing());
        // tv_back closes the screen.
        click(login, R.id.tv_back);
        assertTrue(login.isFinishing());
    }
}
