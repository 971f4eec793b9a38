/*
 * Base activity that hands each runtime permission result, with itself as the target, to
 * PermissionGen instead of handling it here.
 */
package com.ralratix.android.ui;

import android.app.Activity;
import android.support.annotation.NonNull;

import kr.co.namee.permissiongen.PermissionGen;

public class BaseActivity extends Activity {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
