// Stand-in for Fresco's entry point, of which the app calls only initialize (the real one fails
// under Robolectric; see the README). The app shows no Fresco views, so there is nothing to set up.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    private Fresco() {
    }

    public static void initialize(Context context) {
    }
}
