/*
 * Runs the cashier's payment flow end to end under Robolectric, through the real screens and the
 * server replacement. Each test types an amount on the Home keypad and confirms it. It then
 * launches every later screen from the intent the previous screen started, and pays by a typed or
 * camera-scanned code, a shown QR code, face pay or a member recharge. Orders the app places land
 * in the server's state, and the tests play the customer's side with server commands such as
 * confirm and pay. All steps share the harness's prefs, toasts, started intents and idle/wait
 * loops.
 */
package com.zalvivel.lfys;

import static com.zalvivel.lfys.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalvivel.lfys.activity.ChoosePayWayActivity;
import com.zalvivel.lfys.activity.HomeActivity;
import com.zalvivel.lfys.activity.PayResultActivity;
import com.zalvivel.lfys.activity.QRCodePayActivity;
import com.zalvivel.lfys.entity.resp.RechargePostEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.function.Predicate;

import lfserver.PayApi;

/** Taking a payment from the Home receivable tab, through the real screens and the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest extends AppHarness.WithServer {
    /**
     * One address serves three roles: the bonded device, the saved printer address and the source
     * Printout reads from. They must stay equal or printed() waits for text that never arrives.
     */
    private static final String PRINTER = "00:11:22:33:44:55";

    @Before
    public void setUp() {
        loggedIn("2", "");
        // The Home header joins these two values with a hyphen, as the first test asserts.
        prefs().putString("SHOPNAME", "乐付便利店");
        prefs().putString("DEVICENAME", "收银台1");
    }

    // ---- steps ----

    /** Taps the keys of the receivable tab and returns the amount shown. */
    private static String type(HomeActivity home, String amount) {
        // Indexed by digit value, so the order must run 0 to 9. For example, c - '0' turns '7'
        // into index 7, which is rl_seven. The amount may hold only digits and '.'; any other
        // character indexes outside the array.
        int[] digits = {R.id.rl_zero, R.id.rl_one, R.id.rl_two, R.id.rl_three, R.id.rl_four, R.id.rl_five,
                R.id.rl_six, R.id.rl_seven, R.id.rl_aight, R.id.rl_nine};
        for (char c : amount.toCharArray()) {
            home.findViewById(c == '.' ? R.id.rl_point : digits[c - '0']).performClick();
        }
        // Returns what the screen shows, not what was typed, because the keypad drops some keys.
        // For example, "6.5.67" typed after "12340" shows "12340.56".
        return text(home, R.id.tv_money);
    }

    /** Home, an amount typed and OK: the pay-way screen the keypad opens. */
    private static ChoosePayWayActivity payWay(String amount) {
        HomeActivity home = launch(HomeActivity.class);
        type(home, amount);
        home.findViewById(R.id.rl_ok).performClick();
        return launch(ChoosePayWayActivity.class, nextStarted(home));
    }

    /** Types the code into the scan box as a scanner gun does (one edit per digit). */
    private static void scan(ChoosePayWayActivity screen, String code) {
        EditText box = screen.findViewById(R.id.edit_scan_code);
        // Appends one character at a time, so the text-change listener sees each keystroke as it
        // would from a scanner gun rather than one pasted code.
        for (char c : code.toCharArray()) {
            box.append(String.valueOf(c));
        }
        // Lets 600 ms pass after the last digit, so the screen's handling of the finished code can
        // run before callers check the server.
        idleFor(600);
    }

    /** Lets the polling timer, the server and delayed posts run until the screen starts the next one. */
    private static Intent resultOf(Activity screen) {
        // A one-element array, because the lambda cannot assign a local. Storing the intent inside
        // the test means the intent returned is the same one that ended the wait.
        final Intent[] next = new Intent[1];
        waitUntil(() -> {
            // Each round idles 500 ms, so the polling timer and server replies move forward before
            // the check.
            idleFor(500);
            return (next[0] = nextStarted(screen)) != null;
        });
        return next[0];
    }

    private PayApi.Order lastOrder() {
        // The newest order is the last in the server's list. Callers first wait until at least one
        // order exists, since an empty list has no last index.
        return server.state().orders.get(server.state().orders.size() - 1);
    }

    /** A bonded Bluetooth printer chosen in the print settings, both copies on. */
    private static void printer() {
        // Marks the device bonded, so the app can find the printer by this address.
        shadowOf(bondedPrinter(PRINTER)).setBondState(BluetoothDevice.BOND_BONDED);
        prefs().putString("SP_PRINTER_ADDRESS", PRINTER);
        // Both receipt copies are switched on, which is why the paying tests wait for printed(2).
        prefs().putBoolean(app().getString(R.string.sp_print_merchant_alliance), true);
        prefs().putBoolean(app().getString(R.string.sp_print_customer_alliance), true);
    }

    /** The text the printer has received from now on (GBK) once that many whole copies have come in. */
    private static String printed(int copies) {
        // Created here, so only text sent after this call is counted.
        Printout printout = new Printout(PRINTER);
        // each copy ends with 4 blank lines
        waitUntil(() -> printout.text().split("\n\n\n\n\n", -1).length == copies + 1);
        return printout.text();
    }

    /** The first view of the tree that matches. */
    private static View find(View v, Predicate<View> match) {
        // Depth-first and pre-order: a view is tested before its children, and children are tested
        // left to right. The first match in that order wins.
        if (match.test(v)) {
            return v;
        }
        // The instanceof test sits in the loop condition, so a plain View ends the loop before any
        // cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findText(View v, String text) {
        // Matches the whole text exactly, not a substring. It returns null when no TextView
        // carries that text, which the voucher sheet check relies on.
        return find(v, x -> x instanceof TextView && text.equals(((TextView) x).getText().toString()));
    }

    // ---- the jobs ----

    @Test
    public void keypadAmountOpensThePayWayScreenWithTwoDecimals() {
        HomeActivity home = launch(HomeActivity.class);
        assertEquals("操作员:admin", text(home, R.id.tv_username));
        assertEquals("乐付便利店-收银台1", text(home, R.id.tv_shop_name));
        // The typed amount shows as entered, but the extra carries it at two decimals and the next
        // screen adds the currency sign.
        assertEquals("12.5", type(home, "12.5"));
        home.findViewById(R.id.rl_ok).performClick();
        Intent next = nextStarted(home);
        assertEquals(ChoosePayWayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12.50", next.getStringExtra("money"));
        assertEquals("￥12.50", text(launch(ChoosePayWayActivity.class, next), R.id.tv_money));
    }

    @Test
    public void keypadKeepsFiveIntegerDigitsTwoDecimalsAndNoLeadingPointOrDoubleZero() {
        HomeActivity home = launch(HomeActivity.class);
        String placeholder = app().getString(R.string.receivable_input_money);
        // With nothing typed yet, a leading point and the double-zero key are both ignored, so the
        // placeholder stays.
        home.findViewById(R.id.rl_point).performClick();
        home.findViewById(R.id.rl_two_zero).performClick();
        assertEquals(placeholder, text(home, R.id.tv_money));
        assertEquals("1234", type(home, "1234"));
        // The double zero adds only one zero, because the integer part stops at five digits:
        // "1234" becomes "12340".
        home.findViewById(R.id.rl_two_zero).performClick();
        assertEquals("12340", text(home, R.id.tv_money));
        // Trace from "12340": '6' is dropped (five integer digits), '.' is kept, '5' is kept, the
        // second '.' is ignored, '6' is kept, and '7' is dropped (two decimals). The result is
        // "12340.56".
        assertEquals("12340.56", type(home, "6.5.67"));
        home.findViewById(R.id.rl_delete).performClick();
        assertEquals("12340.5", text(home, R.id.tv_money));
        // A long press clears everything back to the placeholder, while a click removes one
        // character.
        home.findViewById(R.id.rl_delete).performLongClick();
        assertEquals(placeholder, text(home, R.id.tv_money));
    }

    @Test
    public void okRefusesNoAmountAZeroAmountAndAStaffWithoutRuleOne() {
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.rl_ok).performClick();
        assertEquals("请输入付款金额！", toast());
        type(home, "0.00");
        home.findViewById(R.id.rl_ok).performClick();
        assertEquals("付款金额必须大于0！", toast());
        // With these job and rule values, OK shows the permission toast, and the test asserts that
        // no screen is started.
        prefs().putString("JOB", "1");
        prefs().putString("SP_RULE", "2,6");
        // Clears the "0.00" left from the previous step before typing 5.
        home.findViewById(R.id.rl_delete).performLongClick();
        type(home, "5");
        home.findViewById(R.id.rl_ok).performClick();
        assertEquals("没有权限操作, 请联系店长", toast());
        assertNull(nextStarted(home));
    }

    @Test
    public void payCodeWaitsForTheCustomerThenShowsTheResultPrintsAndSpeaks() throws Exception {
        printer();
        prefs().putBoolean(app().getString(R.string.sp_success_voice), true);
        ChoosePayWayActivity screen = payWay("12");
        scan(screen, "280000000000000003");
        waitUntil(() -> server.state().orders.size() == 1);
        PayApi.Order order = lastOrder();
        assertEquals("alipay", order.m_paytype);
        assertEquals("12.00", order.paymoney);
        // Waits for the shown dialog whose text includes the waiting-for-confirmation line,
        // meaning the order is placed and awaiting the customer.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("等待用户确认..."));
        // Real time passes and pending work runs once. No result screen may start while the server
        // holds the order unconfirmed.
        Thread.sleep(1500);
        idleFor(0);
        assertNull(nextStarted(screen));

        // Plays the customer confirming on their side. resultOf then lets polling pick it up until
        // the result screen is started.
        server.command("confirm", args("orderid", order.orderid));
        PayResultActivity pay = launch(PayResultActivity.class, resultOf(screen));
        assertEquals("支付成功", text(pay, R.id.tv_pay_result));
        assertEquals(order.orderid, text(pay, R.id.tv_order_bill_num));
        assertEquals("￥12.00", text(pay, R.id.tv_pay_money));
        assertFalse(text(pay, R.id.tv_pay_time).isEmpty());

        // Two whole copies are expected, one per enabled receipt switch, and each carries the
        // order id, total and pay-way line.
        String receipt = printed(2);
        assertTrue(receipt, receipt.contains("商户联") && receipt.contains("顾客联"));
        assertTrue(receipt, receipt.contains("单号:" + order.orderid) && receipt.contains("总金额:12.00"));
        assertTrue(receipt, receipt.contains("支付方式:支付宝条码支付"));

        // Needs the success-voice switch set at the start of the test.
        assertEquals("支付宝到账12.00元", speaker().getLastSpokenText());
    }

    @Test
    public void aSecondWaitingScanStopsPollingTheFirstOrder() throws Exception {
        ChoosePayWayActivity screen = payWay("7");
        scan(screen, "280000000000000001");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("等待用户确认..."));
        String first = lastOrder().orderid;
        // Cancelling stands in for a touch outside the dialog. The first order stays unconfirmed
        // on the server.
        ShadowDialog.getLatestDialog().cancel(); // touched outside
        scan(screen, "130000000000000003");
        waitUntil(() -> server.state().orders.size() == 2);
        // Confirms the first order only after the second exists. For three real seconds nothing
        // may start, which shows the screen stopped polling the first order.
        server.command("confirm", args("orderid", first));
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            idleFor(0);
            Thread.sleep(20);
        }
        assertNull(nextStarted(screen));
        // Only confirming the newest order brings the result screen, and it shows that order's id.
        server.command("confirm", args("orderid", lastOrder().orderid));
        PayResultActivity pay = launch(PayResultActivity.class, resultOf(screen));
        assertEquals(lastOrder().orderid, text(pay, R.id.tv_order_bill_num));
    }

    @Test
    public void cameraScanAsksForTheCameraThenPaysOnlyAScannedCode() {
        ChoosePayWayActivity screen = payWay("8");
        screen.findViewById(R.id.rl_saoyisao).performClick();
        // Without camera permission, the first tap only starts the permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(screen).getAction());
        shadowOf(app()).grantPermissions(permission.CAMERA);
        // Request code 100 is passed by hand, since Robolectric does not answer the request. With
        // the grant in place, the screen starts the capture activity.
        screen.onRequestPermissionsResult(100, new String[]{permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scanner = nextStarted(screen);
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());

        // An unrecognised result code with no data shows no toast, whereas RESULT_CANCELED shows
        // the scan-failed toast.
        shadowOf(screen).receiveResult(scanner, 102, null);
        assertNull(toast());
        shadowOf(screen).receiveResult(scanner, Activity.RESULT_CANCELED, null);
        assertEquals("扫描失败,请重试！！", toast());
        // Class-qualified because the local scan method hides the harness's statically imported
        // one of the same name.
        AppHarness.scan(screen, scanner, "130000000000000008");
        assertEquals("扫描成功！", toast());
        Intent result = waitStarted(screen);
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("wxpay", lastOrder().m_paytype);
        assertEquals("1", lastOrder().paystatus);
    }

    @Test
    public void savedDefaultWayOpensTheQrScreenAtOnceWithTheMembersEntity() {
        // With these two defaults stored, the pay-way screen starts the QR screen by itself on
        // launch, with no tap.
        prefs().putInt("SP_PAY_DEFAULT", 2);
        prefs().putInt("SP_QRCODE_DEFAULT", 1);
        Intent in = new Intent(app(), ChoosePayWayActivity.class).putExtra("money", "30.00")
                .putExtra("rechargePostEntity", new RechargePostEntity());
        Intent qr = nextStarted(launch(ChoosePayWayActivity.class, in));
        assertEquals(QRCodePayActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("alipay", qr.getStringExtra("payWay"));
        // The member entity given to the pay-way screen is passed on to the QR screen.
        assertNotNull(qr.getSerializableExtra("rechargePostEntity"));
    }

    @Test
    public void aRefusedOrWrongPayCodeShowsNoPaidResult() throws Exception {
        ChoosePayWayActivity screen = payWay("5");
        // A two-digit code is refused with a toast before any order is placed.
        scan(screen, "99");
        waitUntil(() -> "支付码错误".equals(toast()));
        assertNull(nextStarted(screen));

        scan(screen, "100000000000000001");
        waitUntil(() -> server.state().orders.size() == 1);
        // The "result" argument makes the server report a failed payment, and the result screen
        // shows failure.
        server.command("confirm", args("orderid", lastOrder().orderid, "result", "fail"));
        PayResultActivity pay = launch(PayResultActivity.class, resultOf(screen));
        assertEquals("支付失败", text(pay, R.id.tv_pay_result));
    }

    @Test
    public void qrCodeOfEachWayIsShownAndPaidByTheCustomer() throws Exception {
        printer();
        // Three parallel arrays: index i pairs a button with the channel string the order must
        // record and the label the QR screen shows.
        int[] buttons = {R.id.btn_alipay, R.id.btn_wxpay, R.id.btn_bdpay};
        String[] channels = {"alipay", "wxpay", "unpay"};
        String[] labels = {"请顾客使用支付宝钱包", "请顾客使用微信钱包", "请顾客使用云闪付钱包"};
        for (int i = 0; i < buttons.length; i++) {
            ChoosePayWayActivity choose = payWay("20");
            choose.findViewById(buttons[i]).performClick();
            // Built through a controller, so the screen can be destroyed at the end of each round
            // before the next round opens a new one.
            ActivityController<QRCodePayActivity> screen = Robolectric.buildActivity(QRCodePayActivity.class,
                    nextStarted(choose)).setup();
            QRCodePayActivity qr = screen.get();
            assertEquals(labels[i], text(qr, R.id.tv_payway));
            ImageView image = qr.findViewById(R.id.iv_qrcodes);
            // The QR image is set only after the order comes back, so the test waits until the
            // drawable is a bitmap.
            waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
            PayApi.Order order = lastOrder();
            assertEquals(channels[i], order.m_paytype);
            assertEquals(order.qr_code, decode(((BitmapDrawable) image.getDrawable()).getBitmap()));
            // Only one channel is paid, so one round covers the result screen and the receipt
            // while the other two stop at the shown code.
            if (channels[i].equals("wxpay")) {
                server.command("pay", args("orderid", order.orderid));
                PayResultActivity pay = launch(PayResultActivity.class, resultOf(qr));
                assertEquals("支付成功", text(pay, R.id.tv_pay_result));
                assertEquals(order.orderid, text(pay, R.id.tv_order_bill_num));
                assertEquals("￥20.00", text(pay, R.id.tv_pay_money));
                String receipt = printed(2);
                assertTrue(receipt, receipt.contains("单号:" + order.orderid) && receipt.contains("总金额:20.00"));
                assertTrue(receipt, receipt.contains("支付方式:微信扫码支付"));
            }
            screen.destroy();
        }
    }

    /**
     * Reads the shown bitmap back into text so it can be compared with the order's qr_code.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies ARGB pixels row by row with stride w, the layout RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // PURE_BARCODE tells the reader the image holds only the code with no surroundings, which
        // fits a bitmap rendered by the app. If no code is found, decode throws and the test
        // fails.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    @Test
    public void facePayIsOfferedToAFaceDeviceAndPushesTheAmountToIt() throws Exception {
        // Without SP_SN and SP_TYPE the face-pay button is hidden; once both are set it shows.
        assertEquals(View.INVISIBLE, payWay("9").findViewById(R.id.btn_face_pay).getVisibility());
        prefs().putString("SP_SN", "SN0001");
        prefs().putString("SP_TYPE", "T2");
        ChoosePayWayActivity screen = payWay("9");
        View face = screen.findViewById(R.id.btn_face_pay);
        assertEquals(View.VISIBLE, face.getVisibility());
        face.performClick();
        waitUntil(() -> "下单成功".equals(toast()));
        assertEquals(1, server.state().pushes.size());
        assertEquals("SN0001", server.state().pushes.get(0).sn);
        // The push sends the stored serial and the amount at two decimals.
        assertEquals("9.00", server.state().pushes.get(0).money);
    }

    @Test
    public void remarkIsRequiredThenSentWithThePayment() throws Exception {
        ChoosePayWayActivity screen = payWay("3");
        screen.findViewById(R.id.btn_topbar_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty remark is refused with a toast, and the dialog stays open.
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals("请输入订单备注", toast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edit_input_remarks)).setText("少冰");
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        scan(screen, "620000000000000004");
        waitStarted(screen);
        // The accepted remark is carried into the next order placed from this screen.
        assertEquals("少冰", lastOrder().remarks);
        assertEquals("unpay", lastOrder().m_paytype);
    }

    /** 12 yuan keyed in with the voucher setting on, the cola voucher chosen: the pay-way screen that opens. */
    private ChoosePayWayActivity withVoucher() {
        prefs().putBoolean(app().getString(R.string.sp_open_voucher), true);
        HomeActivity home = launch(HomeActivity.class);
        type(home, "12");
        home.findViewById(R.id.rl_ok).performClick();
        // With the voucher switch on, OK first opens a voucher sheet instead of starting the
        // pay-way screen.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("选择单品券"));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The expired voucher's exact text must not appear on the sheet.
        assertNull(findText(sheet, "牛奶单品券(已过期)"));
        // Tapping a voucher row closes the choice, and Home then starts the pay-way screen.
        findText(sheet, "可口可乐单品券 立减1元").performClick();
        return launch(ChoosePayWayActivity.class, nextStarted(home));
    }

    @Test
    public void chosenVoucherGoesWithThePaymentAsGoodsDetail() {
        ChoosePayWayActivity screen = withVoucher();
        scan(screen, "280000000000000002");
        waitStarted(screen);
        PayApi.Order order = lastOrder();
        assertTrue(order.goods_detail, order.goods_detail.contains("\"item_goods_id\":\"6901939621257\""));
        // 12 less the 1 off gives 11.00 to pay, and the voucher's goods id goes into goods_detail.
        assertEquals("1.00", order.coupon_fee);
        assertEquals("11.00", order.pri_paymoney);
    }

    @Test
    public void chosenVoucherGoesWithAQrPaymentToo() throws Exception {
        ChoosePayWayActivity screen = withVoucher();
        screen.findViewById(R.id.btn_wxpay).performClick();
        launch(QRCodePayActivity.class, nextStarted(screen));
        waitUntil(() -> server.state().orders.size() == 1);
        // Paying the order on the server is what makes the app send the final order, so
        // lastOrder() is read after this command.
        server.command("pay", args("orderid", lastOrder().orderid));
        PayApi.Order order = lastOrder();
        assertEquals("1.00", order.coupon_fee);
        assertEquals("11.00", order.pri_paymoney);
    }

    @Test
    public void paidResultCountsBackHomeWhichThenClearsTheAmount() {
        // Built through a controller, so Home can be paused while the later screens run and
        // resumed afterwards.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        type(home.get(), "6");
        home.get().findViewById(R.id.rl_ok).performClick();
        ChoosePayWayActivity screen = launch(ChoosePayWayActivity.class, nextStarted(home.get()));
        home.pause();
        scan(screen, "250000000000000006");
        PayResultActivity pay = launch(PayResultActivity.class, waitStarted(screen));
        String back = app().getString(R.string.back_to_home);
        // The result screen counts down, shown from 10 through 2, and then finishes.
        waitUntil(() -> (back + "(10)").equals(text(pay, R.id.tv_count_back)));
        waitUntil(() -> (back + "(2)").equals(text(pay, R.id.tv_count_back)));
        waitUntil(pay::isFinishing);
        home.resume();
        // On resume after a paid result, Home shows the placeholder again instead of the old
        // amount.
        assertEquals(app().getString(R.string.receivable_input_money), text(home.get(), R.id.tv_money));
    }

    @Test
    public void memberRechargeResultReturnsTheEntityWithTheOrder() {
        Intent in = new Intent(app(), ChoosePayWayActivity.class).putExtra("money", "50.00")
                .putExtra("rechargePostEntity", new RechargePostEntity());
        ChoosePayWayActivity screen = launch(ChoosePayWayActivity.class, in);
        scan(screen, "110000000000000000");
        PayResultActivity pay = launch(PayResultActivity.class, waitStarted(screen));
        waitUntil(pay::isFinishing);
        // With a member entity in play, the result screen finishes itself with result code 100.
        // The returned entity is filled with the order id, channel and amount.
        assertEquals(100, shadowOf(pay).getResultCode());
        RechargePostEntity back = (RechargePostEntity) shadowOf(pay).getResultIntent()
                .getSerializableExtra("resultEntity");
        assertEquals(lastOrder().orderid, back.getM_orderid());
        assertEquals("wxpay", back.getM_paytype());
        assertEquals("50.00", back.getM_money());
    }
}
