/*
 * Robolectric tests drive deposits (pre-authorisation) through the real screens against the server
 * replacement. A deposit is taken by scanning a customer code on Home's deposit tab and polling
 * until the server console confirms it. The tests also cover the bill tab with its totals and
 * paging, the detail screen's settle, cancel and reprint, and the rights checks with the
 * shop-owner sign-in. Every activity made through start() is kept in started and destroyed in
 * tearDown, so no polling screen outlives its test. Outcomes are read from the server's deposits,
 * from the screens and from the Bluetooth slips; call() makes signed terminal requests directly to
 * set deposits up or change them behind a screen.
 */
package com.zalvivel.lfys;

import static com.zalvivel.lfys.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.google.gson.JsonObject;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvivel.lfys.activity.DepositDetailActivity;
import com.zalvivel.lfys.activity.DepositSettingActivity;
import com.zalvivel.lfys.activity.HomeActivity;
import com.zalvivel.lfys.activity.PayResultActivity;
import com.zalvivel.lfys.fragment.DepositFragment;
import com.zalvivel.lfys.mpv.bean.DepositBillListBean;
import com.zalvivel.lfys.util.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Deposits (pre-authorisation) from the settings switch and the Home deposit tab through the real screens,
 * against the server replacement, with the slips read from a Robolectric Bluetooth printer.
 */
