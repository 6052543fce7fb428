package stubserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The SMS outbox. No gateway is rebuilt: a code "sent" to a phone is kept here, where tests
 * (StubServer.outbox) and manual tries (GET /_outbox?phone=...) read it.
 * A code is valid for its phone only, for VALID_MILLIS, once, and only while it is the last
 * one sent to that phone.
 */
public final class Sms {

    /** How long a code stays valid. */
    public static long VALID_MILLIS = 10 * 60 * 1000L;

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class Sent {
        final String code;
        final long time;
        boolean used;

        Sent(String code, long time) {
            this.code = code;
            this.time = time;
        }
    }

    private final Map<String, Sent> last = new HashMap<>();

    /** Makes a random 6-digit code, puts it in the outbox for this phone and returns it. */
    public String send(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        last.put(phone, new Sent(code, System.currentTimeMillis()));
        return code;
    }

    /** The last code sent to this phone (used or not), or null. */
    public String last(String phone) {
        Sent s = last.get(phone);
        return s == null ? null : s.code;
    }

    /** Time the last code was sent to this phone (0 when none). */
    public long lastTime(String phone) {
        Sent s = last.get(phone);
        return s == null ? 0 : s.time;
    }

    /**
     * Checks the code given for this phone and uses it up; on any mismatch stops the handler
     * with errCode 40001 and a message the app toasts.
     */
    public void verify(String phone, String code) {
        Sent s = phone == null ? null : last.get(phone);
        if (code == null || code.trim().isEmpty()) {
            throw Reply.fail(40001, "请输入验证码");
        }
        if (s == null) {
            throw Reply.fail(40001, "请先获取验证码");
        }
        if (!s.code.equals(code.trim())) {
            throw Reply.fail(40001, "验证码错误");
        }
        if (s.used || System.currentTimeMillis() - s.time > VALID_MILLIS) {
            throw Reply.fail(40001, "验证码已失效，请重新获取");
        }
        s.used = true;
    }
}
