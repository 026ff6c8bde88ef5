// Part of lfserver, the replacement of the app's server for tests and local runs:
// deposits (pre-authorisation, 押金) on the signed protocol: deposit/pay/barcode, query_order, query_deposit,
// order_list, mer_gather, finish_order, cancel_order; the customer's side as the control command
// confirm_deposit, and the command deposits. The deposits are kept in the State.
//
// Rules: as for payments (PayApi) the channel comes from the first two digits of the customer's code
// (16-24 digits), but only wxpay (10-15) and alipay (25-30) take deposits; a code ending in an odd digit
// waits for the customer (confirm_deposit), any other is authorised at once. An authorised deposit
// (paystatus 1, is_pre 0) is settled once for a consumed amount of at most the deposit (is_pre 1,
// pri_paymoney = that amount, the rest goes back to the customer) or cancelled (is_pre 2); auth_mid must
// name a staff member of the shop with right 35 (settle) or 36 (cancel), or a manager (job 2).
// mer_gather counts the authorised deposits taken (order_time) in the range, per channel: pre = all of them
// (frozen amounts), finish = settled (consumed amounts), cancel = cancelled (frozen amounts), succ = settled
// or cancelled (consumed amounts).
package lfserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

public final class DepositApi {
    /** The channels that take deposits (the fields of the app's DepositGatherBean). */
    static final List<String> CHANNELS = Arrays.asList("alipay", "wxpay");

    /**
     * One deposit, taken with a pay code (paytype "1", service "pay.&lt;m_paytype&gt;.barcode"); paystatus "0"
     * waiting for the customer, "1" authorised, "2" refused; paymoney is the amount frozen, pri_paymoney the
     * amount settled (consumed), "0.00" until then. Times are Unix seconds (0 = not yet).
     */
    public static final class Deposit extends PayApi.Trade {
        /** The staff member who settled or cancelled it. */
        public String auth_mid;
        /** "0" open, "1" settled, "2" cancelled. */
        public String is_pre;
        /** When it was settled or cancelled. */
        public long pretime;
        /** The remark given when settling or cancelling. */
        public String info;
    }

    private DepositApi() {
    }

    public static void register(StubServer server) {
        SignedApi.register(server, "deposit/pay/barcode", DepositApi::barcode);
        SignedApi.register(server, "deposit/pay/query_order", DepositApi::query);
        SignedApi.register(server, "deposit/pay/query_deposit", DepositApi::query);
        SignedApi.register(server, "deposit/pay/order_list", DepositApi::orderList);
        SignedApi.register(server, "deposit/pay/mer_gather", DepositApi::merGather);
        SignedApi.register(server, "deposit/pay/finish_order", DepositApi::finishOrder);
        SignedApi.register(server, "deposit/pay/cancel_order", DepositApi::cancelOrder);
        server.command("confirm_deposit", "confirm_deposit orderid=<id> [result=fail]: the customer confirms (or"
                + " refuses) a waiting deposit", args -> confirm(server.state(), args));
        server.command("deposits", "deposits: lists the deposits", args -> deposits(server.state()));
    }

    /** money, dynamic_id (the customer's code), mid, remarks. */
    static JsonObject barcode(SignedApi.Call c) {
        String code = c.param("dynamic_id").trim();
        JsonObject refused = PayApi.refused(code, CHANNELS, "暂不支持该方式预授权");
        if (refused != null) {
            return refused;
        }
        BigDecimal money = PayApi.amount(c.param("money"));
        if (money == null) {
            return SignedApi.fail("10002", "金额不正确");
        }
        String channel = PayApi.channelOfCode(code);
        Deposit d = PayApi.open(new Deposit(), c.terminal, c.state.deposits.size() + 1, c.param("mid"), channel, "1",
                "pay." + channel + ".barcode");
        d.auth_mid = "";
        d.is_pre = "0";
        d.paymoney = PayApi.fmt(money);
        d.pri_paymoney = "0.00";
        d.remarks = c.param("remarks");
        d.info = "";
        PayApi.takeCode(d, code);
        c.state.deposits.add(d);
        return fields(SignedApi.ok(), d);
    }

