// Stand-in for the pull-to-refresh library com.chanven.lib.cptr: the grid used as a PtrFrameLayout's
// content (the app adds no header or footer views, so it is a plain GridView here).
// Written for this project from the app's calls; the real library isn't served by Maven Central.
package com.chanven.lib.cptr.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Unlike the library class, this grid has no addHeaderView or addFooterView.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
