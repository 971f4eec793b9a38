package com.ralratix.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Fits pt sizes to a design of the given width: after activate(), N pt measure N/designWidth of
 * the screen's width, in the application's resources and in every activity created afterwards.
 * dp and sp sizes are left as they are.
 */
public class RudenessScreenHelper {

    private Application mApplication;
    private float mDesignWidth;

    public RudenessScreenHelper(Application application, float designWidth) {
        mApplication = application;
        mDesignWidth = designWidth;
    }

    public void activate() {
        resetDensity(mApplication.getResources().getDisplayMetrics());
        mApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                resetDensity(activity.getResources().getDisplayMetrics());
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    //1pt = xdpi / 72 px, so xdpi = widthPixels * 72 / designWidth makes 1pt = widthPixels / designWidth
    private void resetDensity(DisplayMetrics metrics) {
        metrics.xdpi = metrics.widthPixels * 72f / mDesignWidth;
    }
}
