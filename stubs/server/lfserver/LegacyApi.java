// Part of lfserver, the replacement of the app's server for tests and local runs:
// the calls of the app's older screens, computed from the orders of PayApi and the refunds of RefundApi.
//
// On host api.payserver.example each method answers in two forms: with the lfkey header it is the DES protocol
// (DesApi, "k=v&k=v" decrypted); without it, a plain url-encoded form whose field "key" names the terminal,
// answered with plain JSON {status:"1"|"0", info, data}. Times are Unix seconds.
//   getOrderMoneyForDate  starttime, endtime: data {alipay_sum, wxpay_sum, bdpay_sum}, paid amounts per channel.
//   getPayOrderList       DES: starttime, endtime, currentpage (0 and 1 are the first page), pagesize, m_paytype
//                         -> data {count, list}; plain: starttime, endtime, m_paytype, start (offset), limit -> data {orders}.
//   getOrderDetails       orderid: data {paystatus, is_refund, paytime}.
//   cancel                orderid: closes a waiting order as payapi/pay/cancel_order does; data {is_refund}.
//   updatePwd             plain: username, password (md5 of the old one), newpassword (md5).
// Signed protocol: bsapi/merchant/mer_summary  staff_account, guid: the shift of that staff member on the calling
// terminal, i.e. the orders taken from 00:00 today until now and their refunds by the same staff member, per
// channel in the fields of mer_gather.
package lfserver;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class LegacyApi {
    /** Answers a plain call whose key is a known terminal. */
    interface Plain {
        JsonObject handle(Request r, State state, State.Terminal t);
    }

    private LegacyApi() {
    }

    public static void register(StubServer server) {
        method(server, "getOrderMoneyForDate", c -> moneyForDate(c.state, c.shop(), c.param("starttime"),
                c.param("endtime")), (r, s, t) -> moneyForDate(s, t.shop, r.param("starttime"), r.param("endtime")));
        method(server, "getPayOrderList", LegacyApi::payOrderList, LegacyApi::plainOrderList);
        method(server, "getOrderDetails", c -> orderDetails(c.state, c.shop(), c.param("orderid")),
                (r, s, t) -> orderDetails(s, t.shop, r.param("orderid")));
        method(server, "cancel", LegacyApi::cancel, null);
        method(server, "updatePwd", null, LegacyApi::updatePwd);
        SignedApi.register(server, "bsapi/merchant/mer_summary", LegacyApi::merSummary);
    }

    /** Registers http://api.payserver.example/name: the DES protocol with an lfkey header, else the plain form. */
    private static void method(StubServer server, String name, DesApi.Handler des, Plain plain) {
        server.endpoint(DesApi.HOST, name, r -> {
            if (des != null && (plain == null || !r.header("lfkey").isEmpty())) {
                return DesApi.answer(server.state(), r, des);
            }
            State.Terminal t = server.state().terminal(r.param("key"));
            return Reply.json(200, t == null ? DesApi.fail("key无效") : plain.handle(r, server.state(), t));
        });
    }

    // ---- endpoints ----

    static JsonObject moneyForDate(State state, int shop, String start, String end) {
        JsonObject g = gather(state, shop, start, end);
        if (!"10000".equals(g.get("status").getAsString())) {
            return DesApi.fail(g.get("message").getAsString());
        }
        JsonObject d = new JsonObject();
        d.addProperty("alipay_sum", g.getAsJsonObject("alipay").get("succ_money").getAsString());
        d.addProperty("wxpay_sum", g.getAsJsonObject("wxpay").get("succ_money").getAsString());
        d.addProperty("bdpay_sum", g.getAsJsonObject("bdpay").get("succ_money").getAsString());
        return DesApi.ok("获取成功", d);
    }

    static JsonObject payOrderList(DesApi.Call c) {
        int page = Math.max(1, number(c.param("currentpage")));
        JsonObject r = orderList(c.state, c.shop(), "order_time_s", c.param("starttime"), "order_time_e",
                c.param("endtime"), "m_paytype", c.param("m_paytype"), "page_no", String.valueOf(page),
                "page_size", c.param("pagesize"));
        if (!"10000".equals(r.get("status").getAsString())) {
            return DesApi.fail(r.get("message").getAsString());
        }
        JsonObject d = new JsonObject();
        d.addProperty("count", r.get("total_items").getAsString());
        d.add("list", r.get("lists"));
        return DesApi.ok(r.getAsJsonArray("lists").size() == 0 ? "暂无订单数据" : "获取成功", d);
    }

    /** Orders in the app's OrderEntity fields (payment = channel, addtime = order time). */
    static JsonObject plainOrderList(Request q, State state, State.Terminal t) {
        int limit = number(q.param("limit")) > 0 ? number(q.param("limit")) : 10;
        int start = Math.max(0, number(q.param("start")));
        JsonObject r = orderList(state, t.shop, "order_time_s", q.param("starttime"), "order_time_e",
                q.param("endtime"), "m_paytype", q.param("m_paytype"), "page_size", "1000");
        if (!"10000".equals(r.get("status").getAsString())) {
            return DesApi.fail(r.get("message").getAsString());
        }
        JsonArray orders = new JsonArray();
        JsonArray all = r.getAsJsonArray("lists");
        for (int i = start; i < all.size() && i < start + limit; i++) {
            JsonObject o = all.get(i).getAsJsonObject();
            o.addProperty("payment", o.get("m_paytype").getAsString());
            o.addProperty("addtime", o.get("order_time").getAsString());
            orders.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("orders", orders);
        return DesApi.ok(orders.size() == 0 ? "暂无订单数据" : "获取成功", d);
    }

    static JsonObject orderDetails(State state, int shop, String orderid) {
        PayApi.Order o = PayApi.order(state, shop, orderid);
        if (o == null) {
            return DesApi.fail("订单不存在");
        }
        JsonObject d = Reply.put(new JsonObject(), o, "orderid", "paystatus", "is_refund");
        d.addProperty("paytime", PayApi.stamp(o.paytime));
        return DesApi.ok("获取成功", d);
    }

    static JsonObject cancel(DesApi.Call c) {
        State.Terminal t = terminalOf(c);
        JsonObject r = PayApi.cancelOrder(new SignedApi.Call(request("orderid", c.param("orderid")), c.state, t));
        if (!"10000".equals(r.get("status").getAsString())) {
            return DesApi.fail(r.get("message").getAsString());
        }
        JsonObject d = new JsonObject();
        d.addProperty("orderid", r.get("orderid").getAsString());
        d.addProperty("is_refund", r.get("is_refund").getAsString());
        return DesApi.ok("撤销成功", d);
    }

    static JsonObject updatePwd(Request r, State state, State.Terminal t) {
        return MerchantApi.newPassword(state.staff(t.shop, r.param("username")), r.param("password"),
                r.param("newpassword"), "原密码错误", "密码修改成功");
    }

    static JsonObject merSummary(SignedApi.Call c) {
        State.Staff st = c.state.staff(c.terminal.shop, c.param("staff_account"));
        if (st == null) {
            return SignedApi.fail("10004", "员工不存在");
        }
        // The shift's orders and refunds only, through mer_gather's sums.
        State shift = new State();
        for (PayApi.Order o : c.state.orders) {
            if (o.shop == c.terminal.shop && c.terminal.key.equals(o.apikey) && st.mid.equals(o.mid)) {
                shift.orders.add(o);
            }
        }
        for (RefundApi.Refund f : c.state.refunds) {
            if (c.terminal.key.equals(f.apikey) && st.mid.equals(f.mid)) {
                shift.refunds.add(f);
            }
        }
        long from = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        return OrderApi.merGather(new SignedApi.Call(request("order_time_s", String.valueOf(from), "order_time_e",
                String.valueOf(PayApi.now())), shift, c.terminal));
    }

    // ---- helpers ----

    /** mer_gather of the shop between two times. */
    static JsonObject gather(State state, int shop, String start, String end) {
        return OrderApi.merGather(new SignedApi.Call(request("order_time_s", start, "order_time_e", end), state,
                anyTerminal(state, shop)));
    }

    /** payapi/pay/order_list of the shop with these k, v parameters. */
    static JsonObject orderList(State state, int shop, String... kv) {
        return OrderApi.orderList(new SignedApi.Call(request(kv), state, anyTerminal(state, shop)));
    }

    /** The terminal of a DES protocol call, or one of its seller's shop. */
    static State.Terminal terminalOf(DesApi.Call c) {
        return c.terminal != null ? c.terminal : anyTerminal(c.state, c.shop());
    }

    static State.Terminal anyTerminal(State state, int shop) {
        for (State.Terminal t : state.terminals) {
            if (t.shop == shop) {
                return t;
            }
        }
        State.Terminal t = new State.Terminal();
        t.key = "";
        t.shop = shop;
        return t;
    }

    /** A request carrying the k, v pairs as its parameters, for reusing the endpoints of the other classes. */
    static Request request(String... kv) {
        StringBuilder q = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            q.append(q.length() == 0 ? "" : "&").append(kv[i]).append('=')
                    .append(URLEncoder.encode(kv[i + 1] == null ? "" : kv[i + 1], StandardCharsets.UTF_8));
        }
        Map<String, List<String>> headers = new LinkedHashMap<>();
        headers.put("Host", Collections.singletonList(SignedApi.HOST));
        return new Request("POST", URI.create("http://" + SignedApi.HOST + "/?" + q), headers, new byte[0]);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
