// Part of lfserver, the replacement of the app's server for tests and local runs:
// one HTTP answer (status code, content type, body) and the JSON writers the server uses.
package lfserver;

import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Reply {
    /** Compact JSON, without HTML escaping (so "=" and "&" stay readable). */
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Indented JSON, for state dumps. */
    public static final Gson PRETTY = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    public final int code;
    public final String contentType;
    public final byte[] body;

    public Reply(int code, String contentType, byte[] body) {
        this.code = code;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply json(int code, JsonElement json) {
        return new Reply(code, "application/json; charset=UTF-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply text(int code, String text) {
        return new Reply(code, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** {"status": status, "message": message}, the shape of this server's own errors. */
    public static JsonObject message(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }
}
