// Stand-in for Fresco's entry point (the real initialize fails under Robolectric; see
// shared/NOTES.md): initialize only notes that it was called, readable by hasBeenInitialized().
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    private static volatile boolean initialized;

    private Fresco() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean hasBeenInitialized() {
        return initialized;
    }
}
