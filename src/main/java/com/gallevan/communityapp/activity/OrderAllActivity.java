/*
 * Lists every order of the current user in a pull-to-refresh ListView with load-more paging, and
 * opens a detail screen chosen by each order's status. initData fetches the first page, rebuilds
 * the list and the adapter, and runs half a second after each pull. loadMoreData appends later
 * pages to the same orderList and notifies that adapter. currentPage is the state both paths
 * share: a refresh resets it to 1, and each load-more raises it before its request. A failed first
 * page replaces the list with tv_no_info, and tapping that text calls initData again.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.OrderAllListViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.Order;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 全部订单
 */
public class OrderAllActivity extends BaseActivity implements View.OnClickListener{

    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private ListView lv_order;
    private TextView tv_no_info;
    /**
     * Replaced by each successful initData and only appended to by loadMoreData. Item click
     * positions index into this list.
     */
    private List<Order> orderList;
    private OrderAllListViewAdapter orderAllListViewAdapter;
    private PtrClassicFrameLayout ptr_frame_layout;
    /**
     * Runs the delayed refresh and load-more work on the main thread, where the views can be
     * changed.
     */
    private Handler handler=new Handler();
    /**
     * Page number of the last page requested. It starts at 1 because initData always asks for page
     * 1. For example, after a refresh and two load-mores it is 3, and the next refresh sets it
     * back to 1.
     */
    private int currentPage=1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_all);
        context=this;

        // onCreate does not call initData. The first load comes from the autoRefresh posted in
        // initView.
        initView();
        initListener();


    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("全部订单");
        lv_order= (ListView) findViewById(R.id.lv_order);
        ptr_frame_layout= (PtrClassicFrameLayout) findViewById(R.id.ptr_frame_layout);
        tv_no_info= (TextView) findViewById(R.id.tv_no_info);

        // After 150 ms the frame starts a refresh by itself and turns on load-more. autoRefresh
        // leads to onRefreshBegin below, and that callback makes the first request.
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
                // initData runs 500 ms after the pull starts. Its onFinished calls
                // refreshComplete, so the header stays open until the request ends, including on
                // error.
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
                // loadMoreComplete(true) is called before the request is sent, telling the frame
                // that more pages may follow. The counter is raised first so that loadMoreData
                // asks for the next page number.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptr_frame_layout.loadMoreComplete(true);
                        currentPage = currentPage + 1;
                        Dlog.e("currentPage:" + currentPage);
                        loadMoreData(currentPage);
                    }
                }, 500);
            }
        });

    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_no_info.setOnClickListener(this);
    }

    private void initData() {
        //获取全部订单信息
        if(NetUtils.isConnected(context)){
            showLoadingBar();
            RequestParams params=new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Order/orderAllList");
            params.addBodyParameter("userid",user.getUserid());
            params.addBodyParameter("page","1");//默认获取第一页
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int err_code=JsonUtils.getErrCode(result);
                    // data is read before err_code is checked. On a non-zero code it goes unused,
                    // and the empty view takes the list's place.
                    String data=JsonUtils.getData(result);
                    if(err_code==0){
                        ptr_frame_layout.setVisibility(View.VISIBLE);
                        lv_order.setVisibility(View.VISIBLE);
                        tv_no_info.setVisibility(View.GONE);
                        //列表重新从第一页开始
                        currentPage = 1;
                        // orderList and the adapter are rebuilt instead of cleared, so a refresh
                        // drops every page loaded before it. The new adapter is bound to this new
                        // list, which loadMoreData then extends.
                        orderList = JSON.parseArray(data, Order.class);
                        orderAllListViewAdapter = new OrderAllListViewAdapter(context, orderList);
                        lv_order.setAdapter(orderAllListViewAdapter);
                        // The listener is attached again on each refresh. It reads orderList at
                        // click time, so orders appended by load-more can be clicked too.
                        lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Every target screen gets the same Bundle with order_id,
                                // payment_platform and status, and the status string also picks
                                // the screen. A status outside "1" to "14" matches no case, and
                                // the tap does nothing.
                                Bundle bundle = new Bundle();
                                //订单编号
                                bundle.putString("order_id",orderList.get(position).getId());
                                //支付平台
                                bundle.putString("payment_platform",orderList.get(position).getPayment_platform());
                                //订单状态（货到付款的订单不能确认收货）
                                bundle.putString("status",orderList.get(position).getStatus());
                                //各种状态
                                switch (orderList.get(position).getStatus()) {
                                    case "1"://待付款（待支付）
                                        overlay(OrderForThePaymentActivity.class, bundle);
                                        break;
                                    case "3"://部分完成（待确认）
                                    case "4"://已发货（待确认）
                                    case "5"://已发起退单（待确认）
                                    case "6"://退货中（待确认）
                                    case "7"://完全退货（待确认）
                                    case "10"://售后中（待确认）
                                        overlay(OrderToBeConfirmedActivity.class, bundle);
                                        break;
                                    case "8"://已确认，待评價
                                    case "9"://完全完成，待评价
                                    case "11"://无需配送
                                        overlay(OrderToEvaluateActivity.class,bundle);
                                        break;
                                    case "2"://已发货（待上门自提客户）
                                    case "12"://取消退单（已完成）
                                    case "13"://完成退货（已完成）
                                    case "14"://已经评价，订单已完成
                                        overlay(OrderCompleteActivity.class,bundle);
                                        break;

                                }
                            }
                        });
                    }else{
                        // A non-zero err_code hides both the frame and the list and shows
                        // tv_no_info, whose click runs initData again.
                        tv_no_info.setVisibility(View.VISIBLE);
                        ptr_frame_layout.setVisibility(View.GONE);
                        lv_order.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Only shows a toast. The current list and view visibility stay as they were,
                    // and onFinished still closes the header.
                    toast("网络连接失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    hideLoadingBar();
                    // 第一页到了，收起刷新头
                    ptr_frame_layout.refreshComplete();
                }
            });

        }else{
            toast("网络连接异常");
        }

    }
    /**
     * Requests one more page from the same endpoint as initData and appends it. It needs a
     * successful initData first, because it writes into orderList and orderAllListViewAdapter.
     */
    private void loadMoreData(int page){
        if(NetUtils.isConnected(context)){
            Dlog.e(user.getUserid()+";"+page);
            RequestParams params=new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Order/orderAllList");
            params.addBodyParameter("userid",user.getUserid());
            params.addBodyParameter("page",page+"");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("more:"+result);
                    int err_code=JsonUtils.getErrCode(result);
                    String data=JsonUtils.getData(result);
                    if(err_code==0){
                        List<Order> moreOrderList=JSON.parseArray(data,Order.class);
                        // An empty page appends nothing, and currentPage has already advanced, so
                        // the next load-more asks for the page after it.
                        orderList.addAll(moreOrderList);
                        orderAllListViewAdapter.notifyDataSetChanged();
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

                }
            });
        }else{
            toast("网络连接异常");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_top_back://返回
                finish();
                break;
            case R.id.tv_no_info://重新加载
                // Retries the first page with the loading bar but without the pull header. A
                // success there resets currentPage and shows the list again.
                initData();
                break;
        }
    }
}
