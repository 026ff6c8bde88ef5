// Part of lfserver, the replacement of the app's server for tests and local runs:
// app update (checkAppUpdate, DES protocol) and the update files it names, served at
// https://download.payserver.example/lfys/download?version=<version>; fixed-QR payments and the push
// message that tells the terminal about one.
//
// Rules: checkAppUpdate answers the newest release of the client_id sent (the app sends 8); the seed's
// release has the app's own versionCode 1, so the app is up to date until the command "release" publishes
// a newer one. A release's file is made from the release itself: size bytes repeating
// "lfys <version>\n". The command "fixqr_pay" records a fixed-QR order the customer has paid and prints
// the push message (FixQrcodeEntity JSON) for it; a test hands that text to PushManager.deliverMessage.
package lfserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.gson.JsonObject;

public final class SettingApi {
    public static final String DOWNLOAD_HOST = "download.payserver.example";

    /** One published version of the app. */
    public static final class Release {
        public String client_id;
        public String version;
        public int versionCode;
        public String desc;
        public int size;
    }

    private SettingApi() {
    }

    public static void register(StubServer server) {
        DesApi.register(server, "checkAppUpdate", SettingApi::checkAppUpdate);
        server.endpoint(DOWNLOAD_HOST, "lfys/download", r -> download(server.state(), r));
        server.command("release", "release version=<name> versionCode=<n> [desc=<text>] [size=<bytes>]"
                + " [client_id=8]: publishes a new version of the app", args -> release(server.state(), args));
        server.command("fixqr_pay", "fixqr_pay money=<yuan> [apikey=T10001] [channel=wxpay] [qrname=<name>]"
                + " [remarks=<text>]: a customer pays a fixed QR code; prints the push message for the terminal",
                args -> fixQrPay(server.state(), args));
    }

    /** client_id: the newest release of that client, data {version, versionCode, desc, downurl}. */
    static JsonObject checkAppUpdate(DesApi.Call c) {
        Release newest = null;
        for (Release r : c.state.releases) {
            if (r.client_id.equals(c.param("client_id")) && (newest == null || r.versionCode > newest.versionCode)) {
                newest = r;
            }
        }
        if (newest == null) {
            return DesApi.fail("没有该客户端的版本");
        }
        JsonObject data = new JsonObject();
        data.addProperty("version", newest.version);
        data.addProperty("versionCode", newest.versionCode);
        data.addProperty("desc", newest.desc);
        data.addProperty("downurl", "https://" + DOWNLOAD_HOST + "/lfys/download?version=" + newest.version);
        return DesApi.ok("获取成功", data);
    }

    static Reply download(State state, Request r) {
        for (Release rel : state.releases) {
            if (rel.version.equals(r.param("version"))) {
                return new Reply(200, "application/vnd.android.package-archive", file(rel));
            }
        }
        return Reply.text(404, "no version " + r.param("version"));
    }

    /** The release's file: size bytes repeating "lfys <version>\n". */
    public static byte[] file(Release rel) {
        byte[] unit = ("lfys " + rel.version + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[rel.size];
        for (int i = 0; i < out.length; i++) {
            out[i] = unit[i % unit.length];
        }
        return out;
    }

    static String release(State state, Map<String, String> args) {
        Release r = new Release();
        r.client_id = args.getOrDefault("client_id", "8");
        r.version = args.getOrDefault("version", "");
        r.desc = args.getOrDefault("desc", "");
        try {
            r.versionCode = Integer.parseInt(args.getOrDefault("versionCode", ""));
            r.size = Integer.parseInt(args.getOrDefault("size", "1048576"));
        } catch (NumberFormatException e) {
            return "error: versionCode and size are numbers";
        }
        if (r.version.isEmpty()) {
            return "error: version=<name> missing";
        }
        state.releases.add(r);
        return "released " + r.version + " (versionCode " + r.versionCode + ", " + r.size + " bytes)";
    }

    /** Records a paid fixed-QR order and returns the push payload {type, data{...}} for its terminal. */
    static String fixQrPay(State state, Map<String, String> args) {
        State.Terminal t = state.terminal(args.getOrDefault("apikey", "T10001"));
        String channel = args.getOrDefault("channel", "wxpay");
        java.math.BigDecimal money = PayApi.money(args.get("money"));
        if (t == null || !PayApi.CHANNELS.contains(channel) || money == null || money.signum() <= 0) {
            return "error: needs a known apikey, channel alipay/wxpay/unpay/best and money > 0";
        }
        PayApi.Order o = PayApi.open(new PayApi.Order(), t, state.orders.size() + 1, "", channel, "2",
                "pay." + channel + ".qrcode");
        o.paytime = o.order_time;
        o.paystatus = "1";
        o.is_refund = "0";
        o.paymoney = PayApi.fmt(money);
        o.pri_paymoney = o.paymoney;
        o.coupon_fee = "0.00";
        o.storediscount = "0.00";
        o.refundmoney = "0.00";
        o.remarks = args.getOrDefault("remarks", "");
        o.buyer_account = PayApi.buyerOf(channel, Crypto.md5(o.orderid));
        o.fix_qrcode = "1";
        state.orders.add(o);

        JsonObject data = Reply.put(new JsonObject(), o, "orderid");
        data.addProperty("qrname", args.getOrDefault("qrname", "收款码1"));
        Reply.put(data, o, "paymoney");
        data.addProperty("addtime", String.valueOf(o.order_time));
        Reply.put(data, o, "m_paytype", "remarks", "paytime");
        data.addProperty("paystatus", 1);
        Reply.put(data, o, "trade_no");
        JsonObject push = new JsonObject();
        push.addProperty("type", "fix_qrcode");
        push.add("data", data);
        return Reply.GSON.toJson(push);
    }
}
