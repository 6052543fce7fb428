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

    public void on(String key, Handler handler) {
        if (table.putIfAbsent(key, handler) != null) {
            throw new IllegalStateException("action registered twice: " + key);
        }
    }

    Handler get(String key) {
        return table.get(key);
    }

    int size() {
        return table.size();
    }
}
