/*
 * Shows the current user's coupon orders fetched with state "1" in a pull-to-refresh ListView, one
 * server page at a time. A pull-down, an automatic refresh 150 ms after the view is built, or a
 * coupon-used broadcast each reload page 1 and replace the adapter. A pull-up raises currentPage
 * and appends the next page to the same list. initData and loadMoreData share the list, adapter
 * and page fields, so appending expects initData to have created the list and adapter first.
 */
package com.gallevan.communityapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.activity.LeifengCouponNotUsedDetailActivity;
import com.gallevan.communityapp.adapter.LeifengCouponManagementNotUsedListViewAdapter;
import com.gallevan.communityapp.base.BaseFragment;
import com.gallevan.communityapp.model.LeifengCouponManagement;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LeifengCouponNotUsedFragment extends BaseFragment {
    //handler
    private Handler handler = new Handler();
    //全局Context
    private Context context;
    //ListView
    private ListView lv_leifeng_coupon;
    /**
     * Backing list held by the adapter: initData swaps in a fresh page-1 list, while loadMoreData
     * appends to this same object so the adapter sees new rows.
     */
    private List<LeifengCouponManagement> leifengCouponManagementList;
    /**
     * Rebuilt on every page-1 load; load-more only calls notifyDataSetChanged on it.
     */
    private LeifengCouponManagementNotUsedListViewAdapter leifengCouponManagementListViewAdapter;

    //下拉刷新控件
    private PtrClassicFrameLayout ptr_frame_layout;
    //当前页码
    private int currentPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leifeng_coupon, container, false);
        // Kept for the adapter and for registering the receiver; onDestroy unregisters with this
        // same Context.
        context = getActivity();

        initView(view);

        // Paired with the unregister in onDestroy.
        registerUpdateReceiver();

        return view;
    }

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.coupon.used");
        context.registerReceiver(receiver, intentFilter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any coupon-used broadcast drops the loaded pages and starts again from page 1.
            if (action.equals("com.gallevan.communityapp.action.coupon.used")) {
                initData();
            }
        }
    };

    private void initView(View view) {
        lv_leifeng_coupon = (ListView) view.findViewById(R.id.lv_leifeng_coupon);
        //下拉刷新部分
        ptr_frame_layout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame_layout);
        // The 150 ms delay lets the layout settle before autoRefresh fires onRefreshBegin, which
        // leads to initData; load-more is switched on only once that first refresh is under way.
        ptr_frame_layout.postDelayed(new Runnable() {

            @Override
            public void run() {
                ptr_frame_layout.autoRefresh();
                ptr_frame_layout.setLoadMoreEnable(true);
            }
        }, 150);

        ptr_frame_layout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 下拉刷新的业务代码
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 500 ms after the pull; initData's onFinished calls refreshComplete,
                        // so the header closes whether the request succeeds or fails.
                        initData();
                    }
                }, 500);
            }

        });
        ptr_frame_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                //上拉加载更多的业务代码
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //加载更多完成必须执行这句话
                        ptr_frame_layout.loadMoreComplete(true);
                        //更新数据源
                        currentPage++;
                        Dlog.e("currentPage:" + currentPage);
                        // The footer is released and the page number advanced before the request
                        // is sent; the number is not rolled back if the request errors.
                        loadMoreData(currentPage);
                    }
                },500);
            }
        });
    }

    private void initData() {
        // 重新加载第一页,页码复位
        currentPage = 1;
        Dlog.e(user.getUserid() + "1未使用; 1");
        RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Submarket/Order/orderList");
        params.addBodyParameter("user", user.getUserid());
        params.addBodyParameter("state", "1");
        params.addBodyParameter("page", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e(result);
                int errCode = JsonUtils.getErrCode(result);
                String data = JsonUtils.getData(result);
                // On a non-zero errCode the previous list and adapter stay on screen.
                if (errCode == 0) {
                    leifengCouponManagementList = JSON.parseArray(data, LeifengCouponManagement.class);
                    leifengCouponManagementListViewAdapter = new LeifengCouponManagementNotUsedListViewAdapter(context, leifengCouponManagementList);
                    lv_leifeng_coupon.setAdapter(leifengCouponManagementListViewAdapter);

                    // The listener reads the field at click time, so positions also cover rows
                    // appended later by loadMoreData.
                    lv_leifeng_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", leifengCouponManagementList.get(position).getId());
                            // The item's name is passed under the key "code".
                            bundle.putString("code", leifengCouponManagementList.get(position).getName());
                            overlay(LeifengCouponNotUsedDetailActivity.class,bundle);
                        }
                    });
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
                // 结束下拉刷新状态
                ptr_frame_layout.refreshComplete();
            }
        });
    }

    /**
     * Same request as initData with the given page; results are appended rather than replacing the
     * list.
     */
    private void loadMoreData(final int page) {
        Dlog.e(user.getUserid() + "1未使用;" + page);
        RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Submarket/Order/orderList");
        params.addBodyParameter("user", user.getUserid());
        params.addBodyParameter("state", "1");
        params.addBodyParameter("page", page + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e(result);
                int errCode = JsonUtils.getErrCode(result);
                String data = JsonUtils.getData(result);
                if (errCode == 0) {
                    List<LeifengCouponManagement> moreList = JSON.parseArray(data, LeifengCouponManagement.class);
                    // Appending in place relies on the adapter holding this exact list object.
                    leifengCouponManagementList.addAll(moreList);
                    leifengCouponManagementListViewAdapter.notifyDataSetChanged();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is assigned at construction and never cleared, so this check always passes.
        if(receiver != null){
            context.unregisterReceiver(receiver);
        }
    }
}
