/*
 * Robolectric tests of the payment flows. They cover the order payment screen opened from an
 * unpaid row's pay button, the service payment screen opened from a detail, the result screens,
 * and WXPayEntryActivity. Tests that declare PaidPayTask replace PayTask.payV2 with it, which
 * records the order string and answers resultStatus "9000"; without it the Alipay path ends on the
 * failure screen. The WeChat path is checked through the "wxpay" preferences the app writes and
 * the intent it starts, which is replayed with chosen error codes. When an endpoint fails, the
 * payment screen must stay open and show the FAILED toast.
 */
package com.ralratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralratix.android.ui.MainActivity;
import com.ralratix.android.ui.OrderDetailActivity;
import com.ralratix.android.ui.OrderImmediatelyAcrivity;
import com.ralratix.android.ui.PayresulServiceActivity;
import com.ralratix.android.ui.PayresultActivity;
import com.ralratix.android.ui.ServiceImmediatelyActivity;
import com.ralratix.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class PayTest extends AppTest {

    /** Alipay answering paid; it keeps the order string it was handed. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Set in payV2 and read later by the test; volatile makes the write visible even if payV2
         * runs on another thread.
         */
        static volatile String orderInfo;

        @Implementation
        protected Map<String, String> payV2(String info, boolean showLoading) {
            orderInfo = info;
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            return result;
        }
    }

    @Test
    public void orderPaymentScreenShowsTheOrderAndMovesTheTick() {
        OrderImmediatelyAcrivity pay = payScreen();
        assertIcon(pay, R.id.iv_order_icon, R.drawable.global_data_wechat);
        assertText(pay, R.id.tv_order_description, "微信聊天记录恢复");
        assertText(pay, R.id.tv_gm_name, "上门恢复");
        // assertTicks takes the WeChat tick first, then the Alipay tick. WeChat starts selected,
        // and choosing either way deselects the other.
        assertTicks(pay, R.drawable.pay_checkbox_select, R.drawable.pay_checkbox_normal);
        pay.findViewById(R.id.ll_pay_alipay).performClick();
        assertTicks(pay, R.drawable.pay_checkbox_normal, R.drawable.pay_checkbox_select);
        pay.findViewById(R.id.ll_pay_wechan).performClick();
        assertTicks(pay, R.drawable.pay_checkbox_select, R.drawable.pay_checkbox_normal);
        pay.findViewById(R.id.ll_back).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void alipayUnpaidShowsFailureAndCompleteCloses() {
        PayresultActivity result = payByAlipay();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Failure shows red 0xfff53d3d; the success tests expect grey 0xff4c4c4c.
        assertResult(result, "支付失败", R.drawable.pay_fail, 0xfff53d3d);
        assertIcon(result, R.id.iv_order_icon, R.drawable.global_data_wechat);
        assertText(result, R.id.tv_order_description, "微信聊天记录恢复");
        assertText(result, R.id.tv_gm_name, "上门恢复");
        assertText(result, R.id.tv_order_price, "￥99.00");
        assertText(result, R.id.tv_order_price_max, "￥99.00");
        result.findViewById(R.id.bt_complete).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void alipayPaidShowsSuccess() {
        PayresultActivity result = payByAlipay();
        // Only the start of the order string is checked: the order number and the amount.
        assertTrue(PaidPayTask.orderInfo.startsWith("out_trade_no=100011&total_amount=99.00&"));
        assertResult(result, "支付宝支付成功", R.drawable.pay_success, 0xff4c4c4c);
    }

    @Test
    public void wechatPayKeepsTheOrderAndShowsItsAnswer() {
        OrderImmediatelyAcrivity pay = payScreen();
        // WeChat is the default way, so pressing pay here takes the WeChat path.
        pay.findViewById(R.id.bt_immeddiately).performClick();
        waitFor(pay::isFinishing);
        // The app stores the order's details in these preferences, and the tests expect them on
        // the result screen after WeChat answers.
        SharedPreferences wx = RuntimeEnvironment.getApplication().getSharedPreferences("wxpay", Context.MODE_PRIVATE);
        assertEquals("order", wx.getString("from", null));
        assertEquals("99.00", wx.getString("order_price", null));
        assertEquals("微信聊天记录恢复", wx.getString("order_description", null));
        assertEquals("上门恢复", wx.getString("gm_name", null));
        assertEquals("微信", wx.getString("order_icon", null));
        // peek reads the started intent without removing it, so next can still find it, and it is
        // kept here for replay below.
        Intent answer = shadowOf(pay).peekNextStartedActivity();
        WXPayEntryActivity entry = next(pay, WXPayEntryActivity.class);
        // With no error code in the intent, the entry activity opens the failure result and
        // finishes itself.
        PayresultActivity result = next(entry, PayresultActivity.class);
        assertTrue(entry.isFinishing());
        assertResult(result, "支付失败", R.drawable.pay_fail, 0xfff53d3d);
        assertIcon(result, R.id.iv_order_icon, R.drawable.global_data_wechat);
        assertText(result, R.id.tv_gm_name, "上门恢复");

        // Replaying with ERR_OK gives the success result. ERR_USER_CANCEL gives only a toast and
        // closes the entry.
        entry = wxAnswer(answer, BaseResp.ErrCode.ERR_OK);
        assertResult(next(entry, PayresultActivity.class), "微信支付成功", R.drawable.pay_success, 0xff4c4c4c);
        entry = wxAnswer(answer, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void servicePaymentByBothWays() {
        MainActivity main = orders();
        ListView list = list(main);
        int at = position(list, "100004");
        list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
        OrderDetailActivity detail = next(main, OrderDetailActivity.class);
        // Waiting for the service name confirms that order 100004's detail, with its unpaid
        // service order, has loaded.
        waitFor(() -> withText(detail.findViewById(R.id.tv_service_name), "数据导出") != null);

        ServiceImmediatelyActivity pay = serviceScreen(detail);
        assertText(pay, R.id.tv_service_name, "数据导出");
        assertText(pay, R.id.tv_service_scheme, "服务方案：将恢复的聊天记录导出到电脑");
        assertText(pay, R.id.tv_order_price, "￥30.00");
        assertText(pay, R.id.tv_service_money, "￥30.00");
        pay.findViewById(R.id.ll_pay_alipay).performClick();
        pay.findViewById(R.id.bt_immeddiately).performClick();
        waitFor(pay::isFinishing);
        // For the Alipay leg, the recorded string uses the service order number and its price.
        assertTrue(PaidPayTask.orderInfo.startsWith("out_trade_no=S10000402&total_amount=30.00&"));
        PayresulServiceActivity result = next(pay, PayresulServiceActivity.class);
        assertResult(result, "支付宝支付成功", R.drawable.pay_success, 0xff4c4c4c);
        assertText(result, R.id.tv_service_name, "数据导出");
        assertText(result, R.id.tv_service_money, "30.00");
        result.findViewById(R.id.bt_complete).performClick();
        assertTrue(result.isFinishing());

        // The WeChat leg runs on a fresh service screen. It stores "service" as from, where the
        // order flow stores "order", and ends on PayresulServiceActivity.
        pay = serviceScreen(detail);
        pay.findViewById(R.id.bt_immeddiately).performClick();
        waitFor(pay::isFinishing);
        SharedPreferences wx = RuntimeEnvironment.getApplication().getSharedPreferences("wxpay", Context.MODE_PRIVATE);
        assertEquals("service", wx.getString("from", null));
        result = next(next(pay, WXPayEntryActivity.class), PayresulServiceActivity.class);
        assertResult(result, "支付失败", R.drawable.pay_fail, 0xfff53d3d);
        assertText(result, R.id.tv_service_name, "数据导出");
        assertText(result, R.id.tv_order_price_max, "30.00");
    }

    @Test
    public void payingWaitsForTheDetailAndErrorsKeepTheScreen() {
        // With the detail endpoint failing, the payment screen still opens but shows FAILED.
        // Pressing pay then toasts again and the screen stays.
        failing("/apph5/api/odinfo-v2", 500, () -> {
            MainActivity main = orders();
            ListView list = list(main);
            list.getAdapter().getView(position(list, "100011"), null, list).findViewById(R.id.bt_payment).performClick();
            OrderImmediatelyAcrivity pay = next(main, OrderImmediatelyAcrivity.class);
            waitFor(() -> HomeOfflineTest.FAILED.equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            pay.findViewById(R.id.bt_immeddiately).performClick();
            assertEquals(HomeOfflineTest.FAILED, ShadowToast.getTextOfLatestToast());
            assertFalse(pay.isFinishing());
        });
        // Orders and service orders use different payment endpoints; each is checked with both
        // ways.
        assertPaymentErrors(payScreen(), "/apph5/order/payment");
        assertPaymentErrors(serviceScreen(OrderDetailTest.open("100004")), "/apph5/order/svr-payment");
    }

    /** Both ways, with the payment call failing: a toast, and the screen stays. */
    private static void assertPaymentErrors(Activity pay, String path) {
        failing(path, 500, () -> {
            for (int way : new int[] {R.id.ll_pay_alipay, R.id.ll_pay_wechan}) {
                // Clears the toast so that each way's toast is seen on its own.
                ShadowToast.reset();
                pay.findViewById(way).performClick();
                pay.findViewById(R.id.bt_immeddiately).performClick();
                waitFor(() -> HomeOfflineTest.FAILED.equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(pay.isFinishing());
            }
        });
    }

    private static MainActivity orders() {
        loginAsDemo();
        MainActivity main = startApp();
        withText(main.findViewById(R.id.navigation), "订单").performClick();
        return main;
    }

    private static ListView list(MainActivity main) {
        // The list may not exist right after the tab click. The helper waits for it, then for more
        // than one item, meaning at least one order besides position 0.
        waitFor(() -> main.findViewById(R.id.lv_order) != null);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_order)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return list;
    }

    /** The list position (the pull indicator counted) of the row showing this order. */
    private static int position(ListView list, String orderno) {
        // Unlike OrderListTest.at, this never pulls more pages, so the order must be in the first
        // load.
        for (int i = 1; ; i++) {
            if (withText(list.getAdapter().getView(i, null, list), "订单号：" + orderno) != null) {
                return i;
            }
        }
    }

    /** The payment screen of unpaid order 100011 (微信, 上门恢复, 99.00), opened by its 去支付. */
    private static OrderImmediatelyAcrivity payScreen() {
        MainActivity main = orders();
        ListView list = list(main);
        list.getAdapter().getView(position(list, "100011"), null, list).findViewById(R.id.bt_payment).performClick();
        OrderImmediatelyAcrivity pay = next(main, OrderImmediatelyAcrivity.class);
        // Waiting for the price confirms that the order's details have arrived.
        waitFor(() -> withText(pay.findViewById(R.id.tv_order_price), "￥99.00") != null);
        return pay;
    }

    private static PayresultActivity payByAlipay() {
        OrderImmediatelyAcrivity pay = payScreen();
        pay.findViewById(R.id.ll_pay_alipay).performClick();
        pay.findViewById(R.id.bt_immeddiately).performClick();
        waitFor(pay::isFinishing);
        return next(pay, PayresultActivity.class);
    }

    private static ServiceImmediatelyActivity serviceScreen(OrderDetailActivity detail) {
        detail.findViewById(R.id.bt_pay).performClick();
        return next(detail, ServiceImmediatelyActivity.class);
    }

    private static WXPayEntryActivity wxAnswer(Intent answer, int errCode) {
        // Copies the intent the app started, adds the error code under the SDK's response key, and
        // builds a new, fully set-up entry activity from it.
        Intent intent = new Intent(answer).putExtra("_wxapi_baseresp_errcode", errCode);
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    private static void assertText(Activity activity, int id, String text) {
        assertEquals(text, ((TextView) activity.findViewById(id)).getText().toString());
    }

    private static void assertIcon(Activity activity, int id, int drawable) {
        ImageView view = activity.findViewById(id);
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static void assertTicks(Activity pay, int wechat, int alipay) {
        assertIcon(pay, R.id.iv_wei_icon, wechat);
        assertIcon(pay, R.id.iv_pay_icon, alipay);
    }

    private static void assertResult(Activity result, String message, int icon, int color) {
        assertText(result, R.id.tv_pay_message, message);
        assertEquals(color, ((TextView) result.findViewById(R.id.tv_pay_message)).getCurrentTextColor());
        assertIcon(result, R.id.iv_icon_pay, icon);
    }
}
