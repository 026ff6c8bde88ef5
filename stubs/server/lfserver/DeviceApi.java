// Part of lfserver, the replacement of the app's server for tests and local runs:
// device check-in (POST https://api.payserver.example/ifs/msg/devicealiasSign_in.msg, plain form in,
// plain JSON out); the last check-in of each terminal is kept in the state.
package lfserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class DeviceApi {
    private DeviceApi() {
    }

    public static void register(StubServer server) {
        server.endpoint(DesApi.HOST, "ifs/msg/devicealiasSign_in.msg", r -> Reply.json(200, checkIn(server.state(), r)));
    }

    /** apikey, sn, platform_id, channel, token. */
    static JsonObject checkIn(State state, Request r) {
        State.Terminal t = state.terminal(r.param("apikey"));
        if (t == null) {
            return Reply.message("10004", "终端key无效");
        }
        State.CheckIn ci = State.last(state.checkins, x -> x.apikey.equals(t.key));
        if (ci == null) {
            ci = new State.CheckIn();
            ci.apikey = t.key;
            state.checkins.add(ci);
        }
        ci.sn = r.param("sn").isEmpty() ? t.sn : r.param("sn");
        ci.platform_id = r.param("platform_id");
        ci.channel = r.param("channel");
        ci.token = r.param("token");
        ci.time = System.currentTimeMillis();

        JsonObject o = Reply.put(Reply.message("10000", "签到成功"), ci, "sn");
        o.addProperty("des", t.devicename);
        o.add("unreads", new JsonArray());
        return Reply.put(o, ci, "token", "channel", "platform_id");
    }
}
