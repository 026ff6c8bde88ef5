/*
 * Robolectric tests drive the coupon screens against the server replacement and check three
 * things: the text the screens show, the server's member_coupons, passes and coupon_templates, and
 * what the Bluetooth printer at PRINTER receives. setUp runs before each test and saves the owner
 * with that printer. The private steps pull lists, tap like a finger, type codes and walk Home →
 * coupon tab or member detail → grant screens. Each test chains these steps and then waits on the
 * fixture codes and titles held in the server state.
 */
package com.zalvivel.lfys;

import static com.zalvivel.lfys.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvivel.lfys.activity.CouponDetail;
import com.zalvivel.lfys.activity.CouponFragment;
import com.zalvivel.lfys.activity.CouponGrantRecordActivity;
import com.zalvivel.lfys.activity.CouponRemarkActivity;
import com.zalvivel.lfys.activity.GrantCouponActivity;
import com.zalvivel.lfys.activity.HomeActivity;
import com.zalvivel.lfys.activity.LoginActivity;
import com.zalvivel.lfys.activity.MemberDetailActivity;
import com.zalvivel.lfys.activity.PlatformUsedFragment;
import com.zalvivel.lfys.activity.SelectCouponActivity;
import com.zalvivel.lfys.activity.SetKeyActivity;

