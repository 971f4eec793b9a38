/*
 * Robolectric tests of app startup and screen scaling. The first test idles the main looper so the
 * splash activity can finish and hand off to MainActivity, whose content container must hold
 * HomeFrame. The second checks that both the application's and an activity's metrics map 1242 pt
 * onto the full screen width, while dp still scales by density alone.
 */
package com.ralratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.ralratix.android.ui.HomeFrame;
import com.ralratix.android.ui.MainActivity;
import com.ralratix.android.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class StartTest extends AppTest {

    @Test
    public void appStartsOnTheHomeTab() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock 600 ms and runs the delayed tasks that fall due, so the
        // splash must finish within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(splash.isFinishing());
        MainActivity main = next(splash, MainActivity.class);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content) instanceof HomeFrame);
    }

    @Test
    public void ptSizesFitTheDesignWidthAndDpStays() {
        DisplayMetrics app = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        DisplayMetrics activity = startApp().getResources().getDisplayMetrics();
        // Both sets of metrics are checked, since one can be scaled while the other is not.
        for (DisplayMetrics dm : new DisplayMetrics[] {app, activity}) {
            // PT converts as value × xdpi / 72, so this holds only when xdpi = widthPixels × 72 /
            // 1242; a 1080 px wide screen needs an xdpi of about 62.61.
            assertEquals(dm.widthPixels, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 1242, dm), 0.01);
            // DIP converts as value × density, so changing xdpi for pt must leave the dp results
            // alone.
            assertEquals(dm.density * 10, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm), 0.01);
        }
    }
}
