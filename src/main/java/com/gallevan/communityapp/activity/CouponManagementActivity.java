/*
 * Shows the user's coupons in two swipeable tabs, unused and expired, each backed by a
 * CouponManagementFragment that receives a "state" argument of "1" or "2". The pager shows the
 * fragments in list order, so page 0 is unused and page 1 is expired. Tapping a tab title only
 * moves the pager, and the page-change listener recolours the titles and underlines, so the
 * highlight follows the page whether it was reached by a tap or a swipe.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.fragment.CouponManagementFragment;

import java.util.ArrayList;
import java.util.List;

public class CouponManagementActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private TextView tv_unused;
    private TextView tv_expired;
    private View line_unused;
    private View line_expired;
    private ViewPager view_pager;

    /**
     * Built once in initData; the order of the fragments in this list sets both the page order and
     * the tab indexes used in onClick and onPageSelected.
     */
    private List<Fragment> fragmentList;
    private CouponManagementFragment unusedFragment;
    private CouponManagementFragment expiredFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_management);

        context = this;

        initView();
        initListener();
        initData();
    }

    private void initView() {

        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("优惠券管理");
        tv_unused = (TextView) findViewById(R.id.tv_unused);
        tv_expired = (TextView) findViewById(R.id.tv_expired);

        line_unused = findViewById(R.id.line_unused);
        line_expired = findViewById(R.id.line_expired);
        view_pager = (ViewPager) findViewById(R.id.view_pager);

    }

    private void initListener() {

        iv_top_back.setOnClickListener(this);
        tv_unused.setOnClickListener(this);
        tv_expired.setOnClickListener(this);

    }

    private void initData() {

        fragmentList = new ArrayList<>();
        unusedFragment = new CouponManagementFragment();
        Bundle bundle = new Bundle();
        // "1" marks the unused tab and "2" the expired tab; each fragment reads this argument to
        // decide which coupons to load.
        bundle.putString("state", "1");
        unusedFragment.setArguments(bundle);

        expiredFragment = new CouponManagementFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("state", "2");
        expiredFragment.setArguments(bundle2);

        fragmentList.add(unusedFragment);
        fragmentList.add(expiredFragment);


        view_pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
        // The listener is attached only after this call, so the first page's highlight is applied
        // directly in the next two lines rather than by onPageSelected.
        view_pager.setCurrentItem(0, true);

        tv_unused.setTextColor(ContextCompat.getColor(context, R.color.red_order));
        line_unused.setBackgroundColor(ContextCompat.getColor(context, R.color.red_order));

        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each case sets both tabs, one red and one grey, so the previous highlight never
                // lingers, for example when swiping from page 1 back to page 0.
                switch (position) {

                    case 0:

                        tv_unused.setTextColor(ContextCompat.getColor(context, R.color.red_order));
                        line_unused.setBackgroundColor(ContextCompat.getColor(context, R.color.red_order));

                        tv_expired.setTextColor(ContextCompat.getColor(context, R.color.black6));
                        line_expired.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));

                        break;

                    case 1:

                        tv_unused.setTextColor(ContextCompat.getColor(context, R.color.black6));
                        line_unused.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));

                        tv_expired.setTextColor(ContextCompat.getColor(context, R.color.red_order));
                        line_expired.setBackgroundColor(ContextCompat.getColor(context, R.color.red_order));

                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_unused:

                // Only the page is changed here; the colours are updated by onPageSelected when
                // the pager settles.
                view_pager.setCurrentItem(0, true);

                break;
            case R.id.tv_expired:

                view_pager.setCurrentItem(1, true);

                break;
            case R.id.iv_top_back:

                finish();

                break;
        }
    }

    //申明一个适配器
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragments built in initData; FragmentPagerAdapter calls getItem only
            // when it has not already added a fragment for that position.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Always 2, because initData adds exactly two fragments.
            return fragmentList.size();
        }

    }
}
