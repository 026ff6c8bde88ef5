// lfserver.StubServer: a replacement of the app's server for tests and local runs. It listens on
// 127.0.0.1 as the app's HTTP proxy (http.proxyHost/http.proxyPort) and HTTPS proxy (https.proxyHost/
// https.proxyPort = tlsPort(): a CONNECT tunnel whose TLS ends here, with the certificate of tls.p12 for the
// app's hosts), routes each request on host + path to a registered endpoint, and computes every answer from
// the request and its in-memory state.
// Control commands (help, state, quit, ...) are read from stdin and served at /control/<command>.
package lfserver;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StubServer {
    /** Answers one request routed to it. Runs while the server's lock is held, so it may change the state freely. */
    public interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    /** A control command; args come from "name k=v k=v" on the console or from the query of /control/name. */
    public interface Command {
        String run(Map<String, String> args) throws Exception;
    }

    private final State state;
    private final HttpServer http;
    private final ServerSocket tunnel;
    private static SSLContext tls;
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    private final Map<String, Command> commands = new LinkedHashMap<>();
    private final Map<String, String> usage = new LinkedHashMap<>();
    private final CountDownLatch stopped = new CountDownLatch(1);

    private StubServer(int port, State state) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

        command("help", "help: lists the commands", args -> String.join("\n", usage.values()));
        command("state", "state: prints the server state as JSON", args -> state.toJson());
        command("quit", "quit: stops the server", args -> {
            Thread t = new Thread(() -> {
                try {
                    Thread.sleep(100); // lets an HTTP caller get the answer first
                } catch (InterruptedException ignored) {
                    // stopping anyway
                }
                stop();
            });
            t.start();
            return "bye";
        });

        // Each area adds its endpoints (and commands) here.
        MerchantApi.register(this);
        DeviceApi.register(this);
        PayApi.register(this);
        OrderApi.register(this);
        RefundApi.register(this);
        LegacyApi.register(this);
        SettingApi.register(this);
        ShopApi.register(this);
        DepositApi.register(this);
        MemberApi.register(this);
        CouponApi.register(this);
    }

    /** Starts a server with the seed state on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        return start(port, State.loadSeed());
    }

    /** Starts a server with the given state on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port, State state) throws IOException {
        StubServer s = new StubServer(port, state);
        s.http.start();
        Thread t = new Thread(s::tunnel, "lfserver-tls");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Port of the HTTPS proxy: https.proxyHost=127.0.0.1, https.proxyPort=tlsPort(). */
    public int tlsPort() {
        return tunnel.getLocalPort();
    }

    /** TLS with the key and certificate of lfserver/tls.p12 (password lfserver), which it also trusts. */
    public static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            try (InputStream in = StubServer.class.getResourceAsStream("tls.p12")) {
                char[] password = "lfserver".toCharArray();
                KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(in, password);
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(store, password);
                TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(store);
                tls = SSLContext.getInstance("TLS");
                tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    public State state() {
        return state;
    }

    public void stop() {
        if (stopped.getCount() > 0) {
            http.stop(0);
            try {
                tunnel.close();
            } catch (IOException ignored) {
                // stopping anyway
            }
            stopped.countDown();
        }
    }

    /** Waits until stop() or the quit command. */
    public void awaitStop() throws InterruptedException {
        stopped.await();
    }

    /** Registers the endpoint for http://host/path (path with or without its leading "/"). */
    public void endpoint(String host, String path, Endpoint e) {
        endpoints.put(key(host, path), e);
    }

    /** Registers a control command; usage is its line in help. */
    public void command(String name, String usageLine, Command c) {
        commands.put(name, c);
        usage.put(name, usageLine);
    }

    /** Runs a control command as the console and /control/ do. */
    public String command(String name, Map<String, String> args) throws Exception {
        Command c = commands.get(name);
        if (c == null) {
            throw new IllegalArgumentException("unknown command: " + name + " (try help)");
        }
        synchronized (this) {
            return c.run(args);
        }
    }

    /** Runs one console line: "name k=v k=v". */
    public String console(String line) {
        String[] words = line.trim().split("\\s+");
        Map<String, String> args = new LinkedHashMap<>();
        for (int i = 1; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            args.put(eq < 0 ? words[i] : words[i].substring(0, eq), eq < 0 ? "" : words[i].substring(eq + 1));
        }
        try {
            return command(words[0], args);
        } catch (Exception e) {
            return "error: " + e.getMessage();
        }
    }

    private static String key(String host, String path) {
        return host.toLowerCase() + "/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(Request.read(ex));
        } catch (Exception e) {
            reply = Reply.json(500, Reply.message("500", "服务器内部错误: " + e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            ex.close();
        }
    }

    /** Accepts the HTTPS proxy's connections until stop(). */
    private void tunnel() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                Thread t = new Thread(() -> relay(client), "lfserver-tunnel");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    /**
     * One tunnel: answers the CONNECT request, ends its TLS here whatever host it names, and hands the
     * requests inside to the HTTP side, where the Host header routes them.
     */
    private void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String head = "";
            while (!head.endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head += (char) b;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket secure = (SSLSocket) tls().getSocketFactory().createSocket(c, "127.0.0.1", c.getPort(), true);
            secure.setUseClientMode(false);
            try (Socket plain = new Socket(InetAddress.getLoopbackAddress(), port())) {
                Thread up = new Thread(() -> copy(secure, plain), "lfserver-tunnel-up");
                up.setDaemon(true);
                up.start();
                copy(plain, secure);
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.close();
        } catch (IOException ignored) {
            // one side closed: the tunnel ends
        }
    }

    private Reply route(Request r) throws Exception {
        boolean local = r.direct || r.host.equals("127.0.0.1") || r.host.equals("localhost");
        if (local && r.path.startsWith("control/")) {
            String name = r.path.substring("control/".length());
            if (!commands.containsKey(name)) {
                return Reply.text(404, "unknown command: " + name + " (try /control/help)");
            }
            String out = command(name, r.params);
            return out.startsWith("{") || out.startsWith("[")
                    ? new Reply(200, "application/json; charset=UTF-8", out.getBytes(StandardCharsets.UTF_8))
                    : Reply.text(200, out);
        }
        Endpoint e = endpoints.get(key(r.host, r.path));
        if (e == null) {
            return Reply.json(404, Reply.message("404", "接口不存在: " + r.host + "/" + r.path));
        }
        synchronized (this) {
            return e.handle(r);
        }
    }

    /** java lfserver.StubServer [port]: starts the server and reads control commands from stdin. */
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        out.println("stub server on 127.0.0.1:" + s.port() + " (HTTPS proxy: 127.0.0.1:" + s.tlsPort() + ")");
        Thread console = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) {
                        out.println(s.console(line));
                    }
                }
            } catch (IOException ignored) {
                // no console: the server keeps running until /control/quit
            }
        });
        console.setDaemon(true);
        console.start();
        s.awaitStop();
    }
}
