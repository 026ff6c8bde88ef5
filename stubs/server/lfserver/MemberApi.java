// Part of lfserver, the replacement of the app's server for tests and local runs:
// members (DES protocol with a seller key) - card types, member list and detail, registration with a
// portrait upload, stored-value and times-card recharge, consumption with card discount or coupon,
// points, the three logs, revoking, review of pending members. Cards, rules, reasons, members, their
// coupons, the logs and uploaded photos are kept in the State (see the model classes below).
//
// Rules: amounts are two-decimal strings; times are Unix seconds. A recharge of at least a rule's
// "require" adds the rule's "freemoney" to the gift balance. A consumption costs totalprice x the card's
// discountrate / 10 (a rate <= 0 or > 10 counts as 10), or with a coupon: type "0" takes discountmoney
// off (not below 0), any other type applies its discountrate; bymoney + bycash + m_money must come to that
// price. The balance pays from money first, then from freemoney; each whole yuan paid earns one point.
// A mobile part names a paid PayApi order (m_orderid) of the same shop and amount, usable once.
// Lists are newest first; "count" is the number of rows on the page asked for (0 past the end).
// The customer's side: "apply" is a self-registration that waits for review (status -2); "members" lists them.
package lfserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class MemberApi {
    /** A card type of a shop. cardtype "1" stored value, "2" times card, "3" period card. */
    public static final class Card {
        public String cardid;
        public int shop;
        public String cardname;
        public String cardtype;
        public String level;
        /** 0-10 (折); 10 = no discount. */
        public String discountrate;
        /** Days a new card is valid, "0" = no end. */
        public String expiredays;
        /** Times a new times card starts with. */
        public String avail_times;
        /** The periods a period card may be used in (text). */
        public String avail_periods;
    }

    /** A member (会员) of a shop. */
    public static final class Member {
        public String id;
        public int shop;
        public String cardnum;
        public String cardid;
        public String truename;
        /** "1" male, "2" female. */
        public String sex;
        public String tel;
        public String password_md5;
        /** "0": paying from the balance needs the password (memberPaypwd). */
        public String nopwd;
        public String portrait;
        /** Basic and gift balance. */
        public String money;
        public String freemoney;
        public int avail_score;
        public int avail_times;
        /** "1" normal, "0" locked, "-1" deleted, "-2" waiting for review, "-3" expired. */
        public String status;
        public long getcardtime;
        /** 0 = no end. */
        public long expiredate;
        public String qq = "";
        public String birthday = "";
        public String address = "";
        public String refererid = "";
        public String remarks = "";
        public int expensecount;
        public long lastexpensetime;
        public String open_id = "";
        public String wecha_id = "";
    }

    /** A stored-value recharge rule: a recharge of at least require gets freemoney on the gift balance. */
    public static final class RechargeRule {
        public String id;
        public int shop;
        public String title;
        public String require;
        public String freemoney;
    }

    /** A times-card rule: paying money adds times to a member of that card. */
    public static final class TimesRule {
        public String id;
        public int shop;
        public String cardid;
        public String title;
        public String money;
        public String times;
    }

    /** A reason for granting points. */
    public static final class Reason {
        public String id;
        public int shop;
        public String reason;
    }

    /** A field of the registration form; require "1" = must be filled (name "portrait": a photo). */
    public static final class RegInput {
        public int shop;
        public String name;
        public String require;
    }

    /** A coupon a member holds. type "0" cash (discountmoney off), else a discount (discountrate). */
    public static final class Coupon {
        public String id;
        public int shop;
        public String memberid;
        public String title;
        public String type;
        public String conditionprice;
        public String discountmoney;
        public String discountrate;
        /** "0" unused, "1" used. */
        public String status = "0";
        // Granted as a platform coupon (CouponApi): its template, code, remark and times (Unix seconds;
        // enddate 0 = no end, usetime set when the code is verified).
        public String modelid = "";
        public String vcode = "";
        public String remarks = "";
        public long gettime;
        public long enddate;
        public long usetime;
    }

    /**
     * What a consumption and a recharge share: the entry of the shop's log, the member and staff member, when,
     * how it was paid (cash, and a mobile part through a PayApi order), the balances after it, and revoking.
     */
    public static class Payment {
        public String id;
        public int shop;
        public String memberid;
        public String staffid;
        public long time;
        public String bycash;
        public String m_money = "0.00";
        public String m_paytype = "";
        public String m_orderid = "";
        public String leftmoney;
        public String leftfreemoney;
        public String reverseid = "";
        /** "2" revoked. */
        public String is_revoke = "0";
    }

    /** A consumption (memberExpenseLog). type "1" offline; payby "1" cash/mobile, "2" with the balance. */
    public static final class Expense extends Payment {
        public String type = "1";
        public String payby;
        public String expense;
        public String actualexpense;
        public String costmoney;
        public String costfreemoney;
        public String couponid = "";
        public int score;
        public String mark = "";
    }

    /** A recharge (memberRechargeLog), stored value or times card (times > 0). */
    public static final class Recharge extends Payment {
        public String title;
        public String chargeruleid;
        public String realmoneyin;
        public String freemoneyin;
        public int times;
    }

    /** A change of points (memberScoreLog). */
    public static final class ScoreChange {
        public String id;
        public int shop;
        public String memberid;
        public String staffid;
        public long time;
        /** What caused it: 授予, 消费, 撤销消费. */
        public String type;
        public int change;
        public String reason = "";
        public String info = "";
        public int leftscore;
    }

    /** An uploaded picture, served at its picurl (GET https://api.payserver.example/photo?name=...). */
    public static final class Photo {
        public String name;
        public int shop;
        public String type;
        public int size;
        public String picurl;
        /** The bytes, Base64. */
        public String data;
    }

    private MemberApi() {
    }

    public static void register(StubServer server) {
        DesApi.register(server, "getCardList", MemberApi::getCardList);
        DesApi.register(server, "getMemberList", MemberApi::getMemberList);
        DesApi.register(server, "getUserInfo", MemberApi::getUserInfo);
        DesApi.register(server, "getRegInputs", MemberApi::getRegInputs);
        DesApi.register(server, "yunUpload", MemberApi::yunUpload);
        DesApi.register(server, "addMember", MemberApi::addMember);
        DesApi.register(server, "getRuleList", MemberApi::getRuleList);
        DesApi.register(server, "recharge", MemberApi::recharge);
        DesApi.register(server, "getTimesRuleList", MemberApi::getTimesRuleList);
        DesApi.register(server, "timesRecharge", MemberApi::timesRecharge);
        DesApi.register(server, "getCoupon", MemberApi::getCoupon);
        DesApi.register(server, "memberPaypwd", MemberApi::memberPaypwd);
        DesApi.register(server, "payOrder", MemberApi::payOrder);
        DesApi.register(server, "reasons", MemberApi::reasons);
        DesApi.register(server, "reScore", MemberApi::reScore);
        DesApi.register(server, "memberExpenseLog", MemberApi::memberExpenseLog);
        DesApi.register(server, "memberRechargeLog", MemberApi::memberRechargeLog);
        DesApi.register(server, "memberScoreLog", MemberApi::memberScoreLog);
        DesApi.register(server, "revokeExpense", MemberApi::revokeExpense);
        DesApi.register(server, "revokeRecharge", MemberApi::revokeRecharge);
        DesApi.register(server, "doReview", MemberApi::doReview);
        server.endpoint(DesApi.HOST, "photo", r -> photo(server.state(), r));
        server.command("members", "members: lists the members with their card, balances, points, times and status",
                args -> members(server.state()));
        server.command("apply", "apply cardid=<id> truename=<name> tel=<phone> [shop=1]: a customer registers"
                + " (status -2, waiting for review)", args -> apply(server.state(), args));
    }

    // ---- cards and members ----

    /** The shop's card types. */
    static JsonObject getCardList(DesApi.Call c) {
        return DesApi.ok("获取成功", Reply.list(c.state.cards, k -> k.shop == c.shop(), k -> {
            JsonObject o = Reply.put(new JsonObject(), k, "cardid", "cardname", "cardtype", "level", "discountrate",
                    "expiredays");
            o.addProperty("expiredate", "");
            return Reply.put(o, k, "avail_times", "avail_periods");
        }));
    }

    /** currentpage, pagesize, [keyword: card number, name or phone], [cardid], [status]; deleted ones never. */
    static JsonObject getMemberList(DesApi.Call c) {
        String kw = c.param("keyword");
        List<Member> found = new ArrayList<>();
        for (Member m : c.state.members) {
            boolean ok = m.shop == c.shop() && !"-1".equals(m.status)
                    && (c.param("cardid").isEmpty() || c.param("cardid").equals(m.cardid))
                    && (c.param("status").isEmpty() || c.param("status").equals(m.status))
                    && named(m, kw);
            if (ok) {
                found.add(0, m);
            }
        }
        return page(c, found, m -> {
            JsonObject o = Reply.put(new JsonObject(), m, "id", "cardnum");
            Reply.put(o, card(c.state, m), "cardname", "level");
            return Reply.put(o, m, "truename", "portrait", "tel", "status");
        });
    }

    /** cardnum: the member with its card's name, type, discount and periods. */
    static JsonObject getUserInfo(DesApi.Call c) {
        Member m = State.last(c.state.members,
                x -> x.shop == c.shop() && x.cardnum.equals(c.param("cardnum")) && !"-1".equals(x.status));
        if (m == null) {
            return DesApi.fail("会员不存在");
        }
        Card k = card(c.state, m);
        JsonObject o = Reply.put(new JsonObject(), m, "id", "truename", "cardnum", "cardid");
        Reply.put(o, k, "cardname");
        o.addProperty("cardtype", k == null ? "1" : k.cardtype);
        o.addProperty("discountrate", k == null ? "10" : k.discountrate);
        Reply.put(o, k, "avail_periods");
        Reply.put(o, m, "money", "freemoney", "avail_score", "avail_times", "nopwd", "portrait", "status");
        o.addProperty("getcardtime", date(m.getcardtime, "yyyy-MM-dd HH:mm:ss"));
        o.addProperty("expiredate", m.expiredate == 0 ? "永久有效" : date(m.expiredate, "yyyy-MM-dd"));
        Reply.put(o, m, "qq", "birthday", "tel", "address", "expensecount");
        o.addProperty("lastexpensetime", date(m.lastexpensetime, "yyyy-MM-dd HH:mm:ss"));
        return DesApi.ok("获取成功", Reply.put(o, m, "refererid", "remarks", "open_id", "wecha_id"));
    }

    /** The registration form: data {system: [{name, require}]}. */
    static JsonObject getRegInputs(DesApi.Call c) {
        JsonObject data = new JsonObject();
        data.add("system", Reply.list(c.state.reg_inputs, in -> in.shop == c.shop(),
                in -> Reply.put(new JsonObject(), in, "name", "require")));
        return DesApi.ok("获取成功", data);
    }

    /** Multipart file "filepath" (a JPEG or PNG): kept as a photo; data {name, size, type, picurl}. */
    static JsonObject yunUpload(DesApi.Call c) {
        byte[] file = c.request.files.get("filepath");
        if (file == null || file.length == 0) {
            return DesApi.fail("请选择要上传的图片");
        }
        String type = file.length > 3 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8 ? "image/jpeg"
                : file.length > 3 && (file[0] & 0xff) == 0x89 && file[1] == 'P' ? "image/png" : null;
        if (type == null) {
            return DesApi.fail("只能上传jpg或png图片");
        }
        Photo p = new Photo();
        p.shop = c.shop();
        p.type = type;
        p.size = file.length;
        p.data = Base64.getEncoder().encodeToString(file);
        p.name = Crypto.md5(p.data) + (type.endsWith("png") ? ".png" : ".jpg");
        p.picurl = "https://" + DesApi.HOST + "/photo?name=" + p.name;
        c.state.photos.add(p);
        return DesApi.ok("上传成功", Reply.put(new JsonObject(), p, "name", "size", "type", "picurl"));
    }

    /** cardid, truename, sex, remarks, password (plain, 6+), tel (1 + 10 digits, once per shop), portrait. */
    static JsonObject addMember(DesApi.Call c) {
        Card k = State.last(c.state.cards, x -> x.shop == c.shop() && x.cardid.equals(c.param("cardid")));
        if (k == null) {
            return DesApi.fail("会员卡类型不存在");
        }
        String error = missingInput(c);
        if (error != null) {
            return DesApi.fail(error);
        }
        if (!c.param("tel").matches("1\\d{10}")) {
            return DesApi.fail("手机号格式不正确");
        }
        if (c.param("password").length() < 6) {
            return DesApi.fail("密码不能少于6位");
        }
        for (Member x : c.state.members) {
            if (x.shop == c.shop() && x.tel.equals(c.param("tel")) && !"-1".equals(x.status)) {
                return DesApi.fail("该手机号已注册会员");
            }
        }
        Member m = newMember(c.state, c.shop(), k, c.param("truename"), c.param("tel"), "1");
        m.sex = c.param("sex");
        m.remarks = c.param("remarks");
        m.portrait = c.param("portrait");
        m.password_md5 = Crypto.md5(c.param("password"));
        m.nopwd = "0";
        return DesApi.ok("新增成功", Reply.put(new JsonObject(), m, "id", "cardnum"));
    }

    /** The first required registration field left empty, as a message, or null. */
    private static String missingInput(DesApi.Call c) {
        for (RegInput in : c.state.reg_inputs) {
            if (in.shop == c.shop() && "1".equals(in.require) && c.param(in.name).trim().isEmpty()) {
                return "portrait".equals(in.name) ? "请上传头像" : "truename".equals(in.name) ? "请输入姓名"
                        : "请填写" + in.name;
            }
        }
        return null;
    }

    /** Adds a member with a new card number; the card's times and validity apply. */
    static Member newMember(State state, int shop, Card k, String truename, String tel, String status) {
        int max = 1000;
        for (Member x : state.members) {
            max = Math.max(max, Integer.parseInt(x.id));
        }
        Member m = new Member();
        m.id = String.valueOf(max + 1);
        m.shop = shop;
        m.cardnum = "88" + String.format(Locale.ROOT, "%05d", max + 1);
        m.cardid = k.cardid;
        m.truename = truename;
        m.tel = tel;
        m.sex = "1";
        m.nopwd = "1";
        m.portrait = "";
        m.money = "0.00";
        m.freemoney = "0.00";
        m.avail_times = num(k.avail_times) == null ? 0 : num(k.avail_times).intValue();
        m.status = status;
        m.getcardtime = PayApi.now();
        long days = num(k.expiredays) == null ? 0 : num(k.expiredays).longValue();
        m.expiredate = days > 0 ? m.getcardtime + days * 86400 : 0;
        state.members.add(m);
        return m;
    }

    /** Control "members": one line per member. */
    static String members(State state) {
        StringBuilder b = new StringBuilder();
        for (Member m : state.members) {
            b.append(m.id).append(' ').append(m.cardnum).append(' ').append(m.truename).append(" tel=").append(m.tel)
                    .append(" cardid=").append(m.cardid).append(" money=").append(m.money).append(" freemoney=")
                    .append(m.freemoney).append(" score=").append(m.avail_score).append(" times=")
                    .append(m.avail_times).append(" status=").append(m.status).append('\n');
        }
        return b.toString().trim();
    }

    /** Control "apply": a customer's own registration, waiting for review. */
    static String apply(State state, Map<String, String> args) {
        int shop = args.containsKey("shop") ? Integer.parseInt(args.get("shop")) : 1;
        Card k = State.last(state.cards, x -> x.shop == shop && x.cardid.equals(args.get("cardid")));
        if (k == null || args.getOrDefault("truename", "").isEmpty() || args.getOrDefault("tel", "").isEmpty()) {
            return "error: cardid (of the shop), truename and tel are needed";
        }
        Member m = newMember(state, shop, k, args.get("truename"), args.get("tel"), "-2");
        return "member " + m.id + " cardnum=" + m.cardnum + " status=-2";
    }

    /** cardnum, expiredate (Unix seconds, "0" = no end): a member waiting for review becomes normal. */
    static JsonObject doReview(DesApi.Call c) {
        Member m = State.last(c.state.members, x -> x.shop == c.shop() && x.cardnum.equals(c.param("cardnum")));
        if (m == null) {
            return DesApi.fail("会员不存在");
        }
        if (!"-2".equals(m.status)) {
            return DesApi.fail("该会员不需要审核");
        }
        BigDecimal end = num(c.param("expiredate"));
        if (end == null || (end.signum() != 0 && end.longValue() <= PayApi.now())) {
            return DesApi.fail("过期日期不正确");
        }
        m.expiredate = end.longValue();
        m.status = "1";
        return DesApi.ok("审核成功", null);
    }

    // ---- recharge ----

    /** memberid: the shop's recharge rules [{id, title, freemoney, require}]. */
    static JsonObject getRuleList(DesApi.Call c) {
        if (member(c) == null) {
            return DesApi.fail("会员不存在");
        }
        return DesApi.ok("获取成功", Reply.list(c.state.recharge_rules, r -> r.shop == c.shop(),
                r -> Reply.put(new JsonObject(), r, "id", "title", "freemoney", "require")));
    }

    /**
     * memberid, staffid, ruleid ("0" none), totalprice, reverseid, [m_paytype, m_money, m_orderid]: the cash
     * part is totalprice - m_money. data {money, freemoney} after it.
     */
    static JsonObject recharge(DesApi.Call c) {
        Member m = member(c);
        String error = m == null ? "会员不存在" : !"1".equals(m.status) ? "会员状态异常,不能储值"
                : "2".equals(cardtype(c.state, m)) ? "次卡请使用续卡" : null;
        if (error != null) {
            return DesApi.fail(error);
        }
        BigDecimal total = num(c.param("totalprice"));
        if (total == null || total.signum() <= 0) {
            return DesApi.fail("储值金额不正确");
        }
        RechargeRule rule = null;
        if (!c.param("ruleid").isEmpty() && !"0".equals(c.param("ruleid"))) {
            rule = State.last(c.state.recharge_rules, r -> r.shop == c.shop() && r.id.equals(c.param("ruleid")));
            if (rule == null) {
                return DesApi.fail("充值规则不存在");
            }
        }
        BigDecimal mobile = mobilePart(c);
        if (mobile == null || mobile.compareTo(total) > 0) {
            return DesApi.fail(mobile == null ? "移动支付订单无效" : "移动支付金额超过储值金额");
        }
        BigDecimal gift = rule != null && total.compareTo(num(rule.require)) >= 0 ? num(rule.freemoney) : BigDecimal.ZERO;
        m.money = fmt(num(m.money).add(total));
        m.freemoney = fmt(num(m.freemoney).add(gift));
        Recharge r = rechargeLog(c, m, rule == null ? "(无)" : rule.title, rule == null ? "0" : rule.id, fmt(total),
                fmt(gift));
        r.bycash = fmt(total.subtract(mobile));
        mobile(c, mobile, r);
        return DesApi.ok("储值成功", Reply.put(new JsonObject(), m, "money", "freemoney"));
    }

    /** A new entry of the recharge log for the member, with the balances as they are now. */
    private static Recharge rechargeLog(DesApi.Call c, Member m, String title, String ruleid, String realmoneyin,
            String freemoneyin) {
        Recharge r = new Recharge();
        r.id = nextId(c.state.recharge_log.size());
        r.shop = c.shop();
        r.memberid = m.id;
        r.staffid = c.param("staffid");
        r.time = PayApi.now();
        r.title = title;
        r.chargeruleid = ruleid;
        r.realmoneyin = realmoneyin;
        r.freemoneyin = freemoneyin;
        r.leftmoney = m.money;
        r.leftfreemoney = m.freemoney;
        r.reverseid = c.param("reverseid");
        c.state.recharge_log.add(r);
        return r;
    }

    /** memberid: the times rules of the member's card; the whole answer is read as TimesRulesEntity. */
    static JsonObject getTimesRuleList(DesApi.Call c) {
        Member m = member(c);
        if (m == null) {
            return DesApi.fail("会员不存在");
        }
        return DesApi.ok("获取成功", Reply.list(c.state.times_rules,
                t -> t.shop == c.shop() && t.cardid.equals(m.cardid), t -> {
                    JsonObject o = Reply.put(new JsonObject(), t, "id");
                    o.addProperty("csid", t.cardid);
                    Reply.put(o, t, "title", "money", "times");
                    o.addProperty("status", "1");
                    return o;
                }));
    }

    /** memberid, ruleid, reverseid, staffid, paymode ("cashpay" or the mobile pay type): adds the rule's times. */
    static JsonObject timesRecharge(DesApi.Call c) {
        Member m = member(c);
        if (m == null || !"1".equals(m.status)) {
            return DesApi.fail(m == null ? "会员不存在" : "会员状态异常,不能续卡");
        }
        TimesRule t = State.last(c.state.times_rules,
                x -> x.shop == c.shop() && x.id.equals(c.param("ruleid")) && x.cardid.equals(m.cardid));
        if (t == null) {
            return DesApi.fail("续卡规则不存在");
        }
        String mode = c.param("paymode");
        if (!"cashpay".equals(mode) && !PayApi.CHANNELS.contains(mode)) {
            return DesApi.fail("支付方式不正确");
        }
        m.avail_times += Integer.parseInt(t.times);
        Recharge r = rechargeLog(c, m, t.title, t.id, fmt(num(t.money)), "0.00");
        r.times = Integer.parseInt(t.times);
        r.bycash = "cashpay".equals(mode) ? r.realmoneyin : "0.00";
        r.m_paytype = "cashpay".equals(mode) ? "" : mode;
        r.m_money = "cashpay".equals(mode) ? "0.00" : r.realmoneyin;
        return DesApi.ok("续卡成功", Reply.put(new JsonObject(), m, "avail_times"));
    }

    // ---- consumption ----

    /** memberid: the member's unused coupons. */
    static JsonObject getCoupon(DesApi.Call c) {
        Member m = member(c);
        if (m == null) {
            return DesApi.fail("会员不存在");
        }
        return DesApi.ok("获取成功", Reply.list(c.state.member_coupons,
                k -> k.shop == c.shop() && k.memberid.equals(m.id) && "0".equals(k.status),
                k -> Reply.put(new JsonObject(), k, "id", "title", "type", "conditionprice", "discountmoney",
                        "discountrate")));
    }

    /** memberid, password (md5). */
    static JsonObject memberPaypwd(DesApi.Call c) {
        Member m = member(c);
        if (m == null || m.password_md5 == null || !m.password_md5.equalsIgnoreCase(c.param("password"))) {
            return DesApi.fail("密码错误");
        }
        return DesApi.ok("验证成功", null);
    }

    /**
     * memberid, staffid, cardid, totalprice, couponid, actualprice, bymoney, bycash, mark, reverseid,
     * [m_paytype, m_money, m_orderid]. data {money, freemoney} after it.
     */
    static JsonObject payOrder(DesApi.Call c) {
        Member m = member(c);
        if (m == null || !"1".equals(m.status)) {
            return DesApi.fail(m == null ? "会员不存在" : "会员状态异常,不能消费");
        }
        if (!m.cardid.equals(c.param("cardid"))) {
            return DesApi.fail("会员卡不正确");
        }
        BigDecimal total = num(c.param("totalprice"));
        if (total == null || total.signum() <= 0) {
            return DesApi.fail("消费金额不正确");
        }
        Coupon coupon = null;
        BigDecimal actual;
        if (!c.param("couponid").isEmpty()) {
            coupon = State.last(c.state.member_coupons, k -> k.shop == c.shop() && k.id.equals(c.param("couponid"))
                    && k.memberid.equals(m.id) && "0".equals(k.status));
            if (coupon == null) {
                return DesApi.fail("优惠券不可用");
            }
            if (total.compareTo(num(coupon.conditionprice)) < 0) {
                return DesApi.fail("消费金额未满足优惠券条件");
            }
            actual = "0".equals(coupon.type) ? total.subtract(num(coupon.discountmoney)).max(BigDecimal.ZERO)
                    : discounted(total, coupon.discountrate);
        } else {
            Card k = card(c.state, m);
            actual = discounted(total, k == null ? "10" : k.discountrate);
        }
        actual = actual.setScale(2, RoundingMode.HALF_UP);
        BigDecimal claimed = num(c.param("actualprice"));
        if (claimed == null || claimed.subtract(actual).abs().compareTo(new BigDecimal("0.01")) > 0) {
            return DesApi.fail("实付金额不正确,应为" + fmt(actual));
        }
        BigDecimal bymoney = orZero(c.param("bymoney"));
        BigDecimal bycash = orZero(c.param("bycash"));
        BigDecimal mobile = mobilePart(c);
        if (mobile == null) {
            return DesApi.fail("移动支付订单无效");
        }
        if (bymoney.signum() < 0 || bycash.signum() < 0
                || bymoney.add(bycash).add(mobile).subtract(actual).abs().compareTo(new BigDecimal("0.01")) > 0) {
            return DesApi.fail("支付金额与实付金额不符");
        }
        BigDecimal money = num(m.money);
        BigDecimal free = num(m.freemoney);
        if (bymoney.compareTo(money.add(free)) > 0) {
            return DesApi.fail("会员余额不足");
        }
        BigDecimal costMoney = bymoney.min(money);
        BigDecimal costFree = bymoney.subtract(costMoney);
        m.money = fmt(money.subtract(costMoney));
        m.freemoney = fmt(free.subtract(costFree));
        int score = actual.intValue();
        m.avail_score += score;
        m.expensecount++;
        m.lastexpensetime = PayApi.now();
        if (coupon != null) {
            coupon.status = "1";
        }
        Expense e = new Expense();
        e.id = nextId(c.state.expense_log.size());
        e.shop = c.shop();
        e.memberid = m.id;
        e.staffid = c.param("staffid");
        e.time = m.lastexpensetime;
        e.payby = bymoney.signum() > 0 ? "2" : "1";
        e.expense = fmt(total);
        e.actualexpense = fmt(actual);
        e.costmoney = fmt(costMoney);
        e.costfreemoney = fmt(costFree);
        e.bycash = fmt(bycash);
        mobile(c, mobile, e);
        e.couponid = coupon == null ? "" : coupon.id;
        e.leftmoney = m.money;
        e.leftfreemoney = m.freemoney;
        e.score = score;
        e.mark = c.param("mark");
        e.reverseid = c.param("reverseid");
        c.state.expense_log.add(e);
        if (score > 0) {
            scoreChange(c, m, "消费", score, "消费积分", "");
        }
        return DesApi.ok("消费成功", Reply.put(new JsonObject(), m, "money", "freemoney"));
    }

    // ---- points ----

    /** The shop's reasons for granting points [{id, reason}]. */
    static JsonObject reasons(DesApi.Call c) {
        return DesApi.ok("获取成功", Reply.list(c.state.score_reasons, r -> r.shop == c.shop(),
                r -> Reply.put(new JsonObject(), r, "id", "reason")));
    }

    /** score (a whole number > 0), staffid, reason (its text, one of the shop's), info, memberid. */
    static JsonObject reScore(DesApi.Call c) {
        Member m = member(c);
        if (m == null || !"1".equals(m.status)) {
            return DesApi.fail(m == null ? "会员不存在" : "会员状态异常");
        }
        int score;
        try {
            score = Integer.parseInt(c.param("score"));
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (score <= 0) {
            return DesApi.fail("积分应大于0");
        }
        if (State.first(c.state.score_reasons, r -> r.shop == c.shop() && r.reason.equals(c.param("reason"))) == null) {
            return DesApi.fail("授予理由不存在");
        }
        m.avail_score += score;
        scoreChange(c, m, "授予", score, c.param("reason"), c.param("info"));
        return DesApi.ok("授予成功", Reply.put(new JsonObject(), m, "avail_score"));
    }

    private static void scoreChange(DesApi.Call c, Member m, String type, int change, String reason, String info) {
        ScoreChange s = new ScoreChange();
        s.id = nextId(c.state.score_log.size());
        s.shop = c.shop();
        s.memberid = m.id;
        s.staffid = c.param("staffid");
        s.time = PayApi.now();
        s.type = type;
        s.change = change;
        s.reason = reason;
        s.info = info;
        s.leftscore = m.avail_score;
        c.state.score_log.add(s);
    }

    // ---- logs and revoking ----

    /** currentpage, pagesize, [keyword: card number, name or phone of the member]. */
    static JsonObject memberExpenseLog(DesApi.Call c) {
        return log(c, c.state.expense_log, e -> e.shop, e -> e.memberid, (e, m) -> {
            return Reply.put(person(c.state, m), e, "id", "mark", "type", "time", "score", "expense", "actualexpense",
                    "payby", "costmoney", "costfreemoney", "leftmoney", "leftfreemoney", "is_revoke");
        });
    }

    static JsonObject memberRechargeLog(DesApi.Call c) {
        return log(c, c.state.recharge_log, r -> r.shop, r -> r.memberid, (r, m) -> {
            JsonObject o = Reply.put(person(c.state, m), r, "id", "title", "time");
            o.addProperty("type", r.times > 0 ? "2" : "1");
            o.addProperty("info", r.times > 0 ? "续" + r.times + "次" : "");
            o.addProperty("mark", "");
            Reply.put(o, r, "realmoneyin", "freemoneyin", "leftmoney", "leftfreemoney", "m_paytype", "is_revoke");
            o.addProperty("orderid", r.m_orderid.isEmpty() ? r.reverseid : r.m_orderid);
            o.addProperty("staffname", staffName(c.state, r.shop, r.staffid));
            Reply.put(o, r, "chargeruleid");
            o.addProperty("freescorein", "0");
            return o;
        });
    }

    static JsonObject memberScoreLog(DesApi.Call c) {
        return log(c, c.state.score_log, s -> s.shop, s -> s.memberid, (s, m) -> {
            JsonObject o = Reply.put(person(c.state, m), s, "id", "type");
            o.addProperty("change", (s.change > 0 ? "+" : "") + s.change);
            Reply.put(o, s, "reason", "time");
            o.addProperty("staffname", staffName(c.state, s.shop, s.staffid));
            return Reply.put(o, s, "info", "leftscore");
        });
    }

    /** id: gives back the balance, coupon and points of an offline consumption. */
    static JsonObject revokeExpense(DesApi.Call c) {
        Expense e = entry(c, c.state.expense_log);
        if (e == null || !"1".equals(e.type)) {
            return DesApi.fail(e == null ? "消费记录不存在" : "只能撤销线下消费");
        }
        if ("2".equals(e.is_revoke)) {
            return DesApi.fail("该消费已撤销");
        }
        Member m = byId(c.state, e.memberid);
        m.money = fmt(num(m.money).add(num(e.costmoney)));
        m.freemoney = fmt(num(m.freemoney).add(num(e.costfreemoney)));
        m.avail_score -= e.score;
        m.expensecount--;
        for (Coupon k : c.state.member_coupons) {
            if (k.id.equals(e.couponid) && k.shop == e.shop) {
                k.status = "0";
            }
        }
        e.is_revoke = "2";
        if (e.score > 0) {
            scoreChange(c, m, "撤销消费", -e.score, "撤销消费", "");
        }
        return DesApi.ok("撤销成功", null);
    }

    /** id: takes a recharge (and its gift, or its times) back while the member still has it. */
    static JsonObject revokeRecharge(DesApi.Call c) {
        Recharge r = entry(c, c.state.recharge_log);
        if (r == null) {
            return DesApi.fail("储值记录不存在");
        }
        if ("2".equals(r.is_revoke)) {
            return DesApi.fail("该储值已撤销");
        }
        Member m = byId(c.state, r.memberid);
        BigDecimal money = num(m.money).subtract(r.times > 0 ? BigDecimal.ZERO : num(r.realmoneyin));
        BigDecimal free = num(m.freemoney).subtract(num(r.freemoneyin));
        if (money.signum() < 0 || free.signum() < 0 || m.avail_times < r.times) {
            return DesApi.fail("会员余额不足,不能撤销");
        }
        m.money = fmt(money);
        m.freemoney = fmt(free);
        m.avail_times -= r.times;
        r.is_revoke = "2";
        return DesApi.ok("撤销成功", null);
    }

    /** The entry of the key's shop named by id in that log, or null. */
    private static <T extends Payment> T entry(DesApi.Call c, List<T> log) {
        return State.last(log, x -> x.shop == c.shop() && x.id.equals(c.param("id")));
    }

    /** GET photo?name=: an uploaded picture. */
    static Reply photo(State state, Request r) {
        Photo p = State.first(state.photos, x -> x.name.equals(r.param("name")));
        return p == null ? Reply.text(404, "no such photo")
                : new Reply(200, p.type, Base64.getDecoder().decode(p.data));
    }

    // ---- helpers ----

    /** A log of the shop, newest first, limited to the members the keyword names (if any). */
    private static <T> JsonObject log(DesApi.Call c, List<T> all, ToIntFunction<T> shop, Function<T, String> owner,
            BiFunction<T, Member, JsonObject> row) {
        String kw = c.param("keyword");
        List<T> found = new ArrayList<>();
        for (T t : all) {
            Member m = byId(c.state, owner.apply(t));
            if (shop.applyAsInt(t) == c.shop() && m != null && named(m, kw)) {
                found.add(0, t);
            }
        }
        return page(c, found, t -> row.apply(t, byId(c.state, owner.apply(t))));
    }

    /** data {count: rows on this page, total, list}; currentpage counts from 1. */
    static <T> JsonObject page(DesApi.Call c, List<T> all, Function<T, JsonObject> json) {
        int page, size;
        try {
            page = Integer.parseInt(c.param("currentpage"));
            size = Integer.parseInt(c.param("pagesize"));
        } catch (NumberFormatException e) {
            return DesApi.fail("分页参数不正确");
        }
        if (page < 1 || size < 1) {
            return DesApi.fail("分页参数不正确");
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.add(json.apply(all.get(i)));
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", list.size());
        data.addProperty("total", all.size());
        data.add("list", list);
        return DesApi.ok("获取成功", data);
    }

    private static JsonObject person(State state, Member m) {
        return Reply.put(Reply.put(new JsonObject(), m, "truename", "tel", "cardnum"), state.shop(m.shop), "company");
    }

    /** Whether the keyword is empty or names the member: card number, phone, or part of the name. */
    private static boolean named(Member m, String kw) {
        return kw.isEmpty() || m.cardnum.equals(kw) || m.tel.equals(kw) || m.truename.contains(kw);
    }

    /** The member named by memberid in the key's shop, or null. */
    static Member member(DesApi.Call c) {
        Member m = byId(c.state, c.param("memberid"));
        return m != null && m.shop == c.shop() && !"-1".equals(m.status) ? m : null;
    }

    static Member byId(State state, String id) {
        return State.first(state.members, m -> m.id.equals(id));
    }

    static Card card(State state, Member m) {
        return State.first(state.cards, k -> k.shop == m.shop && k.cardid.equals(m.cardid));
    }

    private static String cardtype(State state, Member m) {
        Card k = card(state, m);
        return k == null ? "1" : k.cardtype;
    }

    /** The m_money of a request: 0 without m_orderid, else that of a paid, unused order of the shop, or null. */
    private static BigDecimal mobilePart(DesApi.Call c) {
        if (c.param("m_orderid").isEmpty()) {
            return orZero(c.param("m_money")).signum() == 0 ? BigDecimal.ZERO : null;
        }
        PayApi.Order o = PayApi.order(c.state, c.shop(), c.param("m_orderid"));
        BigDecimal m = num(c.param("m_money"));
        if (o == null || !"1".equals(o.paystatus) || m == null || m.compareTo(num(o.paymoney)) != 0
                || used(c.state, o.orderid)) {
            return null;
        }
        return m;
    }

    private static boolean used(State state, String orderid) {
        for (Expense e : state.expense_log) {
            if (e.m_orderid.equals(orderid)) {
                return true;
            }
        }
        for (Recharge r : state.recharge_log) {
            if (r.m_orderid.equals(orderid)) {
                return true;
            }
        }
        return false;
    }

    private static void mobile(DesApi.Call c, BigDecimal mobile, Payment p) {
        p.m_money = fmt(mobile);
        if (mobile.signum() > 0) {
            p.m_paytype = c.param("m_paytype");
            p.m_orderid = PayApi.order(c.state, c.shop(), c.param("m_orderid")).orderid;
        }
    }

    private static BigDecimal discounted(BigDecimal total, String rate) {
        BigDecimal r = num(rate);
        if (r == null || r.signum() <= 0 || r.compareTo(BigDecimal.TEN) > 0) {
            r = BigDecimal.TEN;
        }
        return total.multiply(r).divide(BigDecimal.TEN);
    }

    private static String staffName(State state, int shop, String mid) {
        State.Staff st = RefundApi.staff(state, shop, mid);
        return st == null ? "" : st.truename;
    }

    private static String nextId(int size) {
        return String.valueOf(size + 1);
    }

    private static BigDecimal num(String s) {
        return PayApi.money(s);
    }

    private static BigDecimal orZero(String s) {
        BigDecimal v = num(s);
        return v == null ? BigDecimal.ZERO : v;
    }

    private static String fmt(BigDecimal m) {
        return PayApi.fmt(m);
    }

    static String date(long seconds, String pattern) {
        return seconds == 0 ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }
}
