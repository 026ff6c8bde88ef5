// Part of lfserver, the replacement of the app's server for tests and local runs:
// order lists and totals of the terminal's shop (signed protocol: payapi/pay/order_list,
// bsapi/merchant/mer_gather, bsapi/merchant/mer_staff) and the control command "orders".
//
// Times in requests are Unix seconds (milliseconds and "yyyy-MM-dd[ HH:mm:ss]" are taken too).
// order_list: by orderid; else by trade_no, within the calendar month of order_time when sent; else
// by order_time_s..order_time_e and m_paytype; newest first, page_no/page_size (1/10 by default).
package lfserver;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Serves three signed endpoints and one control command from the in-memory State, each endpoint
 * matching only the calling terminal's shop. The order list uses one of three filters, sorts the
 * matches with NEWEST and slices them in page, which caps page_size at 1000 and uses 1 and 10 for
 * values that are not positive numbers. The gather totals count paid orders whose order_time falls
 * in the range and successful refunds whose refundtime does, so 100.00 paid, 5.00 discounted and
 * 20.00 refunded gives pri_money 75.00. The time parser reads digit strings above 100 billion as
 * milliseconds and, like month, uses the system default zone.
 */
public final class OrderApi {
    /** The channels mer_gather answers for (the fields of the app's GatherBean). */
    static final List<String> GATHER_CHANNELS = Arrays.asList("alipay", "wxpay", "bdpay", "unpay", "best", "cashpay",
            "boxpay", "fuiou", "mispos", "sunmi");

    private OrderApi() {
    }

    public static void register(StubServer server) {
        SignedApi.register(server, "payapi/pay/order_list", OrderApi::orderList);
        SignedApi.register(server, "bsapi/merchant/mer_gather", OrderApi::merGather);
        SignedApi.register(server, "bsapi/merchant/mer_staff", OrderApi::merStaff);
        server.command("orders", "orders: lists the orders, then the refunds and face-pay pushes",
                args -> orders(server.state()));
    }

    static JsonObject orderList(SignedApi.Call c) {
        List<PayApi.Order> found = new ArrayList<>();
        String orderid = c.param("orderid");
        String tradeNo = c.param("trade_no");
        if (!orderid.isEmpty()) {
            PayApi.Order o = PayApi.order(c.state, c.terminal.shop, orderid);
            if (o != null) {
                found.add(o);
            }
        } else if (!tradeNo.isEmpty()) {
            Long t = time(c.param("order_time"));
            if (t == null && !c.param("order_time").isEmpty()) {
                return SignedApi.fail("10002", "order_time格式错误");
            }
            for (PayApi.Order o : c.state.orders) {
                if (o.shop == c.terminal.shop && tradeNo.equals(o.trade_no)
                        && (t == null || month(t).equals(month(o.order_time)))) {
                    found.add(o);
                }
            }
        } else {
            Long[] range = range(c, "order_time");
            if (range == null) {
                return SignedApi.fail("10002", "时间格式错误");
            }
            String channel = c.param("m_paytype");
            for (PayApi.Order o : c.state.orders) {
                if (o.shop == c.terminal.shop && within(o.order_time, range)
                        && (channel.isEmpty() || channel.equals(o.m_paytype))) {
                    found.add(o);
                }
            }
        }
        found.sort(NEWEST);
        State.Shop shop = c.state.shop(c.terminal.shop);
        return page(c, found, o -> {
            JsonObject x = Reply.put(PayApi.payFields(new JsonObject(), o), o, "mid");
            Reply.put(x, shop, "shopname");
            Reply.put(x, o, "fix_qrcode");
            x.addProperty("bank_type", "");
            return x;
        });
    }

