package com.example.theessenceof;

import static com.zalvivel.lfys.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.StrictMode;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.theessenceof.dialog.MyOnProcessListener;
import com.example.theessenceof.dialog.MyWaitingDialog;
import com.example.theessenceof.style.Input_CleanButtonWithText;
import com.example.theessenceof.style.Input_SpinnerWithText;
import com.example.theessenceof.util.IdCardUtil;
import com.example.theessenceof.util.StringUtil;
import com.zalvivel.lfys.R;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The sample screens of com.example.theessenceof, each started by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class EssenceScreensTest extends com.zalvivel.lfys.AppHarness.WithServer {
    @After
    public void tearDown() {
        // ImageActivity's policies (death on a leaked SQLite object) would outlive it in this JVM.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    /** Types one character at the cursor, as the keyboard does. */
    private static void type(EditText et, String chars) {
        for (char c : chars.toCharArray()) {
            et.getText().insert(et.getSelectionStart(), String.valueOf(c));
        }
    }

    private static EditText input(View row) {
        return (EditText) row.findViewById(R.id.bill_new_supplier_name);
    }

    @Test
    public void mainScreenGroupsTheCardNumberChecksTheIdCardOnLeavingAndOffersTheSexes() {
        MainActivity main = launch(MainActivity.class);
        EditText card = ((Input_CleanButtonWithText) main.findViewById(R.id.card))._editText;
        EditText sid = input(main.findViewById(R.id.sid));

        sid.requestFocus();
        type(sid, "110105194912310021");
        card.requestFocus();
        assertEquals("身份证号码输入格式错误！", String.valueOf(sid.getError()));

        type(card, "6222021234567");
        assertEquals("6222 0212 3456 7", card.getText().toString());
        assertEquals(card.length(), card.getSelectionStart());

        Input_SpinnerWithText sex = (Input_SpinnerWithText) main.findViewById(R.id.spinner);
        assertEquals(2, sex._spinner.getCount());
        sex._spinner.setSelection(1);
        idleFor(0);
        assertEquals("女", sex.getText());
        assertEquals("女", sex.getSelectedCode("sex"));
    }

    @Test
    public void deletingADigitInsideTheCardNumberRegroupsTheRest() {
        MainActivity main = launch(MainActivity.class);
        EditText card = ((Input_CleanButtonWithText) main.findViewById(R.id.card))._editText;
        card.requestFocus();
        type(card, "622202123456");
        card.getText().delete(5, 6);
        assertEquals("6222 2123 456", card.getText().toString());
    }

    @Test
    public void ceShiCardFieldTakesDigitsUpTo23AndClears() {
        CeShiActivity ceShi = launch(CeShiActivity.class);
        View card = ceShi.findViewById(R.id.card);
        EditText et = input(card);
        assertEquals(InputType.TYPE_CLASS_NUMBER, et.getInputType());
        et.requestFocus();
        type(et, "123456789012345678901234567890");
        assertEquals("12345678901234567890123", et.getText().toString());

        View clear = card.findViewById(R.id.bill_new_end_time);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", et.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void indexScreenBuildsFourTabsOfRealtyServicePages() {
        IndexActivity index = launch(IndexActivity.class);
        FragmentTabHost tabs = (FragmentTabHost) index.findViewById(android.R.id.tabhost);
        assertEquals(4, tabs.getTabWidget().getTabCount());
        String[] titles = { "首页", "最新动态", "物业服务", "联系我们" };
        for (int i = 0; i < 4; i++) {
            TextView title = (TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.indicatorTitle);
            assertEquals(titles[i], title.getText().toString());
        }
        assertTrue(index.getSupportFragmentManager().findFragmentByTag("首页") instanceof RealtyServiceFragment);

        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        idleFor(0);
        assertEquals("物业服务", tabs.getCurrentTabTag());
        assertTrue(index.getSupportFragmentManager().findFragmentByTag("物业服务").isVisible());
    }

    @Test
    public void imageScreenShowsTheShopsAdsInTheCarouselAndTurnsThePage() {
        ImageActivity image = launch(ImageActivity.class);
        ViewPager pager = (ViewPager) image.findViewById(R.id.viewPager);
        TextView title = (TextView) image.findViewById(R.id.tv_title);
        ViewGroup dots = (ViewGroup) image.findViewById(R.id.iv_image_circle);
        waitUntil(() -> pager.getAdapter() != null);
        assertTrue(pager.isShown());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals("新品上市 全场九折", title.getText().toString());
        waitUntil(() -> ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        assertEquals(320, ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap().getWidth());

        idleFor(3000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("会员日 积分翻倍", title.getText().toString());
        assertEquals(R.drawable.btn_active,
                shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.btn, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void imageScreenOpensAtOnceWhileTheShopDoesNotAnswerThenShowsAnEmptyCarousel() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(silent.getLocalPort()));
            long start = System.currentTimeMillis();
            ImageActivity image = launch(ImageActivity.class);
            assertTrue(System.currentTimeMillis() - start < 5000);
            ViewPager pager = (ViewPager) image.findViewById(R.id.viewPager);
            assertEquals(null, pager.getAdapter());
            silent.close();
            waitUntil(() -> pager.getAdapter() != null);
            assertEquals(0, pager.getAdapter().getCount());
            assertEquals(0, ((ViewGroup) image.findViewById(R.id.iv_image_circle)).getChildCount());
        }
    }

    @Test
    public void dialogAndHtmlScreensOpenWithTheirViews() {
        DialogActivity dialog = launch(DialogActivity.class);
        assertTrue(dialog.findViewById(R.id.img).hasOnClickListeners());
        HtmlActivity html = launch(HtmlActivity.class);
        assertTrue(html.findViewById(R.id.tv) instanceof TextView);
    }

    @Test
    public void shopLoginGivesASessionToAKnownMemberOnlyAndKeepsThePasswordOutOfTheAddress() {
        List<URI> asked = new ArrayList<>();
        ProxySelector proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri);
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                proxies.connectFailed(uri, address, e);
            }
        });
        try {
            String[] ok = DialogActivity.login("li", "li123456").split("#");
            assertEquals("0000", ok[0]);
            assertEquals(32, ok[1].length());
            assertEquals("0001#", DialogActivity.login("li", "wrong"));
        } finally {
            ProxySelector.setDefault(proxies);
        }
        assertFalse(asked.toString(), asked.isEmpty() || asked.toString().contains("li123456"));
    }

    @Test
    public void eachWaitingDialogTaskCompletesItsOwnListenerAndDialogAndNoneOfAClosedScreen() throws Exception {
        DialogActivity screen = launch(DialogActivity.class);
        CountDownLatch slow = new CountDownLatch(1);
        List<String> done = new ArrayList<>();
        MyWaitingDialog.getDlg(screen, task("first", slow, done)).Show(R.layout.activity_input_remark, 0, 0, true, 0, 0, 0);
        Dialog first = ShadowDialog.getLatestDialog();
        MyWaitingDialog.getDlg(screen, task("second", null, done)).Show(R.layout.activity_input_remark, 0, 0, true, 0, 0, 0);
        Dialog second = ShadowDialog.getLatestDialog();
        waitUntil(() -> done.size() == 1);
        assertTrue(first.isShowing());
        assertFalse(second.isShowing());
        slow.countDown();
        waitUntil(() -> done.size() == 2);
        assertEquals("[second, first]", done.toString());
        assertFalse(first.isShowing());

        ActivityController<DialogActivity> closing = Robolectric.buildActivity(DialogActivity.class).setup();
        CountDownLatch held = new CountDownLatch(1);
        MyWaitingDialog.getDlg(closing.get(), task("closed", held, done)).Show(R.layout.activity_input_remark, 0, 0, true, 0, 0, 0);
        closing.pause().stop().destroy();
        held.countDown();
        idleFor(500);
        assertEquals(2, done.size());
    }

    /** A waiting-dialog task that waits for gate (if any), then notes its name when it completes. */
    private static MyOnProcessListener task(String name, CountDownLatch gate, List<String> done) {
        return new MyOnProcessListener() {
            @Override
            public int doInBackground() {
                try {
                    if (gate != null) {
                        gate.await();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return RESULT_SUCCESS;
            }

            @Override
            public void OnComplete(int ret) {
                done.add(name);
            }
        };
    }

    @Test
    public void updateScreenOffersVersionTwoAndInstallsTheFileFetchedThroughTheProxy() throws Exception {
        UpdateActivity update = launch(UpdateActivity.class);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = waitStarted(update);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.lfwin.lfys.fileProvider/files/uns/update.apk", install.getData().toString());
        File apk = new File(update.getFilesDir(), "uns/update.apk");
        assertEquals(server.state().shop_files.get(0).text,
                new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void updateDialogClosesWithItsCancelButton() {
        launch(UpdateActivity.class);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        View cancel = offer.findViewById(R.id.dialog_button_cancel);
        assertTrue(cancel.isShown());
        cancel.performClick();
        assertFalse(offer.isShowing());
    }

    @Test
    public void updateIsOfferedOnlyForAHigherVersionComparedPartByPart() {
        UpdateActivity update = launch(UpdateActivity.class);
        String[][] cases = { { "1.9", "1.10", "yes" }, { "1.10", "1.9", "no" }, { "2.0.0", "2.0", "no" },
                { "2.0", "2.0.1", "yes" } };
        for (String[] c : cases) {
            ShadowDialog.reset();
            PackageInfo installed = new PackageInfo();
            installed.versionName = c[0];
            StringUtil.showUpdateDialog(update, installed, c[1], R.layout.activity_input_remark,
                    R.id.dialog_button_cancel, R.string.pull_to_refresh_refreshing_label, "https://172.22.201.245:8080/uns/102848.apk", "/uns", "update.apk");
            assertEquals(c[0] + " -> " + c[1], c[2].equals("yes"), ShadowDialog.getLatestDialog() != null);
        }
    }

    @Test
    public void idCardCheckWantsTheCheckCharacterAndARealPastBirthDate() {
        assertTrue(IdCardUtil.isValidIdcard("11010519491231002X"));
        assertTrue(IdCardUtil.isValidIdcard("11010519491231002x"));
        assertFalse(IdCardUtil.isValidIdcard("110105194912310021"));
        assertTrue(IdCardUtil.isValidIdcard("110105491231002"));
        assertFalse(IdCardUtil.isValidIdcard("110105491331002"));
        assertFalse(IdCardUtil.isValidIdcard("11010519490230002" + check("11010519490230002")));
        assertFalse(IdCardUtil.isValidIdcard("11010529991231002" + check("11010529991231002")));
        assertFalse(IdCardUtil.isValidIdcard("1101051949123100"));
    }

    /** The check character of 17 digits (GB 11643), so a case fails on its date only. */
    private static char check(String digits17) {
        int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (digits17.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11);
    }
}
