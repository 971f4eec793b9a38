/*
 * Robolectric tests of the main screen. Clicking a tab swaps the fragment held in R.id.content.
 * While logged out, the orders tab sends the user to LoginActivity. The "status" flag in the
 * "data" preferences decides whether resume binds the push registration id, and logout clears that
 * flag. The helpers click a tab by its title and idle the main looper so the fragment change has
 * run. They also read the current fragment and the preferences file.
 */
package com.ralratix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.ralratix.android.ui.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainTabsTest extends AppTest {
    private static final String[] CALL = {Manifest.permission.CALL_PHONE};

    /**
     * Clicks the navigation item whose text is title. Idling the main looper afterwards lets
     * queued fragment transactions run before callers inspect R.id.content.
     */
    private static View tab(MainActivity main, String title) {
        View tab = withText(main.findViewById(R.id.navigation), title);
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    private static Object content(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * The private preference file that the tests below read and write; its "status" boolean acts
     * as the login flag in every test here.
     */
    private static SharedPreferences data() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    @Test
    public void tabsShowTheirFramesAndOrdersNeedLogin() {
        MainActivity main = startApp();
        assertTrue(content(main) instanceof HomeFrame);
        View equipment = tab(main, "设备");
        assertTrue(content(main) instanceof EquipmentFrame);
        View orders = tab(main, "订单");
        // While logged out, the orders tab must open the login screen. Both the tab selection and
        // the fragment must stay on the equipment tab.
        next(main, LoginActivity.class);
        assertFalse(orders.isSelected());
        assertTrue(equipment.isSelected());
        assertTrue(content(main) instanceof EquipmentFrame);
        loginAsDemo();
        assertTrue(tab(main, "订单").isSelected());
        assertTrue(content(main) instanceof MyorderFrame);
    }

    @Test
    public void callPermissionDenialToastsAndGrantDoesNot() {
        MainActivity main = startApp();
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        assertArrayEquals(CALL, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Only the denied result should raise a toast. The permission is granted on the shadow
        // application first, so the granted call matches the system's state.
        main.onRequestPermissionsResult(100, CALL, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("获取权限失败", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL);
        main.onRequestPermissionsResult(100, CALL, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resumeBindsPushIdOnlyWhileLoggedIn() throws InterruptedException {
        loginAsDemo();
        // Keeps the stored login but sets status to false, so resuming must not bind the
        // registration id.
        data().edit().putBoolean("status", false).commit();
        startApp();
        String id = JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication());
        // The negative case has no condition to wait for. The test idles the looper and sleeps 50
        // times, about half a second, so a background bind would have time to reach the server
        // before the check that it did not.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotEquals(id, server.deviceOf(DEMO_UID));
        loginAsDemo();
        startApp();
        waitFor(() -> id.equals(server.deviceOf(DEMO_UID)));
    }

    @Test
    public void logoutFromOrdersTabAsksThenGoesHome() {
        loginAsDemo();
        MainActivity main = startApp();
        tab(main, "订单");
        View logout = withText(main.findViewById(R.id.content), "退出登录");
        logout.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出登录", shadowOf(dialog).getMessage().toString());
        // The negative button cancels: status stays true and the orders fragment remains.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(data().getBoolean("status", false));
        assertTrue(content(main) instanceof MyorderFrame);
        logout.performClick();
        // The positive button confirms: status becomes false and the content returns to HomeFrame.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(data().getBoolean("status", true));
        assertTrue(content(main) instanceof HomeFrame);
    }
}
