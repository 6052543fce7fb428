// Stand-in for the carousel library com.jude.rollviewpager: a tap on a RollPagerView's page.
// Written for this project from the app's calls; the real library isn't served by Maven Central.
package com.jude.rollviewpager;

public interface OnItemClickListener {
    /** position 是数据中的真实下标（循环时已取模） */
    void onItemClick(int position);
}
