/*
 * Shows repair records as two swipeable pages, one per record state, with two tab labels above
 * them. initData builds two RecordRepairFragment instances that differ only in their state
 * argument and hands them to a ViewPager through the inner FragmentPagerAdapter. It also recolours
 * the tabs whenever the selected page changes. Tapping a tab only moves the pager, and the pager
 * in turn fires the page listener, so the tab colours are set in one place.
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
import com.gallevan.communityapp.fragment.RecordRepairFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 报修记录界面
 */
public class RecordRepairActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private TextView tv_unsolved, tv_resolved;
    private ViewPager view_pager;

    /**
     * Order matters here: index 0 holds the state "1" fragment and index 1 the state "2" fragment,
     * matching the indices used in onClick and onPageSelected.
     */
    private List<Fragment> fragmentList;
    private RecordRepairFragment unsolvedFragment, resolvedFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_repair);
        context = this;
        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("报修记录");
        tv_unsolved = (TextView) findViewById(R.id.tv_unsolved);
        tv_resolved = (TextView) findViewById(R.id.tv_resolved);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
    }

    private void initData() {
        fragmentList = new ArrayList<>();
        unsolvedFragment = new RecordRepairFragment();
        // Each fragment gets its own Bundle under the key state. Sharing one Bundle object would
        // leave both fragments holding the last value put into it.
        Bundle bundle1 = new Bundle();
        bundle1.putString("state", "1");
        unsolvedFragment.setArguments(bundle1);
        resolvedFragment = new RecordRepairFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("state", "2");
        resolvedFragment.setArguments(bundle2);
        fragmentList.add(unsolvedFragment);
        fragmentList.add(resolvedFragment);
        view_pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
        // The change listener is attached after this call, so the colours for the first page come
        // from the layout, not from onPageSelected.
        view_pager.setCurrentItem(0, true);
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 gives tv_unsolved orange text on dialog_color_two and resets
                // tv_resolved to black6 on white; position 1 swaps the two.
                switch (position) {
                    case 0:
                        tv_unsolved.setTextColor(ContextCompat.getColor(context, R.color.orange));
                        tv_resolved.setTextColor(ContextCompat.getColor(context, R.color.black6));
                        tv_unsolved.setBackgroundColor(ContextCompat.getColor(context, R.color.dialog_color_two));
                        tv_resolved.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                        break;
                    case 1:
                        tv_unsolved.setTextColor(ContextCompat.getColor(context, R.color.black6));
                        tv_resolved.setTextColor(ContextCompat.getColor(context, R.color.orange));
                        tv_unsolved.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                        tv_resolved.setBackgroundColor(ContextCompat.getColor(context, R.color.dialog_color_two));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_unsolved.setOnClickListener(this);
        tv_resolved.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the pager position changes here; the tab colours follow through onPageSelected.
            case R.id.tv_unsolved:
                view_pager.setCurrentItem(0, true);
                break;
            case R.id.tv_resolved:
                view_pager.setCurrentItem(1, true);
                break;
            case R.id.iv_top_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Serves the prebuilt fragments by index. FragmentPagerAdapter asks getItem only for a page
     * whose fragment the fragment manager does not already hold.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
