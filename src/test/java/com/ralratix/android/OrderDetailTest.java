/*
 * Robolectric tests of the order detail screen and of the service-order list and service payment
 * screen it leads to. open logs in and starts the app. It then uses OrderListTest.at to page the
 * orders list until the wanted order appears, taps that row, and waits until the detail shows the
 * order number. The tests check labels, the step highlight, icons and buttons for fixed demo
 * orders. They also use one order created through the server's HTTP API, which is cancelled and
 * deleted by the end of its test.
 */
package com.ralratix.android;

import static com.ralratix.android.OrderListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralratix.android.ui.MainActivity;
import com.ralratix.android.ui.OrderDetailActivity;
import com.ralratix.android.ui.OrderImmediatelyAcrivity;
import com.ralratix.android.ui.ServiceActivity;
import com.ralratix.android.ui.ServiceImmediatelyActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderDetailTest extends AppTest {

    static OrderDetailActivity open(String orderno) {
        loginAsDemo();
        MainActivity main = startApp();
        ListView list = orders(main);
        int position = at(list, orderno);
        list.performItemClick(row(list, position), position, 0);
        OrderDetailActivity detail = next(main, OrderDetailActivity.class);
        // Returns only after tv_order_no shows orderno, so callers can read the loaded fields
        // straight away.
        waitFor(() -> orderno.equals(text(detail, R.id.tv_order_no)));
        return detail;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int id(String name) {
        // Looks up a view id by its resource name, so the step loop can build tv_step_N and
        // iv_step_N from a number. getIdentifier yields 0 when no such id exists.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.ralratix.android");
    }

    static int image(Activity activity, int id) {
        // The resource id the ImageView's drawable was created from, read through the Robolectric
        // shadow, so icons can be compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps 支付; ServiceImmediatelyActivity shows order[1..4]. */
    static void pay(Activity from, View button, String... order) {
        button.performClick();
        Activity pay = next(from, ServiceImmediatelyActivity.class);
        // order follows the row layout of newestServiceOrderShowsAndPays. [1] is the service order
        // number, expected as the "orderno" extra; [2] is the name, [3] the price without ￥, and
        // [4] the scheme. [0] is not read here.
        assertEquals(order[1], pay.getIntent().getStringExtra("orderno"));
        for (String text : new String[] {order[2], "￥" + order[3], "服务方案：" + order[4]}) {
            // Each text must appear somewhere in the payment screen's view tree; the assertion
            // message names any text that is missing.
            assertNotNull(text, withText(pay.getWindow().getDecorView(), text));
        }
    }

    @Test
    public void unpaidOrderPaysAndPullingDownReloadsIt() throws IOException {
        // A fresh order, so that cancelling and deleting it later leaves the fixed demo orders
        // used by other tests untouched.
        String orderno = createOrder();
        OrderDetailActivity detail = open(orderno);
        assertEquals("短信数据恢复", text(detail, R.id.tv_order_name));
        assertEquals("远程恢复", text(detail, R.id.tv_order_type));
        assertEquals("￥39.00", text(detail, R.id.tv_order_money));
        assertEquals("未支付", text(detail, R.id.tv_order_pay_status));
        assertEquals("￥39.00", text(detail, R.id.tv_order_money_bottom));
        assertTrue(shown(detail.findViewById(R.id.ll_bottom)));
        detail.findViewById(R.id.bt_immeddiately).performClick();
        assertEquals(orderno, next(detail, OrderImmediatelyAcrivity.class).getIntent().getStringExtra("orderno"));
        SwipeRefreshLayout refresh = detail.findViewById(R.id.main_srl);
        // With the detail endpoint failing, a pull must still end the refresh and keep the status
        // already shown.
        failing("/apph5/api/odinfo-v2", 500, () -> {
            drag(refresh, 200);
            waitFor(() -> !refresh.isRefreshing());
        });
        assertEquals("未支付", text(detail, R.id.tv_order_pay_status));

        get("/apph5/order/cancel?orderno=" + orderno);
        // After the order is cancelled on the server, pulling again reloads the detail. The test
        // waits on tv_status, then checks that the cancelled state hides the engineer, service and
        // bottom bars.
        drag(detail.findViewById(R.id.main_srl), 200);
        waitFor(() -> text(detail, R.id.tv_status).equals("订单已取消"));
        assertEquals("订单已取消", text(detail, R.id.tv_order_pay_status));
        assertFalse(shown(detail.findViewById(R.id.ll_engineer)) || shown(detail.findViewById(R.id.ll_service)));
        assertFalse(shown(detail.findViewById(R.id.ll_bottom)));
        detail.findViewById(R.id.ll_back).performClick();
        assertTrue(detail.isFinishing());
        get("/apph5/order/delete?orderno=" + orderno);
    }

    @Test
    public void paidOrderShowsItsServiceStep() {
        // Each row holds: the order number; step N, whose tv_step_N and iv_step_N must be
        // highlighted; the large step icon; and the engineer number, or null when the engineer
        // block must be hidden. 100002 and 100001 both sit at step 5.
        Object[][] orders = {{"100007", 1, R.drawable.details_process_success, null},
                {"100005", 3, R.drawable.details_process_appointment, "E0302"},
                {"100004", 4, R.drawable.details_process_inservice, "E0303"},
                {"100002", 5, R.drawable.details_process_complete, "E0305"},
                {"100001", 5, R.drawable.details_process_complete, "E0306"},
                {"100006", 2, R.drawable.details_process_engineer, "E0301"}};
        // Keeps the last screen opened, order 100006, for the checks after the loop.
        OrderDetailActivity detail = null;
        for (Object[] order : orders) {
            detail = open((String) order[0]);
            TextView step = detail.findViewById(id("tv_step_" + order[1]));
            assertEquals(Color.rgb(63, 128, 197), step.getCurrentTextColor());
            assertEquals(R.drawable.details_process_select, image(detail, id("iv_step_" + order[1])));
            assertEquals(order[2], image(detail, R.id.iv_icon));
            assertEquals(order[3] != null, shown(detail.findViewById(R.id.ll_engineer)));
            if (order[3] != null) {
                assertEquals(order[3], text(detail, R.id.tv_engineer_no));
            }
        }
        assertEquals("日历数据恢复", text(detail, R.id.tv_order_name));
        // The expected text is formatted with SimpleDateFormat in the JVM's default time zone, so
        // it depends on the zone of the machine running the test.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1524637800000L)),
                text(detail, R.id.tv_order_createtime));
        // Tapping the engineer's contact must start an activity with exactly this URI for uin
        // 20001.
        detail.findViewById(R.id.tv_engineer_qq).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=20001",
                shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void newestServiceOrderShowsAndPays() {
        // Columns are: order number; service order number, or null when the newest service order
        // is paid; service name; price without ￥; scheme text. A non-null [1] means bt_pay must
        // show, and pay then checks the payment screen.
        String[][] orders = {{"100004", "S10000402", "数据导出", "30.00", "将恢复的聊天记录导出到电脑"},
                {"100002", "S10000202", "数据导出", "15.00", "将恢复的短信导出为表格"},
                {"100003", null, "深度扫描", "20.00", "扫描已删除的照片缩略图"},
                {"100001", null, "数据导出", "10.00", "将恢复的联系人导入手机"}};
        for (String[] order : orders) {
            OrderDetailActivity detail = open(order[0]);
            assertEquals(order[2], text(detail, R.id.tv_service_name));
            assertEquals("￥" + order[3], text(detail, R.id.tv_service_money));
            assertEquals("服务方案：" + order[4], text(detail, R.id.tv_service_scheme));
            assertEquals(order[1] == null ? "支付完成" : "未支付", text(detail, R.id.tv_service_status));
            assertEquals(order[1] != null, shown(detail.findViewById(R.id.bt_pay)));
            if (order[1] != null) {
                pay(detail, detail.findViewById(R.id.bt_pay), order);
            }
        }
    }

    @Test
    public void moreListsEveryServiceOrder() {
        // Order 100004 has three service orders. Rows start at position 1 because position 0 of a
        // pull list is not an order row.
        OrderDetailActivity detail = open("100004");
        detail.findViewById(R.id.ll_more).performClick();
        ServiceActivity service = next(detail, ServiceActivity.class);
        ListView list = ((PullToRefreshListView) service.findViewById(R.id.lv_service)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getCount());
        for (String text : new String[] {"深度扫描", "￥20.00", "服务方案：扫描手机存储中残留的聊天记录", "支付完成"}) {
            assertNotNull(text, withText(row(list, 1), text));
        }
        assertFalse(shown(row(list, 1).findViewById(R.id.bt_pay)));
        View unpaid = row(list, 2);
        assertNotNull(withText(unpaid, "未支付"));
        // The unpaid row here is the same service order as 100004's row in
        // newestServiceOrderShowsAndPays, so the same expected values apply.
        pay(service, unpaid.findViewById(R.id.bt_pay), "100004", "S10000402", "数据导出", "30.00", "将恢复的聊天记录导出到电脑");

        // A successful reload installs a different adapter, so waiting for the reference to change
        // shows that the reload has finished.
        Object shown = list.getAdapter();
        pull(list, -1);
        waitFor(() -> list.getAdapter() != shown);
        assertEquals(3, list.getCount());
        PullToRefreshListView view = service.findViewById(R.id.lv_service);
        // For both failing statuses, 500 and 0, the pull must end its refresh and keep the three
        // rows.
        for (int status : new int[] {500, 0}) {
            failing("/apph5/api/odinfo-v2", status, () -> {
                pull(list, -1);
                waitFor(() -> !view.isRefreshing());
            });
        }
        assertEquals(3, list.getCount());
        service.findViewById(R.id.ll_back).performClick();
        assertTrue(service.isFinishing());
    }
}
