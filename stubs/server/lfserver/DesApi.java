// Part of lfserver, the replacement of the app's server for tests and local runs:
// the DES protocol of host api.payserver.example (path = API method name): header "lfkey" names a terminal
// or seller key; the request "data" (form field, multipart field or raw body) and the answer
// {status:"1", info, data} are Base64(DES(...)) with that key's secret.
package lfserver;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class DesApi {
    public static final String HOST = "api.payserver.example";

    /** Answers a call with a known key and a readable body; returns the whole JSON answer (see ok/fail). */
    public interface Handler {
        JsonObject handle(Call call) throws Exception;
    }

    public static final class Call {
        public final Request request;
        public final State state;
        public final String key;
        /** Exactly one of terminal and seller is set, after the key in the lfkey header. */
        public final State.Terminal terminal;
        public final State.Seller seller;
        /** The decrypted "k=v&k=v" text, split (values are taken as they are, not URL-decoded). */
        public final Map<String, String> params;

        Call(Request request, State state, String key, State.Terminal terminal, State.Seller seller,
                Map<String, String> params) {
            this.request = request;
            this.state = state;
            this.key = key;
            this.terminal = terminal;
            this.seller = seller;
            this.params = params;
        }

        /** The decrypted parameter's value, "" when absent. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The shop of the key. */
        public int shop() {
            return terminal != null ? terminal.shop : seller.shop;
        }
    }

    private DesApi() {
    }

    /** Registers http://api.payserver.example/method. */
    public static void register(StubServer server, String method, Handler h) {
        server.endpoint(HOST, method, r -> answer(server.state(), r, h));
    }

    static Reply answer(State state, Request r, Handler h) throws Exception {
        String key = r.header("lfkey");
        State.Terminal t = state.terminal(key);
        State.Seller s = t == null ? state.seller(key) : null;
        if (t == null && s == null) {
            // plain text: it does not decrypt, so the app treats the key as invalid
            return Reply.text(200, "授权失败，key无效");
        }
        String secret = t != null ? t.secret : s.secret;
        String cipher = r.params.containsKey("data") ? r.params.get("data") : r.isForm() ? "" : r.bodyText();
        Map<String, String> params = new LinkedHashMap<>();
        if (!cipher.trim().isEmpty()) {
            String plain = Crypto.desDecrypt(cipher, secret);
            if (plain == null) {
                return encrypted(fail("数据解密失败"), secret);
            }
            for (String pair : plain.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
                }
            }
        }
        return encrypted(h.handle(new Call(r, state, key, t, s, params)), secret);
    }

    private static Reply encrypted(JsonObject answer, String secret) {
        return Reply.text(200, Crypto.desEncrypt(Reply.GSON.toJson(answer), secret));
    }

    /** {"status":"1","info":info,"data":data} (data left out when null). */
    public static JsonObject ok(String info, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.addProperty("info", info);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    /** {"status":"0","info":info}. */
    public static JsonObject fail(String info) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.addProperty("info", info);
        return o;
    }
}
