// Part of lfserver, the replacement of the app's server for tests and local runs:
// refunds (signed protocol: payapi/pay/refund_order, query_refund, refund_list) and the control command
// "settle_refund".
//
// Rules: only paid orders can be refunded, up to what remains (pri_paymoney less the refunds still
// pending); the operator (mid) needs right 3 or to be a manager (job 2), else auth_mid must name a
// manager of the shop. Refunds of orders paid through unpay are pending (status "4001") until
// "settle_refund"; all others are done at once.
package lfserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

public final class RefundApi {
    /** One refund of an order; refund_status "0" pending, "1" done, "2" failed (EnumUtil.RefundStatus). */
    public static final class Refund {
        public String refund_no;
        public String orderid;
        public int shop;
        public String apikey;
        public String refundmoney;
        /** Unix seconds: when it was asked for, then when it was settled. */
        public long refundtime;
        public String reason;
        public String mid;
        public String auth_mid;
        public String refund_status;
        public String service;
    }

    private RefundApi() {
    }

    public static void register(StubServer server) {
        SignedApi.register(server, "payapi/pay/refund_order", RefundApi::refundOrder);
        SignedApi.register(server, "payapi/pay/query_refund", RefundApi::queryRefund);
        SignedApi.register(server, "payapi/pay/refund_list", RefundApi::refundList);
        server.command("settle_refund", "settle_refund refund_no=<no> [result=fail]: the channel completes (or"
                + " refuses) a pending refund", args -> settle(server.state(), args));
    }

    /** orderid, refundmoney, reason, mid, [auth_mid]. */
    static JsonObject refundOrder(SignedApi.Call c) {
        PayApi.Order o = PayApi.order(c.state, c.terminal.shop, c.param("orderid"));
        if (o == null) {
            return SignedApi.fail("10016", "原订单不存在");
        }
        if ("1".equals(o.is_refund)) {
            return SignedApi.fail("10015", "订单已撤销");
        }
        if (!"1".equals(o.paystatus)) {
            return SignedApi.fail("10002", "订单未支付,不能退款");
        }
        if (!mayRefund(c.state, c.terminal.shop, c.param("mid"), c.param("auth_mid"))) {
            return SignedApi.fail("10002", "无退款权限,请店长授权");
        }
        BigDecimal amount = PayApi.money(c.param("refundmoney"));
        if (amount == null || amount.signum() <= 0 || amount.scale() > 2) {
            return SignedApi.fail("10002", "退款金额不正确");
        }
        BigDecimal left = remaining(c.state, o);
        if (left.signum() <= 0) {
            return SignedApi.fail("10002", "订单已无可退金额");
        }
        if (amount.compareTo(left) > 0) {
            return SignedApi.fail("10002", "退款金额超过可退金额" + PayApi.fmt(left) + "元");
        }
        Refund f = new Refund();
        f.refund_no = "R" + o.orderid + String.format("%03d", c.state.refunds.size() + 1);
        f.orderid = o.orderid;
        f.shop = o.shop;
        f.apikey = c.terminal.key;
        f.refundmoney = PayApi.fmt(amount);
        f.refundtime = PayApi.now();
        f.reason = c.param("reason");
        f.mid = c.param("mid").isEmpty() ? "0" : c.param("mid");
        f.auth_mid = c.param("auth_mid").isEmpty() ? "0" : c.param("auth_mid");
        f.service = "pay." + o.m_paytype + ".refund_order";
        c.state.refunds.add(f);
        JsonObject r;
        if ("unpay".equals(o.m_paytype)) {
            f.refund_status = "0";
            r = SignedApi.fail("4001", "退款处理中,请稍后查询");
        } else {
            apply(o, f);
            r = Reply.message("10000", "退款成功");
        }
        Reply.put(r, f, "refund_no", "orderid", "refundmoney", "refundtime");
        Reply.put(r, o, "is_refund");
        Reply.put(r, f, "service");
        return Reply.put(r, o, "buyer_account");
    }

