/*
 * Shows a seller's user reviews as two swipeable pages: positive reviews first and negative
 * reviews second. initData reads seller_id from the launching intent and hands it to both
 * fragments in one shared Bundle, then wires them into a ViewPager through MyFragmentPagerAdapter.
 * Tapping either icon moves the pager to its page, and each page change swaps the two icons
 * between their selected and plain images so they match the visible page.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.fragment.EvaluationBadFragment;
import com.gallevan.communityapp.fragment.EvaluationGoodFragment;
import com.gallevan.communityapp.util.Dlog;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户评价列表页面
 */
public class EvaluationListActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private ImageView iv_evaluation_good;
    private ImageView iv_evaluation_bad;
    private ViewPager view_pager;

    private String seller_id;
    private List<Fragment> fragmentList;
    private EvaluationGoodFragment evaluationGoodFragment;
    private EvaluationBadFragment evaluationBadFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_list);

        context = this;
        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("用户评价");
        iv_evaluation_good = (ImageView) findViewById(R.id.iv_evaluation_good);
        iv_evaluation_bad = (ImageView) findViewById(R.id.iv_evaluation_bad);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        iv_evaluation_good.setOnClickListener(this);
        iv_evaluation_bad.setOnClickListener(this);
    }

    private void initData() {
        // getStringExtra returns null when the intent has no "seller_id", and that null is then
        // passed to both fragments.
        seller_id = getIntent().getStringExtra("seller_id");    //商家id
        Dlog.e("商家id:" + seller_id);

        // Both fragments receive this same Bundle instance, so any change made to it later would
        // be seen by both.
        Bundle bundle = new Bundle();
        bundle.putString("seller_id", seller_id);

        fragmentList = new ArrayList<>();
        evaluationGoodFragment = new EvaluationGoodFragment();  //用户好评
        evaluationGoodFragment.setArguments(bundle);
        evaluationBadFragment = new EvaluationBadFragment();    //用户差评
        evaluationBadFragment.setArguments(bundle);

        // The insertion order defines the page indexes: 0 is the positive list and 1 is the
        // negative list. onPageSelected and onClick both rely on these indexes.
        fragmentList.add(evaluationGoodFragment);
        fragmentList.add(evaluationBadFragment);

        view_pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
        // The page-change listener is attached only after this call, so the starting icon images
        // come from the layout and not from onPageSelected.
        view_pager.setCurrentItem(0, true);

        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // fragmentList holds exactly two pages, so 0 and 1 are the only positions that can
                // arrive here.
                switch (position) {
                    case 0:
                        iv_evaluation_good.setImageResource(R.drawable.ic_evaluation_good_selected);
                        iv_evaluation_bad.setImageResource(R.drawable.ic_evaluation_bad);
                        break;
                    case 1:
                        iv_evaluation_good.setImageResource(R.drawable.ic_evaluation_good);
                        iv_evaluation_bad.setImageResource(R.drawable.ic_evaluation_bad_selected);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * fragment的适配器
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances by index instead of creating new fragments, so the
            // arguments set in initData stay attached.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.iv_evaluation_good:   //用户好评
                view_pager.setCurrentItem(0, true);
                break;
            case R.id.iv_evaluation_bad:   //用户差评
                view_pager.setCurrentItem(1, true);
                break;
        }
    }
}
