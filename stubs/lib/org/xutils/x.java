// Stand-in for xUtils3's org.xutils.x: the entry point (x.Ext, x.http(), x.image()).
// Written for this project from the app's calls; the real library isn't served by Maven Central.
package org.xutils;

import android.app.Application;

public final class x {

    private static final HttpManager HTTP = new HttpManager();
    private static final ImageManager IMAGE = new ImageManager();

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static ImageManager image() {
        return IMAGE;
    }

    public static class Ext {
        static Application app;
        static volatile boolean debug;

        /**
         * Only stores the app here; xUtils3's init also registers its task controller.
         */
        public static void init(Application app) {
            Ext.app = app;
        }

        /** true 时用 android.util.Log 打印每个请求和应答 */
        public static void setDebug(boolean debug) {
            Ext.debug = debug;
        }

        /**
         * 测试用：等到没有请求或图片在后台线程上进行为止（它们的回调已投递到主线程 Looper），
         * 超时返回 false。Robolectric 的主 Looper 是暂停的，回调要由测试自己 idle 才会执行，
         * 回调里又可能发出新的请求，所以一般这样用：
         * <pre>
         * do {
         *     assertTrue(x.Ext.awaitIdle(5000));
         *     shadowOf(Looper.getMainLooper()).idle();
         * } while (x.Ext.inFlight() > 0);
         * </pre>
         */
        public static boolean awaitIdle(long timeoutMs) {
            return Tasks.awaitIdle(timeoutMs);
        }

        /** 测试用：正在后台进行的请求和图片加载的个数 */
        public static int inFlight() {
            return Tasks.inFlight();
        }
    }
}
