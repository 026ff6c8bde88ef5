/*
 * Drives the jobs of the Home settings tab end to end under Robolectric. Each test sets up a login
 * with the harness helpers, clicks real rows, switches and dialog buttons, then checks toasts,
 * dialogs, started intents, saved preferences and the state of the replacement server. The private
 * helpers wrap repeated steps: settings() shows the tab, open() clicks a row and returns the
 * screen it started, flip() presses a row's switch and pref() reads a boolean preference by its
 * string-resource key. Where one screen starts another, tests often take the intent with
 * nextStarted or waitStarted and launch it themselves, or answer it with receiveResult.
 * Server-side events such as a new release or a fixed-QR payment are made with server.console, and
 * waitUntil covers answers that arrive asynchronously.
 */
package com.zalvivel.lfys;

import static com.zalvivel.lfys.AppHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.igexin.sdk.PushManager;
import com.zalvivel.lfys.activity.ChoosePayWayActivity;
import com.zalvivel.lfys.activity.FixQrcodeSettingActivity;
import com.zalvivel.lfys.activity.HomeActivity;
import com.zalvivel.lfys.activity.InputTextActivity;
import com.zalvivel.lfys.activity.LaunchActivity;
import com.zalvivel.lfys.activity.LoginActivity;
import com.zalvivel.lfys.activity.MerchantEventActivity;
import com.zalvivel.lfys.activity.ModifyPwdActivity;
import com.zalvivel.lfys.activity.NewVersionRemarkActivity;
import com.zalvivel.lfys.activity.PrintSettingActivity;
import com.zalvivel.lfys.activity.QRCodePayActivity;
import com.zalvivel.lfys.activity.SetKeyActivity;
import com.zalvivel.lfys.activity.SettingFragment;
import com.zalvivel.lfys.activity.VoucherSettingActivity;
import com.zalvivel.lfys.util.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import lfserver.SettingApi;