    /** orderid: the deposit as it stands (query_order and query_deposit alike). */
    static JsonObject query(SignedApi.Call c) {
        Deposit d = PayApi.find(c.state.deposits, c.terminal.shop, c.param("orderid"));
        return d == null ? SignedApi.fail("10016", "订单不存在") : fields(SignedApi.ok(), d);
    }

    /** orderid; else order_time_s..order_time_e with page_no/page_size: newest first. */
    static JsonObject orderList(SignedApi.Call c) {
        List<Deposit> found = new ArrayList<>();
        if (!c.param("orderid").isEmpty()) {
            Deposit d = PayApi.find(c.state.deposits, c.terminal.shop, c.param("orderid"));
            if (d != null) {
                found.add(d);
            }
        } else {
            Long[] range = OrderApi.range(c, "order_time");
            if (range == null) {
                return SignedApi.fail("10002", "时间格式错误");
            }
            for (Deposit d : c.state.deposits) {
                if (d.shop == c.terminal.shop && OrderApi.within(d.order_time, range)) {
                    found.add(d);
                }
            }
        }
        found.sort(OrderApi.NEWEST);
        State.Shop shop = c.state.shop(c.terminal.shop);
        return OrderApi.page(c, found, d -> {
            JsonObject x = Reply.put(fields(new JsonObject(), d), shop, "shopname", "nickname", "company");
            x.addProperty("bank_type", "");
            return x;
        });
    }

