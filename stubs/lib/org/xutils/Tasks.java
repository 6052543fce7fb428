// Part of the stand-in for xUtils3 (org.xutils): the background threads and the main-thread hand-over.
// Written for this project; the real library isn't served by Maven Central.
package org.xutils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class Tasks {

    private static final Object LOCK = new Object();
    private static int inFlight;

    private static final ExecutorService POOL = Executors.newFixedThreadPool(4, new ThreadFactory() {
        private final AtomicInteger n = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private Tasks() {
    }

    /**
     * 在后台线程上运行 work；work 返回的 Runnable 投递到主线程执行。
     * 投递之后才算这项工作结束（见 x.Ext.awaitIdle）。
     */
    static void run(final Work work) {
        // A task counts from before execute until its background part ends, even when
        // doInBackground throws. awaitIdle can therefore return before the posted Runnable has
        // run.
        synchronized (LOCK) {
            inFlight++;
        }
        try {
            POOL.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Runnable onMain = work.doInBackground();
                        if (onMain != null) {
                            new Handler(Looper.getMainLooper()).post(onMain);
                        }
                    } finally {
                        done();
                    }
                }
            });
        } catch (RuntimeException e) {
            done();
            throw e;
        }
    }

    private static void done() {
        synchronized (LOCK) {
            inFlight--;
            LOCK.notifyAll();
        }
    }

    static boolean awaitIdle(long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (LOCK) {
            while (inFlight > 0) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    LOCK.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return true;
        }
    }

    static int inFlight() {
        synchronized (LOCK) {
            return inFlight;
        }
    }

    interface Work {
        /** 后台线程上执行，返回要在主线程上执行的部分（可为 null） */
        Runnable doInBackground();
    }
}
