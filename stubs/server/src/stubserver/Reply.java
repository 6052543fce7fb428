package stubserver;

import java.nio.charset.StandardCharsets;

/**
 * What a handler answers. Nearly always the envelope {"errCode":int,"errMsg":"...","data":...}
 * (0 = success), sent with HTTP 200; raw bytes for files.
 */
public final class Reply {

    final int status;
    final String contentType;
    final byte[] body;
    /** errCode of an envelope, for the request log (null for files). */
    final Integer errCode;

    private Reply(int status, String contentType, byte[] body, Integer errCode) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.errCode = errCode;
    }

    /** errCode 0 with data (data may be null, a Row, a List, a String or a number). */
    public static Reply ok(Object data) {
        return envelope(0, "成功", data);
    }

    /** errCode 0 with a message the app may show, and data. */
    public static Reply ok(String msg, Object data) {
        return envelope(0, msg, data);
    }

    /** A failure: errCode (non-zero) and the message the app toasts; data null. */
    public static Reply err(int errCode, String msg) {
        return envelope(errCode, msg, null);
    }

    /** Any envelope, e.g. code 2000 with data for the version check. */
    public static Reply envelope(int errCode, String msg, Object data) {
        Row r = Row.of("errCode", errCode, "errMsg", msg, "data", data);
        return new Reply(200, "application/json; charset=utf-8",
                Json.write(r).getBytes(StandardCharsets.UTF_8), errCode);
    }

    /** A JSON body that is not the envelope (none of the app's calls needs one so far). */
    public static Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8",
                Json.write(value).getBytes(StandardCharsets.UTF_8), null);
    }

    /** File bytes. */
    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body, null);
    }

    /** HTTP status with a short text body (404 for unknown files and actions). */
    public static Reply status(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), null);
    }

    /**
     * Stops a handler with a failure envelope from anywhere below it:
     * {@code throw Reply.fail(40001, "验证码错误");}
     */
    public static Fail fail(int errCode, String msg) {
        return new Fail(err(errCode, msg));
    }

    /** Thrown by Reply.fail / Request.requireUser; the server sends its reply. */
    public static final class Fail extends RuntimeException {
        final Reply reply;

        Fail(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }
}
