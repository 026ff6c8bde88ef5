/*
 * Drives the app's bill list, order detail, order search, refund and refund-receipt screens under
 * Robolectric against the harness server, checking what each screen shows, which screen it starts
 * next and what reaches a Bluetooth printer. Most tests first seed orders and refunds through the
 * server's own signed endpoints (pay, qr, refund) or its console, then launch screens, click, pull
 * lists and drag date wheels, and wait on the UI. The rows and clickRow helpers both step past the
 * pull-to-refresh header row. Tests that print call printerChosen first, and printed then polls
 * the one shared printout.
 */
package com.zalvivel.lfys;

import static com.zalvivel.lfys.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvivel.lfys.activity.BillActivity;
import com.zalvivel.lfys.activity.HomeActivity;
import com.zalvivel.lfys.activity.OrderDetailsActivity;
import com.zalvivel.lfys.activity.OrderSearchActivity;
import com.zalvivel.lfys.activity.PayResultActivity;
import com.zalvivel.lfys.activity.QRCodePayActivity;
import com.zalvivel.lfys.activity.RefundActivity;
import com.zalvivel.lfys.activity.RefundDetailActivity;
import com.zalvivel.lfys.activity.RefundItemDetailActivity;
import com.zalvivel.lfys.activity.RefundTipActivity;
import com.zalvivel.lfys.mpv.bean.OrderListBean;
import com.zalvivel.lfys.mpv.bean.RefundListBean;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/** Bills, order detail and search, refunds and their receipts, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends AppHarness.WithServer {
    /** Customers' pay codes: the first two digits pick the channel, an even last digit pays at once. */
    private static final String ALIPAY = "2800000000000000", WXPAY = "1300000000000000", UNPAY = "6200000000000000";

    /**
     * Bluetooth address of the bonded printer; printerChosen registers it and sets it as the
     * chosen printer, and printout listens on it.
     */
    private static final String PRINTER = "00:11:22:AA:BB:CC";
    /**
     * Collects what is sent to the printer with that address; it is shared by every assertion on
     * printed text in one test.
     */
    private final Printout printout = new Printout(PRINTER);

    // ---- the server's side: orders made through its own endpoints, as a terminal would ----

    /** A pay-code payment taken by admin (mid 101); returns the order id. */
    private String pay(String code, String money) throws Exception {
        // The signed JSON reply carries the new order's id under "orderid", and the server refunds
        // and looks up orders by that id.
        return signedCall("payapi/pay/barcode", "service", "pay.comm.barcode", "money", money, "dynamic_id", code,
                "mid", "101").get("orderid").getAsString();
    }

    /** A QR order waiting for the customer. */
    private String qr(String channel, String money) throws Exception {
        // The service name is built from the channel, so qr("wxpay", "5.00") asks for
        // "wxpay.comm.qrcode"; nothing pays the order until the console's "pay orderid=" command
        // does.
        return signedCall("payapi/pay/qrcode", "service", channel + ".comm.qrcode", "money", money, "mid", "101")
                .get("orderid").getAsString();
    }

    /** A refund asked for by admin; returns its refund_no. */
    private String refund(String orderid, String money, String reason) throws Exception {
        // refundmoney may be less than the order's money, which leaves the order partly refunded;
        // the refund stays pending until the console's settle_refund command settles it.
        return signedCall("payapi/pay/refund_order", "service", "pay.comm.refund_order", "orderid", orderid,
                "refundmoney", money, "reason", reason, "mid", "101").get("refund_no").getAsString();
    }

    // ---- the screens ----

    @SuppressWarnings("unchecked")
    private static <T extends ListAdapter> T rows(Activity a, int id) {
        // PullToRefreshListView wraps a plain ListView, and the screens' ids point at the wrapper,
        // not at the ListView.
        ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
        // A ListView with a header wraps the screen's adapter in a HeaderViewListAdapter, so
        // getCount of the wrapped adapter counts orders only, without the header.
        return (T) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Clicks the n-th row (from 0) of a pull-to-refresh list, below its header. */
    private static void clickRow(Activity a, int id, int n) {
        ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
        // Adapter position n + 1 skips the single header row, and the id passed is the row's index
        // n; the clicked view is null because the listeners used here read only the position or
        // id.
        list.performItemClick(null, n + 1, n);
    }

    /** A finger pulling the list down from its top or up from its end, then letting go. */
    private static void pull(Activity a, int id, boolean up) {
        PullToRefreshListView view = a.findViewById(id);
        ListView list = view.getRefreshableView();
        // The list inside the pull-to-refresh wrapper is left with a pending layout under Robolectric.
        list.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        // Measuring and laying the list out at the wrapper's size gives it real child views, which
        // the scrolling below and the wrapper's at-top or at-end check need.
        list.layout(0, 0, view.getWidth(), view.getHeight());
        // Scrolling half a height once per item is always enough to reach the end, whatever the
        // row height, so the pull then starts from the last row.
        for (int i = 0; up && i < list.getCount(); i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        // sign is -1 for a pull up, so the finger moves toward the top of the screen; for a pull
        // down it moves toward the bottom.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f, sign = up ? -1 : 1;
        long t = SystemClock.uptimeMillis();
        // The first move of 100 px goes to onInterceptTouchEvent so the wrapper takes over the
        // gesture from the list before any pulling starts.
        view.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + sign * 100, 0));
        // Once intercepted, moves go to onTouchEvent; the jump to 1200 px is far past any refresh
        // threshold, so letting go at that point starts a refresh.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + sign * 102, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + sign * 1200, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + sign * 1200, 0));
    }

    // ---- the Bluetooth printer: a bonded device whose RFCOMM socket the test reads ----

    private void printerChosen() throws Exception {
        // The shadow adapter starts off disabled, and the printing code would find no printer
        // without this.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The RFCOMM socket the app opens must report this device, or printout would not get its
        // bytes.
        socketKnowsItsDevice(PRINTER);
        chosenPrinter(PRINTER);
        // Both flags must be on for a receipt to be printed; with either off, printed would time
        // out.
        prefs().putBoolean("sp_connect_printer", true);
        prefs().putBoolean("sp_print_customer_alliance", true);
    }

    /** Waits until the printer has received the text; returns all it printed so far. */
    private String printed(String expected) throws Exception {
        // Waits up to 10 s, reading the printout every 20 ms and calling idleFor(0) between reads
        // so the app's queued work can go on writing.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            String text = printout.text();
            if (text.contains(expected)) {
                return text;
            }
            idleFor(0);
            Thread.sleep(20);
        }
        // Showing everything printed so far makes a wrong or partly printed receipt easy to see in
        // the failure.
        throw new AssertionError("not printed: " + expected + "\nprinted: "
                + printout.text());
    }

    // ---- the jobs ----

    @Test
    public void billListShowsTotalsPagesChannelsDatesRefreshesByItselfAndOpensAnOrder() throws Exception {
        // Ten Alipay orders fill exactly the first page of the bill list, so the other three only
        // show after a pull up.
        loggedIn("1", "1,2,6");
        for (int i = 0; i < 10; i++) {
            pay(ALIPAY, "1.00");
        }
        String wx = pay(WXPAY, "12.50");
        pay(UNPAY, "20.00");
        // The amounts fit the totals asserted below: 10 × 1.00 + 12.50 + 20.00 = 42.50 paid, and
        // 42.50 minus the 2.50 refund gives ￥40; the unpaid 5.00 QR order is counted in neither.
        refund(wx, "2.50", "少找零");
        // Made last, this waiting order is the newest one and so ends up as row 0 once every order
        // is loaded.
        String waiting = qr("wxpay", "5.00");

        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.btn_topbar_right).performClick();
        BillActivity bill = launch(BillActivity.class, nextStarted(home));
        ListAdapter rows = rows(bill, R.id.lv_alipay_bill);
        // Only the first page of ten is shown at first, out of thirteen orders in all.
        waitUntil(() -> rows.getCount() == 10);
        assertEquals("￥40", text(bill, R.id.tv_money));
        assertEquals("￥42.5", text(bill, R.id.tv_total_money));

        pull(bill, R.id.lv_alipay_bill, true);
        // 10 + 1 WeChat + 1 UnionPay + 1 waiting QR = 13 rows once the next page has loaded.
        waitUntil(() -> rows.getCount() == 13);

        clickRow(bill, R.id.lv_alipay_bill, 0);
        Intent detail = nextStarted(bill);
        assertEquals(OrderDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(waiting, detail.getStringExtra("orderId"));

        bill.findViewById(R.id.rl_show_alipay_bill).performClick();
        // Tag 1 in the popup picks the WeChat channel; its two orders are the 12.50 paid one and
        // the waiting QR, and 12.50 − 2.50 refunded gives the 10.00 shown.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewWithTag(1).performClick();
        waitUntil(() -> rows.getCount() == 2);
        assertEquals("微信 ￥10.00", text(bill, R.id.tv_chanel));

        bill.findViewById(R.id.tv_date).performClick();
        // Confirming the date dialog without moving a wheel keeps today as both start and end,
        // hence the whole-day range asserted below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        String today = DateUtil.currentDate();
        assertEquals(today + " 00:00:00 - " + today + " 23:59:59", text(bill, R.id.tv_date));
        waitUntil(() -> rows.getCount() == 2);

        String later = pay(WXPAY, "3.00");
        // Nothing in the test asks the list to reload; the six-second sleep gives the screen time
        // for its own refresh, after which the new 3.00 order heads the list and the channel sum
        // reads 10.00 + 3.00 = 13.00.
        Thread.sleep(6000);
        waitUntil(() -> "微信 ￥13.00".equals(text(bill, R.id.tv_chanel))
                && later.equals(((OrderListBean.Order) rows.getItem(0)).orderid));
    }

    @Test
    public void aFailedReloadOfTheBillListKeepsItsRowsAndTheirOrders() throws Exception {
        loggedIn("1", "1,2,6");
        String order = pay(ALIPAY, "3.00");
        BillActivity bill = launch(BillActivity.class);
        ListAdapter rows = rows(bill, R.id.lv_alipay_bill);
        waitUntil(() -> rows.getCount() == 1);
        // With the server down the pull-down reload fails, and the rows loaded before must stay
        // and still open their orders.
        server.stop();
        pull(bill, R.id.lv_alipay_bill, false);
        waitUntil(() -> "请求失败,请重试".equals(toast()));
        clickRow(bill, R.id.lv_alipay_bill, 0);
        assertEquals(order, nextStarted(bill).getStringExtra("orderId"));
    }

    @Test
    public void orderDetailOfAStaffMemberNoLongerListedStillShowsTheOrder() throws Exception {
        loggedIn("1", "1,2,6");
        // Made under mid 109 instead of admin's 101; the detail screen must still show the order
        // even though that staff member is not listed.
        String order = signedCall("payapi/pay/barcode", "service", "pay.comm.barcode", "money", "4.00",
                "dynamic_id", ALIPAY, "mid", "109").get("orderid").getAsString();
        OrderDetailsActivity detail = launch(OrderDetailsActivity.class,
                new Intent(app(), OrderDetailsActivity.class).putExtra("orderId", order));
        waitUntil(() -> order.equals(text(detail, R.id.tv_orderid)));
        // The staff list is fetched in the background and saved in preferences; the money is
        // checked only after it has arrived and the queue has run.
        waitUntil(() -> prefs().getString("SP_SHOP_STAFF", "").contains("王店长"));
        idleFor(0);
        assertEquals("实收金额4.00元", text(detail, R.id.tv_money));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void refundRecordsPullDownSettlesPendingRefundsAndPrintsThem() throws Exception {
        loggedIn("1", "1,2,6");
        printerChosen();
        for (int i = 0; i < 10; i++) {
            // Ten settled-or-pending Alipay refunds of 8.00 fill one page of refund records.
            refund(pay(ALIPAY, "8.00"), "8.00", "退货");
        }
        String union = pay(UNPAY, "20.00");
        // The UnionPay refund is the newest, so it is on the first page while one of the ten
        // Alipay refunds is pushed to the second.
        String pending = refund(union, "20.00", "退货");

        BillActivity bill = launch(BillActivity.class);
        bill.findViewById(R.id.tv_refund_record).performClick();
        ListAdapter rows = rows(bill, R.id.lv_refund_record);
        waitUntil(() -> rows.getCount() == 10);
        // Finds the visible row by its original order number instead of by index, then checks that
        // it carries the pending refund's refund_no.
        tap(shownRow(root(bill), R.id.lv_refund_record, "原订单号 " + union));
        Intent item = nextStarted(bill);
        assertEquals(RefundItemDetailActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(pending, ((RefundListBean.RefundBean) item.getSerializableExtra("INTENT_ENTITY")).refund_no);

        server.console("settle_refund refund_no=" + pending);
        // Pulling down reloads the records, and a refund found settled since the last load makes
        // the screen start RefundTipActivity with a "批量更新成功" toast.
        pull(bill, R.id.lv_refund_record, false);
        Intent tip = waitStarted(bill);
        assertEquals(RefundTipActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals("批量更新成功", toast());

        RefundTipActivity tipScreen = launch(RefundTipActivity.class, tip);
        tipScreen.findViewById(R.id.btn_ok).performClick();
        // "操作员:" is waited for because it comes after the order, refund and amount lines checked
        // below.
        String receipt = printed("操作员:");
        assertTrue(receipt, receipt.contains("原单号:" + union));
        assertTrue(receipt, receipt.contains("退款单号:" + pending));
        assertTrue(receipt, receipt.contains("退款金额:20.00"));

        // Reloading left the list at its first page of ten again; the pull up then brings in the
        // eleventh record.
        waitUntil(() -> rows.getCount() == 10);
        pull(bill, R.id.lv_refund_record, true);
        waitUntil(() -> rows.getCount() == 11);
    }

    @Test
    public void orderDetailShowsTheOrderAndCashierRefreshesItAndReprintsIt() throws Exception {
        loggedIn("1", "1,2,6");
        printerChosen();
        // A QR order starts out waiting for payment, which the detail screen shows as "待付款" until
        // it is paid.
        String order = qr("alipay", "5.00");
        BillActivity bill = launch(BillActivity.class);
        waitUntil(() -> rows(bill, R.id.lv_alipay_bill).getCount() == 1);
        clickRow(bill, R.id.lv_alipay_bill, 0);
        OrderDetailsActivity detail = launch(OrderDetailsActivity.class, nextStarted(bill));
        assertEquals(order, text(detail, R.id.tv_orderid));
        assertEquals("待付款", text(detail, R.id.tv_paystatus));
        assertEquals("支付宝", text(detail, R.id.tv_payment));
        // The cashier name is filled in after the staff list arrives, so it is waited for instead
        // of asserted at once.
        waitUntil(() -> "王店长".equals(text(detail, R.id.tv_user_no)));

        // The order is paid on the server only; the screen shows it only after its refresh button
        // asks again.
        server.console("pay orderid=" + order);
        detail.findViewById(R.id.tv_refresh_order).performClick();
        waitUntil(() -> "支付成功".equals(text(detail, R.id.tv_paystatus)));
        assertEquals("实收金额5.00元", text(detail, R.id.tv_money));

        detail.findViewById(R.id.btn_reprint).performClick();
        // "订单备注:" is waited for because it comes after the reprint mark, order number and status
        // lines checked below.
        String receipt = printed("订单备注:");
        assertTrue(receipt, receipt.contains("顾客联(重打)"));
        assertTrue(receipt, receipt.contains("单号:" + order));
        assertTrue(receipt, receipt.contains("状态:支付成功"));
    }

    @Test
    public void cancelOfAnUnpaidOrderNeedsRuleFourAndAConfirmation() throws Exception {
        loggedIn("1", "1,2,6");
        String order = qr("wxpay", "5.00");
        BillActivity bill = launch(BillActivity.class);
        waitUntil(() -> rows(bill, R.id.lv_alipay_bill).getCount() == 1);
        clickRow(bill, R.id.lv_alipay_bill, 0);
        OrderDetailsActivity detail = launch(OrderDetailsActivity.class, nextStarted(bill));

        detail.findViewById(R.id.tv_cancel_order).performClick();
        // Rule 4 is missing from "1,2,6", so cancelling is refused with a toast and no
        // confirmation dialog.
        assertEquals("没有权限操作, 请联系店长", toast());

        // With 4 added, the same click now opens the confirmation dialog, and its positive button
        // cancels the order.
        prefs().putString("SP_RULE", "1,2,4,6");
        detail.findViewById(R.id.tv_cancel_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitUntil(() -> "已撤销".equals(text(detail, R.id.tv_is_refund)));
        assertEquals("撤销成功", toast());
        // The server marks the cancelled order with is_refund "1"; orders.get(0) is the only order
        // made in this test.
        assertEquals("1", server.state().orders.get(0).is_refund);
    }

    @Test
    public void repayOfASearchedOrderShowsTheNewCodeOfItsChannelAndWaitsForThePayment() throws Exception {
        loggedIn("1", "1,2,6");
        String order = qr("alipay", "5.00");
        OrderSearchActivity search = launch(OrderSearchActivity.class);
        ((EditText) search.findViewById(R.id.edit_order_num)).setText(order);
        search.findViewById(R.id.btn_search).performClick();
        // Searching by order number opens the detail screen at once, without a result list in
        // between.
        OrderDetailsActivity detail = launch(OrderDetailsActivity.class, waitStarted(search));
        detail.findViewById(R.id.tv_restart_pay).performClick();
        Intent qrIntent = waitStarted(detail);
        assertEquals(QRCodePayActivity.class.getName(), qrIntent.getComponent().getClassName());

        QRCodePayActivity qrScreen = launch(QRCodePayActivity.class, qrIntent);
        assertEquals("￥5.00", text(qrScreen, R.id.tv_money_label));
        assertEquals("请顾客使用支付宝钱包", text(qrScreen, R.id.tv_payway));
        // The QR code must really have been drawn as a bitmap, not just left with an empty image
        // view.
        assertNotNull(((BitmapDrawable) ((ImageView) qrScreen.findViewById(R.id.iv_qrcodes)).getDrawable()).getBitmap());
        server.console("pay orderid=" + order);
        // Each poll idles 500 ms so the payment polling can run; peekNextStartedActivity does not
        // use up the intent, so later polls still see it.
        waitUntil(() -> {
            idleFor(500);
            Intent next = shadowOf(qrScreen).peekNextStartedActivity();
            return next != null && PayResultActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void orderSearchFindsByTradeNumberAndByScannedOrderNumberAndOpensThatOrder() throws Exception {
        loggedIn("1", "1,2,6");
        // The scan button needs the camera permission before it will start CaptureActivity.
        shadowOf(app()).grantPermissions(permission.CAMERA);
        String older = qr("alipay", "6.00");
        pay(WXPAY, "7.00");
        // orders.get(0) is the first order made, the unpaid QR one, as its assertion against older
        // shows; its trade number is what is searched for.
        String trade = server.state().orders.get(0).trade_no;

        BillActivity bill = launch(BillActivity.class);
        bill.findViewById(R.id.btn_topbar_search).performClick();
        Intent searchIntent = nextStarted(bill);
        OrderSearchActivity search = launch(OrderSearchActivity.class, searchIntent);
        ((EditText) search.findViewById(R.id.edit_trans_no)).setText(trade);
        search.findViewById(R.id.btn_search).performClick();
        assertEquals(older, waitStarted(search).getStringExtra("orderId"));

        // A fresh screen from the same intent, so the text typed in the trade-number search does
        // not carry over into the scan search.
        search = launch(OrderSearchActivity.class, searchIntent);
        search.findViewById(R.id.btn_order_id).performClick();
        Intent scan = nextStarted(search);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // scan hands the order id back to the search screen as if CaptureActivity had read it from
        // a code.
        scan(search, scan, older);
        Intent found = waitStarted(search);
        assertEquals(older, found.getStringExtra("orderId"));

        OrderDetailsActivity detail = launch(OrderDetailsActivity.class, found);
        assertEquals(older, text(detail, R.id.tv_orderid));
        server.console("pay orderid=" + older);
        detail.findViewById(R.id.tv_refresh_order).performClick();
        waitUntil(() -> "支付成功".equals(text(detail, R.id.tv_paystatus)));
        assertEquals(older, text(detail, R.id.tv_orderid));
    }

    @Test
    public void refundNeedsAManagerAReasonAnAmountWithinWhatRemainsAndPrintsOnceSettled() throws Exception {
        loggedIn("1", "1,2,6");
        // Logs in as cashier zhang (mid 102) with password 123456, while the manager account admin
        // is mid 101; rule 3 is missing from "1,2,6", so a refund needs the manager's login.
        prefs().putString("SP_USERNAME", "zhang");
        prefs().putString("SP_USER_ID", "102");
        prefs().putString("REMEBER_PASSWORD", Md5Util.md5("123456"));
        printerChosen();
        String order = pay(UNPAY, "20.00");
        BillActivity bill = launch(BillActivity.class);
        waitUntil(() -> rows(bill, R.id.lv_alipay_bill).getCount() == 1);
        clickRow(bill, R.id.lv_alipay_bill, 0);
        OrderDetailsActivity detail = launch(OrderDetailsActivity.class, nextStarted(bill));

        detail.findViewById(R.id.tv_refund).performClick();
        waitUntil(() -> "您不是店长，不能进行此操作".equals(toast()));
        Dialog owner = ShadowDialog.getLatestDialog();
        ((EditText) owner.findViewById(R.id.edit_username)).setText("admin");
        ((EditText) owner.findViewById(R.id.edit_pwd)).setText("admin123");
        owner.findViewById(R.id.btn_ok).performClick();
        Intent refundIntent = waitStarted(detail);
        // auth_mid carries the manager's mid, so the refund is sent as made by 102 and approved by
        // 101.
        assertEquals("101", refundIntent.getStringExtra("auth_mid"));

        RefundActivity refund = launch(RefundActivity.class, refundIntent);
        EditText money = refund.findViewById(R.id.edit_money);
        waitUntil(() -> "当前可退20.00元".equals(String.valueOf(money.getHint())));
        refund.findViewById(R.id.btn_topbar_right).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        // Confirming with an empty reason is refused with a toast and leaves the dialog up for the
        // reason to be typed.
        reason.findViewById(R.id.positiveButton).performClick();
        assertEquals("请输入退款原因", toast());
        ((EditText) reason.findViewById(R.id.edit_input_remarks)).setText("退货");
        reason.findViewById(R.id.positiveButton).performClick();

        money.append("2");
        money.append("5");
        // Typing 5 after 2 would make 25, more than the 20.00 that can be refunded, so the field
        // refuses the 5 and keeps "2".
        assertEquals("2", money.getText().toString());
        // ".5" makes 2.5, within the limit; the server receives it as "2.50".
        money.append(".5");
        refund.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> server.state().refunds.size() == 1);
        lfserver.RefundApi.Refund f = server.state().refunds.get(0);
        assertEquals("2.50", f.refundmoney);
        assertEquals("退货", f.reason);
        assertEquals("102", f.mid);
        assertEquals("101", f.auth_mid);
        // The first query has to answer before the refund is settled, so the screen is still
        // polling when the console command arrives.
        idleFor(2000);
        server.console("settle_refund refund_no=" + f.refund_no);
        waitUntil(() -> {
            idleFor(2000);
            // 20.00 − 2.50 = 17.50 still refundable once the polling sees the refund as settled;
            // each poll idles 2 s for the next query.
            return "当前可退17.50元".equals(String.valueOf(money.getHint()));
        });
        waitUntil(() -> "已部分退款".equals(text(detail, R.id.tv_is_refund)));
        String receipt = printed("操作店员:zhang");
        assertTrue(receipt, receipt.contains("顾客联[退款单]"));
        assertTrue(receipt, receipt.contains("单号:" + order));
        assertTrue(receipt, receipt.contains("退款金额:2.50"));
        // The receipt shows both this refund and the running total of refunds for the order; after
        // one refund both are 2.50.
        assertTrue(receipt, receipt.contains("累计退款:2.50"));
    }

    @Test
    public void refundsOfAnOrderListThemAndOnePendingRefundIsQueriedThenReprinted() throws Exception {
        loggedIn("1", "1,2,6");
        printerChosen();
        String order = pay(UNPAY, "20.00");
        String first = refund(order, "5.00", "少找零");
        // Only the first refund is settled, which makes the order partly refunded while the
        // second, of 3.00, stays pending.
        server.console("settle_refund refund_no=" + first);
        String second = refund(order, "3.00", "退货");
        BillActivity bill = launch(BillActivity.class);
        waitUntil(() -> rows(bill, R.id.lv_alipay_bill).getCount() == 1);
        clickRow(bill, R.id.lv_alipay_bill, 0);
        OrderDetailsActivity detail = launch(OrderDetailsActivity.class, nextStarted(bill));
        assertEquals("已部分退款", text(detail, R.id.tv_is_refund));
        detail.findViewById(R.id.tv_refund_detail).performClick();
        RefundDetailActivity history = launch(RefundDetailActivity.class, nextStarted(detail));
        // The history loads in the background, so the test waits for the settled refund's reason
        // before checking its amount.
        waitUntil(() -> texts(root(history)).contains("少找零"));
        assertTrue(texts(root(history)).contains("5.00"));

        bill.findViewById(R.id.tv_refund_record).performClick();
        waitUntil(() -> rows(bill, R.id.lv_refund_record).getCount() == 2);
        // Row 0 is the newest record, the pending second refund, as the refund_no asserted next
        // shows.
        clickRow(bill, R.id.lv_refund_record, 0);
        RefundItemDetailActivity item = launch(RefundItemDetailActivity.class, nextStarted(bill));
        assertEquals(second, text(item, R.id.tv_refund_no));
        assertEquals("退款中", text(item, R.id.tv_refund_status));
        server.console("settle_refund refund_no=" + second);
        // Asking again after settling turns the status to success, and only then is the reprint
        // button shown.
        item.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "退款成功".equals(text(item, R.id.tv_refund_status)));
        assertEquals(View.VISIBLE, item.findViewById(R.id.btn_reprint).getVisibility());
        item.findViewById(R.id.btn_reprint).performClick();
        String receipt = printed("操作员:王店长");
        assertTrue(receipt, receipt.contains("退款单号:" + second));
        assertTrue(receipt, receipt.contains("退款金额:3.00"));
        assertTrue(receipt, receipt.contains("退款理由:退货"));
    }

    // ---- the rules these jobs rest on ----

    /** Drags a date wheel of the open date dialog back by one item and holds it still before letting go. */
    private static void wheelBack(Dialog dialog, int wheelId) {
        View wheel = dialog.findViewById(wheelId);
        // itemHeight is read by reflection so the drag moves the wheel by exactly one item.
        int item = ReflectionHelpers.getField(wheel, "itemHeight");
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The finger stays at the same point from 50 ms to 1000 ms, so lifting it carries no speed
        // and the wheel stops on the item above instead of flinging.
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + item, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 10 + item, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10 + item, 0));
    }

    @Test
    public void billDateRangeRefusesAStartAfterItsEndAndFiltersOrdersAndTotals() throws Exception {
        loggedIn("1", "1,2,6");
        pay(ALIPAY, "4.00");
        BillActivity bill = launch(BillActivity.class);
        ListAdapter rows = rows(bill, R.id.lv_alipay_bill);
        waitUntil(() -> rows.getCount() == 1);
        assertEquals("￥4", text(bill, R.id.tv_money));

        bill.findViewById(R.id.tv_date).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        dates.findViewById(R.id.tv_end_time).performClick();
        // Only the end moves back a year, so the end is now before today's start, which the OK
        // button must refuse.
        wheelBack(dates, R.id.wv_year);
        dates.findViewById(R.id.btn_ok).performClick();
        assertEquals("开始日期不能晚于结束日期", toast());
        // The dialog stays open after the refusal, so the start wheel can still be set in it.
        assertTrue(dates.isShowing());

        dates.findViewById(R.id.tv_start_time).performClick();
        // Now the start also moves back a year, so both are the same day a year ago, matching
        // TimeUtil.getLastYearDate.
        wheelBack(dates, R.id.wv_year);
        dates.findViewById(R.id.btn_ok).performClick();
        String yearAgo = com.zalvivel.lfys.util.TimeUtil.getLastYearDate();
        assertEquals(yearAgo + " 00:00:00 - " + yearAgo + " 23:59:59", text(bill, R.id.tv_date));
        // The only order was made today, so the year-old range holds none: no rows and both totals
        // ￥0.
        waitUntil(() -> rows.getCount() == 0 && "￥0".equals(text(bill, R.id.tv_money)));
        assertEquals("￥0", text(bill, R.id.tv_total_money));
    }

    @Test
    public void orderSearchNeedsANumberAndFindsATradeNumberOnlyInItsMonth() throws Exception {
        loggedIn("1", "1,2,6");
        pay(ALIPAY, "6.00");
        String trade = server.state().orders.get(0).trade_no;
        OrderSearchActivity search = launch(OrderSearchActivity.class);
        search.findViewById(R.id.btn_search).performClick();
        // Searching with both fields empty is refused with a toast before any request.
        assertEquals("请输入订单号或流水号", toast());

        ((EditText) search.findViewById(R.id.edit_trans_no)).setText(trade);
        ((android.widget.RadioButton) search.findViewById(R.id.rb2)).setChecked(true);
        search.findViewById(R.id.btn_search).performClick();
        // With rb2 checked, the search shows a loading dialog and ends without opening a screen;
        // nextStarted is checked only after that dialog closes.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        assertEquals(null, nextStarted(search));

        ((android.widget.RadioButton) search.findViewById(R.id.rb1)).setChecked(true);
        // The same trade number with rb1 checked opens the order's detail.
        search.findViewById(R.id.btn_search).performClick();
        assertEquals(OrderDetailsActivity.class.getName(), waitStarted(search).getComponent().getClassName());
    }

    @Test
    public void refundByACashierWithoutRuleThreeNeedsTheManagersRightPassword() throws Exception {
        loggedIn("1", "1,2,6");
        prefs().putString("SP_USERNAME", "zhang");
        prefs().putString("SP_USER_ID", "102");
        prefs().putString("REMEBER_PASSWORD", Md5Util.md5("123456"));
        String order = pay(ALIPAY, "9.00");
        OrderDetailsActivity detail = launch(OrderDetailsActivity.class, new Intent(app(), OrderDetailsActivity.class)
                .putExtra("orderId", order).putExtra("entity", orderEntity(order)));
        detail.findViewById(R.id.tv_refund).performClick();
        waitUntil(() -> "您不是店长，不能进行此操作".equals(toast()));
        Dialog owner = ShadowDialog.getLatestDialog();
        ((EditText) owner.findViewById(R.id.edit_username)).setText("admin");
        ((EditText) owner.findViewById(R.id.edit_pwd)).setText("admin321");
        owner.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "用户名或密码错误".equals(toast()));
        assertTrue(owner.isShowing());
        assertEquals(null, nextStarted(detail));

        // With rule 3 in the cashier's rules the refund screen opens directly, with no manager
        // check and so no auth_mid.
        prefs().putString("SP_RULE", "1,2,3,6");
        detail.findViewById(R.id.tv_refund).performClick();
        Intent refund = nextStarted(detail);
        assertEquals(RefundActivity.class.getName(), refund.getComponent().getClassName());
        assertEquals(null, refund.getStringExtra("auth_mid"));
    }

    /** The order as the bill list hands it to the detail screen. */
    private OrderListBean.Order orderEntity(String orderid) throws Exception {
        // Asks the server's order list for just this order and takes the single entry of its
        // lists.
        return new com.google.gson.Gson().fromJson(signedCall("payapi/pay/order_list", "service", "order.list",
                "orderid", orderid), OrderListBean.class).lists.get(0);
    }

    @Test
    public void aPendingRefundTheChannelRefusesEndsThePollingWithItsMessage() throws Exception {
        // A login with empty rules, used by each refund-screen test that opens RefundActivity
        // directly.
        loggedIn("2", "");
        printerChosen();
        String order = pay(UNPAY, "9.00");
        RefundActivity refund = launch(RefundActivity.class,
                new Intent(app(), RefundActivity.class).putExtra("orderId", order));
        EditText money = refund.findViewById(R.id.edit_money);
        waitUntil(() -> "当前可退9.00元".equals(String.valueOf(money.getHint())));
        // The whole 9.00 is refunded, so a refusal must leave the full amount still refundable.
        money.setText("9");
        refund.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> server.state().refunds.size() == 1);
        Dialog polling = ShadowDialog.getLatestDialog();
        // "result=fail" makes the channel refuse the refund instead of settling it.
        server.console("settle_refund refund_no=" + server.state().refunds.get(0).refund_no + " result=fail");
        // Each poll idles 2 s so the pending refund's next query can run and bring back the
        // refusal.
        waitUntil(() -> {
            idleFor(2000);
            return "退款失败".equals(toast());
        });
        // The refusal ends the polling: its dialog is closed and the refundable amount is
        // unchanged at 9.00.
        assertTrue(!polling.isShowing());
        assertEquals("当前可退9.00元", String.valueOf(money.getHint()));
    }

    @Test
    public void leavingTheRefundScreenStopsPollingAPendingRefund() throws Exception {
        loggedIn("2", "");
        // Built through an ActivityController so the test can take the screen through pause, stop
        // and destroy itself.
        ActivityController<RefundActivity> screen = Robolectric.buildActivity(RefundActivity.class,
                new Intent(app(), RefundActivity.class).putExtra("orderId", pay(UNPAY, "9.00"))).setup();
        RefundActivity refund = screen.get();
        EditText money = refund.findViewById(R.id.edit_money);
        waitUntil(() -> "当前可退9.00元".equals(String.valueOf(money.getHint())));
        money.setText("9");
        refund.findViewById(R.id.btn_ok).performClick();
        // the first query has answered "still pending": the next one waits 2 s
        waitUntil(() -> ReflectionHelpers.getField(refund, "handler") != null && ((AtomicBoolean) ReflectionHelpers
                .getField(ReflectionHelpers.getField(refund, "handler"), "finished")).get());
        // The handler of the query that has just answered; any later query would store a new one
        // in this field.
        Object query = ReflectionHelpers.getField(refund, "handler");
        // The screen is torn down while the next query is still waiting its 2 s.
        screen.pause().stop().destroy();
        idleFor(3000);
        // More than the 2 s wait has passed, and the field still holds the same object, so no
        // further query was started after destroy.
        assertSame(query, ReflectionHelpers.getField(refund, "handler"));
    }

    @Test
    public void refundAmountTypedAtTheCursorStaysInOrderAlsoWhereTheDecimalPointIsAComma() throws Exception {
        loggedIn("2", "");
        String order = pay(WXPAY, "20.00");
        Locale locale = Locale.getDefault();
        // German writes the decimal point as a comma, which the amount field must not use for the
        // "." typed below.
        Locale.setDefault(Locale.GERMANY);
        try {
            RefundActivity refund = launch(RefundActivity.class,
                    new Intent(app(), RefundActivity.class).putExtra("orderId", order));
            EditText money = refund.findViewById(R.id.edit_money);
            waitUntil(() -> "当前可退20.00元".equals(String.valueOf(money.getHint())));
            // split("") gives "0", "1", ".", "5"; each key is put in at the cursor, the way a
            // keyboard types.
            for (String key : "01.5".split("")) {
                money.getText().insert(money.getSelectionStart(), key);
            }
            // The leading 0 is dropped, so typing 0, 1, ., 5 leaves "1.5".
            assertEquals("1.5", money.getText().toString());
            refund.findViewById(R.id.btn_ok).performClick();
            // 20.00 − 1.50 = 18.50 still refundable once the refund is taken.
            waitUntil(() -> "当前可退18.50元".equals(String.valueOf(money.getHint())));
        } finally {
            // Restored in finally so a failing assertion does not leave German as the default for
            // later tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void printingSeveralSettledRefundsKeepsTheScreenLive() throws Exception {
        loggedIn("1", "1,2,6");
        printerChosen();
        // A print period of "0" takes any wait between receipts out of the timing checked below.
        prefs().putString("SP_PRINT_PERIOD", "0");
        // Two refunds known only by their numbers are enough for the tip screen to print both.
        RefundListBean bean = new com.google.gson.Gson().fromJson(
                "{\"lists\":[{\"refund_no\":\"R1\"},{\"refund_no\":\"R2\"}]}", RefundListBean.class);
        RefundTipActivity tip = launch(RefundTipActivity.class,
                new Intent(app(), RefundTipActivity.class).putExtra("INTENT_ENTITY", bean));
        long start = System.currentTimeMillis();
        tip.findViewById(R.id.btn_ok).performClick();
        // Printing both receipts must not hold up the main thread: the click has to return within
        // one second.
        assertTrue(System.currentTimeMillis() - start < 1000);
        // Waiting for R2 and then finding R1 in the same printout shows both receipts were
        // printed.
        assertTrue(printed("退款单号:R2").contains("退款单号:R1"));
    }

    @Test
    public void aPendingRefundTheChannelRefusesShowsAsFailedAndCannotBeReprinted() throws Exception {
        loggedIn("1", "1,2,6");
        // The refund is left pending, so the first query below can only report it as still
        // processing.
        String no = refund(pay(UNPAY, "9.00"), "9.00", "退货");
        BillActivity bill = launch(BillActivity.class);
        bill.findViewById(R.id.tv_refund_record).performClick();
        waitUntil(() -> rows(bill, R.id.lv_refund_record).getCount() == 1);
        clickRow(bill, R.id.lv_refund_record, 0);
        RefundItemDetailActivity item = launch(RefundItemDetailActivity.class, nextStarted(bill));

        item.findViewById(R.id.btn_ok).performClick();
        // While the refund is pending, the query button only shows a toast and leaves the status
        // at "退款中".
        waitUntil(() -> "退款处理中,请稍后查询".equals(toast()));
        assertEquals("退款中", text(item, R.id.tv_refund_status));

        server.console("settle_refund refund_no=" + no + " result=fail");
        item.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "退款失败".equals(text(item, R.id.tv_refund_status)));
        // A refused refund can be neither queried again nor reprinted: both buttons are hidden.
        assertEquals(View.GONE, item.findViewById(R.id.btn_ok).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.btn_reprint).getVisibility());
    }
}
