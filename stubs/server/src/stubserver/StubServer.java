package stubserver;

/*
 * The core of the stand-in server: HTTP, routing, parameters, the envelope, the store.
 *
 * HOW TO ADD AN AREA (a group of actions) without touching the other files:
 *  1. New file src/stubserver/Wallet.java (any name; one class per area):
 *
 *       final class Wallet {
 *           static void register(Routes r) {
 *               r.on("UserCenter/Wallet/balance", Wallet::balance);   // key = Module/Controller/action
 *           }
 *           static Reply balance(Request rq) {                         // a Handler: Request -> Reply
 *               Row u = rq.requireUser();                // user from "userid" (4009 when unknown);
 *                                                        // rq.user() gives null instead; rq.user("user")
 *                                                        // for calls that name it "user"
 *               String page = rq.param("page", "1");     // a form/query/multipart text parameter
 *               String id = rq.need("card_id");          // must be there, else errCode 4006
 *               Uploads.Upload f = rq.file("pic");       // a multipart file (rq.firstFile() for any)
 *               List<Row> cards = rq.store.where("cards", "userid", u.s("userid"));
 *               if (cards.isEmpty()) return Reply.err(4011, "暂无信息");  // errCode + text the app toasts
 *               // throw Reply.fail(code, msg) stops from any depth with that failure
 *               return Reply.ok(Row.of("balance", u.str("balance")));     // {"errCode":0,"errMsg":"成功","data":...}
 *           }                                            // Reply.ok("已取消", data), Reply.envelope(2000, msg, data)
 *       }
 *  2. Add one line "Wallet.register(r);" to Main.areas (the single list of areas).
 *  3. Seed data: put a file seed-wallet.json beside seed.json ({"cards":[...], "settings":{...}});
 *     all seed files are read at start and at every reset(), arrays of the same name joined.
 *     A table is rq.store.table("cards") (a List<Row>, create rows with rq.store.insert("cards", row),
 *     which gives the next "id"); rq.store.find/where/byId look rows up; rq.store.settings() holds
 *     single values; rq.store.user(id) / userByPhone(phone) the accounts ("users" table, see Account).
 *     Row: s(k) text or null, str(k) text or "", i(k), d(k), rows(k) nested list, pick(k...) a copy
 *     of some keys as texts (use it to build replies: send ids and numbers as strings, as the app
 *     reads String fields; never send null where the app switches on a value).
 *  Also: rq.store.sms.send(phone) / verify(phone, code) (errCode 40001 when wrong or stale) for SMS
 *  codes; rq.store.uploads.save("dir", upload) keeps a file and gives its name under Public/uploads/.
 *  Handlers run one at a time (a global lock), so no care is needed for concurrency.
 *
 * Static API for tests in the same JVM: start(port), reset(), outbox(phone), setLatestVersion(...),
 * store(), stop(). Manual tries: GET /_outbox?phone=... gives the last code sent to that phone.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    private static StubServer running;
    private static Store store;
    private static Routes routes;
    private static final boolean QUIET = Boolean.getBoolean("stubserver.quiet");

    private final HttpServer http;
    private final ExecutorService pool;
    private final int port;

    private StubServer(HttpServer http, ExecutorService pool, int port) {
        this.http = http;
        this.pool = pool;
        this.port = port;
    }

    // ---------------------------------------------------------------- static API

    /**
     * Starts the server on 127.0.0.1:port with the seed loaded; when one is already running,
     * returns it as it is (whatever port was asked).
     */
    public static synchronized StubServer start(int port) {
        if (running != null) {
            return running;
        }
        if (routes == null) {
            Routes r = new Routes();
            Main.areas(r);
            routes = r;
        }
        if (store == null) {
            store = new Store(Store.loadSeed());
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            ExecutorService pool = Executors.newCachedThreadPool(task -> {
                Thread t = new Thread(task, "stubserver");
                t.setDaemon(true);
                return t;
            });
            http.setExecutor(pool);
            http.createContext("/", StubServer::exchange);
            // started from a daemon thread, the server's dispatcher thread is a daemon too,
            // so a test JVM can end with the server still running
            Thread starter = new Thread(http::start, "stubserver-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            running = new StubServer(http, pool, http.getAddress().getPort());
            return running;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub server on port " + port + ": " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting the stub server", e);
        }
    }

    /** Stops the running server, if any (the data stays until reset()). */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    /** Reloads the seed files: every table, setting, SMS code and upload goes back to the seed. */
    public static synchronized void reset() {
        store = new Store(Store.loadSeed());
    }

    /** The last SMS code sent to this phone, or null. */
    public static synchronized String outbox(String phone) {
        return store().sms.last(phone);
    }

    /**
     * Sets the newest version the version check announces (reset() brings back the seed's:
     * versionCode 1, "1.0", the app's own, so a normal start hears "no update").
     */
    public static synchronized void setLatestVersion(int versionCode, String versionName, boolean mustUpdate) {
        Row v = store().settings().row("version");
        if (v == null) {
            v = new Row();
            store().settings().put("version", v);
        }
        v.put("version_code", String.valueOf(versionCode));
        v.put("version_name", versionName);
        v.put("is_must", mustUpdate ? "1" : "0");
    }

    /** The data, for tests that look at or prepare it (call under no other lock). */
    public static synchronized Store store() {
        if (store == null) {
            store = new Store(Store.loadSeed());
        }
        return store;
    }

    /** The port this server listens on. */
    public int port() {
        return port;
    }

    /** java stubserver.StubServer [port]: starts on the port (default 18089) and blocks. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        StubServer s = start(port);
        System.out.println("stub server on 127.0.0.1:" + s.port() + " (" + routes.size() + " actions, seed "
                + Store.seedDir() + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private static void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        String label;
        Request rq = null;
        try {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            URI uri = ex.getRequestURI();
            String path = decodePath(uri.getRawPath());
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            List<String> seg = segments(path);
            Target t = target(seg);
            label = t.key != null ? t.key : path;
            synchronized (StubServer.class) {
                Store st = store();
                rq = new Request(ex.getRequestMethod(), host, path, t.key, st);
                rq.addQuery(uri.getRawQuery());
                for (int k = 0; k + 1 < t.extra.size(); k += 2) {
                    rq.putParam(t.extra.get(k), t.extra.get(k + 1));
                }
                rq.addBody(ex.getRequestHeaders().getFirst("Content-Type"), body);
                if (t.file != null) {
                    reply = st.uploads.serve(t.file);
                } else if ("_outbox".equals(t.key)) {
                    String phone = rq.param("phone");
                    String code = phone == null ? null : st.sms.last(phone);
                    reply = code == null ? Reply.err(4011, "no code sent to " + phone)
                            : Reply.ok(Row.of("phone", phone, "code", code, "time", String.valueOf(st.sms.lastTime(phone))));
                } else {
                    Handler h = t.key == null ? null : routes.get(t.key);
                    if (h == null) {
                        reply = Reply.status(404, "no such action: " + label);
                    } else {
                        try {
                            reply = h.handle(rq);
                        } catch (Reply.Fail f) {
                            reply = f.reply;
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.envelope(5000, "服务器错误: " + e, null);
            label = String.valueOf(ex.getRequestURI());
        }
        if (!QUIET) {
            System.err.println("[stubserver] " + ex.getRequestMethod() + " " + label
                    + (rq == null || rq.params().isEmpty() ? "" : " " + rq.params())
                    + (rq == null || rq.files().isEmpty() ? "" : " files=" + rq.files().keySet())
                    + " -> " + (reply.errCode != null ? "errCode " + reply.errCode : "HTTP " + reply.status
                    + " " + reply.body.length + " bytes"));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private static String decodePath(String raw) {
        if (raw == null) {
            return "/";
        }
        try {
            return URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return raw;
        }
    }

    private static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out;
    }

    /** Where a path leads: an action key (plus ThinkPHP-style /name/value pairs), or an upload. */
    private static final class Target {
        String key;
        String file;
        List<String> extra = new ArrayList<>();
    }

    /**
     * <prefix>/.../index.php/Module/Controller/action[/k/v...] → "Module/Controller/action";
     * .../Public/uploads/<name> → the file <name>; /_outbox → "_outbox";
     * anything else → the path after its first segment (chang_zhi, app, community, ...).
     */
    private static Target target(List<String> seg) {
        Target t = new Target();
        if (seg.size() == 1 && seg.get(0).equals("_outbox")) {
            t.key = "_outbox";
            return t;
        }
        for (int i = 0; i + 1 < seg.size(); i++) {
            if (seg.get(i).equals("Public") && seg.get(i + 1).equals("uploads")) {
                t.file = String.join("/", seg.subList(i + 2, seg.size()));
                return t;
            }
        }
        int ix = seg.indexOf("index.php");
        if (ix >= 0) {
            List<String> rest = seg.subList(ix + 1, seg.size());
            if (rest.size() >= 3) {
                t.key = rest.get(0) + "/" + rest.get(1) + "/" + rest.get(2);
                t.extra.addAll(rest.subList(3, rest.size()));
            } else {
                t.key = String.join("/", rest);
            }
            return t;
        }
        t.key = seg.size() > 1 ? String.join("/", seg.subList(1, seg.size())) : String.join("/", seg);
        return t;
    }
}