import lfserver.CouponApi;
import lfserver.MemberApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Verifying, listing, showing and granting coupons, through the real screens and the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest extends AppHarness.WithServer {
    private static final String PRINTER = "00:11:22:AA:BB:CD";
    /**
     * Built at field initialisation, before setUp, on the same address that setUp saves, so any
     * receipt a test prints can be read back from it.
     */
    private final Printout printout = new Printout(PRINTER);

    @Before
    public void setUp() {
        // Every test starts from this owner and printer, so tests that print nothing can assert
        // that printout stays empty.
        ownerWithSavedPrinter(PRINTER);
    }

    // ---- steps ----

    /** Pulls the list up from its end, as a finger does to load the next page. */
    private static void pullUp(View root, int id) {
        // This calls the listener that the screen registered directly, skipping the drag gesture,
        // so it depends on the library's private field name mOnRefreshListener2.
        PullToRefreshListView ptr = root.findViewById(id);
        PullToRefreshBase.OnRefreshListener2<ListView> l = ReflectionHelpers.getField(ptr, "mOnRefreshListener2");
        l.onPullUpToRefresh(ptr);
    }

    /** Pulls the list down from its top, as a finger does to load it again. */
    private static void pullDown(View root, int id) {
        PullToRefreshListView ptr = root.findViewById(id);
        PullToRefreshBase.OnRefreshListener2<ListView> l = ReflectionHelpers.getField(ptr, "mOnRefreshListener2");
        // Uses the same listener as pullUp but takes the pull-down path, which reloads the first
        // page.
        l.onPullDownToRefresh(ptr);
    }

    /** Pulls a shown list down and waits for its rows to come again, as many as before. */
    private static void refreshed(View root, int id) {
        ListView lv = list(root, id);
        // rows is called first, as the tests do before reading a list, so n and first come from
        // the loaded page and not from an empty adapter.
        rows(root, id);
        int n = count(lv);
        // Positions in a ListView include the header views, so the first data row sits at index
        // getHeaderViewsCount().
        Object first = lv.getItemAtPosition(lv.getHeaderViewsCount());
        pullDown(root, id);
        // Both conditions are needed. The same count shows the page was replaced and not appended:
        // 10 rows before must give 10 again, not 20. A different row object, compared by
        // reference, shows that new data arrived and not just the old rows still on screen.
        waitUntil(() -> count(lv) == n && lv.getItemAtPosition(lv.getHeaderViewsCount()) != first);
    }

    /** A finger's tap: a disabled button takes it without clicking. */
    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // Raw DOWN/UP events at (1,1), 50 ms apart, go through the view's own touch handling, so a
        // disabled button swallows them, whereas performClick would bypass the enabled state.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The click that the view schedules on ACTION_UP runs only when the main looper is idled.
        idleFor(0);
    }

    /** Types a code into the tab's box and presses its OK button. */
    private static void typeCode(Activity a, int edit, int ok, String code) {
        ((EditText) a.findViewById(edit)).setText(code);
        // The text is set before the click, so the tab's handler reads the typed code when OK
        // fires.
        a.findViewById(ok).performClick();
    }

    /**
     * Linear search of the server's member coupons by verify code. The first match is returned,
     * and null if none has it. Calling equals on the argument tolerates coupons whose vcode is
     * null.
     */
    private MemberApi.Coupon coupon(String vcode) {
        for (MemberApi.Coupon k : server.state().member_coupons) {
            if (vcode.equals(k.vcode)) {
                return k;
            }
        }
        return null;
    }

    /**
     * Same lookup over the server's passes, matched by verify_code, returning null when absent.
     */
    private CouponApi.Pass pass(String code) {
        for (CouponApi.Pass p : server.state().passes) {
            if (code.equals(p.verify_code)) {
                return p;
            }
        }
        return null;
    }

    /** Member detail of that card → 卡券发放 → the pass button: the template list it opens, loaded. */
    private SelectCouponActivity selectFor(String cardnum, int passButton) {
        // The card number goes in as the "cardnum" extra, which is how the detail screen finds its
        // member.
        MemberDetailActivity d = launch(MemberDetailActivity.class,
                new Intent(app(), MemberDetailActivity.class).putExtra("cardnum", cardnum));
        // The member's name appearing is the sign that the detail has loaded before the grant
        // button is pressed.
        waitUntil(() -> ((TextView) d.findViewById(R.id.tv_truename)).length() > 0);
        d.findViewById(R.id.btn_grant_coupon).performClick();
        GrantCouponActivity grant = child(d, GrantCouponActivity.class);
        // Checks that the grant screen got the same card number the detail was opened with.
        assertEquals(cardnum, text(grant, R.id.tv_card_num));
        grant.findViewById(passButton).performClick();
        SelectCouponActivity select = child(grant, SelectCouponActivity.class);
        ListView lv = select.findViewById(R.id.lv_single_selection);
        // Waits for at least one template row, so pick can index into the adapter.
        waitUntil(() -> lv.getAdapter().getCount() > 0);
        return select;
    }

    private static void pick(SelectCouponActivity select, int i) {
        ListView lv = select.findViewById(R.id.lv_single_selection);
        // The row view is built from the adapter, not taken from the list's children, and passed
        // with position and id both i; OK is then pressed to confirm the choice.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        select.findViewById(R.id.btn_ok).performClick();
    }

    private CouponGrantRecordActivity records() {
        HomeActivity home = homeTab(R.id.rl_btn_coupon);
        // The grant records screen is opened from the coupon tab's top-bar button, as a user
        // reaches it.
        home.findViewById(R.id.btn_topbar_coupon).performClick();
        CouponGrantRecordActivity r = child(home, CouponGrantRecordActivity.class);
        // Lets the new screen's queued work run before a test reads its lists.
        idleFor(0);
        return r;
    }

    // ---- the jobs ----

    @Test
    public void verifiesATypedOrScannedCodePrintsTheReceiptAndReloadsTheUsedList() {
        // Covers both entry paths: a platform code typed on the first tab, then an Alipay code
        // scanned on the second. Each must change the server record, refresh that tab's used list
        // and print a receipt.
        HomeActivity home = homeTab(R.id.rl_btn_coupon);
        assertEquals("卡券核销", text(home, R.id.tv_topbar_title));
        // The title is absent before verifying, so its later appearance proves the used list was
        // reloaded.
        assertFalse(rows(root(home), R.id.lv_platform_used).contains("会员9折券"));

        typeCode(home, R.id.edit_platform_code, R.id.btn_platform_ok, "610000000002");
        waitUntil(() -> "核销成功".equals(toast()));
        // Platform coupons record use as status "1" on the member coupon.
        assertEquals("1", coupon("610000000002").status);
        waitUntil(() -> rows(root(home), R.id.lv_platform_used).contains("会员9折券"));
        // Waits until the receipt text includes 打印时间, then reads the whole printout once for the
        // field checks.
        waitUntil(() -> printout.text().contains("打印时间"));
        String r = printout.text();
        // The full receipt is the assertion message, so a failure shows what was actually printed.
        assertTrue(r, r.contains("商户联-卡券核销") && r.contains("会员9折券") && r.contains("核销码:610000000002")
                && r.contains("卡券类型:平台券") && r.contains("所属会员:孙丽") && r.contains("会员卡号:8801004")
                && r.contains("核销员:admin"));

        home.findViewById(R.id.ll_alipay_coupon).performClick();
        idleFor(0);
        ListView used = list(root(home), R.id.lv_alipay_used);
        // The Alipay used list starts with one row, so a count of 2 later shows the reload picked
        // up the new verification.
        waitUntil(() -> count(used) == 1);
        home.findViewById(R.id.btn_alipay_scan).performClick();
        // The scanner intent the scan button started is answered with the code, as the camera
        // would answer it.
        scan(home, nextStarted(home), "620000000002");
        // Alipay passes use "USED" as their used status, unlike the "1" of platform coupons.
        waitUntil(() -> "USED".equals(pass("620000000002").status));
        waitUntil(() -> count(used) == 2);
        waitUntil(() -> printout.text().contains("核销码:620000000002") && printout.text().contains("卡券类型:支付宝券"));
    }

    @Test
    public void anEmptyCodeIsRefusedOnEachTabWithoutAsking() {
        // Each tab must refuse an empty or blank code on the spot. The toasts are read without
        // waiting, so the refusal has to happen synchronously, before any request.
        HomeActivity home = homeTab(R.id.rl_btn_coupon);
        // Two spaces count as empty on the platform tab.
        typeCode(home, R.id.edit_platform_code, R.id.btn_platform_ok, "  ");
        assertEquals("请输入平台券核销码", toast());
        home.findViewById(R.id.ll_alipay_coupon).performClick();
        idleFor(0);
        typeCode(home, R.id.edit_alipay_key, R.id.btn_alipay_ok, "");
        assertEquals("请输入支付宝卡券核销码", toast());
        home.findViewById(R.id.ll_wechat_coupon).performClick();
        idleFor(0);
        typeCode(home, R.id.edit_wechat_key, R.id.btn_wechat_ok, "");
        assertEquals("请输入微信卡券核销码", toast());
        // After half a second of idling, the untouched WeChat pass still has status "0" and
        // nothing was printed, so no verification went out.
        idleFor(500);
        assertEquals("0", pass("630000000002").status);
        assertEquals("", printout.text());
    }

    @Test
    public void aCodeVerifiesOnceAndUnknownOrExpiredCodesAreRefused() {
        HomeActivity home = homeTab(R.id.rl_btn_coupon);
        home.findViewById(R.id.ll_wechat_coupon).performClick();
        idleFor(0);
        typeCode(home, R.id.edit_wechat_key, R.id.btn_wechat_ok, "630000000002");
        waitUntil(() -> "核销成功".equals(toast()));
        assertEquals("1", pass("630000000002").status);
        typeCode(home, R.id.edit_wechat_key, R.id.btn_wechat_ok, "630000000002");
        waitUntil(() -> "该券已使用,不能核销".equals(toast()));
        // 620000000002 exists only as an Alipay pass, so the WeChat tab answers that the code does
        // not exist and the pass keeps status "ZERO".
        typeCode(home, R.id.edit_wechat_key, R.id.btn_wechat_ok, "620000000002");
        waitUntil(() -> "核销码不存在".equals(toast()));
        assertEquals("ZERO", pass("620000000002").status);

        home.findViewById(R.id.ll_platform_coupon).performClick();
        idleFor(0);
        typeCode(home, R.id.edit_platform_code, R.id.btn_platform_ok, "610000000003");
        waitUntil(() -> "该券已过期,不能核销".equals(toast()));
        // An expired coupon is refused and keeps its unused status "0".
        assertEquals("0", coupon("610000000003").status);
        waitUntil(() -> printout.text().contains("打印时间"));
        // Counts the occurrences of the receipt heading: "a卡券核销b" splits into 2 parts, so 1
        // occurrence. Exactly one receipt means the repeated, unknown and expired codes printed
        // nothing.
        assertEquals(1, printout.text().split("卡券核销").length - 1);
    }

    @Test
    public void theCouponTabNeedsTheSellerKeyALoginAndRule6() {
        // The rights list given here has no 6, and the tab must refuse with a toast and hide its
        // top-bar button.
        loggedIn("1", "1,2,8");
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.rl_btn_coupon).performClick();
        assertEquals("没有权限操作, 请联系店长", toast());
        assertEquals(View.GONE, home.findViewById(R.id.btn_topbar_coupon).getVisibility());

        // With the user name emptied, the same tap must lead to the login screen.
        prefs().putString("SP_USERNAME", "");
        home.findViewById(R.id.rl_btn_coupon).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        // The user name is still empty here, yet the key screen opens, so the seller key is
        // checked before the login.
        prefs().putString("SELLER_KEY", "");
        home.findViewById(R.id.rl_btn_coupon).performClick();
        assertEquals(SetKeyActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void aSecondHomeInTheSameProcessLoadsTheUsedListsAgain() {
        // The first home loads both used lists and finishes. The second, opened in the same
        // process, must show the fixture rows again and not empty lists.
        HomeActivity first = homeTab(R.id.rl_btn_coupon);
        rows(root(first), R.id.lv_platform_used);
        alipayUsedRows(first);
        first.finish();

        HomeActivity second = homeTab(R.id.rl_btn_coupon);
        assertTrue(rows(root(second), R.id.lv_platform_used).contains("满100减20元券"));
        assertTrue(alipayUsedRows(second).contains("支付宝满30减5元券"));
    }

    /** Shows the Alipay tab of the coupon page and returns the rows of its used list. */
    private static List<String> alipayUsedRows(HomeActivity home) {
        // The Alipay tab's list is filled once the tab is shown, so the tab is clicked and the
        // looper idled before reading.
        home.findViewById(R.id.ll_alipay_coupon).performClick();
        idleFor(0);
        return rows(root(home), R.id.lv_alipay_used);
    }

    @Test
    public void aSecondHomeDoesNotMakeTheFirstLoadItsListsAgain() {
        // Two homes alive at once. Switching tabs on the first must show no loading dialog and
        // keep its Alipay row count, so opening the second made the first reload nothing.
        HomeActivity first = homeTab(R.id.rl_btn_coupon);
        rows(root(first), R.id.lv_platform_used);
        int n = alipayUsedRows(first).size();
        HomeActivity second = homeTab(R.id.rl_btn_coupon);
        rows(root(second), R.id.lv_platform_used);
        for (int tab : new int[] {R.id.ll_platform_coupon, R.id.ll_alipay_coupon}) {
            first.findViewById(tab).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals(n, rows(root(first), R.id.lv_alipay_used).size());
    }

    @Test
    public void aHomeOpenedOnTheCouponTabShowsIt() {
        // The "index" extra of 2 makes Home start on the coupon tab without a tab click.
        HomeActivity home = launch(HomeActivity.class, new Intent(app(), HomeActivity.class).putExtra("index", 2));
        idleFor(0);
        assertEquals("卡券核销", text(home, R.id.tv_topbar_title));
        assertTrue(alipayUsedRows(home).contains("支付宝满30减5元券"));
    }

    @Test
    public void theCouponPageKeepsOneSetOfListsWhenItsViewIsMadeAgain() {
        HomeActivity home = homeTab(R.id.rl_btn_coupon);
        rows(root(home), R.id.lv_platform_used);
        FragmentManager fm = home.getSupportFragmentManager();
        CouponFragment coupons = fragment(home, CouponFragment.class);
        // Detaching and attaching the fragment with commitNow tears down and rebuilds its view
        // synchronously, as happens when the view is made again.
        fm.beginTransaction().detach(coupons).commitNow();
        fm.beginTransaction().attach(coupons).commitNow();
        idleFor(0);
        int lists = 0;
        // Both the activity's manager and the coupon fragment's child manager are searched, so a
        // list fragment added to either is counted.
        for (FragmentManager m : new FragmentManager[] {fm, coupons.getChildFragmentManager()}) {
            for (Fragment f : m.getFragments()) {
                lists += f instanceof PlatformUsedFragment ? 1 : 0;
            }
        }
        // Exactly one list fragment may survive the rebuild, and it must still show its rows.
        assertEquals(1, lists);
        assertTrue(rows(root(home), R.id.lv_platform_used).contains("满100减20元券"));
    }

    @Test
    public void pullingDownReloadsTheFirstPageAndKeepsTheRowsUntilItComes() {
        HomeActivity home = homeTab(R.id.rl_btn_coupon);
        home.findViewById(R.id.ll_wechat_coupon).performClick();
        idleFor(0);
        refreshed(root(home), R.id.lv_wechat_used);
        CouponGrantRecordActivity r = records();
        refreshed(root(r), R.id.lv_platform_coupon_grant_record);
        // The Alipay and WeChat record tabs are opened in turn so their lists exist before they
        // are refreshed.
        for (int tab : new int[] {R.id.ll_alipay_coupon, R.id.ll_wechat_coupon}) {
            r.findViewById(tab).performClick();
            idleFor(0);
        }
        refreshed(root(r), R.id.lv_alipay_coupon_grant_record);
        refreshed(root(r), R.id.lv_wechat_coupon_grant_record);

        server.stop();
        for (int id : new int[] {R.id.lv_platform_coupon_grant_record, R.id.lv_alipay_coupon_grant_record}) {
            int n = count(list(root(r), id));
            pullDown(root(r), id);
            waitUntil(() -> "网络连接失败,请检查您的网络设置！".equals(toast()));
            // Clears the toast so the next list's wait sees a fresh failure and not this one.
            ShadowToast.reset();
            assertEquals(n, count(list(root(r), id)));
        }
    }

    @Test
    public void usedListsOfTheThreeTabsAreLoadedAndPaged() {
        // Adds 11 used coupons for member 1001 with ids 600 to 610. Together with the fixture's
        // used coupon that makes 12, enough to spill past a 10-row page.
        for (int i = 0; i < 11; i++) {
            MemberApi.Coupon k = new MemberApi.Coupon();
            k.id = String.valueOf(600 + i);
            k.shop = 1;
            k.memberid = "1001";
            k.title = "旧券" + i;
            k.status = "1";
            k.vcode = "61100000000" + i;
            k.gettime = 1760000000L + i;
            k.usetime = 1760000000L + i;
            server.state().member_coupons.add(k);
        }
        HomeActivity home = homeTab(R.id.rl_btn_coupon);
        ListView platform = list(root(home), R.id.lv_platform_used);
        List<String> first = rows(root(home), R.id.lv_platform_used);
        // First page: 10 rows. One pull up loads the remaining 2 (12 in all), and a second pull up
        // finds nothing more and shows the no-more-data toast with the count unchanged.
        assertEquals(10, count(platform));
        // A platform row's first texts are title, status and member name; the fixture coupon is at
        // the top of the first page.
        assertEquals("[满100减20元券, 已使用, 孙丽]", first.subList(0, 3).toString());
        pullUp(root(home), R.id.lv_platform_used);
        waitUntil(() -> count(platform) == 12);
        assertTrue(rows(root(home), R.id.lv_platform_used).contains("旧券0"));
        pullUp(root(home), R.id.lv_platform_used);
        waitUntil(() -> "没有更多的数据了".equals(toast()));
        assertEquals(12, count(platform));

        List<String> ali = alipayUsedRows(home);
        assertEquals(5, ali.size());
        // Alipay rows also carry the card number as their fourth text.
        assertEquals("[支付宝满30减5元券, 已使用, 王芳, 8801002]", ali.subList(0, 4).toString());

        home.findViewById(R.id.ll_wechat_coupon).performClick();
        idleFor(0);
        List<String> wx = rows(root(home), R.id.lv_wechat_used);
        assertEquals(5, wx.size());
        assertTrue(wx.toString(), wx.contains("微信10元代金券") && wx.contains("已使用"));
    }

    @Test
    public void aRowOpensTheCouponDetailOfItsKind() {
        HomeActivity home = homeTab(R.id.rl_btn_coupon);
        rows(root(home), R.id.lv_platform_used);
        tapRow(root(home), R.id.lv_platform_used, 0);
        CouponDetail plat = child(home, CouponDetail.class);
        assertEquals("卡券详情", text(plat, R.id.tv_topbar_title));
        assertEquals("满100减20元券", text(plat, R.id.tv_title));
        assertEquals("已使用", text(plat, R.id.tv_status));
        assertEquals("610000000001", text(plat, R.id.tv_vcode));
        assertEquals("孙丽", text(plat, R.id.tv_truename));
        assertEquals("健身时段卡", text(plat, R.id.tv_card_name));
        assertEquals("13800000004", text(plat, R.id.tv_tel));
        assertEquals("2025-12-24", text(plat, R.id.tv_end_date));
        assertEquals("开业酬宾", text(plat, R.id.tv_remark));
        assertEquals(View.VISIBLE, plat.findViewById(R.id.ll_remark).getVisibility());

        home.findViewById(R.id.ll_wechat_coupon).performClick();
        idleFor(0);
        rows(root(home), R.id.lv_wechat_used);
        tapRow(root(home), R.id.lv_wechat_used, 0);
        CouponDetail wx = child(home, CouponDetail.class);
        assertEquals("微信10元代金券", text(wx, R.id.tv_title));
        assertEquals("已使用", text(wx, R.id.tv_status));
        assertEquals("630000000001", text(wx, R.id.tv_vcode));
        assertEquals("8801002", text(wx, R.id.tv_card_num));
        assertEquals(View.GONE, wx.findViewById(R.id.ll_end_date).getVisibility());
        assertEquals(View.GONE, wx.findViewById(R.id.ll_card_level).getVisibility());
        assertEquals(View.GONE, wx.findViewById(R.id.ll_remark).getVisibility());
    }

    @Test
    public void grantsAPlatformCouponWithARemarkAndAnAlipayPassToABoundMember() throws Exception {
        // The platform grant goes through a remark screen; the Alipay grant needs a bound Alipay
        // account first and goes straight to the server.
        SelectCouponActivity plat = selectFor("8801002", R.id.btn_plat_pass);
        assertEquals("平台券发放", text(plat, R.id.tv_topbar_title));
        assertEquals(2, ((ListView) plat.findViewById(R.id.lv_single_selection)).getCount());
        pick(plat, 0);
        CouponRemarkActivity remark = child(plat, CouponRemarkActivity.class);
        ((EditText) remark.findViewById(R.id.edit_remark)).setText("生日礼");
        // "生日礼" is 3 characters, and the tip shows 137 left, so the remark takes 140 in all.
        assertEquals("还可以输入137个字", text(remark, R.id.tv_tip));
        remark.findViewById(R.id.btn_ok).performClick();
        waitUntil(remark::isFinishing);
        assertEquals("发放成功", toast());
        assertTrue(plat.isFinishing());
        // The newest grant is the last member coupon: for member 1002 (card 8801002), with the
        // template's title, the remark and a 12-digit verify code.
        MemberApi.Coupon k = server.state().member_coupons.get(server.state().member_coupons.size() - 1);
        assertEquals("1002", k.memberid);
        assertEquals("满100减20元券", k.title);
        assertEquals("生日礼", k.remarks);
        assertTrue(k.vcode, k.vcode.matches("\\d{12}"));

        // Binds an Alipay open_id to the card, so the Alipay pass can be granted.
        server.command("bind", args("cardnum", "8801002", "open_id", "2088000000000002"));
        SelectCouponActivity ali = selectFor("8801002", R.id.btn_alipay_coupon);
        assertEquals(1, ((ListView) ali.findViewById(R.id.lv_single_selection)).getCount());
        pick(ali, 0);
        waitUntil(ali::isFinishing);
        assertEquals("发放成功", toast());
        CouponApi.Pass p = server.state().passes.get(server.state().passes.size() - 1);
        assertEquals("1002", p.memberid);
        // A fresh Alipay pass carries the unused status "ZERO", and the granted template's
        // remain_num drops to 97.
        assertEquals("ZERO", p.status);
        assertEquals(97, server.state().coupon_templates.get(2).remain_num);
    }

    @Test
    public void grantingNeedsAChoiceAndAWechatCardNeedsTheMembersBoundWechat() throws Exception {
        SelectCouponActivity wx = selectFor("8801001", R.id.btn_wechat_coupon);
        wx.findViewById(R.id.btn_ok).performClick();
        assertEquals("请先选择优惠券", toast());
        pick(wx, 0);
        waitUntil(() -> "该会员未绑定微信".equals(toast()));
        assertEquals(4, server.state().passes.size());

        server.command("bind", args("cardnum", "8801001", "wecha_id", "oWx0001"));
        // After binding wecha_id, the same pick adds a fifth pass for member 1001 with WeChat's
        // unused status "0".
        pick(selectFor("8801001", R.id.btn_wechat_coupon), 0);
        waitUntil(() -> server.state().passes.size() == 5);
        assertEquals("1001", server.state().passes.get(4).memberid);
        assertEquals("0", server.state().passes.get(4).status);
    }

    @Test
    public void aSecondTapOnOkWhileTheGrantIsOnItsWayGrantsOnce() {
        SelectCouponActivity plat = selectFor("8801002", R.id.btn_plat_pass);
        pick(plat, 0);
        int before = server.state().member_coupons.size();
        CouponRemarkActivity remark = child(plat, CouponRemarkActivity.class);
        // Two finger taps through touch, not performClick, so a button disabled after the first
        // tap swallows the second.
        touch(remark.findViewById(R.id.btn_ok));
        touch(remark.findViewById(R.id.btn_ok));
        waitUntil(remark::isFinishing);
        // Waits another half second after the remark screen finishes, so a second request would
        // have reached the server before the count is checked.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(before + 1, server.state().member_coupons.size());
    }

    @Test
    public void grantRecordsListTheThreeKindsAndOpenTheirDetails() {
        CouponGrantRecordActivity r = records();
        assertEquals("发放记录", text(r, R.id.tv_topbar_title));
        List<String> plat = rows(root(r), R.id.lv_platform_coupon_grant_record);
        assertTrue(plat.toString(), plat.containsAll(List.of("会员9折券", "未使用", "已过期", "已使用", "8801004")));
        tapRow(root(r), R.id.lv_platform_coupon_grant_record, 0);
        CouponDetail d = child(r, CouponDetail.class);
        assertEquals("610000000003", text(d, R.id.tv_vcode));
        assertEquals("已过期", text(d, R.id.tv_status));

        r.findViewById(R.id.ll_alipay_coupon).performClick();
        idleFor(0);
        List<String> ali = rows(root(r), R.id.lv_alipay_coupon_grant_record);
        assertTrue(ali.toString(), ali.containsAll(List.of("支付宝满30减5元券", "未使用", "已使用", "王芳")));

        r.findViewById(R.id.ll_wechat_coupon).performClick();
        idleFor(0);
        List<String> wx = rows(root(r), R.id.lv_wechat_coupon_grant_record);
        // The WeChat record list shows 10 rows.
        assertEquals(10, wx.size());
        tapRow(root(r), R.id.lv_wechat_coupon_grant_record, 0);
        assertEquals("630000000002", text(child(r, CouponDetail.class), R.id.tv_vcode));
    }

    @Test
    public void theGrantRecordScreenIsMadeAgainAfterARotation() {
        // setup runs create through resume; recreate then rebuilds the activity as a rotation
        // would.
        ActivityController<CouponGrantRecordActivity> c = Robolectric.buildActivity(CouponGrantRecordActivity.class).setup();
        c.recreate();
        idleFor(0);
        // The pull goes to the recreated screen's list, so the listener must be wired to the new
        // instance for rows to load.
        pullDown(root(c.get()), R.id.lv_platform_coupon_grant_record);
        assertTrue(rows(root(c.get()), R.id.lv_platform_coupon_grant_record).contains("会员9折券"));
    }
}
