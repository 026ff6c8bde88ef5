/*
 * Drives app screens and fragments under Robolectric against the payment server that
 * AppHarness.WithServer provides. Each test logs in, seeds orders through signed protocol calls,
 * and then either launches a screen by explicit intent or hosts a fragment in a bare BaseActivity.
 * It then clicks views and waits for the text, toasts, started intents, server state or printed
 * output it expects. Before each test, setUp clears the ViewManager singleton and binds a
 * recording Printer as the device print service, so receipts and shift reports can be checked as
 * plain text. The private helpers build protocol calls, reach into list rows and perform the
 * user's taps and confirmations.
 */
package com.zalvivel.lfys;

import static com.zalvivel.lfys.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvivel.lfys.activity.BaseActivity;
import com.zalvivel.lfys.activity.BillActivity;
import com.zalvivel.lfys.activity.BillActivityNew;
import com.zalvivel.lfys.activity.BillAlipayFragment;
import com.zalvivel.lfys.activity.BillFragment;
import com.zalvivel.lfys.activity.ChoosePayWayActivity;
import com.zalvivel.lfys.activity.InputRemarksActivity;
import com.zalvivel.lfys.activity.LoginActivity;
import com.zalvivel.lfys.activity.MemberDetailActivity;
import com.zalvivel.lfys.activity.MemberFragment;
import com.zalvivel.lfys.activity.MemberItemListActivity;
import com.zalvivel.lfys.activity.MemberSearchActivity;
import com.zalvivel.lfys.activity.NotFoundActivity;
import com.zalvivel.lfys.activity.OrderDetailActivity;
import com.zalvivel.lfys.activity.OrderDetailsActivity;
import com.zalvivel.lfys.activity.OrderSearchActivity;
import com.zalvivel.lfys.activity.ReceivableActivity;
import com.zalvivel.lfys.activity.RefundActivity;
import com.zalvivel.lfys.activity.SettingActivity;
import com.zalvivel.lfys.activity.UpdatePwdActivity;
import com.zalvivel.lfys.fragment.AutomaticFragment;
import com.zalvivel.lfys.mpv.bean.OrderListBean;
import com.zalvivel.lfys.util.PrintUtil;
import com.zalvivel.lfys.view.floatBall.ViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import lfserver.Crypto;
import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

import java.util.Calendar;

