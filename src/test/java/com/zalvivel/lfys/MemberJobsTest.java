/*
 * Drives the member features reached from the Home member tab end to end: browsing and searching
 * members, the member detail screen, registration with a portrait, recharges, times-card renewals,
 * consumptions, point grants, records and their revocation, and review of pending members. Each
 * test launches the screens and clicks their views, then checks what the screen shows, the state
 * of the server replacement (`server.state()`), the alerts and toasts, and the printed receipt
 * text. The private helpers are chained in a fixed order. A parent screen opens a child, the test
 * fills the child, `back` hands the child's result to the parent, and then the parent's own button
 * sends the request. `setUp` saves `PRINTER` as the owner's printer before each test, so receipts
 * can be read through `printout`.
 */
package com.zalvivel.lfys;

import static com.zalvivel.lfys.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvivel.lfys.activity.AddMemberActivity;
import com.zalvivel.lfys.activity.ChoosePayWayActivity;
import com.zalvivel.lfys.activity.ConsumeDetailActivity;
import com.zalvivel.lfys.activity.GrantScoreActivity;
import com.zalvivel.lfys.activity.HomeActivity;
import com.zalvivel.lfys.activity.InputMoneyActivity;
import com.zalvivel.lfys.activity.InputRemarkActivity;
import com.zalvivel.lfys.activity.MemberConsumeActivity;
import com.zalvivel.lfys.activity.MemberDetailActivity;
import com.zalvivel.lfys.activity.MemberRechargeActivity;
import com.zalvivel.lfys.activity.MemberRecordActivity;
import com.zalvivel.lfys.activity.MemberRecordSearchActivity;
import com.zalvivel.lfys.activity.MemberReviewActivity;
import com.zalvivel.lfys.activity.MemberSearchActivity;
import com.zalvivel.lfys.activity.PayResultActivity;
import com.zalvivel.lfys.activity.QRCodePayActivity;
import com.zalvivel.lfys.activity.RechargeDetailActivity;
import com.zalvivel.lfys.activity.ScoreDetailActivity;
import com.zalvivel.lfys.activity.SelectDiscountActivity;
import com.zalvivel.lfys.activity.SingleSelectionActivity;
import com.zalvivel.lfys.activity.TimesRechargeActivity;
import com.zalvivel.lfys.util.ImageUtil;
import com.zalvivel.lfys.util.Md5Util;

import jsc.kit.wheel.dialog.DateTimeWheelDialog;
import lfserver.MemberApi;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import javax.imageio.ImageIO;