@RunWith(RobolectricTestRunner.class)
public class DepositJobsTest extends AppHarness.WithServer {
    /** Customer codes: 28 = Alipay, 13 = WeChat; an odd last digit waits for the customer. */
    private static final String ALIPAY_NOW = "2800000000000000", ALIPAY_WAIT = "2800000000000001",
            WXPAY_NOW = "1300000000000000";
    private static final String PRINTER = "00:11:22:33:44:55";
    private final Printout printout = new Printout(PRINTER);
    /**
     * Controllers of every activity start() built, in order; aRecreatedHomeScreen… removes the
     * first itself so it is not destroyed twice.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        // Grants the camera and Bluetooth-connect permissions up front, so the scanner and printer
        // paths run without a permission request.
        shadowOf(app()).grantPermissions(permission.CAMERA, permission.BLUETOOTH_CONNECT);
        // Turns on the merchant-copy print preference; the slips asserted later contain the
        // merchant copy.
        prefs().putBoolean(app().getString(R.string.sp_print_merchant_alliance), true);
        // A paired printer chosen as the printer settings screen does; the test reads what its socket is sent.
        chosenPrinter(PRINTER);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            // Takes each started activity through pause, stop and destroy in lifecycle order.
            c.pause().stop().destroy();
        }
    }

    // ---- the jobs ----

    @Test
    public void settingSwitchShowsAndHidesTheDepositTab() {
        // Starts Home with the deposit switch off, checks the tab is hidden, then flips the
        // setting twice and checks tab visibility and the sp_prepay preference after each flip.
        loggedIn("2", "");
        HomeActivity home = start(HomeActivity.class, null);
        assertEquals(View.GONE, home.findViewById(R.id.rl_btn_deposit).getVisibility());

        flipDepositSetting(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_btn_deposit).getVisibility());
        // The default passed to getBoolean is the opposite of the expected value, so a missing key
        // fails the check.
        assertTrue(prefs().getBoolean(app().getString(R.string.sp_prepay), false));

        flipDepositSetting(home);
        assertEquals(View.GONE, home.findViewById(R.id.rl_btn_deposit).getVisibility());
        assertFalse(prefs().getBoolean(app().getString(R.string.sp_prepay), true));
    }

    @Test
    public void takingADepositPollsUntilTheCustomerConfirmsThenShowsTheResultAndPrints() {
        // The keypad presses 1, 2, . and 5 give 12.5, which the server stores as "12.50" with the
        // remark and staff mid 101.
        loggedIn("1", "32,34");
        HomeActivity home = depositTab();
        View tab = tab(home, 0);
        for (int key : new int[]{R.id.btn1, R.id.btn2, R.id.btn_dot, R.id.btn5}) {
            tab.findViewById(key).performClick();
        }
        ((EditText) tab.findViewById(R.id.edit_remarks)).setText("房卡押金");
        tab.findViewById(R.id.btn_qrcode).performClick();
        // The deposit tab's scan uses request code 4, which the helper asserts.
        scan(home, 4, ALIPAY_WAIT);

        // A dialog starting with "请稍候..." shows the screen is polling for the customer's
        // confirmation.
        waitUntil(() -> dialogText().startsWith("请稍候..."));
        String id = server.state().deposits.get(0).orderid;
        assertEquals("12.50", server.state().deposits.get(0).paymoney);
        assertEquals("101", server.state().deposits.get(0).mid);

        server.console("confirm_deposit orderid=" + id);
        // The result screen is started only after the console confirms; it is launched from that
        // intent to read what it shows.
        Intent result = waitStarted(home);
        PayResultActivity screen = launch(PayResultActivity.class, result);
        assertEquals("授权成功", text(screen, R.id.tv_pay_result));
        assertEquals(id, text(screen, R.id.tv_order_bill_num));
        assertEquals("￥12.50", text(screen, R.id.tv_pay_money));
        // The amount field is cleared once the deposit succeeds.
        assertEquals("", text(tab, R.id.edit_money));

        // The slip is complete once its signature line has arrived.
        String slip = slip("顾客签名");
        assertTrue(slip, slip.contains("支付宝") && slip.contains("商户联\n") && slip.contains("单号:" + id + "\n")
                && slip.contains("支付方式:条码支付(预授权)\n") && slip.contains("结算状态:未结算\n")
                && slip.contains("订单备注:房卡押金\n") && slip.contains("操作店员:admin\n"));

        // The result screen's detail button must open the detail screen for the same order.
        screen.findViewById(R.id.btn_detail).performClick();
        Intent detail = nextStarted(screen);
        assertEquals(DepositDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("INTENT_ORDERID"));
    }

    @Test
    public void scanningAnOrderNumberOnTheDepositTabOpensItsDetail() throws IOException {
        loggedIn("1", "34");
        String id = deposit("30.00", WXPAY_NOW);
        HomeActivity home = depositTab();
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_topbar_scan).getVisibility());
        home.findViewById(R.id.btn_topbar_scan).performClick();
        scan(home, 5, id);

        Intent detail = waitStarted(home);
        assertEquals(DepositDetailActivity.class.getName(), detail.getComponent().getClassName());
        DepositBillListBean.DepositBillBean entity =
                (DepositBillListBean.DepositBillBean) detail.getSerializableExtra("INTENT_ENTITY");
        assertEquals(id, entity.orderid);
        // A WeChat customer code gives pay type "wxpay".
        assertEquals("wxpay", entity.m_paytype);
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void billTabShowsTheDayTotalsPagesByTenPicksADateAndOpensARow() throws IOException {
        loggedIn("1", "33,34");
        List<String> ids = new ArrayList<>();
        // 11 deposits of 1.00 to 11.00: even i are WeChat, odd i Alipay.
        for (int i = 1; i <= 11; i++) {
            ids.add(deposit(i + ".00", i % 2 == 0 ? WXPAY_NOW : ALIPAY_NOW));
        }
        // Settles the first (Alipay) at 0.50 and the second (WeChat) at 1.25, so the day totals
        // are 1.75, Alipay 0.50 and WeChat 1.25. The totals sum the settled amounts, not the
        // deposits.
        call("deposit/pay/finish_order", "orderid", ids.get(0), "money", "0.50", "auth_mid", "101");
        call("deposit/pay/finish_order", "orderid", ids.get(1), "money", "1.25", "auth_mid", "101");
        HomeActivity home = depositTab();
        tabView(home, 1).performClick();
        idleFor(0);
        View bill = tab(home, 1);
        PullToRefreshListView list = bill.findViewById(R.id.lv_bill);
        // the list's rows count its pull header and footer too
        waitUntil(() -> list.getRefreshableView().getAdapter().getCount() == 10 + 2);
        assertEquals("￥1.75", text(bill, R.id.tv_money));
        assertEquals("￥0.50", text(bill, R.id.tv_money_alipay));
        assertEquals("￥1.25", text(bill, R.id.tv_money_wxpay));

        pullUp(list);
        // One pull up adds the 11th deposit to the 10 of the first page.
        waitUntil(() -> list.getRefreshableView().getAdapter().getCount() == 11 + 2);

        ListView rows = list.getRefreshableView();
        // Position 1 is the first data row after the pull header, and it holds ids.get(10), the
        // newest deposit.
        rows.performItemClick(null, 1, 0);
        Intent detail = nextStarted(home);
        assertEquals(ids.get(10), ((DepositBillListBean.DepositBillBean) detail.getSerializableExtra("INTENT_ENTITY"))
                .orderid);

        bill.findViewById(R.id.tv_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Choosing yesterday must reload to zero totals and an empty list, with only the pull
        // header and footer left.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
                yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "￥0.00".equals(text(bill, R.id.tv_money)) && rows.getAdapter().getCount() == 2);
    }

    @Test
    public void detailPullsThePendingDepositThroughQueryOrderThenTheSettledOneThroughQueryDeposit()
            throws IOException {
        loggedIn("2", "");
        String id = deposit("20.00", ALIPAY_WAIT);
        DepositDetailActivity detail = detail(id);
        assertEquals("待支付", text(detail, R.id.tv_paystatus));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom).getVisibility());

        server.console("confirm_deposit orderid=" + id);
        pullDown(detail);
        waitUntil(() -> "支付成功".equals(text(detail, R.id.tv_paystatus)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_bottom).getVisibility());

        // Settles through the terminal API, not the screen, so only the pull can reveal it.
        call("deposit/pay/finish_order", "orderid", id, "money", "15.00", "auth_mid", "101", "info", "退5元");
        idleFor(1000); // the first pull's header closes
        pullDown(detail);
        waitUntil(() -> "已结算".equals(text(detail, R.id.tv_clear_status)));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_clear_time).getVisibility());
    }

    @Test
    public void settlingCapsTheConsumedAmountAtTheDepositThenSettlesAndPrints() throws IOException {
        loggedIn("1", "35");
        String id = deposit("12.50", ALIPAY_NOW);
        start(HomeActivity.class, null); // below the detail; its deposit tab prints the slip
        DepositDetailActivity detail = detail(id);
        EditText consume = detail.findViewById(R.id.edit_consume_money);
        consume.append("1");
        // Appending "3" would make 13, above the 12.50 deposit, so the field keeps "1".
        consume.append("3");
        assertEquals("1", consume.getText().toString());
        // Appending "0" to "1" gives 10, which fits.
        consume.append("0");
        ((EditText) detail.findViewById(R.id.edit_remarks)).setText("房费");
        detail.findViewById(R.id.btn_finish).performClick();

        // The confirm dialog must name the amount, 10元, before it is accepted.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton);
        assertTrue(texts(dialog.getRootView()).contains("10元"));
        dialog.performClick();
        waitUntil(() -> "结算成功".equals(toast()));
        // is_pre "1" marks a settled deposit.
        assertEquals("1", server.state().deposits.get(0).is_pre);
        assertEquals("10.00", server.state().deposits.get(0).pri_paymoney);
        assertEquals("101", server.state().deposits.get(0).auth_mid);
        assertEquals("已结算", text(detail, R.id.tv_clear_status));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom).getVisibility());

        String slip = slip("顾客签名");
        assertTrue(slip, slip.contains("结算状态:已结算\n") && slip.contains("冻结金额:12.50元\n")
                && slip.contains("消费金额:10.00元\n") && slip.contains("结算退款:2.50元\n")
                && slip.contains("结算备注:房费\n"));
    }

    @Test
    public void cancellingAsksThenCancelsAndPrints() throws IOException {
        loggedIn("1", "36");
        String id = deposit("50.00", WXPAY_NOW);
        start(HomeActivity.class, null); // below the detail; its deposit tab prints the slip
        DepositDetailActivity detail = detail(id);
        detail.findViewById(R.id.btn_cancle).performClick();
        assertTrue(dialogText().startsWith("是否确定撤销预授权?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

        waitUntil(() -> "撤销成功".equals(toast()));
        assertEquals("2", server.state().deposits.get(0).is_pre);
        assertEquals("已撤销", text(detail, R.id.tv_clear_status));
        assertEquals("撤销时间", text(detail, R.id.tv_label_pretime));
        String slip = slip("顾客签名");
        assertTrue(slip, slip.contains("微信") && slip.contains("结算状态:已撤销\n"));
    }

    @Test
    public void reprintMarksTheSlip() throws IOException {
        loggedIn("2", "");
        String id = deposit("8.00", ALIPAY_NOW);
        DepositDetailActivity detail = detail(id);
        detail.findViewById(R.id.btn_reprint).performClick();
        String slip = slip("顾客签名");
        assertTrue(slip, slip.contains("商户联(重打)\n") && slip.contains("单号:" + id + "\n"));
    }

    // ---- the rules, branches and error paths they rest on ----

    @Test
    public void aCashierWithoutRights32To34CanNeitherScanNorOpenTheBillNorADetail() throws IOException {
        // Rights "1" only. The qrcode button is refused before any scanner opens, and the bill tab
        // is refused while the tab host stays on tab 0.
        loggedIn("1", "1");
        String id = deposit("5.00", ALIPAY_NOW);
        HomeActivity home = depositTab();
        View tab = tab(home, 0);
        tab.findViewById(R.id.btn5).performClick();
        tab.findViewById(R.id.btn_qrcode).performClick();
        assertEquals("没有权限操作, 请联系店长", toast());
        assertNull(nextStarted(home));

        ShadowToast.reset();
        tabView(home, 1).performClick();
        idleFor(0);
        assertEquals("没有权限操作, 请联系店长", toast());
        assertEquals(0, ((TabHost) depositFragment(home).getView().findViewById(R.id.tabhost)).getCurrentTab());

        ShadowToast.reset();
        // The top-bar scanner still opens (scan asserts it), but the scanned order is refused and
        // no detail starts.
        home.findViewById(R.id.btn_topbar_scan).performClick();
        scan(home, 5, id);
        waitUntil(() -> "没有权限操作, 请联系店长".equals(toast()));
        assertNull(nextStarted(home));
    }

    @Test
    public void aRecreatedHomeScreenAloneAnswersTheScanOfAnOrderNumber() throws IOException {
        // The first home is destroyed and a second opened. The scan of an order number must start
        // exactly one detail, from the living home.
        loggedIn("2", "");
        String id = deposit("6.00", ALIPAY_NOW);
        depositTab();
        // The first recorded controller is this first home; removing it keeps tearDown from
        // destroying it again.
        started.remove(0).pause().stop().destroy();
        HomeActivity home = depositTab();
        home.findViewById(R.id.btn_topbar_scan).performClick();
        scan(home, 5, id);
        assertEquals(DepositDetailActivity.class.getName(), waitStarted(home).getComponent().getClassName());
        // Idles a full second so any second answer to the scan has time to start a screen before
        // nextStarted is checked.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end); // any other answer comes in
        assertNull(nextStarted(home));
    }

    /** An 8.00 deposit whose code waits for the customer; returns the deposit tab once the wait shows. */
    private View waitingDeposit(HomeActivity home) {
        View tab = tab(home, 0);
        tab.findViewById(R.id.btn8).performClick();
        tab.findViewById(R.id.btn_qrcode).performClick();
        scan(home, 4, ALIPAY_WAIT);
        waitUntil(() -> dialogText().startsWith("请稍候..."));
        return tab;
    }

