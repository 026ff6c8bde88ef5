package com.zalvivel.lfys;

import static com.zalvivel.lfys.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.zalvivel.lfys.activity.CouponFragment;
import com.zalvivel.lfys.activity.GuideActivity;
import com.zalvivel.lfys.activity.HomeActivity;
import com.zalvivel.lfys.activity.LaunchActivity;
import com.zalvivel.lfys.activity.LoginActivity;
import com.zalvivel.lfys.activity.MemberFragmentNew;
import com.zalvivel.lfys.activity.ReceivableFragment;
import com.zalvivel.lfys.activity.SetKeyActivity;
import com.zalvivel.lfys.activity.SettingFragment;
import com.zalvivel.lfys.fragment.DepositFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Launch, keys, staff login and the home tabs, through the real screens and the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AppHarness.WithServer {
    @Test
    public void launchChecksInThenGoesThroughGuideOnceThenHome() {
        grantStartPermissions();
        keys();
        LaunchActivity launch = launch(LaunchActivity.class);
        waitUntil(() -> server.state().checkins.stream().anyMatch(c -> APP_KEY.equals(c.apikey)
                && c.token != null && c.token.equals(PushManager.getInstance().getClientid(app()))));
        idleFor(1500);
        Intent guide = nextStarted(launch);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity guideScreen = launch(GuideActivity.class, guide);
        guideScreen.findViewById(R.id.btn_start).performClick();
        assertEquals(HomeActivity.class.getName(), waitStarted(guideScreen).getComponent().getClassName());

        LaunchActivity again = launch(LaunchActivity.class);
        idleFor(1500);
        assertEquals(HomeActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void launchClearsTheLoginAfterSevenDaysOnly() {
        grantStartPermissions();
        loggedIn("2", "");
        prefs().putString("SP_LAUNCH_TIME", String.valueOf(System.currentTimeMillis() - 6L * 24 * 3600 * 1000));
        launch(LaunchActivity.class);
        assertEquals("admin", prefs().getString("SP_USERNAME", ""));

        prefs().putString("SP_LAUNCH_TIME", String.valueOf(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
        launch(LaunchActivity.class);
        assertEquals("", prefs().getString("SP_USERNAME", ""));
    }

    @Test
    public void anInterruptedPermissionRequestIsTakenAsRefusedOnHomeAndAtLaunch() {
        loggedIn("2", "");
        HomeActivity home = launch(HomeActivity.class);
        home.onRequestPermissionsResult(101, new String[0], new int[0]); // as the platform delivers it
        assertEquals("相机权限被拒绝,请到应用设置开启", toast());
        assertNull(nextStarted(home));

        LaunchActivity launch = launch(LaunchActivity.class); // asks for storage and phone
        launch.onRequestPermissionsResult(99, new String[0], new int[0]);
        idleFor(1500);
        assertEquals(HomeActivity.class.getName(), nextStarted(launch).getComponent().getClassName());
    }

    @Test
    public void aTabWithoutKeysOpensKeySetupWhichChecksTheKeysWithTheServer() {
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.rl_btn_setting).performClick();
        idleFor(0);
        Intent setKey = nextStarted(home);
        assertEquals(SetKeyActivity.class.getName(), setKey.getComponent().getClassName());

        SetKeyActivity screen = launch(SetKeyActivity.class, setKey);
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals("终端key不能为空", toast());

        ((EditText) screen.findViewById(R.id.edit_app_key)).setText("T99999");
        ((EditText) screen.findViewById(R.id.edit_app_secret_key)).setText(APP_SECRET);
        ((EditText) screen.findViewById(R.id.edit_seller_key)).setText(SELLER_KEY);
        ((EditText) screen.findViewById(R.id.edit_seller_secret_key)).setText(SELLER_SECRET);
        screen.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "授权失败，key无效！".equals(toast()));

        ((EditText) screen.findViewById(R.id.edit_app_key)).setText(APP_KEY);
        screen.findViewById(R.id.btn_ok).performClick();
        Intent login = waitStarted(screen);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(APP_KEY, prefs().getString("APP_KEY", ""));
        assertEquals(SELLER_SECRET, prefs().getString("SELLER_SECRET_KEY", ""));
    }

    @Test
    public void loginRefusesEmptyAndWrongPasswordsAndStoresTheStaffAndShop() {
        keys();
        LoginActivity login = launch(LoginActivity.class);
        EditText user = login.findViewById(R.id.edit_username);
        EditText pwd = login.findViewById(R.id.edit_pwd);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("用户名或密码不可为空！", toast());

        user.setText("zhang");
        pwd.setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> "用户名或密码错误".equals(toast()));
        assertEquals("", prefs().getString("SP_USERNAME", ""));

        pwd.setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        Intent home = waitStarted(login);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("登录成功！", toast());
        assertEquals("zhang", prefs().getString("SP_USERNAME", ""));
        assertEquals("1,2,6,8", prefs().getString("SP_RULE", ""));
        assertEquals("乐付便利店", prefs().getString("SHOPNAME", ""));
        assertEquals("收银台1", prefs().getString("DEVICENAME", ""));

        HomeActivity screen = launch(HomeActivity.class, home);
        assertEquals("操作员:zhang", ((TextView) screen.findViewById(R.id.tv_username)).getText().toString());
    }

    private Fragment shown(HomeActivity home) {
        Fragment shown = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            boolean tab = f instanceof ReceivableFragment || f instanceof CouponFragment || f instanceof SettingFragment
                    || f instanceof MemberFragmentNew || f instanceof DepositFragment;
            if (tab && !f.isHidden()) {
                assertTrue("one tab at a time", shown == null);
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void homeTabsShowTheirFragmentsBehindKeyLoginAndRules() {
        loggedIn("1", "1,2,6");
        HomeActivity home = launch(HomeActivity.class);
        assertTrue(shown(home) instanceof ReceivableFragment);

        home.findViewById(R.id.rl_btn_coupon).performClick();
        idleFor(0);
        assertTrue(shown(home) instanceof CouponFragment);

        home.findViewById(R.id.rl_btn_member).performClick();
        assertEquals("没有权限操作, 请联系店长", toast());
        idleFor(0);
        assertTrue(shown(home) instanceof CouponFragment);

        home.findViewById(R.id.rl_btn_setting).performClick();
        idleFor(0);
        assertTrue(shown(home) instanceof SettingFragment);

        prefs().putString("SP_RULE", "8");
        home.findViewById(R.id.rl_btn_member).performClick();
        idleFor(0);
        assertTrue(shown(home) instanceof MemberFragmentNew);

        prefs().putString("SP_USERNAME", "");
        home.findViewById(R.id.rl_btn_coupon).performClick();
        idleFor(0);
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertFalse(shown(home) instanceof CouponFragment);
    }
}
