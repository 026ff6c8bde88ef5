// Part of lfserver, the replacement of the app's server for tests and local runs:
// payments - pay-code (barcode) and QR orders, order query and cancel, face-pay push (signed protocol);
// single-item vouchers and a new QR for an unpaid order (DES protocol); the customer's side as control
// commands (confirm, pay). The orders, pushes, vouchers and store events are kept in the State.
//
// Rules: the channel of a pay code comes from its first two digits (10-15 wxpay, 25-30 alipay,
// 51 best, 62 unpay; 16-24 digits in all); a code ending in an odd digit waits for the customer's
// confirmation (control "confirm"), any other code pays at once. A QR or face-pay order waits until
// the control "pay". With store_dis=1 the best store event of the shop whose min_money the amount
// reaches is taken off (storediscount); vouchers named in a goods_detail parameter give coupon_fee.
package lfserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class PayApi {
    /** Channels an order can be paid through (m_paytype). */
    static final List<String> CHANNELS = Arrays.asList("alipay", "wxpay", "unpay", "best");

    /**
     * What an order and a deposit (DepositApi) share. Amounts are two-decimal strings; times are Unix seconds
     * (paytime 0 = unpaid).
     */
    public static class Trade {
        public String orderid;
        public String mch_orderid;
        public String trade_no;
        /** The terminal that created it. */
        public String apikey;
        public int shop;
        /** The staff member who took it ("0" when none was sent). */
        public String mid;
        /** alipay, wxpay, unpay or best. */
        public String m_paytype;
        /** EnumUtil.PayType id: "1" pay code, "2" QR, "6" face pay. */
        public String paytype;
        /** "pay.&lt;m_paytype&gt;.barcode" etc.: the app takes the pay type from its second part. */
        public String service;
        /** The customer's pay code (pay-code orders). */
        public String dynamic_id;
        /** "0" waiting, "1" paid, "2" failed or closed. */
        public String paystatus;
        public String paymoney;
        public String pri_paymoney;
        public long order_time;
        public long paytime;
        public String buyer_account;
        public String remarks;
    }

    /** One order of a shop; pri_paymoney = paymoney - coupon_fee - storediscount - refundmoney: refundable. */
    public static final class Order extends Trade {
        /** "0" normal, "1" cancelled, "2" refunded in part or in whole. */
        public String is_refund;
        public String coupon_fee;
        public String storediscount;
        public String refundmoney;
        public String goods_detail;
        public String qr_code;
        public String fix_qrcode = "0";
    }

    /** One face-pay push sent to a terminal's device. */
    public static final class Push {
        public String apikey;
        public String sn;
        public String orderid;
        public String money;
        public String service;
        public String paytype;
        public long time;
    }

    /** A single-item voucher of a shop (fields as the app's VoucherEntity; dates yyyy-MM-dd). */
    public static final class Voucher {
        public int shop;
        public String item_name;
        public String item_goods_id;
        public String item_price;
        public String min_consume;
        public String worth_value;
        public String sku_type;
        public String sku_name;
        public String brand_name;
        public String start_time;
        public String end_time;
        public String relative_time;
        public String user_win_count;
        public String user_win_frequen;
        public String use_instructions;
        public String budget_total;
        public String get_type;
    }

    /** A store event (商家活动): discount off an order of at least min_money when the app sends store_dis=1. */
    public static final class StoreEvent {
        public int shop;
        public String name;
        public String min_money;
        public String discount;
    }

    private PayApi() {
    }

    public static void register(StubServer server) {
        SignedApi.register(server, "payapi/pay/barcode", PayApi::barcode);
        SignedApi.register(server, "payapi/pay/qrcode", PayApi::qrcode);
        SignedApi.register(server, "payapi/pay/query_order", PayApi::queryOrder);
        SignedApi.register(server, "payapi/pay/cancel_order", PayApi::cancelOrder);
        SignedApi.register(server, "bsapi/pos/push", PayApi::push);
        DesApi.register(server, "getSkuList", PayApi::getSkuList);
        DesApi.register(server, "repay", PayApi::repay);
        server.command("confirm", "confirm orderid=<id> [result=fail]: the customer confirms (or refuses) a waiting"
                + " pay-code payment", args -> customer(server.state(), args, "1"));
        server.command("pay", "pay orderid=<id> [buyer=<account>] [result=fail]: the customer pays (or abandons) a"
                + " waiting QR or face-pay order", args -> customer(server.state(), args, "2", "6"));
    }

    // ---- endpoints ----

    /** money, dynamic_id (the pay code), mid, remarks, [store_dis], [goods_detail]. */
    static JsonObject barcode(SignedApi.Call c) {
        String code = c.param("dynamic_id").trim();
        JsonObject refused = refused(code, CHANNELS, "暂不支持该方式付款");
        if (refused != null) {
            return refused;
        }
        String channel = channelOfCode(code);
        Order o = newOrder(c, channel, "1", "pay." + channel + ".barcode");
        if (o == null) {
            return SignedApi.fail("10002", "金额不正确");
        }
        takeCode(o, code);
        c.state.orders.add(o);
        return payFields(SignedApi.ok(), o);
    }

    /** service &lt;payWay&gt;.comm.qrcode, money, mid, remarks, [store_dis], [goods_detail]. */
    static JsonObject qrcode(SignedApi.Call c) {
        String service = c.param("service");
        String channel = service.contains(".") ? service.substring(0, service.indexOf('.')) : "";
        if (!CHANNELS.contains(channel)) {
            return SignedApi.fail("10017", "暂不支持该方式付款");
        }
        Order o = newOrder(c, channel, "2", "pay." + channel + ".qrcode");
        if (o == null) {
            return SignedApi.fail("10002", "金额不正确");
        }
        o.qr_code = qrUrl(o);
        c.state.orders.add(o);
        JsonObject r = Reply.put(SignedApi.ok(), o, "orderid", "mch_orderid", "qr_code");
        r.addProperty("code_url", o.qr_code);
        return Reply.put(r, o, "paystatus", "paymoney", "pri_paymoney", "service", "order_time");
    }

    /** orderid: the order as it stands. */
    static JsonObject queryOrder(SignedApi.Call c) {
        Order o = order(c.state, c.terminal.shop, c.param("orderid"));
        if (o == null) {
            return SignedApi.fail("10016", "订单不存在");
        }
        return payFields(SignedApi.ok(), o);
    }

    /** orderid: closes a waiting order (is_refund 1, paystatus 2); paid or closed orders are refused. */
    static JsonObject cancelOrder(SignedApi.Call c) {
        Order o = order(c.state, c.terminal.shop, c.param("orderid"));
        if (o == null) {
            return SignedApi.fail("10016", "订单不存在");
        }
        if ("1".equals(o.is_refund)) {
            return SignedApi.fail("10015", "订单已撤销");
        }
        if ("1".equals(o.paystatus)) {
            return SignedApi.fail("10002", "订单已支付,请使用退款");
        }
        if ("2".equals(o.paystatus)) {
            return SignedApi.fail("10002", "订单已关闭");
        }
        o.is_refund = "1";
        o.paystatus = "2";
        return Reply.put(Reply.message("10000", "撤销成功"), o, "orderid", "is_refund");
    }

    /** service pos.&lt;channel&gt;.push, money, paytype: records a push to the terminal's device and a waiting order. */
    static JsonObject push(SignedApi.Call c) {
        if (c.terminal.sn == null || c.terminal.sn.isEmpty()) {
            return SignedApi.fail("10004", "终端未绑定设备");
        }
        String[] parts = c.param("service").split("\\.");
        String channel = parts.length > 1 ? parts[1] : "";
        if (!CHANNELS.contains(channel)) {
            return SignedApi.fail("10017", "暂不支持该方式付款");
        }
        String paytype = c.param("paytype").isEmpty() ? "6" : c.param("paytype");
        Order o = newOrder(c, channel, paytype, "pos." + channel + ".push");
        if (o == null) {
            return SignedApi.fail("10002", "金额不正确");
        }
        c.state.orders.add(o);
        Push p = new Push();
        p.apikey = c.terminal.key;
        p.sn = c.terminal.sn;
        p.orderid = o.orderid;
        p.money = o.paymoney;
        p.service = c.param("service");
        p.paytype = paytype;
        p.time = o.order_time;
        c.state.pushes.add(p);
        JsonObject r = Reply.message("10000", "下单成功");
        r.addProperty("orderid", o.orderid);
        r.addProperty("sn", p.sn);
        return r;
    }

    /** The vouchers of the key's shop that are valid today. */
    static JsonObject getSkuList(DesApi.Call c) {
        JsonArray list = Reply.list(c.state.vouchers, v -> v.shop == c.shop() && valid(v), v -> {
            JsonObject o = Reply.GSON.toJsonTree(v).getAsJsonObject();
            o.remove("shop");
            return o;
        });
        return DesApi.ok(list.size() == 0 ? "暂无单品券" : "获取成功", list);
    }

    /** orderid, m_paytype: a new QR (for that channel) for a waiting QR order. */
    static JsonObject repay(DesApi.Call c) {
        Order o = order(c.state, c.shop(), c.param("orderid"));
        if (o == null) {
            return DesApi.fail("订单不存在");
        }
        if (!"0".equals(o.is_refund) || !"0".equals(o.paystatus)) {
            return DesApi.fail("只有待付款订单才能重新支付");
        }
        if (!"2".equals(o.paytype)) {
            return DesApi.fail("重新支付只支持二维码订单");
        }
        String channel = c.param("m_paytype").isEmpty() ? o.m_paytype : c.param("m_paytype");
        if (!CHANNELS.contains(channel)) {
            return DesApi.fail("暂不支持该方式付款");
        }
        o.m_paytype = channel;
        o.service = "pay." + channel + ".qrcode";
        o.trade_no = tradeNo(channel, o.orderid);
        long now = now();
        o.qr_code = qrUrl(o) + "&t=" + now;
        JsonObject d = Reply.put(new JsonObject(), o, "qr_code", "trade_no");
        d.addProperty("payway", o.m_paytype);
        Reply.put(d, o, "orderid", "paymoney", "paytype");
        d.addProperty("pic_url", "");
        Reply.put(d, o, "is_refund");
        d.addProperty("static_pic_url", "");
        d.addProperty("lastModify", String.valueOf(now));
        return DesApi.ok("获取成功", d);
    }

    // ---- the customer's side ----

    /** Pays (or, with result=fail, fails) a waiting order whose paytype is one of the given ones. */
    static String customer(State state, Map<String, String> args, String... paytypes) {
        Order o = State.last(state.orders, x -> x.orderid.equals(args.getOrDefault("orderid", "")));
        if (o == null) {
            return "error: no order " + args.getOrDefault("orderid", "(orderid=<id> missing)");
        }
        if (!Arrays.asList(paytypes).contains(o.paytype)) {
            return "error: order " + o.orderid + " has paytype " + o.paytype + ", this command takes paytype "
                    + String.join("/", paytypes);
        }
        if (!"0".equals(o.paystatus) || !"0".equals(o.is_refund)) {
            return "error: order " + o.orderid + " is not waiting (paystatus " + o.paystatus + ", is_refund "
                    + o.is_refund + ")";
        }
        if ("fail".equals(args.get("result"))) {
            o.paystatus = "2";
        } else {
            o.paystatus = "1";
            o.paytime = now();
            if (o.buyer_account == null || o.buyer_account.isEmpty()) {
                String buyer = args.getOrDefault("buyer", "");
                o.buyer_account = buyer.isEmpty() ? buyerOf(o.m_paytype, Crypto.md5(o.orderid)) : buyer;
            }
        }
        return line(o);
    }

    // ---- shared by the order and refund endpoints ----

    /** A new waiting order from money, mid, remarks, store_dis, goods_detail; null when money is not valid. */
    static Order newOrder(SignedApi.Call c, String channel, String paytype, String service) {
        BigDecimal money = amount(c.param("money"));
        if (money == null) {
            return null;
        }
        Order o = open(new Order(), c.terminal, c.state.orders.size() + 1, c.param("mid"), channel, paytype, service);
        o.is_refund = "0";
        o.remarks = c.param("remarks");
        o.goods_detail = c.param("goods_detail");
        o.paymoney = fmt(money);
        BigDecimal store = BigDecimal.ZERO;
        if ("1".equals(c.param("store_dis"))) {
            for (StoreEvent e : c.state.store_events) {
                BigDecimal min = money(e.min_money);
                BigDecimal off = money(e.discount);
                if (e.shop == o.shop && min != null && off != null && money.compareTo(min) >= 0
                        && off.compareTo(store) > 0) {
                    store = off;
                }
            }
        }
        BigDecimal coupon = couponFee(c.state, o.shop, money, o.goods_detail);
        BigDecimal cap = money.subtract(new BigDecimal("0.01"));
        store = store.min(cap);
        coupon = coupon.min(cap.subtract(store));
        o.storediscount = fmt(store);
        o.coupon_fee = fmt(coupon);
        o.pri_paymoney = fmt(money.subtract(store).subtract(coupon));
        o.refundmoney = "0.00";
        return o;
    }

    /**
     * Fills what a new order or deposit starts with: the n-th orderid of its list, the terminal's key and shop,
     * mid ("0" when empty), channel, paytype and service; waiting, no buyer yet.
     */
    static <T extends Trade> T open(T o, State.Terminal t, int n, String mid, String channel, String paytype,
            String service) {
        o.order_time = now();
        o.orderid = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", n);
        o.mch_orderid = t.key + o.orderid;
        o.trade_no = tradeNo(channel, o.orderid);
        o.apikey = t.key;
        o.shop = t.shop;
        o.mid = mid.isEmpty() ? "0" : mid;
        o.m_paytype = channel;
        o.paytype = paytype;
        o.service = service;
        o.paystatus = "0";
        o.buyer_account = "";
        return o;
    }

    /** Why the customer's code is refused (not 16-24 digits, or its channel not among these), or null. */
    static JsonObject refused(String code, List<String> channels, String unsupported) {
        if (!code.matches("\\d{16,24}")) {
            return SignedApi.fail("10009", "支付码错误");
        }
        return channels.contains(channelOfCode(code)) ? null : SignedApi.fail("10017", unsupported);
    }

    /** Takes the customer's code: one ending in an even digit is paid at once, any other waits for the customer. */
    static void takeCode(Trade o, String code) {
        o.dynamic_id = code;
        o.buyer_account = buyerOf(o.m_paytype, code);
        if ((code.charAt(code.length() - 1) - '0') % 2 == 0) {
            o.paystatus = "1";
            o.paytime = o.order_time;
        }
    }

    /** The amount when it is a number above 0 and at most 99999.99, else null. */
    static BigDecimal amount(String s) {
        BigDecimal money = money(s);
        return money == null || money.signum() <= 0 || money.compareTo(new BigDecimal("99999.99")) > 0 ? null : money;
    }

    /** Sum of worth_value of today's vouchers named in goods_detail ([{item_goods_id,...}]) whose min_consume the amount reaches. */
    static BigDecimal couponFee(State state, int shop, BigDecimal money, String goodsDetail) {
        BigDecimal fee = BigDecimal.ZERO;
        if (goodsDetail == null || goodsDetail.trim().isEmpty()) {
            return fee;
        }
        List<JsonObject> items = new ArrayList<>();
        try {
            JsonElement e = JsonParser.parseString(goodsDetail);
            if (e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) {
                    if (x.isJsonObject()) {
                        items.add(x.getAsJsonObject());
                    }
                }
            } else if (e.isJsonObject()) {
                items.add(e.getAsJsonObject());
            }
        } catch (RuntimeException notJson) {
            return fee;
        }
        for (JsonObject item : items) {
            String id;
            try {
                id = item.has("item_goods_id") ? item.get("item_goods_id").getAsString() : "";
            } catch (RuntimeException notText) {
                continue;
            }
            for (Voucher v : state.vouchers) {
                if (v.shop == shop && v.item_goods_id.equals(id) && valid(v)) {
                    BigDecimal min = money(v.min_consume);
                    BigDecimal worth = money(v.worth_value);
                    if (worth != null && (min == null || money.compareTo(min) >= 0)) {
                        fee = fee.add(worth);
                    }
                }
            }
        }
        return fee;
    }

    /** Whether the voucher is valid today. */
    static boolean valid(Voucher v) {
        String today = LocalDate.now().toString();
        return v.start_time.compareTo(today) <= 0 && v.end_time.compareTo(today) >= 0;
    }

    /** The order of that shop with that orderid (or mch_orderid), or null. */
    static Order order(State state, int shop, String orderid) {
        return find(state.orders, shop, orderid);
    }

    /** The order or deposit of that shop with that orderid (or mch_orderid), or null. */
    static <T extends Trade> T find(List<T> all, int shop, String orderid) {
        return orderid == null || orderid.isEmpty() ? null
                : State.first(all, o -> o.shop == shop && (o.orderid.equals(orderid) || o.mch_orderid.equals(orderid)));
    }

    /** The fields of BarCodeBean (pay-code, query_order answers) added to r. */
    static JsonObject payFields(JsonObject r, Order o) {
        Reply.put(r, o, "orderid", "mch_orderid", "trade_no", "m_paytype", "paytype", "paystatus", "is_refund",
                "paymoney", "pri_paymoney", "refundmoney", "service", "order_time");
        r.addProperty("paytime", stamp(o.paytime));
        Reply.put(r, o, "buyer_account");
        r.addProperty("fund_bill_list", "");
        Reply.put(r, o, "storediscount", "coupon_fee");
        String paid = fmt(money(o.paymoney).subtract(money(o.storediscount)).subtract(money(o.coupon_fee)));
        r.addProperty("receipt_amount", paid);
        r.addProperty("buyer_pay_amount", paid);
        r.addProperty("point_amount", "0.00");
        return Reply.put(r, o, "remarks");
    }

    /** A time as the answers give it: Unix seconds, "" for 0 (not yet). */
    static String stamp(long seconds) {
        return seconds == 0 ? "" : String.valueOf(seconds);
    }

    /** One line of the orders listing. */
    static String line(Order o) {
        return o.orderid + " " + o.m_paytype + " paytype=" + o.paytype + " paystatus=" + o.paystatus + " is_refund="
                + o.is_refund + " paymoney=" + o.paymoney + " pri_paymoney=" + o.pri_paymoney + " refundmoney="
                + o.refundmoney + (o.dynamic_id == null ? "" : " code=" + o.dynamic_id) + " order_time="
                + o.order_time + " paytime=" + o.paytime;
    }

    /** wxpay for 10-15, alipay for 25-30, best for 51, unpay for 62; null for other prefixes. */
    static String channelOfCode(String code) {
        int p = Integer.parseInt(code.substring(0, 2));
        if (p >= 10 && p <= 15) {
            return "wxpay";
        }
        if (p >= 25 && p <= 30) {
            return "alipay";
        }
        if (p == 51) {
            return "best";
        }
        if (p == 62) {
            return "unpay";
        }
        return null;
    }

    /** The payer's account as the channel shows it, derived from the pay code (or another seed text). */
    static String buyerOf(String channel, String seed) {
        String h = Crypto.md5(seed);
        String digits = h.replaceAll("[^0-9]", "") + "0000000000000000";
        switch (channel) {
            case "wxpay":
                return "o" + h.substring(0, 27);
            case "alipay":
                return "2088" + digits.substring(0, 12);
            case "unpay":
                return "6217****" + digits.substring(0, 4);
            default:
                return "189****" + digits.substring(0, 4);
        }
    }

    static String tradeNo(String channel, String orderid) {
        switch (channel) {
            case "wxpay":
                return "4200" + orderid;
            case "alipay":
                return "2088" + orderid;
            case "unpay":
                return "6200" + orderid;
            default:
                return "5100" + orderid;
        }
    }

    static String qrUrl(Order o) {
        return "http://" + SignedApi.HOST + "/qrpay?orderid=" + o.orderid + "&channel=" + o.m_paytype;
    }

    /** The amount as a number, or null when it is not one. */
    static BigDecimal money(String s) {
        try {
            return s == null || s.trim().isEmpty() ? null : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String fmt(BigDecimal m) {
        return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
