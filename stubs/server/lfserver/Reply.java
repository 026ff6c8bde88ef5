// Part of lfserver, the replacement of the app's server for tests and local runs:
// one HTTP answer (status code, content type, body) and the JSON writers the server uses.
package lfserver;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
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

    /**
     * Adds the model's public fields of these names to o as text (numbers written out, null left null), the
     * form the app's beans read; with a null model each is "".
     */
    public static JsonObject put(JsonObject o, Object model, String... names) {
        for (String n : names) {
            try {
                Object v = model == null ? "" : model.getClass().getField(n).get(model);
                o.addProperty(n, v == null ? null : String.valueOf(v));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no field " + n, e);
            }
        }
        return o;
    }

    /** The rows of the items that pass the filter, in their order. */
    public static <T> JsonArray list(List<T> all, Predicate<T> filter, Function<T, JsonObject> row) {
        JsonArray list = new JsonArray();
        for (T t : all) {
            if (filter.test(t)) {
                list.add(row.apply(t));
            }
        }
        return list;
    }
}