    @Test
    public void aDepositTheCustomerRefusesEndsTheWaitWithAuthorisationFailed() {
        loggedIn("2", "");
        HomeActivity home = depositTab();
        waitingDeposit(home);
        Dialog waiting = ShadowDialog.getLatestDialog();

        server.console("confirm_deposit result=fail orderid=" + server.state().deposits.get(0).orderid);
        PayResultActivity screen = launch(PayResultActivity.class, waitStarted(home));
        assertEquals("授权失败", text(screen, R.id.tv_pay_result));
        assertFalse(waiting.isShowing());
    }

    @Test
    public void aSecondDepositScannedAfterTheWaitIsDismissedStopsPollingTheFirst() {
        loggedIn("2", "");
        HomeActivity home = depositTab();
        View tab = waitingDeposit(home);
        ShadowDialog.getLatestDialog().cancel(); // a touch outside
        tab.findViewById(R.id.btn_qrcode).performClick();
        scan(home, 4, "2800000000000003");
        waitUntil(() -> server.state().deposits.size() == 2);

        server.console("confirm_deposit orderid=" + server.state().deposits.get(1).orderid);
        assertEquals(PayResultActivity.class.getName(), waitStarted(home).getComponent().getClassName());
        server.console("confirm_deposit orderid=" + server.state().deposits.get(0).orderid);
        int shown = 0;
        // Each pass idles 20 ms and counts any newly started screen.
        for (long end = System.currentTimeMillis() + 4500; System.currentTimeMillis() < end; idleFor(20)) {
            shown += nextStarted(home) != null ? 1 : 0;
        }
        assertTrue("result screens of the first: " + shown, shown <= 1);
    }

