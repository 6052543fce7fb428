// Stand-in for the carousel library com.jude.rollviewpager: a PagerAdapter whose pages loop
// (page n shows item n % getRealCount()), so a RollPagerView can go on in either direction.
// Written for this project from the app's calls; the real library isn't served by Maven Central.
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

public abstract class LoopPagerAdapter extends PagerAdapter {

    /** 循环时页数 = 真实个数 × LOOPS，从中间开始 */
    private static final int LOOPS = 1000;

    /** viewPager 是将要显示这个适配器的 RollPagerView */
    public LoopPagerAdapter(RollPagerView viewPager) {
    }

    /** position 是真实下标 */
    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    /** 起始页（在中间，真实下标为 0） */
    public int getStartPosition() {
        int real = getRealCount();
        return real > 1 ? real * (LOOPS / 2) : 0;
    }

    /** 把循环页号换成真实下标 */
    public int toRealPosition(int position) {
        int real = getRealCount();
        return real > 0 ? position % real : 0;
    }

    @Override
    public int getCount() {
        int real = getRealCount();
        return real > 1 ? real * LOOPS : real;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, toRealPosition(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
