/*
 * Shows the current user's orders for one order state, taken from the fragment's "state" argument,
 * in a pull-to-refresh list that can also load more pages. A refresh, a tap on the empty-state
 * text or a matching broadcast calls initData. initData resets currentPage to 1, posts page 1 to
 * the order-list endpoint, and rebuilds orderList and the adapter. Load-more increments
 * currentPage and appends the next page to that same orderList. The broadcast receiver is
 * registered in onCreateView and unregistered in onDestroy. Tapping a row opens a detail activity
 * chosen by the state value.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.activity.OrderCompleteActivity;
import com.gallevan.communityapp.activity.OrderForThePaymentActivity;
import com.gallevan.communityapp.activity.OrderToBeConfirmedActivity;
import com.gallevan.communityapp.activity.OrderToEvaluateActivity;
import com.gallevan.communityapp.adapter.OrderListViewAdapter;
import com.gallevan.communityapp.base.BaseFragment;
import com.gallevan.communityapp.model.Order;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderFragment extends BaseFragment implements View.OnClickListener {
    private Context context;
    private PtrClassicFrameLayout ptr_frame_layout;
    private TextView tv_no_info;
    private ListView lv_order;
    private OrderListViewAdapter orderListViewAdapter;
    /**
     * Set only in initData, so loadMoreData sends the state that the last initData read and relies
     * on initData having run first.
     */
    private String state;
    /**
     * Holds the last page requested. initData resets it to 1 and load-more increments it before
     * requesting, so after a refresh the first load-more asks for page 2, then 3.
     */
    private int currentPage = 1;
    /**
     * Created with the fragment and used only to delay the refresh and load-more work by 500 ms.
     */
    private Handler handler = new Handler();
    /**
     * Shared by the item-click handler and loadMoreData. initData replaces the reference with a
     * freshly parsed list, and loadMoreData appends to whatever list is current.
     */
    private List<Order> orderList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        // Kept for the network checks, the adapter, and receiver registration; onDestroy
        // unregisters through this same context.
        context = getActivity();
        initView(view);
        initListener();
        registerUpdateReceiver();
        return view;
    }

    /**
     * All five actions are handled the same way by receiver: each reloads the first page.
     */
    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.order.cancel");
        intentFilter.addAction("com.gallevan.communityapp.action.order.confirm");
        intentFilter.addAction("com.gallevan.communityapp.action.order.refund");
        intentFilter.addAction("com.gallevan.communityapp.action.order.evaluate");
        intentFilter.addAction("com.gallevan.communityapp.action.supermarket_pay_success");
        context.registerReceiver(receiver,intentFilter);
    }

    private void initView(View view) {
        ptr_frame_layout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame_layout);
        tv_no_info = (TextView) view.findViewById(R.id.tv_no_info);
        lv_order = (ListView) view.findViewById(R.id.lv_order);

        // The 150 ms delay lets the layout settle before autoRefresh shows the refresh header.
        // That fires onRefreshBegin and then initData, so the first load of the list always comes
        // through this path.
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
                // The header opened here is collapsed only in initData's onFinished callback,
                // which calls refreshComplete.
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
                        // Load-more is marked complete before the request is sent, and the page
                        // counter is advanced first, so loadMoreData receives the new page number.
                        ptr_frame_layout.loadMoreComplete(true);
                        currentPage++;
                        Dlog.e("currentPage:" + currentPage);
                        loadMoreData(currentPage);
                    }
                }, 500);
            }
        });
    }

    private void initListener() {
        tv_no_info.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only tv_no_info is registered with this listener. It is visible after a non-zero error
        // code, so tapping it retries the first page.
        switch (v.getId()) {
            case R.id.tv_no_info:
                initData();
                break;
        }
    }

    // Reloads the first page whenever an order changes elsewhere in the app
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any action other than these five is ignored.
            if (action.equals("com.gallevan.communityapp.action.order.cancel")){
                initData();
            }else if (action.equals("com.gallevan.communityapp.action.order.confirm")){
                initData();
            }else if (action.equals("com.gallevan.communityapp.action.order.refund")){
                initData();
            }else if (action.equals("com.gallevan.communityapp.action.order.evaluate")){
                initData();
            }else if (action.equals("com.gallevan.communityapp.action.supermarket_pay_success")){
                initData();
            }
        }
    };

    private void initData() {
        // Read again on every reload. The arguments must hold "state", because it selects both the
        // server filter and which activity a row opens.
        state = getArguments().getString("state");
        if (NetUtils.isConnected(context)) {
            currentPage = 1;
            Dlog.e(user.getUserid() + ";" + state + ";" + 1);
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Order/orderList");
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("state", state);
            params.addBodyParameter("page", "1");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("状态" + state + ":" + result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    // Error code 0 shows the list. Any other code hides the list and frame and
                    // shows tv_no_info instead.
                    if (errCode == 0) {
                        ptr_frame_layout.setVisibility(View.VISIBLE);
                        lv_order.setVisibility(View.VISIBLE);
                        tv_no_info.setVisibility(View.GONE);
                        // A new list and a new adapter are built on every first-page load, so
                        // items appended by earlier load-mores are dropped.
                        orderList = JSON.parseArray(data, Order.class);
                        orderListViewAdapter = new OrderListViewAdapter(context, state, orderList);
                        lv_order.setAdapter(orderListViewAdapter);
                        lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Bundle bundle = new Bundle();
                                // The clicked position is used directly as an index into orderList
                                // to build the extras for the detail screen.
                                bundle.putString("order_id",orderList.get(position).getId());
                                bundle.putString("status",orderList.get(position).getStatus());
                                bundle.putString("payment_platform",orderList.get(position).getPayment_platform());
                                // State "1" to "4" each map to one detail activity; any other
                                // state value opens nothing.
                                switch (state) {
                                    case "1":
                                        overlay(OrderForThePaymentActivity.class, bundle);
                                        break;
                                    case "2":
                                        overlay(OrderToBeConfirmedActivity.class, bundle);
                                        break;
                                    case "3":
                                        overlay(OrderToEvaluateActivity.class, bundle);
                                        break;
                                    case "4":
                                        overlay(OrderCompleteActivity.class, bundle);
                                        break;
                                }
                            }
                        });
                    } else {
                        tv_no_info.setVisibility(View.VISIBLE);
                        ptr_frame_layout.setVisibility(View.GONE);
                        lv_order.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A toast is the only error handling here; onFinished still runs afterwards
                    // and collapses the refresh header.
                    toast("网络连接失败");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // 第一页到了，收起刷新头
                    ptr_frame_layout.refreshComplete();
                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    /**
     * Posts the same endpoint and parameters as initData except for the page number, which arrives
     * as an int and is sent as a string.
     */
    private void loadMoreData(int page) {
        if (NetUtils.isConnected(context)) {
            Dlog.e(user.getUserid() + ";" + state + ";" + page);
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Order/orderList");
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("state", state);
            params.addBodyParameter("page", page + "");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("状态" + state + "more:" + result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    // A non-zero error code leaves the list and the adapter unchanged.
                    if (errCode == 0) {
                        List<Order> moreOrderList = JSON.parseArray(data, Order.class);
                        // Appends in place to the list from the last initData, then notifies the
                        // adapter so the new rows are drawn below the existing ones.
                        orderList.addAll(moreOrderList);
                        orderListViewAdapter.notifyDataSetChanged();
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
        } else {
            toast("网络连接异常");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver!=null){
            context.unregisterReceiver(receiver);
        }
    }
}