/** The screens of other versions, each started by an explicit intent as another caller would start it. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest extends AppHarness.WithServer {
    /**
     * Made fresh in setUp for each test; tests read its text after a print to check what a receipt
     * or report contained.
     */
    private Printer printer;

    /** The Sunmi printer service as the device has it: records what is printed. */
    static final class Printer extends IWoyouService.Stub {
        /**
         * Accumulates every printed string in call order; tests search it with contains rather
         * than matching layout.
         */
        final StringBuffer text = new StringBuffer();

        /**
         * Alignment leaves no trace, so tests match printed words without regard to how they are
         * placed.
         */
        @Override
        public void setAlignment(int alignment, ICallback callback) {
        }

        /**
         * Plain text and font text both land in the same buffer, so a test cannot tell which call
         * printed a line.
         */
        @Override
        public void printText(String t, ICallback callback) {
            text.append(t);
        }

        @Override
        public void printTextWithFont(String t, String typeface, float fontsize, ICallback callback) {
            text.append(t);
        }

        /**
         * Line feeds are dropped as well, so only the newlines inside printed strings appear in
         * the buffer.
         */
        @Override
        public void lineWrap(int n, ICallback callback) {
        }

        /**
         * Raw data is recorded only as the marker "[cut]\n"; tests wait for this marker as the end
         * of a print job before reading the buffer.
         */
        @Override
        public void sendRAWData(byte[] data, ICallback callback) {
            text.append("[cut]\n");
        }
    }

    /**
     * Clears the ViewManager singleton, registers the Printer for the service intent, and only
     * then lets PrintUtil bind, so the binding finds the printer.
     */
    @Before
    public void setUp() throws Exception {
        // The bar's manager is a process-wide singleton: each test is a new process here.
        java.lang.reflect.Field manager = ViewManager.class.getDeclaredField("manager");
        // set(null, null) works only because the field is static; it drops the instance an earlier
        // test left behind.
        manager.setAccessible(true);
        manager.set(null, null);
        printer = new Printer();
        // The intent must match the one PrintUtil binds with, action and package alike, or
        // Robolectric does not hand back the Printer binder.
        Intent bind = new Intent("woyou.aidlservice.jiuiv5.IWoyouService").setPackage("woyou.aidlservice.jiuiv5");
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.PrinterService"), printer);
        PrintUtil.init(app()); // binds again, now that the device's printer service is there
        // Lets the binding complete before any test prints.
        idleFor(0);
    }

    // ---- helpers ----

    /** A call of the signed protocol made by this terminal, as the app's MyHttpUtils makes it. */
    private JsonObject signed(String path, String... kv) throws Exception {
        // Adds a nonce_str pair from System.nanoTime to the given key-value pairs before
        // signedCall sends them, so repeated calls with the same arguments still differ.
        return signedCall(path, with(kv, "nonce_str", String.valueOf(System.nanoTime())));
    }

    /** A pay-code payment by staff mid; a code ending in an odd digit waits for the customer. */
    private JsonObject pay(String code, String money, String mid) throws Exception {
        // Returns the server's JSON answer; tests take the new order's id from its "orderid"
        // member. mid picks the staff member, and the shift test uses "102" for a payment that is
        // not the logged-in staff's.
        return signed("payapi/pay/barcode", "service", "pay.comm.barcode", "money", money, "dynamic_id", code,
                "mid", mid);
    }

    /**
     * Refunds part or all of an order as staff "101". For example, refunds of 5.00 and then 7.00
     * on a 12.00 order add up to the whole amount.
     */
    private void refund(String orderid, String money) throws Exception {
        signed("payapi/pay/refund_order", "service", "pay.comm.refund_order", "orderid", orderid, "refundmoney",
                money, "mid", "101");
    }

    /** The order as the order list gives it to the screens. */
    private OrderListBean.Order listed(String orderid) throws Exception {
        // Filters the order list by orderid and takes entry 0, so an unknown id fails with an
        // index error. Gson then maps the JSON to the same bean type the screens receive.
        JsonObject o = signed("payapi/pay/order_list", "service", "order.list", "orderid", orderid)
                .getAsJsonArray("lists").get(0).getAsJsonObject();
        return new Gson().fromJson(o, OrderListBean.Order.class);
    }

    /**
     * A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter.
     * Unwrapping leaves counts and items for data rows only. The result is null until the screen
     * sets an adapter, which is why tests check for null first.
     */
    private static ListAdapter adapter(PullToRefreshListView list) {
        ListAdapter a = list.getRefreshableView().getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The row at data position i as the list shows it. */
    private static View row(PullToRefreshListView list, int i) {
        ListView lv = list.getRefreshableView();
        // Rows exist as child views only after a measure and layout pass. 1600 pixels of height
        // fits the few rows these tests create.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 1600);
        // Child indices count only the views on screen, headers included. For example, one header
        // and first visible position 0 put data row 0 at child 1.
        return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    /** A finger pulling the list down from its top: the list shows it refreshes and tells its listener. */
    private static void pullDown(PullToRefreshListView list) {
        // Puts the list into its refreshing state without scrolling. It then calls the pull-down
        // callback held in the private field mOnRefreshListener2, which must have been set by the
        // screen, or the call fails on null.
        list.setRefreshing(false);
        PullToRefreshBase.OnRefreshListener2<ListView> l = ReflectionHelpers.getField(list, "mOnRefreshListener2");
        l.onPullDownToRefresh(list);
    }

    /** The order detail that a row's intent opens, once it shows that order. */
    private static void opensOrder(Intent row, String orderid, String money) {
        // Checks that the intent names OrderDetailsActivity, launches it, and waits for the order
        // id before checking the money label. money must be the exact string shown, for example
        // "4.00" gives 订单金额4.00元.
        assertEquals(OrderDetailsActivity.class.getName(), row.getComponent().getClassName());
        OrderDetailsActivity detail = launch(OrderDetailsActivity.class, row);
        waitUntil(() -> orderid.equals(text(detail, R.id.tv_orderid)));
        assertEquals("订单金额" + money + "元", text(detail, R.id.tv_money_label));
    }

    /** The screen of host(). */
    private ActivityController<BaseActivity> hosting;

    /** A screen hosting a fragment made for it, as a caller of the fragment would. */
    private Fragment host(java.util.function.Function<BaseActivity, Fragment> make) {
        // setup() brings the screen to resumed and visible, so the fragment commits into a live
        // screen. commitNow adds the fragment synchronously, so getView is ready on return.
        hosting = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity a = hosting.get();
        // make receives the host before the fragment exists, because the fragments used here, such
        // as BillFragment::new, are constructed from their screen.
        Fragment f = make.apply(a);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    /**
     * Presses one keypad button per character; for example, "12.5" clicks the buttons labelled 1,
     * 2, . and 5 in turn.
     */
    private static void clickKeys(Activity a, String keys) {
        for (char k : keys.toCharArray()) {
            clickText(root(a), String.valueOf(k));
        }
    }

    /**
     * Walks the view tree depth first and clicks each Button whose text equals label. A match only
     * ends the search below that view, so a duplicate label elsewhere is clicked too.
     */
    private static void clickText(View v, String label) {
        if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
            v.performClick();
            return;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                clickText(g.getChildAt(i), label);
            }
        }
    }

    /**
     * Clicks the positive button of the most recent AlertDialog and then lets the work it queued
     * run. It fails if no AlertDialog was shown.
     */
    private static void confirmLatestDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
    }

    // ---- the screens ----

    @Test
    public void billActivityNewShowsTheDayTotalsAndEachChannelsOrdersThroughDesCalls() throws Exception {
        loggedIn("2", "");
        // The totals expected below are 10.00 + 5.50 = 15.50 in the Alipay box, 3.00 in WeChat and
        // 18.5 overall. The waiting 9.00 order shows only in the list, making three Alipay rows.
        pay("2800000000000002", "10.00", "101");
        pay("2800000000000012", "5.50", "101");
        pay("1300000000000002", "3.00", "101");
        pay("2800000000000003", "9.00", "101"); // waiting: listed, not in the totals

        BillActivityNew bill = launch(BillActivityNew.class);
        waitUntil(() -> "￥15.50".equals(text(bill, R.id.tv_money_alipay)));
        assertEquals("￥3.00", text(bill, R.id.tv_money_wxpay));
        assertEquals("￥0.00", text(bill, R.id.tv_money_bdpay));
        // The overall total is shown without trailing zeros, ￥18.5, unlike the two-decimal channel
        // boxes.
        assertEquals("￥18.5", text(bill, R.id.tv_money));

        // Each channel's list lives in a fragment found by its tag, "alipay" or "wxpay".
        PullToRefreshListView alipay = bill.getSupportFragmentManager().findFragmentByTag("alipay").getView()
                .findViewById(R.id.lv_bill);
        waitUntil(() -> adapter(alipay).getCount() == 3);
        OrderListBean.Order first = (OrderListBean.Order) adapter(alipay).getItem(0);
        // The click position counts the list's header, so position 1 opens data row 0, whose bean
        // was read first to know what the detail must show.
        alipay.getRefreshableView().performItemClick(null, 1, 0);
        opensOrder(nextStarted(bill), first.orderid, first.paymoney);

        // Choosing the WeChat box brings in its fragment, which loads the single 3.00 order.
        bill.findViewById(R.id.rl_wxpay).performClick();
        idleFor(0);
        PullToRefreshListView wxpay = bill.getSupportFragmentManager().findFragmentByTag("wxpay").getView()
                .findViewById(R.id.lv_bill);
        waitUntil(() -> adapter(wxpay).getCount() == 1);

        // A BillAlipayFragment added under the same "alipay" tag and marked visible by hand loads
        // the same three rows.
        BillAlipayFragment older = new BillAlipayFragment(bill);
        bill.getSupportFragmentManager().beginTransaction().add(R.id.rl_container, older, "alipay").commitNow();
        older.setUserVisibleHint(true);
        PullToRefreshListView olderList = older.getView().findViewById(R.id.lv_bill);
        waitUntil(() -> adapter(olderList).getCount() == 3);

        // Picking yesterday's date reloads the day. With no orders then, the total becomes ￥0 and
        // the WeChat list holds only its header and footer views.
        bill.findViewById(R.id.tv_date).performClick();
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        day.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView wxRows = wxpay.getRefreshableView();
        waitUntil(() -> "￥0".equals(text(bill, R.id.tv_money))
                && wxRows.getCount() == wxRows.getHeaderViewsCount() + wxRows.getFooterViewsCount());

        // A 150-pixel height keeps the list short, so the scroll below has rows to move. The
        // measure and layout must come before the scroll.
        ListView olderRows = olderList.getRefreshableView();
        olderRows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        olderRows.layout(0, 0, 480, 150);
        pullDown(olderList); // the older fragment, still on today's rows, reloads the empty day
        olderRows.scrollListBy(100); // while the user scrolls it
        // The reload finds no rows for that day and reports it by toast.
        waitUntil(() -> "暂无订单数据----".equals(toast()));

        // Back finishes the screen directly, with no confirm step.
        bill.onBackPressed();
        assertTrue(bill.isFinishing());
    }

    @Test
    public void olderBillScreensAndTheirFragmentsComeBackWhenRecreated() throws Exception {
        loggedIn("2", "");
        pay("2800000000000002", "8.00", "101");
        // Adds a BillAlipayFragment, then recreate() destroys and rebuilds the screen. The
        // restored fragment is looked up again, because the earlier instance belonged to the
        // destroyed screen.
        ActivityController<BillActivityNew> bill = Robolectric.buildActivity(BillActivityNew.class).setup();
        bill.get().getSupportFragmentManager().beginTransaction()
                .add(R.id.rl_container, new BillAlipayFragment(bill.get()), "alipay").commitNow();
        bill.recreate();
        BillAlipayFragment older = fragment(bill.get(), BillAlipayFragment.class);
        older.setUserVisibleHint(true);
        PullToRefreshListView olderList = older.getView().findViewById(R.id.lv_bill);
        waitUntil(() -> adapter(olderList).getCount() == 1);

        // The same holds for BillFragment in a bare host: after recreate it must come back and
        // load its 8.00 total.
        host(BillFragment::new);
        hosting.recreate();
        View v = fragment(hosting.get(), BillFragment.class).getView();
        waitUntil(() -> "总额：￥8.00".equals(text(v, R.id.tv_alipay_sum_money)));
    }

    @Test
    public void billFragmentPullLoadsASectionFirstFoundEmptyAndAFailedPullStopsRefreshing() throws Exception {
        loggedIn("2", "");
        View v = host(BillFragment::new).getView();
        // Opening the Alipay section before any payment exists gives the empty-result toast.
        v.findViewById(R.id.rl_show_alipay_bill).performClick();
        waitUntil(() -> "暂无订单数据！！".equals(toast()));
        // A payment made after that first load shows up only when the user pulls down.
        pay("2800000000000002", "8.00", "101");
        PullToRefreshListView list = v.findViewById(R.id.lv_alipay_bill);
        pullDown(list);
        waitUntil(() -> adapter(list) != null && adapter(list).getCount() == 1);
        // A finished pull must clear the refreshing state.
        assertFalse(list.isRefreshing());

        // Stopping the server makes the next pull fail; after the network-failure toast the list
        // must still stop refreshing.
        server.stop();
        pullDown(list);
        waitUntil(() -> "网络连接失败,请检查您的网络设置！".equals(toast()));
        assertFalse(list.isRefreshing());
    }

    @Test
    public void billFragmentShowsTotalsAndOrdersThroughPlainCallsAndRefreshesTheOpenedRowOnReturn()
            throws Exception {
        loggedIn("2", "");
        // 8.00 paid, 2.00 paid in WeChat and a 4.00 order still waiting. The boxes show 8.00 and
        // 2.00 and ￥10 overall, while the waiting order appears only among the two Alipay rows.
        pay("2800000000000002", "8.00", "101");
        String wx = pay("1300000000000002", "2.00", "101").get("orderid").getAsString();
        String waiting = pay("2800000000000003", "4.00", "101").get("orderid").getAsString();

        View v = host(BillFragment::new).getView();
        waitUntil(() -> "总额：￥8.00".equals(text(v, R.id.tv_alipay_sum_money)));
        assertEquals("总额：￥2.00", text(v, R.id.tv_wxpay_sum_money));
        assertEquals("￥10", text(v, R.id.tv_money));

        v.findViewById(R.id.rl_show_alipay_bill).performClick();
        PullToRefreshListView list = v.findViewById(R.id.lv_alipay_bill);
        assertEquals(View.VISIBLE, list.getVisibility());
        waitUntil(() -> adapter(list) != null && adapter(list).getCount() == 2); // the Alipay orders
        // Row 0 here is the waiting order, as its status 待付款 shows.
        View first = row(list, 0);
        assertEquals("待付款", text(first, R.id.tv_paystatus));

        ListView lv = list.getRefreshableView();
        // Clicking the row passes the order's id on as the "orderId" extra.
        lv.performItemClick(first, lv.getPositionForView(first), 0);
        Intent detail = nextStarted(hosting.get());
        assertEquals(waiting, detail.getStringExtra("orderId"));
        opensOrder(detail, waiting, "4.00");
        // Confirms the payment on the server. The host's pause and resume then make the fragment
        // refresh the row it opened, so the same row view turns to 支付成功 and gains a pay time.
        server.console("confirm orderid=" + waiting);
        hosting.pause().resume();
        waitUntil(() -> "支付成功".equals(text(first, R.id.tv_paystatus)));
        assertTrue(text(first, R.id.tv_pay_time).length() > 0);

        v.findViewById(R.id.rl_show_wxchat_bill).performClick();
        PullToRefreshListView wxList = v.findViewById(R.id.lv_wxchat_bill);
        waitUntil(() -> adapter(wxList) != null && adapter(wxList).getCount() == 1);
        // Position 1 again skips the header, opening the one WeChat order.
        wxList.getRefreshableView().performItemClick(null, 1, 0);
        opensOrder(nextStarted(hosting.get()), wx, "2.00");
    }

    @Test
    public void revokingAWaitingOrderFromTheOlderListCancelsItThroughTheDesCall() throws Exception {
        loggedIn("2", "");
        String waiting = pay("2800000000000003", "6.00", "101").get("orderid").getAsString();

        View v = host(BillFragment::new).getView();
        v.findViewById(R.id.rl_show_alipay_bill).performClick();
        PullToRefreshListView list = v.findViewById(R.id.lv_alipay_bill);
        waitUntil(() -> adapter(list) != null && adapter(list).getCount() == 1);
        View first = row(list, 0);
        assertEquals("待付款", text(first, R.id.tv_paystatus));

        // The revoke link on a waiting row asks for confirmation in a custom dialog, whose
        // positive button is found by id rather than through AlertDialog.
        first.findViewById(R.id.tv_revoke_order).performClick();
        idleFor(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // "您确定要撤销该订单吗？"
        waitUntil(() -> "撤销订单成功！".equals(toast()));
        waitUntil(() -> "已撤销".equals(text(first, R.id.tv_is_refund)));
        // The server keeps the order with is_refund "1", while the row shows 已撤销.
        assertEquals(waiting, server.state().orders.get(0).orderid);
        assertEquals("1", server.state().orders.get(0).is_refund);
    }

    @Test
    public void orderDetailRefreshesAWaitingOrderThenReprintsItOnTheSunmiPrinter() throws Exception {
        loggedIn("2", "");
        // The shop name and the customer-copy switch shape the receipt; with that switch off, only
        // the merchant copy 商户联 prints.
        prefs().putString("SHOPNAME", "乐付便利店");
        prefs().putBoolean(app().getString(R.string.sp_print_customer_alliance), false);
        OrderListBean.Order order = listed(pay("2800000000000003", "12.00", "101").get("orderid").getAsString());
        // The server confirms before the screen opens, but the bean handed in was listed while the
        // order was waiting. The screen therefore shows 待支付, with reprint disabled, until a
        // refresh.
        server.console("confirm orderid=" + order.orderid);

        Intent intent = new Intent(app(), OrderDetailActivity.class).putExtra("INTENT_ENTITY", order);
        OrderDetailActivity detail = launch(OrderDetailActivity.class, intent);
        assertEquals("待支付", text(detail, R.id.tv_pay_status));
        assertFalse(detail.findViewById(R.id.btn_reprint).isEnabled());

        detail.findViewById(R.id.btn_refresh_order).performClick();
        waitUntil(() -> "支付成功".equals(text(detail, R.id.tv_pay_status)));
        assertTrue(detail.findViewById(R.id.btn_reprint).isEnabled());

        detail.findViewById(R.id.btn_reprint).performClick();
        // Printing ends with the raw cut, so its marker means the receipt text is complete.
        waitUntil(() -> printer.text.toString().contains("[cut]"));
        String printed = printer.text.toString();
        assertTrue(printed, printed.contains("单号:" + order.orderid));
        assertTrue(printed, printed.contains("门店:乐付便利店"));
        assertTrue(printed, printed.contains("总金额:12.00"));
        assertTrue(printed, printed.contains("商户联"));
        assertFalse(printed, printed.contains("顾客联"));
    }

    @Test
    public void orderDetailTellsPartAndWholeRefundsAndOpensRefundScreensWithTheOrderId() throws Exception {
        loggedIn("2", "");
        String id = pay("2800000000000002", "12.00", "101").get("orderid").getAsString();
        // 5.00 refunded of 12.00 shows as 部分退款. The second refund of 7.00 below brings refunds to
        // the whole 12.00, shown as 已退款.
        refund(id, "5.00");
        OrderDetailActivity detail = launch(OrderDetailActivity.class,
                new Intent(app(), OrderDetailActivity.class).putExtra("INTENT_ENTITY", listed(id)));
        assertEquals("部分退款", text(detail, R.id.tv_pay_status));
        assertEquals("5.00", text(detail, R.id.tv_refund_money));
        // The refund detail link and the refund button both pass the order id on, and
        // RefundActivity shows it after its own load.
        detail.findViewById(R.id.tv_refund_detail).performClick();
        assertEquals(id, nextStarted(detail).getStringExtra("orderId"));
        detail.findViewById(R.id.btn_refund).performClick();
        Intent refund = nextStarted(detail);
        assertEquals(RefundActivity.class.getName(), refund.getComponent().getClassName());
        RefundActivity refundScreen = launch(RefundActivity.class, refund);
        waitUntil(() -> ("订单号：" + id).equals(text(refundScreen, R.id.tv_order_id)));

        refund(id, "7.00");
        OrderDetailActivity whole = launch(OrderDetailActivity.class,
                new Intent(app(), OrderDetailActivity.class).putExtra("INTENT_ENTITY", listed(id)));
        assertEquals("已退款", text(whole, R.id.tv_pay_status));
    }

    @Test
    public void receivableKeypadHandsTheAmountToThePaymentScreen() {
        loggedIn("1", "1");
        ReceivableActivity screen = launch(ReceivableActivity.class);
        // The keypad builds the amount string exactly as typed, "12.5", which travels unchanged as
        // the "money" extra and shows as ￥12.5.
        clickKeys(screen, "12.5");
        assertEquals("12.5", text(screen, R.id.edit_money));
        screen.findViewById(R.id.btn_ok).performClick();
        Intent next = nextStarted(screen);
        assertEquals(ChoosePayWayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12.5", next.getStringExtra("money"));

        ChoosePayWayActivity pay = launch(ChoosePayWayActivity.class, next);
        assertEquals("￥12.5", text(pay, R.id.tv_money));
    }

    @Test
    public void receivableRefusesNoAmountAndStaffWithoutRuleOne() {
        // With no amount, the money prompt comes first. Once an amount is entered, this staff
        // member, lacking rule one, gets a refusal toast and nothing is started.
        loggedIn("1", "2");
        ReceivableActivity screen = launch(ReceivableActivity.class);
        screen.findViewById(R.id.btn_ok).performClick();
        idleFor(0);
        assertEquals(app().getString(R.string.please_input_money), toast());
        clickKeys(screen, "3");
        screen.findViewById(R.id.btn_ok).performClick();
        idleFor(0);
        assertEquals("没有权限操作, 请联系店长", toast());
        assertEquals(null, nextStarted(screen));
    }

    @Test
    public void inputRemarksEditsTheGivenTextAndReturnsIt() {
        // The given text fills the edit box and the type picks the title. OK finishes the screen
        // with RESULT_OK and returns the edited text under the same key.
        Intent intent = new Intent(app(), InputRemarksActivity.class).putExtra("INTENT_RESULT", "12")
                .putExtra("INTENT_TYPE", InputRemarksActivity.TYPE_ORDER_SEARCH);
        InputRemarksActivity screen = launch(InputRemarksActivity.class, intent);
        assertEquals("快速查询-输入订单号", text(screen, R.id.tv_topbar_title));
        EditText edit = screen.findViewById(R.id.edittext);
        assertEquals("12", edit.getText().toString());
        edit.append("345");
        screen.findViewById(R.id.btn_ok).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("12345", shadowOf(screen).getResultIntent().getStringExtra("INTENT_RESULT"));
    }

    @Test
    public void memberFragmentOpensSearchAndScanAndMemberItemListShowsItsList() {
        loggedIn("2", "");
        View v = host(MemberFragment::new).getView();
        BaseActivity screen = hosting.get();
        // Tapping the search box opens MemberSearchActivity; the scan button starts
        // CaptureActivity for a result with request code 3.
        v.findViewById(R.id.edit_search_key).performClick();
        assertEquals(MemberSearchActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        v.findViewById(R.id.btn_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(3, scan.requestCode);

        MemberItemListActivity list = launch(MemberItemListActivity.class);
        assertTrue(list.findViewById(R.id.lv_member) instanceof PullToRefreshListView);
    }

    @Test
    public void memberFragmentGroupsTheMembersByCardAndOpensAMembersDetail() {
        loggedIn("2", "");
        MemberFragment fragment = (MemberFragment) host(MemberFragment::new);
        // Marked visible by hand before waiting for the member groups to load.
        fragment.setUserVisibleHint(true);
        ExpandableListView list = fragment.elvMember;
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        // After expanding group 0 and a layout pass, child 0 is the group's own view and child 1
        // is its first member row.
        list.expandGroup(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View member = list.getChildAt(1);
        String cardnum = text(member, R.id.tv_vip_number_label);
        // The detail intent carries, as "cardnum", the card number shown in that row.
        list.performItemClick(member, 1, 0);
        Intent detail = nextStarted(hosting.get());
        assertEquals(MemberDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(cardnum, detail.getStringExtra("cardnum"));
    }

    @Test
    public void memberFragmentComesBackWithItsScreenAndLoadsItsMembersAgain() {
        loggedIn("2", "");
        host(MemberFragment::new).setUserVisibleHint(true);
        waitUntil(() -> fragment(hosting.get(), MemberFragment.class).elvMember.getExpandableListAdapter().getGroupCount() > 0);
        // recreate() rebuilds the host; the restored fragment must load its members again once
        // marked visible.
        MemberFragment again = fragment(hosting.recreate().get(), MemberFragment.class);
        again.setUserVisibleHint(true);
        waitUntil(() -> again.elvMember.getExpandableListAdapter().getGroupCount() > 0);
    }

    @Test
    public void updatePwdChangesTheStaffPasswordThroughThePlainCall() {
        loggedIn("2", "");
        UpdatePwdActivity screen = launch(UpdatePwdActivity.class);
        ((EditText) screen.findViewById(R.id.edit_pwd)).setText("wrong");
        ((EditText) screen.findViewById(R.id.edit_new_pwd)).setText("new456");
        ((EditText) screen.findViewById(R.id.edit_confirm_newpwd)).setText("new456");
        // A wrong old password keeps the screen open with 原密码错误. With admin123 the change
        // succeeds, the screen finishes, and the server stores the MD5 of the new password.
        screen.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "原密码错误".equals(toast()));
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.edit_pwd)).setText("admin123");
        screen.findViewById(R.id.btn_ok).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("密码修改成功", toast());
        assertEquals(Crypto.md5("new456"), server.state().staff(1, "admin").password_md5);
    }

    @Test
    public void notFoundScreenClosesOnItsBackButton() {
        // The back button alone finishes this screen.
        NotFoundActivity screen = launch(NotFoundActivity.class);
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Finds the float bar among the views Robolectric's window manager holds, by its float_window
     * child; null means the bar is not shown.
     */
    private static View floatBar() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.float_window) != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void floatBarShowsWhenCalledAndItsButtonsOpenTheScreens() {
        loggedIn("2", "");
        ViewManager.getInstance(app()).showFloatBall();
        idleFor(0);
        View bar = floatBar();
        View menu = bar.findViewById(R.id.ll_menu);
        // Tapping the ball opens the menu. Each menu button starts its screen from the application
        // context and closes the menu, so the ball is tapped again before the next choice.
        bar.findViewById(R.id.float_window).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());

        bar.findViewById(R.id.btn_bill).performClick();
        assertEquals(BillActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, menu.getVisibility());

        bar.findViewById(R.id.float_window).performClick();
        bar.findViewById(R.id.btn_fast_search).performClick();
        assertEquals(OrderSearchActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        bar.findViewById(R.id.float_window).performClick();
        bar.findViewById(R.id.btn_setting).performClick();
        Intent setting = shadowOf(app()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        SettingActivity screen = launch(SettingActivity.class, setting);
        // Settings show the logged-in account name.
        assertEquals("admin", text(screen, R.id.tv_login_account));
    }

    @Test
    public void floatBarButtonsNeedTheirRulesAndAnotherMenuChoiceClosesTheReceivableScreen() {
        loggedIn("1", "1");
        ViewManager.getInstance(app()).showFloatBall();
        View bar = floatBar();
        View menu = bar.findViewById(R.id.ll_menu);
        bar.findViewById(R.id.float_window).performClick();
        // Without the needed rule, Settings is refused with a toast, nothing starts and the menu
        // stays open.
        bar.findViewById(R.id.btn_setting).performClick();
        idleFor(0);
        assertEquals("没有权限操作, 请联系店长", toast());
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        assertEquals(View.VISIBLE, menu.getVisibility());

        bar.findViewById(R.id.btn_receivable).performClick();
        Intent receivable = shadowOf(app()).getNextStartedActivity();
        assertEquals(ReceivableActivity.class.getName(), receivable.getComponent().getClassName());
        ReceivableActivity screen = launch(ReceivableActivity.class, receivable);
        // While ReceivableActivity is open, choosing quick search from the menu finishes it.
        bar.findViewById(R.id.float_window).performClick();
        bar.findViewById(R.id.btn_fast_search).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shiftClearPrintsTheStaffsTotalsOnThisTerminalThenLogsOut() throws Exception {
        loggedIn("2", "");
        // Staff 101 on this terminal pays 10.00 and 5.00 in Alipay and 2.00 in WeChat, with 3.00
        // refunded from the 10.00; staff 102's 7.00 is left out. The expected report shows Alipay
        // 2 payments for 15.00, 1 refund of 3.00 and 12.00 net, and WeChat 2.00. Totals are 17.00
        // over 3 orders, with 14.00 net.
        String refunded = pay("2800000000000002", "10.00", "101").get("orderid").getAsString();
        pay("2800000000000012", "5.00", "101");
        pay("1300000000000002", "2.00", "101");
        pay("2800000000000022", "7.00", "102"); // another staff member's
        refund(refunded, "3.00");

        ViewManager.getInstance(app()).showFloatBall();
        idleFor(0);
        View bar = floatBar();
        bar.findViewById(R.id.float_window).performClick();
        bar.findViewById(R.id.btn_clear).performClick();
        idleFor(0);
        confirmLatestDialog();
        waitUntil(() -> printer.text.toString().contains("[cut]"));
        String printed = printer.text.toString();
        assertTrue(printed, printed.contains("结算单"));
        assertTrue(printed, printed.contains("操作员ID:admin\n"));
        assertTrue(printed, printed.contains("支付宝:\n收款：2，15.00\n退款：1，3.00\n小计实收金额：12.00\n"));
        assertTrue(printed, printed.contains("微信:\n收款：1，2.00\n退款：0，0.00\n小计实收金额：2.00\n"));
        // A channel with no orders is left out of the report.
        assertFalse(printed, printed.contains("云闪付"));
        assertTrue(printed, printed.contains("总金额:17.00 成功订单数:3\n实收总计:14.00 退款总计:3.00\n"));

        // After printing, the stored user name is cleared, the float bar is removed and the login
        // screen is started.
        assertEquals("", prefs().getString("SP_USERNAME", ""));
        assertEquals(null, floatBar());
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutFromSettingsAfterTheClearTabsSwitchPrintsTheWholeShopsTotals() throws Exception {
        loggedIn("2", "");
        pay("2800000000000002", "10.00", "101");
        pay("2800000000000022", "7.00", "102");
        ViewManager.getInstance(app()).showFloatBall();

        SettingActivity screen = launch(SettingActivity.class);
        // On the clear tab the switch turns off per-device clearing and saves that in preferences;
        // a second SettingActivity reads it back unchecked.
        screen.findViewById(R.id.rb_clear_setting).performClick();
        idleFor(0);
        screen.findViewById(R.id.sb_is_checked).performClick();
        assertFalse(prefs().getBoolean(app().getString(R.string.sp_clear_current_device), true));
        SettingActivity again = launch(SettingActivity.class);
        again.findViewById(R.id.rb_clear_setting).performClick();
        idleFor(0);
        assertFalse(((CompoundButton) again.findViewById(R.id.sb_is_checked)).isChecked());
        again.finish();
        screen.findViewById(R.id.rb_account_setting).performClick();
        idleFor(0);
        // Logging out after that change prints the whole shop's totals: 10.00 + 7.00 from both
        // staff members gives 2 Alipay payments for 17.00.
        screen.findViewById(R.id.btn_logout).performClick();
        idleFor(0);
        confirmLatestDialog();
        waitUntil(() -> printer.text.toString().contains("[cut]"));
        String printed = printer.text.toString();
        assertTrue(printed, printed.contains("支付宝:\n收款：2，17.00\n"));
        assertTrue(printed, printed.contains("总金额:17.00 成功订单数:2\n"));
        assertTrue(screen.isFinishing());
        assertEquals("退出成功", toast());
        assertEquals("", prefs().getString("SP_USERNAME", ""));
    }

    @Test
    public void terminalTabRefusesAMadeUpKeyAndSwitchesToAnotherTerminalOfTheShop() {
        loggedIn("2", "");
        ViewManager.getInstance(app()).showFloatBall();
        SettingActivity screen = launch(SettingActivity.class);
        screen.findViewById(R.id.rb_appkey_setting).performClick();
        idleFor(0);
        ((EditText) screen.findViewById(R.id.edit1)).setText("T55555");
        ((EditText) screen.findViewById(R.id.edit2)).setText("madeupsecret");
        // Switching terminal first asks for settlement; after confirming, an unknown key is
        // refused by toast and the stored APP_KEY stays.
        screen.findViewById(R.id.btn_ok).performClick();
        confirmLatestDialog(); // "切换终端key前请先结算"
        waitUntil(() -> "key无效,请重新输入".equals(toast()));
        assertEquals(APP_KEY, prefs().getString("APP_KEY", ""));

        ((EditText) screen.findViewById(R.id.edit1)).setText("T10002");
        ((EditText) screen.findViewById(R.id.edit2)).setText("ts10002secret");
        // A valid key of the same shop replaces APP_KEY, brings in that terminal's DEVICENAME and
        // closes the settings screen.
        screen.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "T10002".equals(prefs().getString("APP_KEY", "")));
        assertEquals("收银台2", prefs().getString("DEVICENAME", ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void settingsPasswordTabChangesThePasswordAndEveryTabShowsItsPage() {
        loggedIn("2", "");
        SettingActivity screen = launch(SettingActivity.class);
        screen.findViewById(R.id.rb_modify_pwd).performClick();
        idleFor(0);
        ((EditText) screen.findViewById(R.id.edit1)).setText("admin123");
        ((EditText) screen.findViewById(R.id.edit2)).setText("pw789");
        ((EditText) screen.findViewById(R.id.edit3)).setText("pw789");
        // The password tab changes the password through edit1 to edit3, and the server stores its
        // MD5.
        screen.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "修改成功".equals(toast()));
        assertEquals(Crypto.md5("pw789"), server.state().staff(1, "admin").password_md5);

        // After every tab has been visited, the manager holds six fragments, with
        // AutomaticFragment last. Only the last one shown is not hidden.
        int[] tabs = {R.id.rb_appkey_setting, R.id.rb_common_setting, R.id.rb_clear_setting, R.id.rb_automatic};
        for (int tab : tabs) {
            screen.findViewById(tab).performClick();
            idleFor(0);
        }
        java.util.List<Fragment> pages = screen.getSupportFragmentManager().getFragments();
        assertEquals(6, pages.size());
        assertTrue(pages.get(5) instanceof AutomaticFragment);
        for (Fragment page : pages) {
            assertEquals(page == pages.get(5), !page.isHidden());
        }
    }
}
