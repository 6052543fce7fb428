/*
 * Shows a user's coupons in a pull-to-refresh list. The "state" argument picks the kind: "1"
 * requests unused coupons and any other value requests overdue ones. initData posts the user id.
 * On errCode 0 it parses the data into Coupon objects and installs a fresh adapter. Any other code
 * hides the list and shows an empty-state image, and tapping that image reloads. A pull runs
 * initData again after half a second. Load-more never fetches, because all coupons arrive in one
 * response.
 */
package com.gallevan.communityapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.CouponManagementListViewAdapter;
import com.gallevan.communityapp.base.BaseFragment;
import com.gallevan.communityapp.model.Coupon;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 优惠券管理
 */
public class CouponManagementFragment extends BaseFragment implements View.OnClickListener {

    private PtrClassicFrameLayout ptr_frame_layout;
    private Handler handler = new Handler();
    private ListView lv_coupon;

    private Context context;
    private CouponManagementListViewAdapter couponManagementListViewAdapter;
    private int currentPage = 1;
    private List<Coupon> couponList;
    private String state;
    private ImageView iv_no_coupon;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon_management, container, false);
        context = getActivity();
        initView(view);
        initListener();
        return view;
    }

    private void initView(View view) {
        ptr_frame_layout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame_layout);
        iv_no_coupon = (ImageView) view.findViewById(R.id.iv_no_coupon);

        lv_coupon = (ListView) view.findViewById(R.id.lv_coupon);
        // The first load runs directly rather than through autoRefresh, so no pull header is shown
        // for it. onFinished still calls refreshComplete.
        initData();

        // Load-more is enabled after a 150 ms delay rather than immediately.
        ptr_frame_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptr_frame_layout.setLoadMoreEnable(true);
            }
        }, 150);

        ptr_frame_layout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // initData runs 500 ms after the pull starts. The header stays open until
                // onFinished calls refreshComplete.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                }, 500);
            }
        });
        ptr_frame_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //接口一次给出全部优惠券，没有下一页
                        ptr_frame_layout.loadMoreComplete(false);
                        // currentPage is only incremented and logged here, and no request sends
                        // it.
                        currentPage++;
                        Dlog.e("currentPage:" + currentPage);
                    }
                }, 500);
            }
        });
    }

    private void initListener() {
        iv_no_coupon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_no_coupon:
                initData();
                break;
        }
    }

    private void initData() {
        // state is read from the arguments on every load, so the fragment must be created with a
        // Bundle holding "state".
        state = getArguments().getString("state");
        Dlog.e(state);

        if (NetUtils.isConnected(context)) {

            RequestParams params;
            // The comparison is written as "1".equals(state), so a missing state falls through to
            // the overdue list instead of throwing.
            if ("1".equals(state)) {
                params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Coupon/notUsed");
            } else {
                params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Coupon/overdue");
            }
            // user comes from BaseFragment.onCreate, and getUserid() is called on it, so a saved
            // user must exist.
            params.addBodyParameter("userid", user.getUserid());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);

                    if (errCode == 0) {
                        iv_no_coupon.setVisibility(View.GONE);
                        ptr_frame_layout.setVisibility(View.VISIBLE);
                        lv_coupon.setVisibility(View.VISIBLE);
                        // Every success builds a new list and a new adapter. The adapter also
                        // receives state along with the coupons.
                        couponList = JSON.parseArray(data, Coupon.class);
                        couponManagementListViewAdapter = new CouponManagementListViewAdapter(context, state, couponList);
                        lv_coupon.setAdapter(couponManagementListViewAdapter);

                    } else {
                        // Any nonzero code, not just an empty result, swaps the list for the empty
                        // image, which then serves as a retry button.
                        iv_no_coupon.setVisibility(View.VISIBLE);
                        ptr_frame_layout.setVisibility(View.GONE);
                        lv_coupon.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel, so the pull header closes once a
                    // request has been sent.
                    ptr_frame_layout.refreshComplete();
                }
            });
        } else {
            toast("网络连接异常");
        }
    }
}
