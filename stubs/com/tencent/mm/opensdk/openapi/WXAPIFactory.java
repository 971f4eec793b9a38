// Stand-in for the WeChat SDK's WXAPIFactory, a billing stand-in that answers unpaid. The IWXAPI
// it makes reports WeChat installed at Build.PAY_SUPPORTED_SDK_INT. sendReq(PayReq) plays the
// WeChat app: it starts <context package>.wxapi.WXPayEntryActivity (FLAG_ACTIVITY_NEW_TASK)
// with a pay response in these int extras:
//     "_wxapi_command_type"       ConstantsAPI.COMMAND_PAY_BY_WX
//     "_wxapi_baseresp_errcode"   BaseResp.ErrCode.ERR_COMM (never ERR_OK; only a test builds that)
// handleIntent reads such a response back out of an intent and calls handler.onResp with it;
// it returns false when the extras are absent.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {

    static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StubApi(context);
    }

    private static class StubApi implements IWXAPI {
        private final Context context;

        StubApi(Context context) {
            this.context = context;
        }

        // The stand-in WeChat accepts any app ID.
        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)
                    || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            // Only pay responses are known to the stand-in.
            if (intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return Build.PAY_SUPPORTED_SDK_INT;
        }
    }
}