/** The jobs of the Home settings tab, through the real screens and the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest extends AppHarness.WithServer {
    /** Home with the settings tab shown. */
    private HomeActivity settings() {
        return homeTab(R.id.rl_btn_setting);
    }

    /** The settings tab's own views (the receivable tab has some of the same ids). */
    private static View tab(HomeActivity home) {
        return fragment(home, SettingFragment.class).getView();
    }

    /** Clicks a settings row and opens the screen it starts. */
    private <T extends Activity> T open(Activity from, int row, Class<T> type) {
        from.findViewById(row).performClick();
        // The started screen is looked up only after this idle call, so the work the click queued
        // has run before child() is asked for it.
        idleFor(0);
        return child(from, type);
    }

    /**
     * setText replaces the whole field, so typing into a field again, as the mismatch test does
     * with the confirm field, overwrites the earlier value instead of appending to it.
     */
    private static void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    /** Flips the switch of a SettingCheckItem row. */
    private static void flip(View root, int row) {
        root.findViewById(row).findViewById(R.id.sb_is_checked).performClick();
    }

    private static boolean pref(int key) {
        return prefs().getBoolean(app().getString(key), false);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Logged in as the cashier zhang (job 1), with his remembered password, and the given rules. */
    private static void cashier(String rules) {
        // Job "1" with these rules, where logins made with loggedIn("2", "") reach the owner-only
        // key setup directly; the password is stored as an MD5 digest, matching the hashing the
        // owner-check tests expect.
        loggedIn("1", rules);
        prefs().putString("SP_USERNAME", "zhang");
        prefs().putString("REMEBER_PASSWORD", Md5Util.md5("123456"));
    }

    /** Types an amount on the receivable tab and presses the pay key. */
    private static void receive(HomeActivity home, int... keys) {
        // Keys are clicked in the given order, so rl_six then rl_zero enters 60 before the pay key
        // is pressed.
        for (int key : keys) {
            home.findViewById(key).performClick();
        }
        home.findViewById(R.id.rl_ok).performClick();
    }

    // ---- the jobs ----

    @Test
    public void accountInfoShowsLoginShopStoreTerminalPrinterAndVersion() {
        // A paired printer with a known name is set up and its address saved before login, so the
        // tab can show the name "printer001" rather than the raw address.
        keys();
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("printer001");
        prefs().putString("SP_PRINTER_ADDRESS", printer.getAddress());
        LoginActivity login = launch(LoginActivity.class);
        type(root(login), R.id.edit_username, "zhang");
        type(root(login), R.id.edit_pwd, "123456");
        login.findViewById(R.id.btn_login).performClick();
        // The home screen is launched from the intent the login click started, so the account data
        // it shows comes from this real login, not from a preset one.
        HomeActivity home = launch(HomeActivity.class, waitStarted(login));
        home.findViewById(R.id.rl_btn_setting).performClick();
        idleFor(0);

        View tab = tab(home);
        assertEquals("zhang", text(tab, R.id.tv_login_account));
        assertEquals("乐付便利店", text(tab, R.id.tv_shop_name));
        assertEquals("旗舰店", text(tab, R.id.tv_store_name));
        // The terminal row joins the terminal name with the app key in parentheses.
        assertEquals("收银台1(" + APP_KEY + ")", text(tab, R.id.tv_terminal));
        assertEquals("printer001", text(tab, R.id.tv_printer));
        assertEquals("（当前版本V1.0.0）", text(tab, R.id.tv_setting_version));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btn_logout).getVisibility());
    }

    @Test
    public void printSettingsTurnBluetoothOnFindPairConnectAndTestPrintThenSaveTheReceiptOptions() throws Exception {
        loggedIn("2", "");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts off so that turning on the printer switch must first go through the
        // enable request.
        shadowOf(adapter).setEnabled(false);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer001");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_NONE);
        socketKnowsItsDevice(printer.getAddress());
        BluetoothSocket socket = printerSocket(printer.getAddress());

        PrintSettingActivity screen = open(settings(), R.id.rl_setting_print, PrintSettingActivity.class);
        View view = root(screen);
        flip(view, R.id.sc_connect_printer);
        assertEquals("请先打开蓝牙", toast());
        Intent enable = nextStarted(screen);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // The adapter is turned on before RESULT_OK is sent back, because the scan started on that
        // result needs a working adapter.
        shadowOf(adapter).setEnabled(true); // the user allows it
        shadowOf(screen).receiveResult(enable, Activity.RESULT_OK, null);
        assertEquals("正在查找...", text(view, R.id.tv_status));

        // Feeds one scan result by hand through the LE callback the screen registered, with signal
        // strength -50 and an empty scan record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(printer, -50, new byte[0]);
        ListView list = screen.findViewById(R.id.lv_device);
        // The list view builds no child rows under Robolectric until asked, so getChildAt(0) below
        // would be null without this call.
        shadowOf(list).populateItems();
        assertEquals("Printer001", text(list.getChildAt(0), R.id.tv_device_name));
        assertEquals("未配对", text(list.getChildAt(0), R.id.tv_device_state));

        // The first click on an unpaired device asks to pair; the bond state is then set and the
        // bond-change broadcast sent by the test, since nothing here would send it.
        shadowOf(list).performItemClick(0); // pairs
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        idleFor(0);
        assertEquals("已匹配", toast());

        // On an already paired device the same click connects; the test waits for the socket to
        // report connected, then sends the ACL broadcast itself so the screen can show its success
        // dialog.
        shadowOf(list).performItemClick(0); // connects
        waitUntil(socket::isConnected);
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        idleFor(0);
        Dialog connected = dialog();
        assertEquals("连接成功", text(connected.getWindow().getDecorView(), R.id.tv_dialog_message));
        connected.findViewById(R.id.negativeButton).performClick(); // 马上测试
        Printout printout = new Printout(printer.getAddress());
        // The test waits for the signature line before reading the printout, so the title and
        // payer lines it then checks are already there.
        waitUntil(() -> printout.text().contains("顾客签名:"));
        String slip = printout.text();
        assertTrue(slip.contains("测试标题") && slip.contains("付款人:test"));
        assertTrue(pref(R.string.sp_connect_printer));

        // the receipt options tab
        screen.findViewById(R.id.rb_print_setting).performClick();
        idleFor(0);
        // Both switches start off here, so one flip each turns them on; the customer-copy switch
        // is never touched and must stay false.
        flip(view, R.id.sc_success_voice);
        flip(view, R.id.sc_print_merchant_alliance);
        screen.findViewById(R.id.se_merchant_alliance_title).findViewById(R.id.rl_item).performClick();
        Intent edit = nextStarted(screen);
        // The title editor is launched from the intent the row started, and its OK click must
        // carry the typed text back to the row and to preferences.
        InputTextActivity input = launch(InputTextActivity.class, edit);
        type(root(input), R.id.edit_text, "商户存根");
        input.findViewById(R.id.btn_ok).performClick();
        assertEquals("商户存根", text(view.findViewById(R.id.se_merchant_alliance_title), R.id.tv_content));
        assertTrue(pref(R.string.sp_success_voice));
        assertTrue(pref(R.string.sp_print_merchant_alliance));
        assertFalse(pref(R.string.sp_print_customer_alliance));
        assertEquals("商户存根", prefs().getString(app().getString(R.string.sp_merchant_alliance_title), ""));
    }

    @Test
    public void printerSwitchGoesOffWhenBluetoothIsRefusedAndAScanWithoutPrintersSaysSo() {
        loggedIn("2", "");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        PrintSettingActivity screen = open(settings(), R.id.rl_setting_print, PrintSettingActivity.class);
        flip(root(screen), R.id.sc_connect_printer);
        // Cancelling the enable request must undo the switch: the preference stays false and the
        // device list stays hidden.
        shadowOf(screen).receiveResult(nextStarted(screen), Activity.RESULT_CANCELED, null);
        assertEquals("打开蓝牙失败", toast());
        assertFalse(pref(R.string.sp_connect_printer));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_device).getVisibility());

        shadowOf(adapter).setEnabled(true);
        flip(root(screen), R.id.sc_connect_printer);
        assertEquals("正在查找...", text(root(screen), R.id.tv_status));
        // With the adapter on but no device ever reported, the scan is idled for 20000 before the
        // test expects the no-printer toast and a cleared status line.
        idleFor(20000);
        assertEquals("没有发现蓝牙打印机", toast());
        assertEquals("", text(root(screen), R.id.tv_status));
    }

    @Test
    public void versionCheckSaysNewestUntilAReleaseThenShowsItDownloadsItsFileAndOpensTheInstaller() throws Exception {
        loggedIn("2", "");
        HomeActivity home = settings();
        home.findViewById(R.id.rl_setting_version).performClick();
        // With no release added yet, the check answers that the app is already current and starts
        // nothing.
        waitUntil(() -> "当前已经是最新版本,无需更新".equals(toast()));

        // The size 2097152 is shown as "2.0M": 2097152 / 1048576 = 2.0, with one decimal place.
        server.console("release version=1.1.0 versionCode=2 desc=修复打印问题 size=2097152");
        home.findViewById(R.id.rl_setting_version).performClick();
        Intent remark = waitStarted(home);
        assertEquals("发现新版本", toast());
        NewVersionRemarkActivity screen = launch(NewVersionRemarkActivity.class, remark);
        assertEquals("v1.1.0", text(root(screen), R.id.tv_version));
        assertEquals("修复打印问题", text(root(screen), R.id.tv_version_remark));
        waitUntil(() -> "2.0M".equals(text(root(screen), R.id.tv_apk_size)));

        screen.findViewById(R.id.btn_update).performClick();
        // The update button first asks for install permission; the test grants it in the package
        // manager, then answers RESULT_OK so the download and install can go on.
        Intent unknownSources = nextStarted(screen); // the user allows installing from this app
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(screen).receiveResult(unknownSources, Activity.RESULT_OK, null);
        Intent install = waitStarted(screen);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the file through the app's file provider, under the
        // download path.
        assertEquals("content://com.lfwin.lfys.fileProvider/download/update.apk", install.getData().toString());
        File apk = new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        // The downloaded update.apk must equal byte for byte the file the server holds for
        // releases.get(1).
        assertArrayEquals(SettingApi.file(server.state().releases.get(1)), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void versionCheckWhoseAnswerCannotBeReadSaysItFailed() {
        loggedIn("2", "");
        // With a secret that does not match the server's, the version answer cannot be read, and
        // the check must end with the failure toast rather than a release.
        prefs().putString("APP_SECRET_KEY", "not-the-secret");
        settings().findViewById(R.id.rl_setting_version).performClick();
        waitUntil(() -> "获取新版本失败,请重试！".equals(toast()));
    }

    @Test
    public void logoutAsksThenClearsTheLoginAndOpensLoginKeepingTheKey() {
        loggedIn("2", "");
        HomeActivity home = settings();
        home.findViewById(R.id.btn_logout).performClick();
        Dialog confirm = dialog();
        assertEquals("您确定要退出当前账号吗？", text(confirm.getWindow().getDecorView(), R.id.tv_dialog_message));
        confirm.findViewById(R.id.positiveButton).performClick();
        assertEquals("退出成功！", toast());
        // Logout clears the user name but keeps APP_KEY, so the terminal stays set up for the next
        // login.
        assertEquals("", prefs().getString("SP_USERNAME", ""));
        assertEquals(APP_KEY, prefs().getString("APP_KEY", ""));
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    private Notification lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Returns null when nothing has been posted yet, else the newest of the posted
        // notifications.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private int notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    private void push(String money) {
        // The server builds a fixed-QR payment message and returns it; the test hands it to the
        // push SDK's delivery entry point and requires that delivery to succeed.
        String payload = server.console("fixqr_pay money=" + money + " channel=alipay qrname=1号桌");
        assertTrue(PushManager.getInstance().deliverMessage(app(), payload));
        idleFor(0);
    }

    @Test
    public void fixedQrPushNotifiesAndSpeaksAsTheSwitchesSay() {
        grantStartPermissions();
        loggedIn("2", "");
        // Per its comment, the launch screen sets up the push service, and start permissions are
        // granted first so it can run.
        launch(LaunchActivity.class); // sets the push service up
        idleFor(0);
        FixQrcodeSettingActivity screen = open(settings(), R.id.rl_setting_fix_qrcode, FixQrcodeSettingActivity.class);

        push("12.50");
        assertEquals("支付宝到账12.50元", lastNotification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals("支付宝到账12.50元", speaker().getLastSpokenText());

        // Turning voice off keeps the notification but stops speech; the last spoken text is
        // cleared first so the null check cannot see the speech from the 12.50 push.
        flip(root(screen), R.id.sc_msg_voice);
        speaker().clearLastSpokenText();
        push("8.00");
        assertEquals("支付宝到账8.00元", lastNotification().extras.getString(Notification.EXTRA_TEXT));
        assertNull(speaker().getLastSpokenText());

        // Turning messages off also hides the voice row, and a push then posts no new
        // notification, checked by the count before and after.
        flip(root(screen), R.id.sc_receive_msg);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_voice).getVisibility());
        int before = notifications();
        push("3.00");
        assertEquals(before, notifications());
    }

    @Test
    public void fixedQrSettingsReopenWithTheVoiceRowHiddenWhileMessagesAreOff() {
        loggedIn("2", "");
        HomeActivity home = settings();
        FixQrcodeSettingActivity screen = open(home, R.id.rl_setting_fix_qrcode, FixQrcodeSettingActivity.class);
        flip(root(screen), R.id.sc_receive_msg);
        // A true default is used so that false proves the switch saved false, not that the key was
        // missing.
        assertFalse(prefs().getBoolean(app().getString(R.string.sp_receive_msg), true));
        // Opening the screen again must read the saved value and hide the voice row from the
        // start.
        FixQrcodeSettingActivity again = open(home, R.id.rl_setting_fix_qrcode, FixQrcodeSettingActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.ll_voice).getVisibility());
    }

    @Test
    public void voucherAndMerchantEventSwitchesChangeWhatThePaymentScreensDo() {
        loggedIn("2", "");
        HomeActivity home = settings();
        VoucherSettingActivity voucher = open(home, R.id.rl_setting_voucher, VoucherSettingActivity.class);
        flip(root(voucher), R.id.sc_voucher);
        MerchantEventActivity event = open(home, R.id.rl_setting_event, MerchantEventActivity.class);
        flip(root(event), R.id.sc_merchant_event);

        // With both switches on, the amount entered next brings up a dialog offering the
        // single-item coupon and a choice not to use it.
        home.findViewById(R.id.rl_btn_receivable).performClick();
        idleFor(0);
        receive(home, R.id.rl_six, R.id.rl_zero);
        waitUntil(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("可口可乐单品券 立减1元"));
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("不使用单品券"));

        Intent pay = new Intent(app(), ChoosePayWayActivity.class).putExtra("money", "60.00");
        ChoosePayWayActivity choose = launch(ChoosePayWayActivity.class, pay);
        choose.findViewById(R.id.btn_wxpay).performClick();
        launch(QRCodePayActivity.class, nextStarted(choose));
        waitUntil(() -> !server.state().orders.isEmpty());
        // The paid order must carry the 5.00 shop discount, so the event switch reaches the order
        // the server receives.
        assertEquals("5.00", server.state().orders.get(0).storediscount);
    }

    @Test
    public void changingTheTerminalKeyAsACashierNeedsTheShopOwnerInTheDialog() {
        // A cashier with this rule list is allowed to try the key setup but is not the owner, so
        // the owner's credentials must be given in the dialog.
        cashier("1,2,6,8,18");
        HomeActivity home = settings();
        home.findViewById(R.id.rl_appkey_setting).performClick();
        waitUntil(() -> "您不是店长，不能进行此操作".equals(toast()));
        Dialog owner = dialog();
        type(owner.getWindow().getDecorView(), R.id.edit_username, "admin");
        type(owner.getWindow().getDecorView(), R.id.edit_pwd, "admin123");
        // Correct owner credentials close the dialog and start the key setup screen.
        owner.findViewById(R.id.btn_ok).performClick();
        Intent setKey = waitStarted(home);
        assertEquals(SetKeyActivity.class.getName(), setKey.getComponent().getClassName());
        assertEquals("验证成功！", toast());
        assertFalse(owner.isShowing());
    }

    @Test
    public void ownerCheckRefusesWithoutTheRuleWithAStalePasswordAndWithAWrongOwnerPassword() {
        cashier("1,2,6,8,18");
        HomeActivity home = settings();
        // The password row is refused at once with a no-permission toast and starts nothing,
        // unlike the key row below.
        home.findViewById(R.id.rl_setting_update_pwd).performClick();
        assertEquals("没有权限操作, 请联系店长", toast());
        assertNull(nextStarted(home));

        // A remembered digest that no longer matches the server fails verification before any
        // owner dialog is shown.
        prefs().putString("REMEBER_PASSWORD", Md5Util.md5("654321"));
        home.findViewById(R.id.rl_appkey_setting).performClick();
        waitUntil(() -> "验证失败，用户名或密码错误,请重新登录".equals(toast()));

        prefs().putString("REMEBER_PASSWORD", Md5Util.md5("123456"));
        home.findViewById(R.id.rl_appkey_setting).performClick();
        waitUntil(() -> "您不是店长，不能进行此操作".equals(toast()));
        Dialog owner = dialog();
        type(owner.getWindow().getDecorView(), R.id.edit_username, "zhang");
        type(owner.getWindow().getDecorView(), R.id.edit_pwd, "123456");
        // Entering the cashier's own credentials in the owner dialog is refused; the dialog stays
        // open and nothing is started.
        owner.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "用户名或密码错误".equals(toast()));
        assertTrue(owner.isShowing());
        assertNull(nextStarted(home));
    }

    @Test
    public void theShopOwnerGoesStraightToTheKeySetup() {
        loggedIn("2", "");
        // With the owner's password remembered under job "2", the check passes without a dialog
        // and opens the key setup directly.
        prefs().putString("REMEBER_PASSWORD", Md5Util.md5("admin123"));
        HomeActivity home = settings();
        home.findViewById(R.id.rl_setting_update_pwd).performClick();
        assertEquals(SetKeyActivity.class.getName(), waitStarted(home).getComponent().getClassName());
        assertEquals("验证成功！", toast());
    }

    @Test
    public void staffPasswordRefusesEmptyAndMismatchedFieldsThenChangesItOnTheServer() {
        loggedIn("2", "");
        ModifyPwdActivity screen = open(settings(), R.id.rl_pwd_setting, ModifyPwdActivity.class);
        View v = root(screen);
        // Checks run in order and stop at the first failure: old password empty, then new password
        // empty, then the two new fields not matching.
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入旧密码", toast());
        type(v, R.id.edit_old_pwd, "admin123");
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入新密码", toast());
        type(v, R.id.edit_new_pwd, "new456");
        type(v, R.id.edit_cmf_pwd, "new457");
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals("两次输入密码不一致", toast());

        type(v, R.id.edit_cmf_pwd, "new456");
        screen.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "修改成功".equals(toast()));
        assertTrue(screen.isFinishing());
        // Success closes the screen and the server stores the MD5 of the new password for the
        // admin account of shop 1.
        assertEquals(Md5Util.md5("new456"), server.state().staff(1, "admin").password_md5);
    }

    @Test
    public void staffPasswordWithAWrongOldPasswordIsRefusedByTheServer() {
        loggedIn("2", "");
        ModifyPwdActivity screen = open(settings(), R.id.rl_pwd_setting, ModifyPwdActivity.class);
        type(root(screen), R.id.edit_old_pwd, "admin999");
        type(root(screen), R.id.edit_new_pwd, "new456");
        type(root(screen), R.id.edit_cmf_pwd, "new456");
        screen.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "旧密码错误".equals(toast()));
        // A server refusal leaves the screen open and the stored digest unchanged.
        assertFalse(screen.isFinishing());
        assertEquals(Md5Util.md5("admin123"), server.state().staff(1, "admin").password_md5);
    }

    @Test
    public void defaultPayMethodChosenInTheDialogOpensThatQrCodeOnThePaymentScreen() {
        loggedIn("2", "");
        HomeActivity home = settings();
        home.findViewById(R.id.rl_setting_pay_default).performClick();
        Dialog choose = dialog();
        choose.findViewById(R.id.rb_pay_default_qrcode).performClick();
        // The QR radio group is shown only after the QR default is picked, so the Alipay choice
        // can be made.
        assertEquals(View.VISIBLE, choose.findViewById(R.id.rg_qrcode).getVisibility());
        choose.findViewById(R.id.rb_qrcode_alipay).performClick();
        choose.findViewById(R.id.btn_ok).performClick();
        assertFalse(choose.isShowing());

        home.findViewById(R.id.rl_btn_receivable).performClick();
        idleFor(0);
        receive(home, R.id.rl_one, R.id.rl_zero);
        Intent pay = nextStarted(home);
        assertEquals(ChoosePayWayActivity.class.getName(), pay.getComponent().getClassName());
        ChoosePayWayActivity way = launch(ChoosePayWayActivity.class, pay);
        // With a QR default saved, the payment-way screen starts the QR payment screen at once,
        // passing the chosen way as "payWay".
        Intent qr = nextStarted(way);
        assertEquals(QRCodePayActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("alipay", qr.getStringExtra("payWay"));
    }
}
