// Stand-in for the pull-to-refresh library com.chanven.lib.cptr: called when the content reaches its end.
// Written for this project from the app's calls; the real library isn't served by Maven Central.
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}