    @Test
    public void pullingARefusedDepositClosesTheRefreshHeader() throws IOException {
        loggedIn("2", "");
        String id = deposit("7.00", ALIPAY_WAIT);
        server.console("confirm_deposit result=fail orderid=" + id);
        DepositDetailActivity detail = detail(id);
        pullDown(detail);
        idleFor(1000);
        assertTrue(texts(detail.findViewById(R.id.refresh_view)).contains("下拉刷新"));
    }

    @Test
    public void settlingWithoutRight35TakesTheShopOwnersCheckAndSettlesInHisName() throws IOException {
        loggedIn("1", "1");
        prefs().putString("SP_USERNAME", "zhang");
        prefs().putString("SP_USER_ID", "102");
        prefs().putString("REMEBER_PASSWORD", Md5Util.md5("123456"));
        String id = deposit("12.50", ALIPAY_NOW);
        DepositDetailActivity detail = detail(id);
        ((EditText) detail.findViewById(R.id.edit_consume_money)).setText("5");
        detail.findViewById(R.id.btn_finish).performClick();
        waitUntil(() -> "您不是店长，不能进行此操作".equals(toast()));

        ownerSignsIn("admin123");
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitUntil(() -> "结算成功".equals(toast()));
        assertEquals("5.00", server.state().deposits.get(0).pri_paymoney);
        assertEquals("101", server.state().deposits.get(0).auth_mid);
    }

