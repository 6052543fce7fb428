package stubserver;

import java.util.Map;
import java.util.TreeMap;

/**
 * The action table: key → handler. Keys are "Module/Controller/action" for
 * .../index.php/Module/Controller/action, and the path after the first segment for other
 * scripts (e.g. "api/Application/Api/Controller/Org/wxpay/native.php"). Keys match without
 * regard to case; registering a key twice is an error, so two areas cannot both take one.
 */
public final class Routes {

    private final Map<String, Handler> table = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Handler> fallbacks = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public void on(String key, Handler handler) {
        if (table.putIfAbsent(key, handler) != null) {
            throw new IllegalStateException("action registered twice: " + key);
        }
    }

    /** A stand-in for an action another area owns: answers only while no area registers the key with on(). */
    public void fallback(String key, Handler handler) {
        fallbacks.putIfAbsent(key, handler);
    }

    Handler get(String key) {
        Handler h = table.get(key);
        return h != null ? h : fallbacks.get(key);
    }

    int size() {
        return table.size();
    }
}
