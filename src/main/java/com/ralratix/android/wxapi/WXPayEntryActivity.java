/*
 * Receives WeChat pay results and turns them into the app's result screens. onCreate and
 * onNewIntent both pass their intent to the IWXAPI, which calls onResp. For a pay response, the
 * "from" value in the "wxpay" preferences selects PayresultActivity with stored order fields or
 * PayresulServiceActivity with stored service fields. Success and ERR_COMM open the chosen screen
 * with status true or false, and a user cancel only toasts and closes.
 */
package com.ralratix.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ralratix.android.MyApplication;
import com.ralratix.android.ui.PayresulServiceActivity;
import com.ralratix.android.ui.PayresultActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // Replacing the stored intent keeps getIntent in step with the result now being handled
        // when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {
	}
	/**
	 * Set from preferences on each pay response and read only inside onResp.
	 */
	String from;
	@Override
	public void onResp(BaseResp resp) {
		Log.d("weixinpay", "onPayFinish, errCode = " + resp.errCode);
		
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("wxpay", MODE_PRIVATE);
			// An unset value counts as "order"; any other value, for example "service", selects
			// the service result screen.
			from = pref.getString("from","order");
				// Codes other than these three, and responses of other types, match no branch, so
				// no screen opens and this activity is not finished.
				switch (resp.errCode){
					case BaseResp.ErrCode.ERR_OK:
						Toast.makeText(this,"支付成功",Toast.LENGTH_SHORT).show();
						if (from.equals("order")){
							Intent intent = new Intent(this, PayresultActivity.class);
							intent.putExtra("payresult","微信支付成功");
							// Each stored field defaults to the string "0" when it was never
							// saved.
							intent.putExtra("order_price",pref.getString("order_price","0"));
							intent.putExtra("order_description",pref.getString("order_description","0"));
							intent.putExtra("gm_name",pref.getString("gm_name","0"));
							intent.putExtra("order_icon",pref.getString("order_icon","0"));
							intent.putExtra("status",true);
							startActivity(intent);
							finish();
						}else {
							Intent intent = new Intent(this, PayresulServiceActivity.class);
							intent.putExtra("payresult","微信支付成功");
							intent.putExtra("status",true);
							intent.putExtra("service_name",pref.getString("service_name","0"));
							intent.putExtra("service_money",pref.getString("service_money","0"));
							startActivity(intent);
							finish();
						}
						break;
					case BaseResp.ErrCode.ERR_COMM:
						Toast.makeText(this,"支付失败",Toast.LENGTH_SHORT).show();
						if (from.equals("order")){
							Intent intent = new Intent(this, PayresultActivity.class);
							intent.putExtra("payresult","支付失败");
							intent.putExtra("status",false);
							intent.putExtra("order_price",pref.getString("order_price","0"));
							intent.putExtra("order_description",pref.getString("order_description","0"));
							intent.putExtra("gm_name",pref.getString("gm_name","0"));
							intent.putExtra("order_icon",pref.getString("order_icon","0"));
							startActivity(intent);
							finish();
						}else {
							Intent intent = new Intent(this, PayresulServiceActivity.class);
							intent.putExtra("payresult","支付失败");
							intent.putExtra("status",false);
							intent.putExtra("service_name",pref.getString("service_name","0"));
							intent.putExtra("service_money",pref.getString("service_money","0"));
							startActivity(intent);
							finish();
						}
						break;
					// Cancel opens no result screen; finishing just uncovers whatever screen lies
					// beneath.
					case BaseResp.ErrCode.ERR_USER_CANCEL:
						Toast.makeText(this,"支付取消",Toast.LENGTH_SHORT).show();
						finish();
						break;
				}
		}
	}
}
