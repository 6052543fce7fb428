// Stand-in for xUtils3's org.xutils.common.Callback: the callback types the app's requests answer through.
// Written for this project from the app's calls; the real library isn't served by Maven Central.
package org.xutils.common;

/**
 * Only CommonCallback and CancelledException exist here; xUtils3 also has ProgressCallback,
 * Cancelable and other callback types.
 */
public interface Callback {

    /**
     * 一次请求的结果，都在主线程回调：onSuccess 或 onError（或 onCancelled），最后 onFinished。
     * isOnCallback 为 true 表示异常是 onSuccess 自己抛出的。
     */
    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