    @Test
    public void cancellingWithoutRight36AsksTheOwnerAndRefusesAWrongPassword() throws IOException {
        loggedIn("1", "1");
        prefs().putString("SP_USER_ID", "102");
        String id = deposit("9.00", WXPAY_NOW);
        DepositDetailActivity detail = detail(id);
        detail.findViewById(R.id.btn_cancle).performClick();
        ownerSignsIn("wrong");
        waitUntil(() -> "用户名或密码错误".equals(toast()));

        ownerSignsIn("admin123");
        assertTrue(dialogText().startsWith("是否确定撤销预授权?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitUntil(() -> "撤销成功".equals(toast()));
        assertEquals("2", server.state().deposits.get(0).is_pre);
        assertEquals("101", server.state().deposits.get(0).auth_mid);
    }

    @Test
    public void settlingNeedsAnAmountAndARefusedSettleShowsTheDepositAsItStandsTwoSecondsLater() throws IOException {
        loggedIn("2", "");
        String id = deposit("30.00", ALIPAY_NOW);
        DepositDetailActivity detail = detail(id);
        detail.findViewById(R.id.btn_finish).performClick();
        assertEquals("请输入消费金额", toast());

        // Cancels through the terminal API, so the screen still believes the deposit is open.
        call("deposit/pay/cancel_order", "orderid", id, "auth_mid", "101");
        ((EditText) detail.findViewById(R.id.edit_consume_money)).setText("20");
        detail.findViewById(R.id.btn_finish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitUntil(() -> "预授权已撤销".equals(toast()));
        assertEquals("未结算", text(detail, R.id.tv_clear_status));
        idleFor(2000);
        waitUntil(() -> "已撤销".equals(text(detail, R.id.tv_clear_status)));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom).getVisibility());
    }

    // ---- helpers ----

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // A null intent means a plain intent for that type. The controller is recorded before
        // setup, so tearDown covers it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent == null ? new Intent(app(), type) : intent);
        started.add(c);
        return c.setup().get();
    }

    /** Home with the deposit switch on, on its deposit tab. */
    private HomeActivity depositTab() {
        // The switch is set before Home is created, so the deposit tab is visible when Home builds
        // its tabs.
        prefs().putBoolean(app().getString(R.string.sp_prepay), true);
        HomeActivity home = start(HomeActivity.class, null);
        home.findViewById(R.id.rl_btn_deposit).performClick();
        idleFor(0);
        return home;
    }

