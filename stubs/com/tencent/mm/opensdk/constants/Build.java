// Stand-in for the WeChat SDK's Build: the lowest WeChat app API level that supports pay.
package com.tencent.mm.opensdk.constants;

public final class Build {

    public static final int PAY_SUPPORTED_SDK_INT = 570425345;

    private Build() {
    }
}
