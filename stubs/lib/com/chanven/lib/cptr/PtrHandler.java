// Stand-in for the pull-to-refresh library com.chanven.lib.cptr: what a PtrFrameLayout asks when pulled.
// Written for this project from the app's calls; the real library isn't served by Maven Central.
package com.chanven.lib.cptr;

import android.view.View;

public interface PtrHandler {

    /** 现在能否下拉刷新 */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /** 开始刷新；刷新完由调用方调 frame.refreshComplete() */
    void onRefreshBegin(PtrFrameLayout frame);
}
