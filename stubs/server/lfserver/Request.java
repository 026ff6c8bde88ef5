// Part of lfserver, the replacement of the app's server for tests and local runs:
// one HTTP request as the handlers see it (host and path from the proxy request line, query and
// form fields, multipart files, raw body).
package lfserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public final class Request {
    public final String method;
    /** Host of the absolute URI of a proxied request, else of the Host header. */
    public final String host;
    /** Path without the leading "/". */
    public final String path;
    /** True when the request came straight to 127.0.0.1 (origin-form request line), not through the proxy setting. */
    public final boolean direct;
    /** Header names in lower case, first value each. */
    public final Map<String, String> headers = new LinkedHashMap<>();
    /** Query parameters, then form fields (url-encoded or multipart text parts). */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Multipart parts that carry a filename. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final byte[] body;

    Request(String method, URI uri, Map<String, List<String>> hdrs, byte[] body) {
        this.method = method;
        for (Map.Entry<String, List<String>> e : hdrs.entrySet()) {
            if (e.getKey() != null && !e.getValue().isEmpty()) {
                headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
            }
        }
        direct = uri.getHost() == null;
        String h = direct ? header("host").replaceFirst(":\\d+$", "") : uri.getHost();
        host = h.toLowerCase(Locale.ROOT);
        String p = uri.getPath() == null ? "" : uri.getPath();
        path = p.startsWith("/") ? p.substring(1) : p;
        this.body = body;
        parseForm(uri.getRawQuery(), StandardCharsets.UTF_8, params);
        String type = header("content-type").toLowerCase(Locale.ROOT);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            Charset cs = charset(type);
            parseForm(new String(body, cs), cs, params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(header("content-type"), body, params, files);
        }
    }

    static Request read(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new Request(ex.getRequestMethod(), ex.getRequestURI(), ex.getRequestHeaders(), in.readAllBytes());
        }
    }

    /** The parameter's value, "" when absent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** The header's value (name in any case), "" when absent. */
    public String header(String name) {
        String v = headers.get(name.toLowerCase(Locale.ROOT));
        return v == null ? "" : v;
    }

    /** True when the body was a form (url-encoded or multipart), so it is not raw text. */
    public boolean isForm() {
        String type = header("content-type").toLowerCase(Locale.ROOT);
        return type.startsWith("application/x-www-form-urlencoded") || type.startsWith("multipart/form-data");
    }

    public String bodyText() {
        return new String(body, charset(header("content-type").toLowerCase(Locale.ROOT)));
    }

    /** Adds "k=v&k=v" (URL-encoded) to the map; later values win. */
    public static void parseForm(String text, Charset cs, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
        }
    }

    private static Charset charset(String type) {
        int i = type.indexOf("charset=");
        if (i >= 0) {
            try {
                return Charset.forName(type.substring(i + 8).split("[;\\s]")[0].replace("\"", ""));
            } catch (Exception ignored) {
                // unknown charset names fall back to UTF-8
            }
        }
        return StandardCharsets.UTF_8;
    }

    /** Splits a multipart/form-data body; text parts go to fields (UTF-8), parts with a filename to files. */
    private static void parseMultipart(String type, byte[] body, Map<String, String> fields, Map<String, byte[]> files) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so indexes in the string are byte offsets.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int pos = all.indexOf(boundary);
        while (pos >= 0) {
            int start = pos + boundary.length();
            if (all.startsWith("--", start)) {
                break;
            }
            int next = all.indexOf("\r\n" + boundary, start);
            if (next < 0) {
                break;
            }
            String part = all.substring(start, next);
            if (part.startsWith("\r\n")) {
                part = part.substring(2);
            }
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String head = part.substring(0, split);
                byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
                String name = attribute(head, "name");
                String filename = attribute(head, "filename");
                if (name != null) {
                    if (filename != null) {
                        files.put(name, content);
                    } else {
                        fields.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next + 2;
        }
    }

    private static String attribute(String head, String attr) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?i)[;\\s]" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }
}