    /** order_time_s, order_time_e: per channel, paid orders (succ_*), refunds done in the range (ref_*) and net takings (pri_money). */
    static JsonObject merGather(SignedApi.Call c) {
        Long[] range = range(c, "order_time");
        if (range == null) {
            return SignedApi.fail("10002", "时间格式错误");
        }
        JsonObject r = SignedApi.ok();
        r.addProperty("sTime", range[0] == null ? "" : String.valueOf(range[0]));
        r.addProperty("eTime", range[1] == null ? "" : String.valueOf(range[1]));
        for (String channel : GATHER_CHANNELS) {
            int succCount = 0;
            int refCount = 0;
            BigDecimal succ = BigDecimal.ZERO;
            BigDecimal taken = BigDecimal.ZERO;
            BigDecimal ref = BigDecimal.ZERO;
            for (PayApi.Order o : c.state.orders) {
                if (o.shop == c.terminal.shop && channel.equals(o.m_paytype) && "1".equals(o.paystatus)
                        && within(o.order_time, range)) {
                    succCount++;
                    succ = succ.add(PayApi.money(o.paymoney));
                    taken = taken.add(PayApi.money(o.paymoney)).subtract(PayApi.money(o.storediscount))
                            .subtract(PayApi.money(o.coupon_fee));
                }
            }
            for (RefundApi.Refund f : c.state.refunds) {
                PayApi.Order o = PayApi.order(c.state, c.terminal.shop, f.orderid);
                if (o != null && channel.equals(o.m_paytype) && "1".equals(f.refund_status)
                        && within(f.refundtime, range)) {
                    refCount++;
                    ref = ref.add(PayApi.money(f.refundmoney));
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("succ_count", String.valueOf(succCount));
            item.addProperty("succ_money", PayApi.fmt(succ));
            item.addProperty("pri_money", PayApi.fmt(taken.subtract(ref)));
            item.addProperty("ref_count", String.valueOf(refCount));
            item.addProperty("ref_money", PayApi.fmt(ref));
            r.add(channel, item);
        }
        return r;
    }

    /** The staff of the terminal's shop. */
    static JsonObject merStaff(SignedApi.Call c) {
        JsonArray lists = Reply.list(c.state.staff, st -> st.shop == c.terminal.shop,
                st -> Reply.put(new JsonObject(), st, "mid", "truename", "username"));
        JsonObject r = SignedApi.ok();
        r.addProperty("total_items", String.valueOf(lists.size()));
        r.addProperty("total_no", "1");
        r.addProperty("current_no", "1");
        r.addProperty("page_size", String.valueOf(lists.size()));
        r.add("lists", lists);
        return r;
    }

    static String orders(State state) {
        return listing(state.orders, " orders", PayApi::line) + "\n"
                + listing(state.refunds, " refunds", RefundApi::line) + "\n"
                + listing(state.pushes, " pushes", p -> p.sn + " orderid=" + p.orderid + " money=" + p.money
                        + " service=" + p.service + " time=" + p.time);
    }

    /** "&lt;count&gt;&lt;name&gt;", then a line for each item. */
    static <T> String listing(List<T> all, String name, Function<T, String> line) {
        StringBuilder sb = new StringBuilder().append(all.size()).append(name);
        for (T t : all) {
            sb.append('\n').append(line.apply(t));
        }
        return sb.toString();
    }

    /** Newest first: by order_time, then orderid. */
    static final Comparator<PayApi.Trade> NEWEST = Comparator.comparingLong((PayApi.Trade o) -> o.order_time)
            .thenComparing(o -> o.orderid).reversed();

    /**
     * {status, message, total_items, total_no, current_no, page_size, lists: the rows of that page} from
     * page_no and page_size (1 and 10 by default).
     */
    static <T> JsonObject page(SignedApi.Call c, List<T> found, Function<T, JsonObject> row) {
        int total = found.size();
        int no = number(c.param("page_no"), 1);
        int size = Math.min(number(c.param("page_size"), 10), 1000);
        JsonObject r = SignedApi.ok();
        r.addProperty("total_items", String.valueOf(total));
        r.addProperty("total_no", String.valueOf((total + size - 1) / size));
        r.addProperty("current_no", String.valueOf(no));
        r.addProperty("page_size", String.valueOf(size));
        JsonArray lists = new JsonArray();
        for (int i = (no - 1) * size; i < total && i < no * size; i++) {
            lists.add(row.apply(found.get(i)));
        }
        r.add("lists", lists);
        return r;
    }

    /** The range &lt;prefix&gt;_s.._e as {start, end} (null where not sent), or null when one is not a time. */
    static Long[] range(SignedApi.Call c, String prefix) {
        Long s = time(c.param(prefix + "_s"));
        Long e = time(c.param(prefix + "_e"));
        boolean bad = s == null && !c.param(prefix + "_s").isEmpty() || e == null && !c.param(prefix + "_e").isEmpty();
        return bad ? null : new Long[] {s, e};
    }

    static boolean within(long seconds, Long[] range) {
        return (range[0] == null || seconds >= range[0]) && (range[1] == null || seconds <= range[1]);
    }

    private static int number(String s, int dflt) {
        try {
            int n = Integer.parseInt(s.trim());
            return n > 0 ? n : dflt;
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Unix seconds from seconds, milliseconds or "yyyy-M-d[ H:m[:s]]"; null when empty or not a time. */
    static Long time(String v) {
        v = v == null ? "" : v.trim();
        if (v.isEmpty()) {
            return null;
        }
        if (v.matches("\\d+")) {
            long t = Long.parseLong(v);
            return t > 100_000_000_000L ? t / 1000 : t;
        }
        ZoneId zone = ZoneId.systemDefault();
        try {
            if (v.contains(" ")) {
                String f = v.split(":").length == 3 ? "yyyy-M-d H:m:s" : "yyyy-M-d H:m";
                return LocalDateTime.parse(v, DateTimeFormatter.ofPattern(f)).atZone(zone).toEpochSecond();
            }
            if (v.split("-").length == 2) {
                return YearMonth.parse(v, DateTimeFormatter.ofPattern("yyyy-M")).atDay(1).atStartOfDay(zone)
                        .toEpochSecond();
            }
            return LocalDate.parse(v, DateTimeFormatter.ofPattern("yyyy-M-d")).atStartOfDay(zone).toEpochSecond();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static YearMonth month(long seconds) {
        return YearMonth.from(Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()));
    }
}