    /** order_time_s, order_time_e: per channel, the deposits taken in the range (see the rules above). */
    static JsonObject merGather(SignedApi.Call c) {
        Long[] range = OrderApi.range(c, "order_time");
        if (range == null) {
            return SignedApi.fail("10002", "时间格式错误");
        }
        JsonObject r = SignedApi.ok();
        String stime = range[0] == null ? "" : String.valueOf(range[0]);
        String etime = range[1] == null ? "" : String.valueOf(range[1]);
        r.addProperty("stime", stime);
        r.addProperty("etime", etime);
        for (String channel : CHANNELS) {
            int[] count = new int[4];
            BigDecimal[] sum = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
            for (Deposit d : c.state.deposits) {
                if (d.shop != c.terminal.shop || !channel.equals(d.m_paytype) || !"1".equals(d.paystatus)
                        || !OrderApi.within(d.order_time, range)) {
                    continue;
                }
                count[0]++;
                sum[0] = sum[0].add(PayApi.money(d.paymoney));
                int k = "1".equals(d.is_pre) ? 1 : "2".equals(d.is_pre) ? 2 : 0;
                if (k > 0) {
                    count[k]++;
                    sum[k] = sum[k].add(PayApi.money(k == 1 ? d.pri_paymoney : d.paymoney));
                    count[3]++;
                    sum[3] = sum[3].add(PayApi.money(d.pri_paymoney));
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("stime", stime);
            item.addProperty("etime", etime);
            String[] names = {"pre", "finish", "cancel", "succ"};
            for (int k = 0; k < 4; k++) {
                item.addProperty(names[k] + "_count", String.valueOf(count[k]));
                item.addProperty(names[k] + "_money", PayApi.fmt(sum[k]));
            }
            r.add(channel, item);
        }
        return r;
    }

    /** orderid, money (consumed), info, auth_mid: settles an authorised, open deposit. */
    static JsonObject finishOrder(SignedApi.Call c) {
        Deposit d = PayApi.find(c.state.deposits, c.terminal.shop, c.param("orderid"));
        JsonObject refused = refused(c, d, "35");
        if (refused != null) {
            return refused;
        }
        BigDecimal money = PayApi.money(c.param("money"));
        if (money == null || money.signum() <= 0 || money.scale() > 2) {
            return SignedApi.fail("10002", "结算金额不正确");
        }
        if (money.compareTo(PayApi.money(d.paymoney)) > 0) {
            return SignedApi.fail("10002", "结算金额不能大于押金金额" + d.paymoney + "元");
        }
        d.is_pre = "1";
        d.pri_paymoney = PayApi.fmt(money);
        return close(c, d, "结算成功");
    }

    /** orderid, info, auth_mid: cancels an authorised, open deposit (the whole amount goes back). */
    static JsonObject cancelOrder(SignedApi.Call c) {
        Deposit d = PayApi.find(c.state.deposits, c.terminal.shop, c.param("orderid"));
        JsonObject refused = refused(c, d, "36");
        if (refused != null) {
            return refused;
        }
        d.is_pre = "2";
        return close(c, d, "撤销成功");
    }

    /** Why the deposit cannot be settled or cancelled by auth_mid, or null when it can. */
    private static JsonObject refused(SignedApi.Call c, Deposit d, String right) {
        if (d == null) {
            return SignedApi.fail("10016", "订单不存在");
        }
        if (!"1".equals(d.paystatus)) {
            return SignedApi.fail("10002", "预授权未成功");
        }
        if ("1".equals(d.is_pre)) {
            return SignedApi.fail("10002", "预授权已结算");
        }
        if ("2".equals(d.is_pre)) {
            return SignedApi.fail("10015", "预授权已撤销");
        }
        State.Staff st = RefundApi.staff(c.state, c.terminal.shop, c.param("auth_mid"));
        if (st == null || !"2".equals(st.job) && !Arrays.asList(st.rule_id.split(",")).contains(right)) {
            return SignedApi.fail("10002", "无操作权限,请店长授权");
        }
        return null;
    }

    private static JsonObject close(SignedApi.Call c, Deposit d, String message) {
        d.pretime = PayApi.now();
        d.info = c.param("info");
        d.auth_mid = c.param("auth_mid");
        return fields(Reply.message("10000", message), d);
    }

    // ---- the customer's side ----

    static String confirm(State state, Map<String, String> args) {
        String id = args.getOrDefault("orderid", "");
        Deposit d = State.first(state.deposits, x -> x.orderid.equals(id));
        if (d == null) {
            return "error: no deposit " + (id.isEmpty() ? "(orderid=<id> missing)" : id);
        }
        if (!"0".equals(d.paystatus)) {
            return "error: deposit " + id + " is not waiting (paystatus " + d.paystatus + ")";
        }
        if ("fail".equals(args.get("result"))) {
            d.paystatus = "2";
        } else {
            d.paystatus = "1";
            d.paytime = PayApi.now();
        }
        return line(d);
    }

    static String deposits(State state) {
        return OrderApi.listing(state.deposits, " deposits", DepositApi::line);
    }

    // ---- helpers ----

    /** The fields of the app's DepositBarcodeBean / DepositBillBean added to r. */
    static JsonObject fields(JsonObject r, Deposit d) {
        Reply.put(r, d, "orderid", "mch_orderid", "trade_no", "mid", "auth_mid", "m_paytype", "paytype", "service",
                "paystatus", "is_pre", "paymoney", "pri_paymoney", "order_time");
        r.addProperty("paytime", PayApi.stamp(d.paytime));
        r.addProperty("pretime", PayApi.stamp(d.pretime));
        return Reply.put(r, d, "buyer_account", "remarks", "info");
    }

    static String line(Deposit d) {
        return d.orderid + " " + d.m_paytype + " paystatus=" + d.paystatus + " is_pre=" + d.is_pre + " paymoney="
                + d.paymoney + " pri_paymoney=" + d.pri_paymoney + " code=" + d.dynamic_id + " mid=" + d.mid
                + " auth_mid=" + d.auth_mid + " order_time=" + d.order_time + " paytime=" + d.paytime + " pretime="
                + d.pretime;
    }
}