    /** Settings → 预授权设置, flips the switch and leaves the screen. */
    private void flipDepositSetting(HomeActivity home) {
        home.findViewById(R.id.rl_btn_setting).performClick();
        idleFor(0);
        home.findViewById(R.id.ll_deposit).performClick();
        // Checks that the settings entry opened the deposit settings screen; that screen is then
        // built from the same intent.
        Intent open = nextStarted(home);
        assertEquals(DepositSettingActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<DepositSettingActivity> c = Robolectric.buildActivity(DepositSettingActivity.class, open);
        c.setup().get().findViewById(R.id.sb_is_checked).performClick();
        // Destroys the settings screen so control returns to Home, which must reflect the new
        // switch state.
        c.pause().stop().destroy();
    }

    private DepositFragment depositFragment(HomeActivity home) {
        return fragment(home, DepositFragment.class);
    }

    /** The view of the deposit tab's fragment i (tag i). */
    private View tab(HomeActivity home, int i) {
        // The deposit fragment's tabs are child fragments tagged "0", "1" and so on.
        return depositFragment(home).getChildFragmentManager().findFragmentByTag(String.valueOf(i)).getView();
    }

    private View tabView(HomeActivity home, int i) {
        TabWidget tabs = depositFragment(home).getView().findViewById(android.R.id.tabs);
        return tabs.getChildTabViewAt(i);
    }

    /** Answers the scanner the home screen opened (with that request code) by typing the code into it. */
    private void scan(HomeActivity home, int requestCode, String code) {
        // Reads the for-result record and also drains the plain started-activity record, so later
        // nextStarted(home) checks see only starts after the scan.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        nextStarted(home);
        assertEquals(CaptureActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(requestCode, asked.requestCode);
        AppHarness.scan(home, asked.intent, code);
    }

    /** The detail screen as the "明细" button opens it, once the order is loaded. */
    private DepositDetailActivity detail(String orderid) {
        Intent open = new Intent(app(), DepositDetailActivity.class).putExtra("INTENT_ORDERID", orderid);
        DepositDetailActivity detail = start(DepositDetailActivity.class, open);
        // Waits until the screen shows that order id, meaning its load has finished.
        waitUntil(() -> orderid.equals(text(detail, R.id.tv_orderid)));
        return detail;
    }

    /** Fills the shop-owner dialog (ShopOwnerUtil) as admin with that password and confirms. */
    private static void ownerSignsIn(String password) {
        Dialog owner = null;
        // Keeps the last dialog that is showing and has a user-name field.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            owner = d.isShowing() && d.findViewById(R.id.edit_username) != null ? d : owner;
        }
        ((EditText) owner.findViewById(R.id.edit_username)).setText("admin");
        ((EditText) owner.findViewById(R.id.edit_pwd)).setText(password);
        // Clears earlier toasts, so waits after this click see only this sign-in's answer.
        ShadowToast.reset();
        owner.findViewById(R.id.btn_ok).performClick();
        // Only the correct password is followed by a success toast; for others the caller waits on
        // the failure itself.
        if ("admin123".equals(password)) {
            waitUntil(() -> "验证成功！".equals(toast()));
        }
    }

    private static String dialogText() {
        // All texts of the newest dialog's window, joined with "|", so callers can match its
        // leading text.
        return String.join("|", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /** A finger pulling the detail screen down and letting go. */
    private static void pullDown(DepositDetailActivity detail) {
        // A 500 px drag down from y=100, i.e. 25 move steps.
        drag(detail.findViewById(R.id.refresh_view), 100, 600);
    }

    /** A finger pulling the list up past its end and letting go. */
    private static void pullUp(PullToRefreshListView list) {
        // Idles before reading the list's height; the 400 px upward drag then starts 10 px above
        // its bottom edge, 20 steps.
        idleFor(100);
        drag(list, list.getHeight() - 10, list.getHeight() - 410);
        // Gives the loading of the next page time to start before the caller waits on the count.
        idleFor(1000);
    }

    /** A finger moving 20 px at a time from fromY to toY, then letting go. */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Integer division: a 500 px drag makes 25 moves, each 10 ms apart, and the release at t +
        // 260. Under 20 px there are no moves, only down and up.
        int steps = (int) Math.abs(toY - fromY) / 20;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= steps; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50,
                    fromY + (toY - fromY) * i / steps, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 10 + 10, MotionEvent.ACTION_UP, 50, toY, 0));
        // Lets the release's scroll-back and refresh callbacks run.
        idleFor(300);
    }

    /** Waits for the printer to receive text containing end; returns what it received so far (GBK). */
    private String slip(String end) {
        // The printer may receive a slip in several writes; waiting for the end marker ensures the
        // returned text is the whole slip.
        waitUntil(() -> printout.text().contains(end));
        return printout.text();
    }

    /** A deposit taken on the terminal (deposit/pay/barcode) by staff 101; returns its orderid. */
    private String deposit(String money, String code) throws IOException {
        return call("deposit/pay/barcode", "service", "pay.comm.barcode", "money", money, "dynamic_id", code, "mid",
                "101").get("orderid").getAsString();
    }

    /** A signed call of the terminal, as util.MyHttpUtils makes it; it must succeed. */
    private static JsonObject call(String path, String... kv) throws IOException {
        // Each call gets a fresh nonce from the current time and source "3" before signing.
        JsonObject r = signedCall(path, with(kv, "nonce_str", String.valueOf(System.currentTimeMillis()),
                "source", "3"));
        // Status "10000" is success. The whole response is the message, so a failure shows what
        // the server answered.
        assertEquals(r.toString(), "10000", r.get("status").getAsString());
        return r;
    }
}
