// Part of lfserver, the replacement of the app's server for tests and local runs:
// merchant endpoints - staff login and terminal/shop info (signed protocol), shop info, shop-owner login
// and staff password change (DES protocol).
package lfserver;

import com.google.gson.JsonObject;

public final class MerchantApi {
    private MerchantApi() {
    }

    public static void register(StubServer server) {
        SignedApi.register(server, "bsapi/merchant/staff_login", MerchantApi::staffLogin);
        SignedApi.register(server, "bsapi/merchant/mer_service", MerchantApi::merService);
        DesApi.register(server, "getShopInfo", MerchantApi::getShopInfo);
        DesApi.register(server, "doLogin", MerchantApi::doLogin);
        DesApi.register(server, "editStaff", MerchantApi::editStaff);
    }

    /** username + pwd (plain), [new_pwd]: the staff member must belong to the terminal's shop; new_pwd replaces the password. */
    static JsonObject staffLogin(SignedApi.Call c) {
        State.Staff st = c.state.staff(c.terminal.shop, c.param("username"));
        if (st == null || !st.password_md5.equalsIgnoreCase(Crypto.md5(c.param("pwd")))) {
            return SignedApi.fail("10004", "用户名或密码错误");
        }
        if (!c.param("new_pwd").isEmpty()) {
            st.password_md5 = Crypto.md5(c.param("new_pwd"));
        }
        JsonObject o = Reply.put(SignedApi.ok(), st, "mid", "username", "truename", "job", "rule_id");
        State.Shop shop = c.state.shop(st.shop);
        return shop == null ? o : Reply.put(o, shop, "company", "shopname", "nickname");
    }

    /** The calling terminal and its shop; with secrect_key, the terminal of that secret (status 3000 when none). */
    static JsonObject merService(SignedApi.Call c) {
        String secret = c.param("secrect_key");
        State.Terminal t = secret.isEmpty() ? c.terminal : State.first(c.state.terminals, x -> x.secret.equals(secret));
        if (t == null) {
            return SignedApi.fail("3000", "key无效");
        }
        State.Shop shop = c.state.shop(t.shop);
        if (shop == null) {
            return SignedApi.fail("10004", "门店不存在");
        }
        JsonObject o = SignedApi.ok();
        o.addProperty("apikey", t.key);
        Reply.put(o, t, "sn", "devicename", "type");
        return Reply.put(o, shop, "company", "shopname", "nickname");
    }

    /** The shop of the key in the lfkey header. */
    static JsonObject getShopInfo(DesApi.Call c) {
        State.Shop shop = c.state.shop(c.shop());
        if (shop == null) {
            return DesApi.fail("门店不存在");
        }
        return DesApi.ok("获取成功", Reply.GSON.toJsonTree(shop));
    }

    /** username + password (md5) of a staff member of the key's shop; data {id: mid, job}. */
    static JsonObject doLogin(DesApi.Call c) {
        State.Staff st = c.state.staff(c.shop(), c.param("username"));
        if (st == null || !st.password_md5.equalsIgnoreCase(c.param("password"))) {
            return DesApi.fail("用户名或密码错误");
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", st.mid);
        data.addProperty("job", st.job);
        return DesApi.ok("登录成功", data);
    }

    /** username + password (md5 of the old one) + new_password (md5): sets the new password. */
    static JsonObject editStaff(DesApi.Call c) {
        return newPassword(c.state.staff(c.shop(), c.param("username")), c.param("password"), c.param("new_password"),
                "旧密码错误", "修改成功");
    }

    /** Sets the staff member's new password (md5) if the old one (md5) matches; wrongOld, done: the answers' texts. */
    static JsonObject newPassword(State.Staff st, String old, String newMd5, String wrongOld, String done) {
        if (st == null) {
            return DesApi.fail("用户不存在");
        }
        if (!st.password_md5.equalsIgnoreCase(old)) {
            return DesApi.fail(wrongOld);
        }
        if (newMd5.isEmpty()) {
            return DesApi.fail("新密码不能为空");
        }
        st.password_md5 = newMd5.toLowerCase();
        return DesApi.ok(done, null);
    }
}
