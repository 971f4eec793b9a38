/*
 * Checks the home tab when the server cannot be reached. The first load toasts a failure, and each
 * tap that would open a page or the feedback screen toasts again instead of starting an activity.
 */
package com.ralratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeOfflineTest extends AppTest {
    static final String FAILED = "连接失败，请检查网络";

    @BeforeClass
    public static void pointAppAtNothing() {
        // JUnit runs the inherited pointAppAtServer first, so this later assignment wins and sends
        // the app to port 1 instead.
        System.setProperty("shop.url", "http://127.0.0.1:1/");
    }

    @Test
    public void unreachableServerToastsOnEachTap() {
        Activity main = startApp();
        View home = HomeTest.home(main);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        // Clears activities started before the taps, so each null check reflects only its own tap.
        shadowOf(main).clearNextStartedActivities();
        GridView grid = home.findViewById(R.id.imageGrid);
        Runnable[] taps = {() -> grid.performItemClick(grid, 3, 3),
                () -> home.findViewById(R.id.iv_zhaoff).performClick(),
                () -> home.findViewById(R.id.tv_Common_problem).performClick(),
                () -> home.findViewById(R.id.tv_Service_flow).performClick(),
                () -> home.findViewById(R.id.ll_tellme).performClick()};
        for (Runnable tap : taps) {
            // Resetting before each tap makes the toast checked below the one that tap produced.
            ShadowToast.reset();
            tap.run();
            assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }
}
