/*
 * Checks the home tab once its data has loaded: the nine grid items and their icons, the page each
 * tap opens with its URL and title, the feedback screen, and the call button with and without the
 * phone permission. A second test makes the data path answer 500 and expects the same handling as
 * an unreachable server.
 */
package com.ralratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralratix.android.ui.TellmeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {
    static final String SHOP = "https://www.example-shop.example/apph5/";
    /**
     * KINDS and ICONS share grid order. Item i shows KINDS[i], uses icon global_data_ICONS[i] and
     * opens goods gid i+1.
     */
    static final String[] KINDS = {"短信", "通讯录", "备忘录", "相册", "微信", "QQ", "日历", "通话记录", "提醒事项"};
    static final String[] ICONS = {"messages", "contacts", "notes", "photos", "wechat", "qq", "calendar", "callhistory", "reminders"};

    /** The home tab of the app's start, once its load has set the taps. */
    static View home(Activity main) {
        View home = main.getFragmentManager().findFragmentById(R.id.content).getView();
        // Waits for ll_tellme's listener as the sign that the load has answered, whether it
        // succeeded or failed.
        waitFor(() -> home.findViewById(R.id.ll_tellme).hasOnClickListeners());
        return home;
    }

    static void assertPage(Activity main, String url, String title) {
        // Takes, and so removes, the next started activity, so each call checks exactly one tap.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.ralratix.android.ui.WebviewActivity", intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(title, intent.getStringExtra("title"));
    }

    @Test
    public void homeTabOpensPagesFeedbackAndCall() {
        Activity main = startApp();
        View home = home(main);
        GridView grid = home.findViewById(R.id.imageGrid);
        assertEquals(9, grid.getAdapter().getCount());
        for (int i = 0; i < 9; i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            assertNotNull(withText(item, KINDS[i]));
            int icon = shadowOf(((ImageView) item.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
            assertEquals("global_data_" + ICONS[i], main.getResources().getResourceEntryName(icon));
            grid.performItemClick(item, i, i);
            // For example, i = 3 expects SHOP + goods/detail?gid=4&flag=1 with the title 相册.
            assertPage(main, SHOP + "goods/detail?gid=" + (i + 1) + "&flag=1", KINDS[i]);
        }
        home.findViewById(R.id.iv_zhaoff).performClick();
        assertPage(main, SHOP + "page/activity?id=1", "数据恢复限时优惠");
        home.findViewById(R.id.tv_Common_problem).performClick();
        assertPage(main, SHOP + "page/question?from=app", "常见问题_示例官网");
        home.findViewById(R.id.tv_Service_flow).performClick();
        assertPage(main, SHOP + "page/summary?from=app", "服务流程_示例官网");
        home.findViewById(R.id.ll_tellme).performClick();
        next(main, TellmeActivity.class);
        // next() consumed the feedback intent. Clearing leaves nothing queued, so the denied call
        // can be checked as starting nothing.
        shadowOf(main).clearNextStartedActivities();
        home.findViewById(R.id.ll_phone).performClick();
        // Without CALL_PHONE the tap toasts 获取权限失败 and starts nothing. Once the permission is
        // granted, the tap starts ACTION_CALL to tel:4000000000.
        assertEquals("获取权限失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.ll_phone).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void errorStatusActsAsOffline() {
        // The whole start runs inside failing, so the load itself gets a 500. home() still returns
        // because the listener is set on failure too, while the tap then starts nothing.
        failing("/apph5/api", 500, () -> {
            Activity main = startApp();
            View home = home(main);
            assertEquals(HomeOfflineTest.FAILED, ShadowToast.getTextOfLatestToast());
            shadowOf(main).clearNextStartedActivities();
            home.findViewById(R.id.ll_tellme).performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
        });
    }
}
