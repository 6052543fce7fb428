package stubserver;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One request as a handler sees it: the action key, the parameters (query string,
 * x-www-form-urlencoded body and the text parts of a multipart body, all merged; later ones win),
 * the uploaded files of a multipart body, and the store.
 */
public final class Request {

    public final String method;
    /** Host the app addressed (203.0.113.10, 203.0.113.1 ...). */
    public final String host;
    /** Decoded path of the request target. */
    public final String path;
    /** The action key this request was routed to. */
    public final String key;
    public final Store store;

    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, Uploads.Upload> files = new LinkedHashMap<>();

    Request(String method, String host, String path, String key, Store store) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.key = key;
        this.store = store;
    }

    // ---------------------------------------------------------------- parameters

    /** A parameter's value, or null when it was not sent. */
    public String param(String name) {
        return params.get(name);
    }

    /** A parameter's value, or def when it was not sent or is empty. */
    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** A parameter that must be there: not sent, empty or "null" stops the handler with 4006. */
    public String need(String name) {
        String v = params.get(name);
        if (!given(v)) {
            throw Reply.fail(4006, "参数不完整: " + name);
        }
        return v.trim();
    }

    /** Whether the parameter was sent with a real value (not empty, not the text "null"). */
    public boolean has(String name) {
        return given(params.get(name));
    }

    static boolean given(String v) {
        return v != null && !v.trim().isEmpty() && !"null".equals(v.trim());
    }

    /** All parameters (read only). */
    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    /** The uploaded file of this field, or null. */
    public Uploads.Upload file(String field) {
        return files.get(field);
    }

    /** The first uploaded file, whatever its field, or null. */
    public Uploads.Upload firstFile() {
        return files.isEmpty() ? null : files.values().iterator().next();
    }

    /** All uploaded files by field (read only). */
    public Map<String, Uploads.Upload> files() {
        return Collections.unmodifiableMap(files);
    }

    // ---------------------------------------------------------------- current user

    /** The user named by the "userid" parameter, or null. */
    public Row user() {
        return user("userid");
    }

    /** The user whose userid is in this parameter (some calls name it "user"), or null. */
    public Row user(String param) {
        String id = params.get(param);
        return given(id) ? store.user(id.trim()) : null;
    }

    /** Like user(), but a missing or unknown user stops the handler with 4009. */
    public Row requireUser() {
        return requireUser("userid");
    }

    public Row requireUser(String param) {
        Row u = user(param);
        if (u == null) {
            throw Reply.fail(4009, "用户不存在，请重新登录");
        }
        return u;
    }

    // ---------------------------------------------------------------- parsing

    void putParam(String name, String value) {
        params.put(name, value);
    }

    void addQuery(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    void addBody(String contentType, byte[] body) {
        if (body.length == 0) {
            return;
        }
        String ct = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (ct.startsWith("multipart/")) {
            String boundary = attribute(contentType, "boundary");
            if (boundary != null) {
                multipart(body, boundary);
            }
        } else if (ct.isEmpty() || ct.startsWith("application/x-www-form-urlencoded") || ct.startsWith("text/plain")) {
            addQuery(new String(body, StandardCharsets.UTF_8).trim());
        }
    }

    /** value of name=... in a header like multipart/form-data; boundary=xyz */
    private static String attribute(String header, String name) {
        for (String part : header.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private void multipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return; // closing delimiter
            }
            start = skipLine(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                return;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            part(body, start, end);
            pos = next;
        }
    }

    private void part(byte[] body, int start, int end) {
        Map<String, String> headers = new LinkedHashMap<>();
        int p = start;
        while (p < end) {
            int eol = p;
            while (eol < end && body[eol] != '\n') {
                eol++;
            }
            int lineEnd = eol > p && body[eol - 1] == '\r' ? eol - 1 : eol;
            String line = new String(body, p, lineEnd - p, StandardCharsets.UTF_8);
            p = Math.min(eol + 1, end);
            if (line.isEmpty()) {
                break;
            }
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        String disposition = headers.getOrDefault("content-disposition", "");
        String name = attribute(disposition, "name");
        String fileName = attribute(disposition, "filename");
        if (name == null) {
            return;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(body, p, Math.max(0, end - p));
        if (fileName != null) {
            files.put(name, new Uploads.Upload(name, fileName, headers.get("content-type"), data.toByteArray()));
        } else {
            params.put(name, new String(data.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    private static int skipLine(byte[] b, int from) {
        int i = from;
        while (i < b.length && b[i] != '\n') {
            i++;
        }
        return Math.min(i + 1, b.length);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
