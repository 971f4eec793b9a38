/*
 * Robolectric tests of the orders list on the main screen, plus static helpers that
 * OrderDetailTest imports. The helpers call the test server's HTTP API directly to create, cancel
 * and delete orders. They also open the orders tab, simulate pull gestures with raw touch events,
 * and page the list until an order row appears. The tests cover each row's status and buttons,
 * paging to the end and refreshing, cancel and long-press delete (each with one failed attempt
 * first), failed loads, and opening a detail. Orders a test creates are removed by the end of that
 * test.
 */
package com.ralratix.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralratix.android.model.CreateOrder;
import com.ralratix.android.model.OrderList;
import com.ralratix.android.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

public class OrderListTest extends AppTest {

    static String get(String path) throws IOException {
        // Appends the demo user's credentials after path, so path must already contain a query
        // string. The response body is read in full and decoded as UTF-8.
        URL url = new URL("http://127.0.0.1:" + server.port() + path + "&uid=1001&pwd=5f2b8c1e9a7d4036");
        try (InputStream in = url.openConnection().getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    static String createOrder() throws IOException {
        String body = get("/apph5/order/create?mid=1&gid=1&qq=1&source=android&cfrom=2");
        // Parses the create response with Gson into CreateOrder and returns the new order number,
        // the value the list shows after "订单号：".
        return new Gson().fromJson(body, CreateOrder.class).getRes().getOrder().getOrderno();
    }

    /**
     * Opens the orders tab and returns the ListView inside the pull-to-refresh wrapper once its
     * adapter exists, that is, once the first load has arrived.
     */
    static ListView orders(MainActivity main) {
        withText(main.findViewById(R.id.navigation), "订单").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_order)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    static void drag(View view, int dy) {
        // Runs queued main-thread work first. Then it sends one down, move and up sequence at x
        // 50, all with the same event time, moving from y 150 by dy: positive dy drags down,
        // negative dy drags up.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 150 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 150 + dy, 0));
    }

    /** Scrolls to the start (-1) or end (1) and pulls there. */
    static void pull(ListView list, int direction) {
        // Scrolls in half-height steps until the list cannot move further that way, so the pull
        // starts at the edge.
        while (list.canScrollVertically(direction)) {
            list.scrollListBy(direction * list.getHeight() / 2);
        }
        // The drag goes to the parent, the pull-to-refresh view, and against direction. Direction
        // -1 gives a 200-pixel drag down at the top; direction 1 gives a 200-pixel drag up at the
        // bottom.
        drag((View) list.getParent(), -200 * direction);
    }

    static View row(ListView list, int position) {
        // Builds a fresh row from the adapter rather than reading an on-screen child, so positions
        // beyond the visible area work too.
        return list.getAdapter().getView(position, null, list);
    }

    /** That order's row position; pulls up further pages until it shows. */
    static int at(ListView list, String orderno) {
        // Starts at 1 because position 0 is not an order. When i reaches the count, the next page
        // is pulled and waited for. The loop's only exit is finding the order.
        for (int i = 1; ; i++) {
            // An effectively final copy of i for the lambda.
            int n = i;
            if (n == list.getCount()) {
                pull(list, 1);
                waitFor(() -> list.getCount() > n);
            }
            if (withText(row(list, i), "订单号：" + orderno) != null) {
                return i;
            }
        }
    }

    static String status(View row) {
        TextView view = row.findViewById(R.id.tv_order_status);
        // null marks a hidden status label. "" means the label is shown but empty.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // Checks the latest dialog's message, then presses its positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void rowsShowEachOrderState() {
        loginAsDemo();
        ListView list = orders(startApp());
        View row = row(list, at(list, "100011"));
        for (String text : new String[] {"微信聊天记录恢复", "上门恢复", "￥99.00", "未支付"}) {
            assertNotNull(text, withText(row, text));
        }
        assertTrue(shown(row.findViewById(R.id.tv_cancel)) && shown(row.findViewById(R.id.bt_payment)));
        assertEquals(R.drawable.global_data_wechat,
                shadowOf(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
        // Expected status per order. 100009 expects "" because its label shows but is empty. None
        // of these orders may show cancel or pay. Only 100010, the cancelled order, lacks the
        // paid-completed mark.
        String[][] states = {{"100010", "订单已取消"}, {"100009", ""}, {"100008", "工单已取消"},
                {"100007", "未分配"}, {"100006", "派单成功"}, {"100005", "预约成功"}, {"100004", "服务中"},
                {"100001", "服务完成"}};
        for (String[] state : states) {
            row = row(list, at(list, state[0]));
            assertEquals(state[0], state[1], status(row));
            assertEquals(!state[0].equals("100010"), shown(row.findViewById(R.id.tv_pay_completed)));
            assertFalse(shown(row.findViewById(R.id.tv_cancel)) || shown(row.findViewById(R.id.bt_payment)));
        }
    }

    /** Pulls up pages to the toast of the end; then all orders show. */
    static void loadAll(ListView list) throws IOException {
        // The target is the count reported on page 1. The list then holds count + 1 items because
        // of position 0; for example, count 23 means pulling until getCount() is 24.
        int count = new Gson().fromJson(get("/apph5/api/orders?page=1"), OrderList.class).getRes().getCount();
        while (list.getCount() - 1 < count) {
            int shown = list.getCount();
            pull(list, 1);
            waitFor(() -> list.getCount() > shown);
        }
        // One more pull at the end must produce the end-of-data toast. Idling 600 ms of looper
        // time lets delayed posts run before the toast is read.
        ShadowToast.reset();
        pull(list, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("亲，数据加载完了噢"));
        assertEquals(count, list.getCount() - 1);
    }

    @Test
    public void pagingLoadsToTheEndAndPullingDownStartsAgain() throws IOException {
        loginAsDemo();
        ListView list = orders(startApp());
        loadAll(list);
        // Tops the orders up to the next multiple of ten. With 23 orders, 23 % 10 is 3, so 7 are
        // added; with exactly 30 orders, a full 10 are added.
        String[] added = new String[10 - (list.getCount() - 1) % 10];
        for (int i = 0; i < added.length; i++) {
            added[i] = createOrder();
        }
        Object shown = list.getAdapter();
        pull(list, -1);
        waitFor(() -> list.getAdapter() != shown);
        // After pulling down, the list holds only ten orders plus position 0, with the newest
        // created order first.
        assertEquals(11, list.getCount());
        assertNotNull(withText(row(list, 1), "订单号：" + added[added.length - 1]));
        // The first child is a TextView that must now carry the last-updated label.
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().contains("最后更新："));
        loadAll(list);
        for (String orderno : added) {
            get("/apph5/order/cancel?orderno=" + orderno);
            get("/apph5/order/delete?orderno=" + orderno);
        }
    }

    @Test
    public void cancelMarksTheRowCancelled() throws IOException {
        String orderno = createOrder();
        loginAsDemo();
        ListView list = orders(startApp());
        int position = at(list, orderno);
        // A failed cancel must leave the row unpaid; settle lets the failed request finish before
        // the check.
        failing("/apph5/order/cancel", 500, () -> {
            row(list, position).findViewById(R.id.tv_cancel).performClick();
            confirm("确认取消该订单");
            settle();
        });
        assertEquals("未支付", status(row(list, position)));
        row(list, position).findViewById(R.id.tv_cancel).performClick();
        confirm("确认取消该订单");
        waitFor(() -> "订单已取消".equals(status(row(list, position))));
        // After cancelling, the server reports the order's status as "1".
        assertEquals("1", server.orderStatus(orderno));
        get("/apph5/order/delete?orderno=" + orderno);
    }

    @Test
    public void longPressDeletesOnlyACancelledOrder() throws IOException {
        String orderno = createOrder();
        get("/apph5/order/cancel?orderno=" + orderno);
        loginAsDemo();
        ListView list = orders(startApp());
        // 100012 is unpaid, so its long press must return false and open no dialog.
        int unpaid = at(list, "100012");
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, row(list, unpaid), unpaid, 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        int position = at(list, orderno);
        // A failed delete leaves the cancelled order on the server with status "1".
        failing("/apph5/order/delete", 500, () -> {
            list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
            confirm("确认删除该订单");
            settle();
        });
        assertEquals("1", server.orderStatus(orderno));
        // The second long press is consumed and raises the delete dialog again.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0));
        Object shown = list.getAdapter();
        confirm("确认删除该订单");
        waitFor(() -> list.getAdapter() != shown);
        assertNull(server.orderStatus(orderno));
        // After the reload, the order is gone from the server, and that position no longer shows
        // it.
        assertNull(withText(row(list, position), "订单号：" + orderno));
    }

    @Test
    public void failedLoadsEndTheirPullAndCanBeRetried() {
        String path = "/apph5/api/orders";
        loginAsDemo();
        MainActivity main = startApp();
        // The very first load fails with HomeOfflineTest's FAILED toast.
        failing(path, 500, () -> {
            withText(main.findViewById(R.id.navigation), "订单").performClick();
            waitFor(() -> HomeOfflineTest.FAILED.equals(ShadowToast.getTextOfLatestToast()));
        });
        PullToRefreshListView view = main.findViewById(R.id.lv_order);
        ListView list = view.getRefreshableView();
        // Pulling up and pulling down must each end their refresh when the request fails with
        // status 0.
        for (int direction : new int[] {1, -1}) {
            failing(path, 0, () -> {
                pull(list, direction);
                waitFor(() -> !view.isRefreshing());
            });
        }
        // A successful pull down fills the list. Load-more then fails once, and the retry must add
        // rows.
        pull(list, -1);
        waitFor(() -> list.getAdapter() != null);
        int shown = list.getCount();
        failing(path, 0, () -> {
            pull(list, 1);
            waitFor(() -> !view.isRefreshing());
        });
        pull(list, 1);
        waitFor(() -> list.getCount() > shown);
    }

    @Test
    public void tapOpensTheOrdersDetail() {
        // The detail's intent carries the number under "Orderno" with a capital O, unlike the
        // "orderno" extra the payment screens read.
        assertEquals("100009", OrderDetailTest.open("100009").getIntent().getStringExtra("Orderno"));
    }
}
