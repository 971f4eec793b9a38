/*
 * Declares the app's custom message permission name as a string constant.
 */
package com.ralratix.android;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.ralratix.android.permission.JPUSH_MESSAGE";
    }
}
