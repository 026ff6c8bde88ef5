// Part of lfserver, the replacement of the app's server for tests and local runs:
// the signed protocol of host api2.example (util.MyHttpUtils): url-encoded form posts signed with MD5 and the
// terminal secret; JSON answers with status "10000" on success, else another status and a message.
package lfserver;

import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonObject;

public final class SignedApi {
    public static final String HOST = "api2.example";

    /** Answers a call whose apikey and sign are already checked; returns the whole JSON answer. */
    public interface Handler {
        JsonObject handle(Call call) throws Exception;
    }

    public static final class Call {
        public final Request request;
        public final State state;
        /** The terminal named by the apikey parameter. */
        public final State.Terminal terminal;

        Call(Request request, State state, State.Terminal terminal) {
            this.request = request;
            this.state = state;
            this.terminal = terminal;
        }

        public String param(String name) {
            return request.param(name);
        }
    }

    private SignedApi() {
    }

    /** Registers http://api2.example/path. */
    public static void register(StubServer server, String path, Handler h) {
        server.endpoint(HOST, path, r -> Reply.json(200, answer(server.state(), r, h)));
    }

    private static JsonObject answer(State state, Request r, Handler h) throws Exception {
        State.Terminal t = state.terminal(r.param("apikey"));
        if (t == null) {
            return fail("10004", "终端key无效");
        }
        if (!r.param("sign").equalsIgnoreCase(sign(r.params, t.secret))) {
            return fail("10003", "签名错误");
        }
        return h.handle(new Call(r, state, t));
    }

    /** md5 of the non-empty params except sign, sorted by key, "k=v&k=v" + "&signkey=" + secret. */
    public static String sign(Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().equals("sign") || e.getValue() == null || e.getValue().isEmpty()) {
                continue;
            }
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return Crypto.md5(sb + "&signkey=" + secret);
    }

    /** {"status":"10000","message":"成功"}; add the answer's fields to it. */
    public static JsonObject ok() {
        return Reply.message("10000", "成功");
    }

    public static JsonObject fail(String status, String message) {
        return Reply.message(status, message);
    }
}
