/*
 * Shows the user's group-buy coupons under three tabs tracked in state. Tab 1 hosts
 * LeifengCouponNotUsedFragment in fl_not_used, while tab 2 (used) and tab 3 (expired) share one
 * ListView inside a pull-to-refresh layout. Both list adapters are built over the same
 * leifengCouponManagementList, and selectTab swaps which one the ListView uses before reloading.
 * loadData fetches page 1 and replaces the list; loadMoreData appends a later page; both drop
 * replies whose tab no longer matches state. Expired coupons can be refunded after a confirm
 * dialog, and the coupon.used broadcast reloads whichever of tabs 2 and 3 is showing.
 */
package com.gallevan.communityapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.LeifengCouponManagementAlreadyUsedListViewAdapter;
import com.gallevan.communityapp.adapter.LeifengCouponManagementExpiredListViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.fragment.LeifengCouponNotUsedFragment;
import com.gallevan.communityapp.listener.OnCommonConfirmListener;
import com.gallevan.communityapp.model.LeifengCouponManagement;
import com.gallevan.communityapp.util.Config;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.CommonConfirmCancelDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的团购券：未使用（LeifengCouponNotUsedFragment）、已使用、已过期
 */
public class LeifengCouponManagementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created with the activity on the main thread; it delays the refresh and load-more work by
     * 500 ms.
     */
    private Handler handler = new Handler();
    private Context context;

    private ImageView iv_top_back;
    private TextView tv_top_center;
    private TextView tv_not_used;
    private TextView tv_already_used;
    private TextView tv_expired;
    private View line_not_used;
    private View line_already_used;
    private View line_expired;
    private FrameLayout fl_not_used;//未使用的fragment
    private PtrClassicFrameLayout ptr_coupon;//已使用、已过期
    private ListView lv_coupon;

    private LeifengCouponNotUsedFragment notUsedFragment;
    /**
     * One list backs both the used and expired adapters; selectTab clears it on every switch, so
     * rows from the two tabs are never mixed.
     */
    private List<LeifengCouponManagement> leifengCouponManagementList = new ArrayList<>();
    private LeifengCouponManagementAlreadyUsedListViewAdapter alreadyUsedListViewAdapter;
    private LeifengCouponManagementExpiredListViewAdapter expiredListViewAdapter;
    private CommonConfirmCancelDialog refundConfirmDialog;

    //当前列表的状态：1 未使用，2 已使用，3 已过期
    private String state = "1";
    //当前页码
    private int currentPage = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leifeng_coupon_management);
        context = this;

        initView();
        initListener();
        initData();
        registerUpdateReceiver();
    }

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.coupon.used");
        registerReceiver(receiver, intentFilter);
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("我的团购券");
        tv_not_used = (TextView) findViewById(R.id.tv_not_used);
        tv_already_used = (TextView) findViewById(R.id.tv_already_used);
        tv_expired = (TextView) findViewById(R.id.tv_expired);
        line_not_used = findViewById(R.id.line_not_used);
        line_already_used = findViewById(R.id.line_already_used);
        line_expired = findViewById(R.id.line_expired);
        fl_not_used = (FrameLayout) findViewById(R.id.fl_not_used);
        ptr_coupon = (PtrClassicFrameLayout) findViewById(R.id.ptr_coupon);
        lv_coupon = (ListView) findViewById(R.id.lv_coupon);

        // The used-tab actions: buy again opens LeifengCouponActivity with the package id, and
        // evaluate opens the detail page.
        alreadyUsedListViewAdapter = new LeifengCouponManagementAlreadyUsedListViewAdapter(context, leifengCouponManagementList,
                new LeifengCouponManagementAlreadyUsedListViewAdapter.onHandleClickListener() {
                    @Override
                    public void onBuyAgain(int position) {//再次购买
                        Bundle bundle = new Bundle();
                        bundle.putString("coupon_id", leifengCouponManagementList.get(position).getPackage_id());
                        overlay(LeifengCouponActivity.class, bundle);
                    }

                    @Override
                    public void onToEvaluate(int position) {//去评价
                        Bundle bundle = new Bundle();
                        bundle.putString("id", leifengCouponManagementList.get(position).getId());
                        // The detail page displays the value sent under code as the coupon code;
                        // here it is filled from the coupon's name.
                        bundle.putString("code", leifengCouponManagementList.get(position).getName());
                        overlay(LeifengCouponNotUsedDetailActivity.class, bundle);
                    }
                });
        expiredListViewAdapter = new LeifengCouponManagementExpiredListViewAdapter(context, leifengCouponManagementList,
                new LeifengCouponManagementExpiredListViewAdapter.onHandleClickListener() {
                    @Override
                    public void onRefund(int position) {//申请退款
                        // The coupon's id is sent as order_id once the confirm dialog in doRefund
                        // is accepted.
                        doRefund(leifengCouponManagementList.get(position).getId());
                    }
                });
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_not_used.setOnClickListener(this);
        tv_already_used.setOnClickListener(this);
        tv_expired.setOnClickListener(this);

        ptr_coupon.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Waits 500 ms before requesting page 1; loadData's onFinished ends the refresh
                // animation.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                }, 500);
            }
        });
        ptr_coupon.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The load-more footer is completed with true before the request is sent.
                        // The counter then moves forward, e.g. from 1 to 2, and that page is
                        // requested.
                        ptr_coupon.loadMoreComplete(true);
                        currentPage++;
                        loadMoreData(currentPage);
                    }
                }, 500);
            }
        });
        // Load-more stays enabled for the whole lifetime of the activity.
        ptr_coupon.setLoadMoreEnable(true);
    }

    private void initData() {
        notUsedFragment = new LeifengCouponNotUsedFragment();
        // The fragment is added once here; afterwards only its container is shown or hidden, so it
        // keeps its own data across tab switches.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_not_used, notUsedFragment).commit();
        // Starting on tab 1 means no list request is made at creation.
        selectTab("1");
    }

    //切换选项卡
    private void selectTab(String tabState) {
        // state must be set before the colors and before loadData, which captures it for its
        // stale-reply check.
        state = tabState;
        setTabColor(tv_not_used, line_not_used, "1".equals(state));
        setTabColor(tv_already_used, line_already_used, "2".equals(state));
        setTabColor(tv_expired, line_expired, "3".equals(state));
        if ("1".equals(state)) {
            fl_not_used.setVisibility(View.VISIBLE);
            ptr_coupon.setVisibility(View.GONE);
        } else {
            fl_not_used.setVisibility(View.GONE);
            ptr_coupon.setVisibility(View.VISIBLE);
            // The list is cleared before the adapters are swapped, so the newly attached adapter
            // does not show the other tab's rows.
            leifengCouponManagementList.clear();
            if ("2".equals(state)) {
                lv_coupon.setAdapter(alreadyUsedListViewAdapter);
            } else {
                lv_coupon.setAdapter(expiredListViewAdapter);
            }
            // Every visit to tab 2 or 3 reloads from page 1, even when the same tab is tapped
            // again.
            loadData();
        }
    }

    private void setTabColor(TextView textView, View line, boolean selected) {
        if (selected) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.red_order));
            line.setBackgroundColor(ContextCompat.getColor(context, R.color.red_order));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.black6));
            line.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
        }
    }

    //已使用、已过期的第一页
    private void loadData() {
        // Resetting the counter means the next load-more asks for page 2.
        currentPage = 1;
        // Captured so a late reply can be spotted. E.g. a request sent on tab 2 that answers after
        // a switch to tab 3 is ignored rather than filling the expired list with used coupons.
        final String loadState = state;
        Dlog.e(user.getUserid() + ";" + loadState + ";1");
        RequestParams params = new RequestParams(Config.leifeng_coupon_list);
        // This endpoint takes the user id under the key user, not userid.
        params.addBodyParameter("user", user.getUserid());
        params.addBodyParameter("state", loadState);
        params.addBodyParameter("page", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e(result);
                if (!loadState.equals(state)) {//已切换到别的选项卡
                    return;
                }
                int errCode = JsonUtils.getErrCode(result);
                // Replaces rather than appends; a non-zero code leaves the list empty.
                leifengCouponManagementList.clear();
                if (errCode == 0) {
                    String data = JsonUtils.getData(result);
                    leifengCouponManagementList.addAll(JSON.parseArray(data, LeifengCouponManagement.class));
                }
                // Only the current tab's adapter is notified, since only it is attached to the
                // ListView.
                notifyAdapter();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Ends the pull-to-refresh state after success, error or cancel.
                ptr_coupon.refreshComplete();
            }
        });
    }

    /**
     * page is the already-incremented currentPage; currentPage is not moved back when this request
     * fails or returns an error code.
     */
    private void loadMoreData(int page) {
        final String loadState = state;
        Dlog.e(user.getUserid() + ";" + loadState + ";" + page);
        RequestParams params = new RequestParams(Config.leifeng_coupon_list);
        params.addBodyParameter("user", user.getUserid());
        params.addBodyParameter("state", loadState);
        params.addBodyParameter("page", page + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e(result);
                // Same tab check as in loadData, so a page from the previous tab is never appended
                // to the new one.
                if (!loadState.equals(state)) {
                    return;
                }
                int errCode = JsonUtils.getErrCode(result);
                // Rows are appended only on code 0; an empty data array appends nothing.
                if (errCode == 0) {
                    String data = JsonUtils.getData(result);
                    leifengCouponManagementList.addAll(JSON.parseArray(data, LeifengCouponManagement.class));
                    notifyAdapter();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * With state 1 neither adapter is notified, because the fragment shows that tab.
     */
    private void notifyAdapter() {
        if ("2".equals(state)) {
            alreadyUsedListViewAdapter.notifyDataSetChanged();
        } else if ("3".equals(state)) {
            expiredListViewAdapter.notifyDataSetChanged();
        }
    }

    //过期券申请退款
    private void doRefund(final String order_id) {
        // Stored in a field so onDestroy can dismiss it; order_id is final so the confirm callback
        // can use it.
        refundConfirmDialog = new CommonConfirmCancelDialog(context, "确定申请退款?", new OnCommonConfirmListener() {
            @Override
            public void onConfirm() {
                refund(order_id);
            }
        });
        refundConfirmDialog.show();
    }

    private void refund(String order_id) {
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams(Config.leifeng_coupon_refund);
            params.addBodyParameter("user", user.getUserid());
            params.addBodyParameter("order_id", order_id);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    if (errCode == 0) {
                        toast("申请退款成功");
                        // This activity's own receiver handles this action, so a successful refund
                        // reloads the current list through it.
                        Intent intent = new Intent("com.gallevan.communityapp.action.coupon.used");
                        sendBroadcast(intent);
                    } else {
                        toast(errMsg);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    hideLoadingBar();
                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_not_used:
                selectTab("1");
                break;
            case R.id.tv_already_used:
                selectTab("2");
                break;
            case R.id.tv_expired:
                selectTab("3");
                break;
            case R.id.iv_top_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (refundConfirmDialog != null) {
            // Dismisses a confirm dialog that may still be open when the activity goes away.
            refundConfirmDialog.dismiss();
        }
    }

    //退款、评价后刷新已使用、已过期的列表（未使用的由fragment自己刷新）
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gallevan.communityapp.action.coupon.used")) {
                // Tab 1 is skipped because its fragment is not reloaded from here.
                if (!"1".equals(state)) {
                    loadData();
                }
            }
        }
    };
}