    /** orderid, [refund_no]: that refund (4001 while pending, an error once failed), or every done refund of the order. */
    static JsonObject queryRefund(SignedApi.Call c) {
        PayApi.Order o = PayApi.order(c.state, c.terminal.shop, c.param("orderid"));
        if (o == null) {
            return SignedApi.fail("10016", "原订单不存在");
        }
        String no = c.param("refund_no");
        List<Refund> done = new ArrayList<>();
        for (Refund f : c.state.refunds) {
            if (f.orderid.equals(o.orderid) && (no.isEmpty() ? "1".equals(f.refund_status) : no.equals(f.refund_no))) {
                done.add(f);
            }
        }
        if (!no.isEmpty()) {
            if (done.isEmpty()) {
                return SignedApi.fail("10016", "退款单不存在");
            }
            String status = done.get(0).refund_status;
            if ("0".equals(status) || "2".equals(status)) {
                JsonObject r = "0".equals(status) ? SignedApi.fail("4001", "退款处理中,请稍后查询")
                        : SignedApi.fail("10012", "退款失败");
                r.addProperty("refund_no", no);
                return r;
            }
        }
        JsonObject r = SignedApi.ok();
        r.addProperty("orderid", o.orderid);
        r.addProperty("refund_no", no);
        r.addProperty("total_items", String.valueOf(done.size()));
        r.add("lists", Reply.list(done, f -> true, f -> fields(c.state, o, f)));
        return r;
    }

    /** refund_time_s, refund_time_e, page_no, page_size: the shop's refunds in the range, newest first. */
    static JsonObject refundList(SignedApi.Call c) {
        Long[] range = OrderApi.range(c, "refund_time");
        if (range == null) {
            return SignedApi.fail("10002", "时间格式错误");
        }
        List<Refund> found = new ArrayList<>();
        for (Refund f : c.state.refunds) {
            if (f.shop == c.terminal.shop && OrderApi.within(f.refundtime, range)) {
                found.add(f);
            }
        }
        found.sort(Comparator.comparingLong((Refund f) -> f.refundtime).thenComparing(f -> f.refund_no).reversed());
        return OrderApi.page(c, found, f -> fields(c.state, PayApi.order(c.state, f.shop, f.orderid), f));
    }

    static String settle(State state, Map<String, String> args) {
        String no = args.getOrDefault("refund_no", "");
        for (Refund f : state.refunds) {
            if (f.refund_no.equals(no)) {
                if (!"0".equals(f.refund_status)) {
                    return "error: refund " + no + " is not pending (refund_status " + f.refund_status + ")";
                }
                if ("fail".equals(args.get("result"))) {
                    f.refund_status = "2";
                } else {
                    apply(PayApi.order(state, f.shop, f.orderid), f);
                    f.refundtime = PayApi.now();
                }
                return line(f);
            }
        }
        return "error: no refund " + (no.isEmpty() ? "(refund_no=<no> missing)" : no);
    }

    /** Marks the refund done and takes it off the order. */
    static void apply(PayApi.Order o, Refund f) {
        BigDecimal amount = PayApi.money(f.refundmoney);
        o.pri_paymoney = PayApi.fmt(PayApi.money(o.pri_paymoney).subtract(amount).max(BigDecimal.ZERO));
        o.refundmoney = PayApi.fmt(PayApi.money(o.refundmoney).add(amount));
        o.is_refund = "2";
        f.refund_status = "1";
    }

    /** What can still be refunded: pri_paymoney less the pending refunds of the order. */
    static BigDecimal remaining(State state, PayApi.Order o) {
        BigDecimal left = PayApi.money(o.pri_paymoney);
        for (Refund f : state.refunds) {
            if (f.orderid.equals(o.orderid) && "0".equals(f.refund_status)) {
                left = left.subtract(PayApi.money(f.refundmoney));
            }
        }
        return left;
    }

    /** mid has right 3 or is a manager, or auth_mid is a manager of the shop. */
    static boolean mayRefund(State state, int shop, String mid, String authMid) {
        State.Staff op = staff(state, shop, mid);
        if (op != null && ("2".equals(op.job) || Arrays.asList(op.rule_id.split(",")).contains("3"))) {
            return true;
        }
        State.Staff auth = staff(state, shop, authMid);
        return auth != null && "2".equals(auth.job);
    }

    static State.Staff staff(State state, int shop, String mid) {
        return State.first(state.staff, st -> st.shop == shop && st.mid.equals(mid));
    }

    /** The fields of the app's refund beans (RefundListBean, RefundDetailBean, QueryRefundBean items). */
    static JsonObject fields(State state, PayApi.Order o, Refund f) {
        JsonObject x = Reply.put(new JsonObject(), f, "refund_no", "orderid", "refundmoney", "refundtime",
                "refund_status", "reason", "mid", "auth_mid");
        State.Staff st = staff(state, f.shop, f.mid);
        x.addProperty("staff", st == null ? "" : st.truename);
        Reply.put(x, f, "service");
        return Reply.put(x, o, "is_refund", "pri_paymoney", "paymoney");
    }

    static String line(Refund f) {
        return f.refund_no + " orderid=" + f.orderid + " refundmoney=" + f.refundmoney + " refund_status="
                + f.refund_status + " refundtime=" + f.refundtime + " mid=" + f.mid + " auth_mid=" + f.auth_mid;
    }
}