/** The member jobs from the Home member tab, through the real screens and the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest extends AppHarness.WithServer {
    /**
     * Saved as the owner's printer in `setUp` and passed to `printout`, so the receipt checks read
     * what was sent to this same printer.
     */
    private static final String PRINTER = "00:11:22:AA:BB:CC";
    /**
     * `printout.text()` is the text that the receipt assertions search, for example for "顾客签名" as
     * the end of a recharge or consumption receipt.
     */
    private final Printout printout = new Printout(PRINTER);

    /**
     * Runs before every test, so each test starts with a logged-in owner who has `PRINTER` saved.
     */
    @Before
    public void setUp() {
        ownerWithSavedPrinter(PRINTER);
    }

    /** Home with the member tab shown and its card tabs loaded. */
    private HomeActivity memberTab() {
        // Opens Home on the member tab. The card-type tabs are filled in later, so the wait below
        // holds until more than the first tab exists.
        HomeActivity home = homeTab(R.id.rl_btn_member);
        waitUntil(() -> tabs(home).getTabWidget().getTabCount() > 1);
        return home;
    }

    private FragmentTabHost tabs(Activity a) {
        return a.findViewById(R.id.tabhost_member);
    }

    /**
     * Looks a member up by id in the server's current state. It returns null for an unknown id,
     * and callers read a field at once, so a wrong id ends the test with a NullPointerException.
     */
    private MemberApi.Member member(String id) {
        for (MemberApi.Member m : server.state().members) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Opens the detail screen for one card number. It returns only once the member's name has been
     * filled in, so the fields are loaded before a test reads them.
     */
    private MemberDetailActivity detail(String cardnum) {
        Intent i = new Intent(app(), MemberDetailActivity.class).putExtra("cardnum", cardnum);
        MemberDetailActivity d = launch(MemberDetailActivity.class, i);
        waitUntil(() -> ((TextView) d.findViewById(R.id.tv_truename)).length() > 0);
        return d;
    }

    /** The message of the latest alert (PromptUtil.showAlertDialog). */
    private static String alert() {
        // Returns "" rather than null when no alert has been shown yet, so a condition such as
        // `"储值成功".equals(alert())` can be checked over and over while waiting.
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        return a == null ? "" : String.valueOf(shadowOf(a).getMessage());
    }

    /** Confirms the latest CustomAlertDialog. */
    private static void confirm() {
        // Takes the most recent dialog. It must be called right after the click that opened the
        // confirmation, or it would press the button of some other dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.positiveButton).performClick();
    }

    /**
     * Launches the records screen for the given intent, which may or may not name one member's
     * card. It then idles once so the first tab can load before a test clicks or reads it.
     */
    private MemberRecordActivity records(Intent i) {
        MemberRecordActivity r = launch(MemberRecordActivity.class, i);
        idleFor(0);
        return r;
    }

    private void tab(MemberRecordActivity r, int i) {
        FragmentTabHost tabs = r.findViewById(R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(i).performClick();
        idleFor(0);
    }

    /**
     * Switches to the given record tab, reads its list and taps the first row. It returns the
     * intent that the tap started, so a test can open that record's detail screen itself.
     */
    private Intent recordOf(MemberRecordActivity r, int tab) {
        tab(r, tab);
        rows(r.findViewById(R.id.tabhost), R.id.lv_record);
        tapRow(r.findViewById(R.id.tabhost), R.id.lv_record, 0);
        return nextStarted(r);
    }

    /** A photo in the album: a real JPEG file. */
    private File albumPhoto() throws Exception {
        // Writes a real 64x48 JPEG with one red pixel into the app cache. The upload code then
        // reads an actual image file rather than an empty one.
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        img.setRGB(10, 10, 0xff0000);
        File f = new File(app().getCacheDir(), "album.jpg");
        ImageIO.write(img, "jpg", f);
        return f;
    }

    private void fill(AddMemberActivity add, String name, String phone, String pwd) {
        ((EditText) add.findViewById(R.id.edit_truename)).setText(name);
        ((EditText) add.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) add.findViewById(R.id.edit_pwd)).setText(pwd);
    }

    /** Hands the child's result back to the screen that started it, once the child has finished. */
    private void back(Activity from, Activity child) {
        // Robolectric does not deliver an activity result by itself. This waits until the child
        // has finished and then passes the child's result code and result intent to the parent's
        // `onActivityResult` through `receiveResult`.
        waitUntil(child::isFinishing);
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Picks an entry of the SingleSelectionActivity the screen opened. */
    private void select(Activity from, int index) {
        SingleSelectionActivity pick = child(from, SingleSelectionActivity.class);
        ListView lv = pick.findViewById(R.id.lv_single_selection);
        // Builds the row view with `getView` instead of using a laid-out child, so any index can
        // be clicked even if the row is not on screen. Selecting the row alone sends nothing back;
        // the OK button below sets the result.
        lv.performItemClick(lv.getAdapter().getView(index, null, lv), index, index);
        pick.findViewById(R.id.btn_ok).performClick();
        back(from, pick);
    }

    /** Enters an amount in the InputMoneyActivity the screen opened. */
    private void money(Activity from, String amount) {
        // The amount is typed into the child's money field and confirmed. `back` then gives the
        // amount to the parent, which works out the other part of a mixed payment, for example 100
        // total with 30 cash leaves 70 for mobile.
        InputMoneyActivity input = child(from, InputMoneyActivity.class);
        ((EditText) input.findViewById(R.id.edit_money)).setText(amount);
        input.findViewById(R.id.btn_ok).performClick();
        back(from, input);
    }

    /** The customer's pay code (pays at once) typed into ChoosePayWay; PayResult's answer goes back to the screen. */
    private void payByCode(Activity from) {
        ChoosePayWayActivity choose = child(from, ChoosePayWayActivity.class);
        ((EditText) choose.findViewById(R.id.edit_scan_code)).setText("130000000000000002");
        // Idles so the screen can react to the typed code and start the pay-result screen, which
        // `waitStarted` then collects.
        idleFor(500);
        PayResultActivity result = launch(PayResultActivity.class, waitStarted(choose));
        back(from, result);
    }

    /** ChoosePayWay's WeChat QR; the customer pays it (control "pay"); PayResult's answer goes back to the screen. */
    private void payByWechatQr(Activity from) throws Exception {
        ChoosePayWayActivity choose = child(from, ChoosePayWayActivity.class);
        choose.findViewById(R.id.btn_wxpay).performClick();
        QRCodePayActivity qr = child(choose, QRCodePayActivity.class);
        // The QR screen creates an order on the server. The test waits for that single order
        // before it can tell the server to pay it.
        waitUntil(() -> server.state().orders.size() == 1);
        // The server command "pay" marks the order with this orderid as paid, which stands for the
        // customer paying the QR code.
        server.command("pay", Collections.singletonMap("orderid", server.state().orders.get(0).orderid));
        // Idles in 500 ms steps until the QR screen starts its next activity, which is the pay
        // result seen once the paid order is noticed.
        waitUntil(() -> {
            idleFor(500);
            return shadowOf(qr).peekNextStartedActivity() != null;
        });
        PayResultActivity result = launch(PayResultActivity.class, nextStarted(qr));
        back(from, result);
    }

    /**
     * Opens the detail screen for a card and presses one of its action buttons. The started child
     * (recharge, consume, grant and so on) is picked up by the caller through `child`.
     */
    private MemberDetailActivity fromDetail(String cardnum, int button) {
        MemberDetailActivity d = detail(cardnum);
        d.findViewById(button).performClick();
        return d;
    }

    /**
     * Opens the consume screen from a member's detail and types the total price. The discount tip
     * is then worked out from that total.
     */
    private MemberConsumeActivity consume(String cardnum, String total) {
        MemberConsumeActivity c = child(fromDetail(cardnum, R.id.btn_member_consume), MemberConsumeActivity.class);
        ((EditText) c.findViewById(R.id.edit_total_price)).setText(total);
        return c;
    }

    private void password(String pwd) {
        // The member password dialog is the most recent dialog after a balance payment is pressed.
        // The password is entered there and confirmed.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_member_pwd)).setText(pwd);
        d.findViewById(R.id.btn_ok).performClick();
    }

    private MemberApi.Expense lastExpense() {
        // Returns the most recent consumption on the server. It throws if the log is empty.
        return server.state().expense_log.get(server.state().expense_log.size() - 1);
    }

    /**
     * Five tabs are expected (all members plus card types). Tab 2 is tagged "2" and lists only 银卡
     * members, and tapping 王芳 opens her detail with card 8801002. The small screen qualifier
     * leaves some rows off screen, which `shownRow` has to bring into view.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void browsesMembersByCardTypeAndOpensOne() {
        HomeActivity home = memberTab();
        FragmentTabHost tabs = tabs(home);
        assertEquals(5, tabs.getTabWidget().getTabCount());
        shownRow(tabs, R.id.lv_member, "吴敏");
        List<String> all = rows(tabs, R.id.lv_member);
        assertTrue(all.toString(), all.contains("李明") && all.contains("王芳"));

        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        idleFor(0);
        assertEquals("2", tabs.getCurrentTabTag());
        tap(shownRow(tabs, R.id.lv_member, "王芳"));
        Intent detail = nextStarted(home);
        assertEquals(MemberDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("8801002", detail.getStringExtra("cardnum"));
        List<String> shown = rows(tabs, R.id.lv_member);
        // Each row adds its texts in order (name, card type, card number, phone), so the list of
        // the silver tab is flattened into one string.
        assertEquals("[吴敏, 银卡, 8801006, 13800000006, 王芳, 银卡, 8801002, 13800000002]", shown.toString());
    }

    /**
     * A Home finished and a second one opened in the same process must still get all five card
     * tabs.
     */
    @Test
    public void aSecondHomeInTheSameProcessLoadsTheCardTabsAgain() {
        memberTab().finish();
        assertEquals(5, tabs(memberTab()).getTabWidget().getTabCount());
    }

    /**
     * The first Home is created but is only switched to the member tab after a second Home has
     * loaded its tabs. The first must still reach five tabs.
     */
    @Test
    public void anEarlierHomeLoadsItsCardTabsAfterALaterOneDid() {
        HomeActivity first = launch(HomeActivity.class);
        HomeActivity second = memberTab();
        first.findViewById(R.id.rl_btn_member).performClick();
        waitUntil(() -> tabs(first).getTabWidget().getTabCount() == 5);
        rows(tabs(first), R.id.lv_member); // both lists have come, so no answer outlives the test
        rows(tabs(second), R.id.lv_member);
    }

    /**
     * Searching "李" by name gives only 李明. Scanning a phone number finds 王芳. On Home, scanning
     * card 8801004 goes straight to that member's detail without a list.
     */
    @Test
    public void searchesByNameOrScanAndTheTabScanOpensTheFirstMatch() {
        HomeActivity home = memberTab();
        home.findViewById(R.id.edit_search_key).performClick();
        MemberSearchActivity search = launch(MemberSearchActivity.class, nextStarted(home));
        ((EditText) search.findViewById(R.id.edit_search_key)).setText("李");
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("[李明, 金卡, 8801001, 13800000001]", rows(root(search), R.id.lv_member)
                .toString());

        search.findViewById(R.id.btn_topbar_scan).performClick();
        scan(search, nextStarted(search), "13800000002");
        waitUntil(() -> rows(root(search), R.id.lv_member).contains("王芳"));
        tapRow(root(search), R.id.lv_member, 0);
        assertEquals("8801002", nextStarted(search).getStringExtra("cardnum"));

        home.findViewById(R.id.btn_scan).performClick();
        // The scan result is passed back to Home. Home starts the detail screen only after looking
        // the card up, which is why `waitStarted` is used here rather than `nextStarted`.
        scan(home, nextStarted(home), "8801004");
        Intent detail = waitStarted(home);
        assertEquals(MemberDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("8801004", detail.getStringExtra("cardnum"));
    }

    /**
     * Card 8801001 shows its base and gift balances as "￥200.00+20.00". Card 8801003 shows its
     * remaining count of 5 in the times row. Card 8801004 reuses the same row to show its
     * available period.
     */
    @Test
    public void detailShowsBalancesOrTimesOrPeriodsByCardType() {
        MemberDetailActivity gold = detail("8801001");
        assertEquals("李明", text(gold, R.id.tv_truename));
        assertEquals("8801001\n金卡", text(gold, R.id.tv_card_num));
        assertEquals("￥200.00+20.00", text(gold, R.id.tv_money));
        assertEquals("150", text(gold, R.id.tv_score));
        assertEquals("正常", text(gold, R.id.tv_status));
        assertEquals("2100-01-01", text(gold, R.id.tv_expire_date));
        assertEquals(View.GONE, gold.findViewById(R.id.ll_times).getVisibility());
        // The member's phone number must not appear in any log line written while the detail was
        // loaded.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("13800000001")));

        MemberDetailActivity times = detail("8801003");
        assertEquals(View.VISIBLE, times.findViewById(R.id.ll_times).getVisibility());
        assertEquals("5", text(times, R.id.tv_times));

        MemberDetailActivity period = detail("8801004");
        assertEquals("可用时段", text(period, R.id.tv_available));
        assertEquals("周一至周五 09:00-18:00", text(period, R.id.tv_times));
    }

    /**
     * The second argument of `loggedIn` is the list of granted rules. Without 30 the detail screen
     * shows the no-permission toast and finishes. With 30 but without the recharge rule, recharge
     * is refused, while consume still opens its screen.
     */
    @Test
    public void detailNeedsRule30AndEachActionItsOwnRule() {
        loggedIn("1", "8,11");
        MemberDetailActivity d = launch(MemberDetailActivity.class,
                new Intent(app(), MemberDetailActivity.class).putExtra("cardnum", "8801001"));
        assertEquals("没有权限操作, 请联系店长", toast());
        assertTrue(d.isFinishing());

        loggedIn("1", "8,30,11");
        MemberDetailActivity ok = detail("8801001");
        ok.findViewById(R.id.btn_member_recharge).performClick();
        assertEquals("没有权限操作, 请联系店长", toast());
        ok.findViewById(R.id.btn_member_consume).performClick();
        assertEquals(MemberConsumeActivity.class.getName(), nextStarted(ok).getComponent().getClassName());
    }

    /**
     * First, submitting without a portrait is refused. The photo is then picked from the album and
     * uploaded, and the registration is submitted. The new member must carry the chosen card id,
     * sex, status "1", the MD5 of the password, and the uploaded photo's picurl as portrait.
     */
    @Test
    public void registersAMemberWithACardAndAnUploadedPhoto() throws Exception {
        HomeActivity home = memberTab();
        home.findViewById(R.id.btn_add).performClick();
        AddMemberActivity add = launch(AddMemberActivity.class, nextStarted(home));
        Spinner card = add.findViewById(R.id.sp_card);
        // Waits for all four card types and for the portrait row. A visible portrait row makes a
        // photo required before submit.
        waitUntil(() -> card.getCount() == 4 && add.findViewById(R.id.ll_portrait).getVisibility() == View.VISIBLE);
        card.setSelection(1);
        ((Spinner) add.findViewById(R.id.sp_sex)).setSelection(1);
        fill(add, "陈新", "13900000009", "654321");
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上传图像", toast());

        add.findViewById(R.id.img).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册中选择", View.FIND_VIEWS_WITH_TEXT)
                .performClick();
        Intent pick = nextStarted(add);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the gallery pick with a file Uri of a real JPEG, as a gallery app would.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(albumPhoto())));
        waitUntil(() -> "上传成功".equals(toast()));
        // The first uploaded photo on the server. Its picurl is later expected as the new member's
        // portrait.
        MemberApi.Photo photo = server.state().photos.get(0);
        assertEquals("image/jpeg", photo.type);

        add.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> "新增成功".equals(alert()));
        MemberApi.Member m = server.state().members.get(server.state().members.size() - 1);
        assertEquals("陈新", m.truename);
        // Selecting spinner position 1 is expected to register card id "2".
        assertEquals("2", m.cardid);
        assertEquals("2", m.sex);
        assertEquals("1", m.status);
        assertEquals(Md5Util.md5("654321"), m.password_md5);
        assertEquals(photo.picurl, m.portrait);
    }

    /**
     * Choosing "拍照" asks for the camera permission. The test answers request code 100 as granted
     * by calling the screen directly. The camera intent is answered with no data, so the screen
     * reads the photo from `ImageUtil.path`, where the test copies a JPEG first.
     */
    @Test
    public void aPhotoFromTheCameraIsUploadedOnceTheCameraIsAllowed() throws Exception {
        AddMemberActivity add = launch(AddMemberActivity.class);
        add.findViewById(R.id.img).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照", View.FIND_VIEWS_WITH_TEXT)
                .performClick();
        add.onRequestPermissionsResult(100, new String[] {permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent camera = nextStarted(add);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Files.copy(albumPhoto().toPath(), Paths.get(ImageUtil.path));
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil(() -> "上传成功".equals(toast()));
        assertEquals(1, server.state().photos.size());
    }

    @Test
    public void registrationChecksNamePhonePasswordAndATakenPhone() {
        // Taking the portrait input off the server's registration form lets these checks run
        // without uploading a photo.
        server.state().reg_inputs.removeIf(in -> in.name.equals("portrait"));
        AddMemberActivity add = launch(AddMemberActivity.class);
        waitUntil(() -> ((Spinner) add.findViewById(R.id.sp_card)).getCount() == 4);
        // The checks are met one at a time: empty name, a phone not starting with 1, a 5-digit
        // password, then a phone already registered. The member count stays at 6, so nothing was
        // added.
        fill(add, "", "13900000009", "654321");
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上输入姓名", toast());
        fill(add, "陈新", "2390000000", "654321");
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上输入正确的手机号", toast());
        fill(add, "陈新", "13900000009", "12345");
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上输入6位数字密码", toast());
        fill(add, "陈新", "13800000002", "654321");
        add.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> "该手机号已注册会员".equals(toast()));
        assertEquals(6, server.state().members.size());
    }

    /**
     * Worked example: card 8801001 starts at 200.00 base and 20.00 gift. Choosing rule 充100送10 and
     * paying 120 in cash gives 200+120=320.00 base and 20+10=30.00 gift. Both totals must appear
     * on the receipt.
     */
    @Test
    public void rechargesCashWithTheRuleGiftAndPrintsTheReceipt() {
        MemberRechargeActivity recharge = child(fromDetail("8801001", R.id.btn_member_recharge),
                MemberRechargeActivity.class);
        // "(无)" shows that the rules have loaded with none chosen. Picking before this point could
        // select from an empty list.
        waitUntil(() -> "(无)".equals(text(recharge, R.id.tv_recharge_rule)));
        recharge.findViewById(R.id.rl_recharge_rules).performClick();
        select(recharge, 1);
        assertEquals("充100送10", text(recharge, R.id.tv_recharge_rule));
        ((EditText) recharge.findViewById(R.id.edit_total_price)).setText("120");
        assertEquals("本次充值120元,赠送10元", text(recharge, R.id.tv_tip));

        recharge.findViewById(R.id.btn_cash).performClick();
        confirm();
        waitUntil(() -> "储值成功".equals(alert()));
        assertEquals("320.00", member("1001").money);
        assertEquals("30.00", member("1001").freemoney);
        waitUntil(() -> printout.text().contains("顾客签名"));
        assertTrue(printout.text(), printout.text().contains("会员卡号：8801001") && printout.text().contains("交易金额：120")
                && printout.text().contains("基本账户：320.00") && printout.text().contains("赠送账户：30.00"));
    }

    /**
     * Of a 100 recharge, 30 is paid in cash and 70 by pay code. The server log must hold the
     * mobile part, the cash part and the paid order's id, and the base balance must rise by 100 to
     * 150.00.
     */
    @Test
    public void rechargesPartlyByCashPartlyByAPaidMobileOrder() {
        MemberRechargeActivity recharge = child(fromDetail("8801002", R.id.btn_member_recharge),
                MemberRechargeActivity.class);
        waitUntil(() -> "(无)".equals(text(recharge, R.id.tv_recharge_rule)));
        ((EditText) recharge.findViewById(R.id.edit_total_price)).setText("100");
        recharge.findViewById(R.id.btn_mixtrue).performClick();
        recharge.findViewById(R.id.btn_by_cash).performClick();
        money(recharge, "30");
        assertEquals("70", text(recharge, R.id.tv_mobile_payment));
        recharge.findViewById(R.id.btn_ok).performClick();
        payByCode(recharge);
        waitUntil(() -> "储值成功".equals(alert()));
        MemberApi.Recharge r = server.state().recharge_log.get(server.state().recharge_log.size() - 1);
        assertEquals("wxpay", r.m_paytype);
        assertEquals("70.00", r.m_money);
        assertEquals("30.00", r.bycash);
        assertEquals(server.state().orders.get(0).orderid, r.m_orderid);
        assertEquals("150.00", member("1002").money);
        // The mixed receipt is printed after the result alert, so extra idle time is given before
        // the wait for its payment line.
        idleFor(2000);
        waitUntil(() -> printout.text().contains("支付方式：现金+微信"));
    }

    /**
     * Both directions of the split are checked: 5000 with 1000 cash leaves 4000 mobile, then
     * 1500.5 mobile leaves 3499.5 cash. The amount handed to the pay screen is the mobile part,
     * "1500.5".
     */
    @Test
    public void aMixedRechargeOfThousandsLeavesAmountsTheScreenReadsBack() {
        MemberRechargeActivity recharge = child(fromDetail("8801002", R.id.btn_member_recharge),
                MemberRechargeActivity.class);
        waitUntil(() -> "(无)".equals(text(recharge, R.id.tv_recharge_rule)));
        ((EditText) recharge.findViewById(R.id.edit_total_price)).setText("5000");
        recharge.findViewById(R.id.btn_mixtrue).performClick();
        recharge.findViewById(R.id.btn_by_cash).performClick();
        money(recharge, "1000");
        assertEquals("4000", text(recharge, R.id.tv_mobile_payment));
        recharge.findViewById(R.id.btn_by_mobile).performClick();
        money(recharge, "1500.5");
        assertEquals("3499.5", text(recharge, R.id.tv_cash));
        recharge.findViewById(R.id.btn_ok).performClick();
        assertEquals("1500.5", nextStarted(recharge).getStringExtra("money"));
    }

    @Test
    public void aMixedTimesRenewalOfThousandsLeavesAmountsTheScreenReadsBack() {
        // Raising rule 1's price to 1800.00 makes the renewal amounts run into thousands. Then 300
        // cash leaves 1500 mobile, and 200 mobile leaves 1600 cash.
        server.state().times_rules.get(1).money = "1800.00";
        TimesRechargeActivity times = child(fromDetail("8801003", R.id.btn_member_recharge),
                TimesRechargeActivity.class);
        ListView lv = times.findViewById(R.id.listview);
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        times.findViewById(R.id.btn_mixtrue).performClick();
        times.findViewById(R.id.btn_by_cash).performClick();
        money(times, "300");
        assertEquals("1500", text(times, R.id.tv_mobile_payment));
        times.findViewById(R.id.btn_by_mobile).performClick();
        money(times, "200");
        assertEquals("1600", text(times, R.id.tv_cash));
        times.findViewById(R.id.btn_ok).performClick();
        assertEquals("200.0", nextStarted(times).getStringExtra("money"));
    }

    /**
     * Card 8801003 has 5 uses. Rule 1 (续20次) paid in cash must leave 25 on the server and print
     * the new count.
     */
    @Test
    public void renewsATimesCardByCashAndPrintsTheNewCount() {
        TimesRechargeActivity times = child(fromDetail("8801003", R.id.btn_member_recharge),
                TimesRechargeActivity.class);
        ListView lv = times.findViewById(R.id.listview);
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        assertEquals("续20次", text(times, R.id.tv_tip1));
        times.findViewById(R.id.btn_cash).performClick();
        confirm();
        waitUntil(() -> "储值成功".equals(alert()));
        assertEquals(25, member("1003").avail_times);
        waitUntil(() -> printout.text().contains("可用次數：25"));
        assertTrue(printout.text(), printout.text().contains("交易金额：180.00") && printout.text().contains("支付方式：现金"));
    }

    /**
     * Rule 0 adds 10 uses (5 to 15) when paid by the WeChat QR, and the recharge is logged with
     * pay type "wxpay".
     */
    @Test
    public void timesRenewalByMobileIsPaidThroughThePayResult() throws Exception {
        TimesRechargeActivity times = child(fromDetail("8801003", R.id.btn_member_recharge),
                TimesRechargeActivity.class);
        ListView lv = times.findViewById(R.id.listview);
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        times.findViewById(R.id.btn_mobile_pay).performClick();
        payByWechatQr(times);
        waitUntil(() -> "储值成功".equals(alert()));
        assertEquals(15, member("1003").avail_times);
        assertEquals("wxpay", server.state().recharge_log.get(server.state().recharge_log.size() - 1).m_paytype);
    }

    /**
     * Worked example: total 100 on the 9折 gold card is 90 after the discount. The balance goes
     * 200.00-90=110.00, the points go 150+90=240, and the discount of 10.00 is printed. The remark
     * typed in the child screen is stored with the expense.
     */
    @Test
    public void consumesFromTheBalanceWithTheCardDiscountPasswordAndRemark() {
        MemberConsumeActivity c = consume("8801001", "100");
        assertEquals("金卡(9折)", text(c, R.id.tv_discount));
        assertTrue(text(c, R.id.tv_tip), text(c, R.id.tv_tip).startsWith("总计100元,折后90元"));
        c.findViewById(R.id.rl_remark).performClick();
        InputRemarkActivity remark = child(c, InputRemarkActivity.class);
        ((EditText) remark.findViewById(R.id.edit_remark)).setText("洗剪吹");
        remark.findViewById(R.id.btn_ok).performClick();
        back(c, remark);
        assertEquals("洗剪吹", text(c, R.id.tv_remark));

        c.findViewById(R.id.btn_balance).performClick();
        password("123456");
        waitUntil(() -> "消费成功".equals(alert()));
        assertEquals("110.00", member("1001").money);
        assertEquals(240, member("1001").avail_score);
        assertEquals("洗剪吹", lastExpense().mark);
        assertEquals("2", lastExpense().payby);
        waitUntil(() -> printout.text().contains("顾客签名"));
        assertTrue(printout.text(), printout.text().contains("优惠金额：10.00") && printout.text().contains("支付方式：余额")
                && printout.text().contains("基本账户：110.00"));
    }

    /**
     * A wrong password shows "密码错误" and sends no consumption. The balance stays 200.00 and the
     * expense log still holds its single entry.
     */
    @Test
    public void aWrongMemberPasswordStopsABalancePayment() {
        MemberConsumeActivity c = consume("8801001", "100");
        c.findViewById(R.id.btn_balance).performClick();
        password("000000");
        waitUntil(() -> "密码错误".equals(toast()));
        assertEquals("200.00", member("1001").money);
        assertEquals(1, server.state().expense_log.size());
    }

    /**
     * The first coupon takes 10 off a total of 60 in place of the card discount, so 50.00 is
     * charged in cash. That coupon's status becomes "1", and the balance is not touched.
     */
    @Test
    public void aCashCouponReplacesTheCardDiscountAndIsUsedUp() {
        MemberConsumeActivity c = consume("8801001", "60");
        c.findViewById(R.id.rl_discount).performClick();
        SelectDiscountActivity pick = child(c, SelectDiscountActivity.class);
        ListView coupons = pick.findViewById(R.id.lv_single_selection);
        waitUntil(() -> coupons.getAdapter().getCount() == 2);
        coupons.performItemClick(coupons.getAdapter().getView(0, null, coupons), 0, 0);
        pick.findViewById(R.id.btn_ok).performClick();
        back(c, pick);
        assertTrue(text(c, R.id.tv_tip), text(c, R.id.tv_tip).startsWith("总计60元,减后50元"));
        c.findViewById(R.id.btn_cash).performClick();
        confirm();
        waitUntil(() -> "消费成功".equals(alert()));
        assertEquals("50.00", lastExpense().actualexpense);
        assertEquals("50.00", lastExpense().bycash);
        assertEquals("1", server.state().member_coupons.get(0).status);
        assertEquals("200.00", member("1001").money);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aCouponPickedFurtherDownTheListIsTheOneNamed() {
        // Twelve extra coupons, with ids 700 to 711 and 1 off each, give 14 in all with the two
        // already held. This makes the list longer than the small screen.
        for (int i = 0; i < 12; i++) {
            MemberApi.Coupon k = new MemberApi.Coupon();
            k.id = String.valueOf(700 + i);
            k.shop = 1;
            k.memberid = "1001";
            k.title = "旧券" + i;
            k.type = "0";
            k.conditionprice = "0";
            k.discountmoney = "1";
            k.discountrate = "0";
            server.state().member_coupons.add(k);
        }
        MemberConsumeActivity c = consume("8801001", "60");
        c.findViewById(R.id.rl_discount).performClick();
        SelectDiscountActivity pick = child(c, SelectDiscountActivity.class);
        ListView coupons = pick.findViewById(R.id.lv_single_selection);
        waitUntil(() -> coupons.getAdapter().getCount() == 14);
        // Scrolls to the last entry. After idling, the last laid-out child is the row of "旧券11".
        // Tapping that view, instead of clicking by position, checks that the row tapped is the
        // one the screen reports.
        coupons.setSelection(13);
        idleFor(100);
        View last = coupons.getChildAt(coupons.getChildCount() - 1);
        assertTrue(texts(last).toString(), texts(last).get(0).contains("旧券11"));
        tap(last);
        pick.findViewById(R.id.btn_ok).performClick();
        back(c, pick);
        assertTrue(text(c, R.id.tv_discount), text(c, R.id.tv_discount).contains("旧券11"));
    }

    /**
     * Card 8801002 pays 95.00 for a total of 100 by pay code. The expense names the paid order,
     * and the balance stays 50.00.
     */
    @Test
    public void aMobileConsumptionNamesItsPaidOrder() {
        MemberConsumeActivity c = consume("8801002", "100");
        c.findViewById(R.id.btn_mobile_pay).performClick();
        payByCode(c);
        waitUntil(() -> "消费成功".equals(alert()));
        assertEquals("95.00", lastExpense().actualexpense);
        assertEquals("95.00", lastExpense().m_money);
        assertEquals(server.state().orders.get(0).orderid, lastExpense().m_orderid);
        assertEquals("50.00", member("1002").money);
    }

    /**
     * For the 95.00 due, 50 comes from the balance and 45 in cash. This takes card 8801002's
     * balance from 50.00 to 0.00.
     */
    @Test
    public void aMixedConsumptionTakesTheBalanceAndCashTogether() {
        MemberConsumeActivity c = consume("8801002", "100");
        c.findViewById(R.id.btn_mixtrue).performClick();
        c.findViewById(R.id.btn_by_balance).performClick();
        money(c, "50");
        c.findViewById(R.id.btn_by_cash).performClick();
        money(c, "45");
        c.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "消费成功".equals(alert()));
        assertEquals("50.00", lastExpense().costmoney);
        assertEquals("45.00", lastExpense().bycash);
        assertEquals("0.00", member("1002").money);
    }

    @Test
    public void aConsumptionWithCentsIsFiguredAndPaidWhereTheDecimalPointIsAComma() {
        Locale locale = Locale.getDefault();
        // The German default locale writes decimals with a comma. 10.5 at 9折 must still show 9.45,
        // and a cash part of 9.45 must be accepted. The finally block puts the previous locale
        // back for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            MemberConsumeActivity c = consume("8801001", "10.5");
            assertTrue(text(c, R.id.tv_tip), text(c, R.id.tv_tip).startsWith("总计10.5元,折后9.45元"));
            c.findViewById(R.id.btn_mixtrue).performClick();
            c.findViewById(R.id.btn_by_cash).performClick();
            money(c, "9.45");
            assertEquals("9.45", text(c, R.id.tv_cash));
            assertTrue(c.findViewById(R.id.btn_ok).isEnabled());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Reason 2 (活动奖励) and 20 points are granted with a remark. The points go 150+20=170, and the
     * reason and remark are logged.
     */
    @Test
    public void grantsPointsForAChosenReasonWithARemark() {
        GrantScoreActivity g = child(fromDetail("8801001", R.id.btn_grant_points), GrantScoreActivity.class);
        g.findViewById(R.id.rl_grant_reason).performClick();
        // The reason picker is started only after the reasons have been fetched, so the test waits
        // for it before selecting.
        waitUntil(() -> shadowOf(g).peekNextStartedActivity() != null);
        select(g, 2);
        assertEquals("活动奖励", text(g, R.id.tv_grant_reason));
        ((EditText) g.findViewById(R.id.edit_score)).setText("20");
        g.findViewById(R.id.rl_remark).performClick();
        InputRemarkActivity remark = child(g, InputRemarkActivity.class);
        ((EditText) remark.findViewById(R.id.edit_remark)).setText("周年庆");
        remark.findViewById(R.id.btn_ok).performClick();
        back(g, remark);
        g.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "积分授予成功".equals(alert()));
        assertEquals(170, member("1001").avail_score);
        MemberApi.ScoreChange s = server.state().score_log.get(server.state().score_log.size() - 1);
        assertEquals("活动奖励", s.reason);
        assertEquals("周年庆", s.info);
    }

    /**
     * A second fetch that finds no reasons shows a toast, but the earlier choice must still be
     * sent. The reasons are put back before submitting so the server can accept the grant.
     */
    @Test
    public void aChosenReasonStaysWhenALaterFetchFindsNone() {
        GrantScoreActivity g = child(fromDetail("8801001", R.id.btn_grant_points), GrantScoreActivity.class);
        g.findViewById(R.id.rl_grant_reason).performClick();
        waitUntil(() -> shadowOf(g).peekNextStartedActivity() != null);
        select(g, 2);
        List<MemberApi.Reason> reasons = new ArrayList<>(server.state().score_reasons);
        server.state().score_reasons.clear();
        g.findViewById(R.id.rl_grant_reason).performClick();
        waitUntil(() -> "没有找到积分授予理由".equals(toast()));
        server.state().score_reasons.addAll(reasons);
        ((EditText) g.findViewById(R.id.edit_score)).setText("20");
        g.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "积分授予成功".equals(alert()));
        assertEquals("活动奖励", server.state().score_log.get(server.state().score_log.size() - 1).reason);
    }

    /**
     * In the overall records, the 36.00 consumption (40.00 before the discount) can be revoked,
     * the 100.00 recharge shows its rule and 10.00 gift, and the +114 points row shows its reason.
     * Records opened from one member's detail carry that card number and hide the search button.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void recordsInThreeTabsOpenTheirDetails() {
        HomeActivity home = memberTab();
        home.findViewById(R.id.btn_record).performClick();
        Intent open = nextStarted(home);
        MemberRecordActivity r = records(open);
        assertEquals(View.VISIBLE, r.findViewById(R.id.btn_topbar_search).getVisibility());
        View list = r.findViewById(R.id.tabhost);
        tap(shownRow(list, R.id.lv_record, "￥36.00"));
        ConsumeDetailActivity consume = launch(ConsumeDetailActivity.class, nextStarted(r));
        assertEquals("40.00", text(consume, R.id.tv_expense));
        assertEquals("36.00", text(consume, R.id.tv_costmoney));
        assertEquals(View.VISIBLE, consume.findViewById(R.id.btn_cancle).getVisibility());

        tab(r, 1);
        tap(shownRow(list, R.id.lv_record, "￥100.00"));
        RechargeDetailActivity recharge = launch(RechargeDetailActivity.class, nextStarted(r));
        assertEquals("充100送10", text(recharge, R.id.tv_rule));
        assertEquals("10.00", text(recharge, R.id.tv_freemoneyin));

        tab(r, 2);
        shownRow(list, R.id.lv_record, "+36分");
        tap(shownRow(list, R.id.lv_record, "+114分"));
        ScoreDetailActivity score = launch(ScoreDetailActivity.class, nextStarted(r));
        assertEquals("生日赠送", text(score, R.id.tv_reason));

        MemberDetailActivity d = detail("8801002");
        d.findViewById(R.id.btn_record).performClick();
        Intent own = nextStarted(d);
        assertEquals("8801002", own.getStringExtra("INTENT_CARD_NUM"));
        MemberRecordActivity mine = records(own);
        assertEquals(View.GONE, mine.findViewById(R.id.btn_topbar_search).getVisibility());
    }

    /**
     * The search screen gets the current tab index (1, recharges) and titles itself to match. A
     * name search shows the tip. A phone search lists 李明 and hides the tip.
     */
    @Test
    public void recordSearchFindsTheRecordsOfOneMember() {
        MemberRecordActivity r = records(new Intent(app(), MemberRecordActivity.class));
        tab(r, 1);
        r.findViewById(R.id.btn_topbar_search).performClick();
        Intent open = nextStarted(r);
        assertEquals(1, open.getIntExtra("tabId", -1));
        MemberRecordSearchActivity search = launch(MemberRecordSearchActivity.class, open);
        assertEquals("储值记录查询", text(search, R.id.tv_topbar_title));
        ((EditText) search.findViewById(R.id.edit_search_key)).setText("王芳");
        search.findViewById(R.id.btn_search).performClick();
        waitUntil(() -> search.findViewById(R.id.tv_search_tip).getVisibility() == View.VISIBLE);

        ((EditText) search.findViewById(R.id.edit_search_key)).setText("13800000001");
        search.findViewById(R.id.btn_search).performClick();
        assertTrue(rows(root(search), R.id.lv_member).contains("李明（8801001)"));
        assertEquals(View.GONE, search.findViewById(R.id.tv_search_tip).getVisibility());
    }

    /**
     * Revoking the 36.00 consumption returns 200+36=236.00 to the balance and takes its 36 points
     * back, leaving 150-36=114. A second revoke of the same record is refused. Revoking the 100
     * recharge with its 10 gift leaves 136.00 and 10.00.
     */
    @Test
    public void revokesAConsumptionAndARechargeFromTheirDetails() {
        MemberRecordActivity r = records(new Intent(app(), MemberRecordActivity.class));
        Intent expense = recordOf(r, 0);
        ConsumeDetailActivity consume = launch(ConsumeDetailActivity.class, expense);
        consume.findViewById(R.id.btn_cancle).performClick();
        confirm();
        waitUntil(consume::isFinishing);
        assertEquals("撤销成功", toast());
        assertEquals("236.00", member("1001").money);
        assertEquals(114, member("1001").avail_score);

        // The same intent opens the detail again, so the second revoke names the consumption that
        // was already revoked.
        ConsumeDetailActivity again = launch(ConsumeDetailActivity.class, expense);
        again.findViewById(R.id.btn_cancle).performClick();
        confirm();
        waitUntil(() -> "该消费已撤销".equals(toast()));

        RechargeDetailActivity recharge = launch(RechargeDetailActivity.class, recordOf(r, 1));
        recharge.findViewById(R.id.btn_cancle).performClick();
        confirm();
        waitUntil(recharge::isFinishing);
        assertEquals("136.00", member("1001").money);
        assertEquals("10.00", member("1001").freemoney);
    }

    /**
     * Two members are pending. Reviewing 周杰 (member 1005) with a date one year ahead sets status
     * "1" and an expiry of that day's 23:59:59 in epoch seconds. He then leaves the list, and
     * reviewing 吴敏 empties it.
     */
    @Test
    public void reviewsAPendingMemberWithAnExpiryDate() throws Exception {
        HomeActivity home = memberTab();
        home.findViewById(R.id.btn_review).performClick();
        MemberReviewActivity review = launch(MemberReviewActivity.class, nextStarted(home));
        View root = root(review);
        assertEquals("[吴敏, 13800000006, 审核, 周杰, 13800000005, 审核]", rows(root, R.id.lv_member).toString());

        ListView lv = list(root, R.id.lv_member);
        // Header views come before the member rows, so the second member row is at the header
        // count plus 1.
        lv.getChildAt(lv.getHeaderViewsCount() + 1).findViewById(R.id.btn_review).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("周杰", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        dialog.findViewById(R.id.ll_select_date).performClick();
        DateTimeWheelDialog wheel = (DateTimeWheelDialog) ShadowDialog.getLatestDialog();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.YEAR, 1);
        wheel.updateSelectedDate(next.getTime());
        find(wheel.getWindow().getDecorView(), "确定", View.FIND_VIEWS_WITH_TEXT).performClick();
        String day = new SimpleDateFormat("yyyy-MM-dd").format(next.getTime());
        assertEquals(day, ((TextView) dialog.findViewById(R.id.tv_date)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "审核成功".equals(toast()));
        assertEquals("1", member("1005").status);
        // Parsed in the default time zone, the same one in which the date was formatted, and
        // divided by 1000 because the server stores seconds.
        long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(day + " 23:59:59").getTime() / 1000;
        assertEquals(end, member("1005").expiredate);
        // Waits until the adapter holds exactly one member row beside the headers and footers,
        // which shows that the reviewed member was removed.
        waitUntil(() -> lv.getAdapter().getCount() == lv.getHeaderViewsCount() + lv.getFooterViewsCount() + 1);

        assertEquals("[吴敏, 13800000006, 审核]", rows(root, R.id.lv_member).toString());
        lv.getChildAt(lv.getHeaderViewsCount()).findViewById(R.id.btn_review).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "1".equals(member("1006").status) && count(lv) == 0);
    }

    /**
     * `setup()` takes the review screen through create, start and resume, after which it must be
     * registered with the default EventBus. After destroy it must no longer be registered, so
     * refresh events no longer reach the closed screen.
     */
    @Test
    public void aClosedReviewScreenNoLongerTakesRefreshes() {
        ActivityController<MemberReviewActivity> screen = Robolectric.buildActivity(MemberReviewActivity.class).setup();
        assertTrue(EventBus.getDefault().isRegistered(screen.get()));
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(screen.get()));
    }
}
