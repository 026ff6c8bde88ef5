// Part of lfserver, the replacement of the app's server for tests and local runs:
// coupons (DES protocol with a seller key) - the shop's templates of the three kinds (platform coupons,
// Alipay passes, WeChat cards), granting one to a member, verifying a code at the till, and the logs.
// A granted platform coupon is a member coupon (MemberApi.Coupon in member_coupons, also usable when the
// member pays); granted Alipay passes and WeChat cards are the passes below.
//
// Rules: a code verifies once, only while its coupon is unused and (platform) not past its end date; an
// empty or unknown code is refused. A platform coupon runs from the day it is granted for its template's
// "days" (0 = no end). An Alipay pass goes to the member who has bound that Alipay account (open_id), a
// WeChat card to the member who has bound that WeChat (wecha_id); each takes one of the template's
// remain_num, and only templates with some left are offered. Status codes: platform 1 unused / 0 expired /
// -1 used; Alipay ZERO unused / USED / CLOSED; WeChat 0 unused / 1 used / 2 given away. Logs are newest
// first (by use time with field=Usetime) and filtered by status when one is given; "count" is the number
// of rows on the page asked for (0 past the end).
// The customer's side: "bind" ties a member's card to their Alipay account or WeChat.
package lfserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class CouponApi {
    public static final String PLAT = "platPass", ALI = "aliPass", WX = "wxPass";

    /** A coupon a shop can grant. */
    public static final class Template {
        /** platPass, aliPass or wxPass. */
        public String passtype;
        /** modelid (platform), tpl_id (Alipay) or card_id (WeChat). */
        public String id;
        public int shop;
        public String title;
        public String info = "";
        /** Platform: what the member coupon does (as MemberApi.Coupon) and for how many days (0 = no end). */
        public String type = "0";
        public String conditionprice = "0";
        public String discountmoney = "0";
        public String discountrate = "0";
        public int days;
        /** Alipay and WeChat: how many were issued, how many are left, and the prices shown. */
        public int grant_num;
        public int remain_num;
        public String sell_price = "";
        public String market_price = "";
    }

    /** An Alipay pass or WeChat card granted to a member. */
    public static final class Pass {
        public String id;
        public int shop;
        /** aliPass or wxPass. */
        public String passtype;
        /** Its template's id. */
        public String tplid;
        public String memberid;
        public String verify_code;
        /** Alipay ZERO/USED/CLOSED, WeChat 0/1/2. */
        public String status;
        public long gettime;
        public long usetime;
    }

    private CouponApi() {
    }

    public static void register(StubServer server) {
        DesApi.register(server, "platPassList", c -> templates(c, PLAT));
        DesApi.register(server, "alipassList", c -> templates(c, ALI));
        DesApi.register(server, "wxpassList", c -> templates(c, WX));
        DesApi.register(server, "sendPlatPass", CouponApi::sendPlatPass);
        DesApi.register(server, "sendAlipass", c -> sendPass(c, ALI, "tpl_id", "open_id"));
        DesApi.register(server, "sendWxpass", c -> sendPass(c, WX, "card_id", "wecha_id"));
        DesApi.register(server, "verifyCode", CouponApi::verifyCode);
        DesApi.register(server, "getCouponSendLog", CouponApi::getCouponSendLog);
        DesApi.register(server, "aliPassLog", c -> passLog(c, ALI));
        DesApi.register(server, "wxPassLog", c -> passLog(c, WX));
        server.command("bind", "bind cardnum=<card> [open_id=<Alipay user>] [wecha_id=<WeChat user>]: a member"
                + " binds their Alipay account or WeChat to the card", args -> bind(server.state(), args));
    }

    // ---- templates and granting ----

    /** The shop's templates of that kind; Alipay and WeChat ones only while some are left. */
    static JsonObject templates(DesApi.Call c, String passtype) {
        JsonArray list = new JsonArray();
        for (Template t : c.state.coupon_templates) {
            if (t.shop != c.shop() || !t.passtype.equals(passtype) || !PLAT.equals(passtype) && t.remain_num <= 0) {
                continue;
            }
            JsonObject o = new JsonObject();
            if (PLAT.equals(passtype)) {
                o.addProperty("modelid", t.id);
                Reply.put(o, t, "title");
            } else if (ALI.equals(passtype)) {
                Reply.put(o, t, "id");
                o.addProperty("tpl_id", t.id);
                o.addProperty("grant_title", t.title);
                o.addProperty("grant_info", t.info);
                Reply.put(o, t, "grant_num", "remain_num", "sell_price", "market_price");
            } else {
                o.addProperty("card_id", t.id);
                o.addProperty("card_title", t.title);
            }
            list.add(o);
        }
        return DesApi.ok("获取成功", list);
    }

    /** memberid, modelid, remarks: a member coupon with a new code. data {vcode}. */
    static JsonObject sendPlatPass(DesApi.Call c) {
        MemberApi.Member m = MemberApi.member(c);
        if (m == null || !"1".equals(m.status)) {
            return DesApi.fail(m == null ? "会员不存在" : "会员状态异常");
        }
        Template t = template(c, PLAT, c.param("modelid"));
        if (t == null) {
            return DesApi.fail("优惠券不存在");
        }
        MemberApi.Coupon k = new MemberApi.Coupon();
        long max = 0;
        for (MemberApi.Coupon x : c.state.member_coupons) {
            max = Math.max(max, Long.parseLong(x.id));
        }
        k.id = String.valueOf(max + 1);
        k.shop = c.shop();
        k.memberid = m.id;
        k.title = t.title;
        k.type = t.type;
        k.conditionprice = t.conditionprice;
        k.discountmoney = t.discountmoney;
        k.discountrate = t.discountrate;
        k.modelid = t.id;
        k.vcode = newCode(c.state);
        k.remarks = c.param("remarks");
        k.gettime = PayApi.now();
        k.enddate = t.days > 0 ? dayEnd(k.gettime) + (t.days - 1) * 86400L : 0;
        c.state.member_coupons.add(k);
        return DesApi.ok("发放成功", Reply.put(new JsonObject(), k, "vcode"));
    }

    /** The template named by idParam, to the member who bound the account named by accountParam. data {verify_code}. */
    static JsonObject sendPass(DesApi.Call c, String passtype, String idParam, String accountParam) {
        Template t = template(c, passtype, c.param(idParam));
        if (t == null) {
            return DesApi.fail("卡券不存在");
        }
        String account = c.param(accountParam);
        MemberApi.Member m = State.last(c.state.members, x -> x.shop == c.shop() && !"-1".equals(x.status)
                && !account.isEmpty() && account.equals(ALI.equals(passtype) ? x.open_id : x.wecha_id));
        if (m == null) {
            return DesApi.fail(ALI.equals(passtype) ? "该会员未绑定支付宝" : "该会员未绑定微信");
        }
        if (t.remain_num <= 0) {
            return DesApi.fail("该卡券已发完");
        }
        t.remain_num--;
        Pass p = new Pass();
        p.id = String.valueOf(c.state.passes.size() + 1);
        p.shop = c.shop();
        p.passtype = passtype;
        p.tplid = t.id;
        p.memberid = m.id;
        p.verify_code = newCode(c.state);
        p.status = ALI.equals(passtype) ? "ZERO" : "0";
        p.gettime = PayApi.now();
        c.state.passes.add(p);
        return DesApi.ok("发放成功", Reply.put(new JsonObject(), p, "verify_code"));
    }

    // ---- verifying ----

    /** passtype (platPass, aliPass, wxPass), vcode: uses the coupon up. data {title, passtype, truename, cardnum}. */
    static JsonObject verifyCode(DesApi.Call c) {
        String type = c.param("passtype"), code = c.param("vcode");
        if (code.isEmpty()) {
            return DesApi.fail("请输入核销码");
        }
        long now = PayApi.now();
        String title, memberid;
        if (PLAT.equals(type)) {
            MemberApi.Coupon k = State.last(c.state.member_coupons, x -> x.shop == c.shop() && code.equals(x.vcode));
            String status = k == null ? null : platStatus(k, now);
            if (!"1".equals(status)) {
                return DesApi.fail(k == null ? "核销码不存在" : "该券" + statusName(PLAT, status) + ",不能核销");
            }
            k.status = "1";
            k.usetime = now;
            title = k.title;
            memberid = k.memberid;
        } else if (ALI.equals(type) || WX.equals(type)) {
            Pass p = State.last(c.state.passes,
                    x -> x.shop == c.shop() && x.passtype.equals(type) && x.verify_code.equals(code));
            if (p == null || !p.status.equals(ALI.equals(type) ? "ZERO" : "0")) {
                return DesApi.fail(p == null ? "核销码不存在" : "该券" + statusName(type, p.status) + ",不能核销");
            }
            p.status = ALI.equals(type) ? "USED" : "1";
            p.usetime = now;
            Template t = template(c, type, p.tplid);
            title = t == null ? "" : t.title;
            memberid = p.memberid;
        } else {
            return DesApi.fail("卡券类型不正确");
        }
        MemberApi.Member m = MemberApi.byId(c.state, memberid);
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("passtype", PLAT.equals(type) ? "平台券" : ALI.equals(type) ? "支付宝券" : "微信券");
        o.addProperty("truename", m == null ? "" : m.truename);
        o.addProperty("cardnum", m == null ? "" : m.cardnum);
        return DesApi.ok("核销成功", o);
    }

    // ---- logs ----

    /** pagesize, currentpage, [status 1/0/-1], [field=Usetime]: the shop's platform coupons. */
    static JsonObject getCouponSendLog(DesApi.Call c) {
        long now = PayApi.now();
        List<MemberApi.Coupon> found = new ArrayList<>();
        for (MemberApi.Coupon k : c.state.member_coupons) {
            if (k.shop == c.shop() && (c.param("status").isEmpty() || c.param("status").equals(platStatus(k, now)))) {
                found.add(0, k);
            }
        }
        if ("Usetime".equalsIgnoreCase(c.param("field"))) {
            found.sort(Comparator.comparingLong((MemberApi.Coupon k) -> usetime(c.state, k)).reversed());
        }
        return MemberApi.page(c, found, k -> {
            JsonObject o = Reply.put(member(c.state, k.memberid), k, "title");
            o.addProperty("status", platStatus(k, now));
            Reply.put(o, k, "vcode");
            o.addProperty("gettime", MemberApi.date(k.gettime, "yyyy-MM-dd HH:mm:ss"));
            o.addProperty("startdate", MemberApi.date(k.gettime, "yyyy-MM-dd"));
            o.addProperty("enddate", k.enddate == 0 ? "永久有效" : MemberApi.date(k.enddate, "yyyy-MM-dd"));
            Reply.put(o, k, "remarks");
            o.addProperty("usetime", MemberApi.date(usetime(c.state, k), "yyyy-MM-dd HH:mm:ss"));
            return o;
        });
    }

    /** pagesize, currentpage, [status], [field=Usetime]: the shop's passes of that kind. */
    static JsonObject passLog(DesApi.Call c, String passtype) {
        List<Pass> found = new ArrayList<>();
        for (Pass p : c.state.passes) {
            if (p.shop == c.shop() && p.passtype.equals(passtype)
                    && (c.param("status").isEmpty() || c.param("status").equals(p.status))) {
                found.add(0, p);
            }
        }
        if ("Usetime".equalsIgnoreCase(c.param("field"))) {
            found.sort(Comparator.comparingLong((Pass p) -> p.usetime).reversed());
        }
        return MemberApi.page(c, found, p -> {
            Template t = template(c, passtype, p.tplid);
            JsonObject o = member(c.state, p.memberid);
            o.addProperty("cardname", t == null ? "" : t.title);
            Reply.put(o, p, "status", "verify_code");
            o.addProperty("gettime", MemberApi.date(p.gettime, "yyyy-MM-dd HH:mm:ss"));
            o.addProperty("usetime", MemberApi.date(p.usetime, "yyyy-MM-dd HH:mm:ss"));
            return o;
        });
    }

    // ---- the customer's side ----

    static String bind(State state, Map<String, String> args) {
        String cardnum = args.getOrDefault("cardnum", "");
        for (MemberApi.Member m : state.members) {
            if (m.cardnum.equals(cardnum) && !"-1".equals(m.status)) {
                if (args.containsKey("open_id")) {
                    m.open_id = args.get("open_id");
                }
                if (args.containsKey("wecha_id")) {
                    m.wecha_id = args.get("wecha_id");
                }
                return "member " + m.id + ": open_id=" + m.open_id + " wecha_id=" + m.wecha_id;
            }
        }
        throw new IllegalArgumentException("no member with card " + cardnum);
    }

    // ---- helpers ----

    private static Template template(DesApi.Call c, String passtype, String id) {
        return State.first(c.state.coupon_templates,
                t -> t.shop == c.shop() && t.passtype.equals(passtype) && t.id.equals(id));
    }

    /** A platform coupon's status: -1 used, 0 past its end date, 1 unused. */
    private static String platStatus(MemberApi.Coupon k, long now) {
        return "1".equals(k.status) ? "-1" : k.enddate > 0 && now > k.enddate ? "0" : "1";
    }

    private static String statusName(String passtype, String status) {
        if (PLAT.equals(passtype)) {
            return "-1".equals(status) ? "已使用" : "已过期";
        }
        switch (status) {
            case "USED":
            case "1":
                return "已使用";
            case "CLOSED":
                return "已关闭";
            default:
                return "已转赠";
        }
    }

    /** When a used platform coupon was used: verified, or else the consumption that took it (0 = not used). */
    private static long usetime(State state, MemberApi.Coupon k) {
        if (!"1".equals(k.status)) {
            return 0;
        }
        if (k.usetime > 0) {
            return k.usetime;
        }
        for (MemberApi.Expense e : state.expense_log) {
            if (e.shop == k.shop && k.id.equals(e.couponid) && !"2".equals(e.is_revoke)) {
                return e.time;
            }
        }
        return 0;
    }

    /** The member's name, card number, card name and phone, as the log rows show them. */
    private static JsonObject member(State state, String memberid) {
        MemberApi.Member m = MemberApi.byId(state, memberid);
        JsonObject o = Reply.put(new JsonObject(), m, "truename", "cardnum");
        Reply.put(o, m == null ? null : MemberApi.card(state, m), "cardname");
        return Reply.put(o, m, "tel");
    }

    /** A new 12-digit code no coupon or pass of any shop has. */
    private static String newCode(State state) {
        while (true) {
            String code = String.valueOf(ThreadLocalRandom.current().nextLong(100000000000L, 1000000000000L));
            boolean taken = false;
            for (MemberApi.Coupon k : state.member_coupons) {
                taken |= code.equals(k.vcode);
            }
            for (Pass p : state.passes) {
                taken |= code.equals(p.verify_code);
            }
            if (!taken) {
                return code;
            }
        }
    }

    /** The last second of the day of that time (server's zone). */
    private static long dayEnd(long seconds) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(seconds * 1000);
        cal.set(java.util.Calendar.HOUR_OF_DAY, 23);
        cal.set(java.util.Calendar.MINUTE, 59);
        cal.set(java.util.Calendar.SECOND, 59);
        return cal.getTimeInMillis() / 1000;
    }
}
