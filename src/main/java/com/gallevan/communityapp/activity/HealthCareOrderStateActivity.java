/*
 * Shows the details of one health-care order. onCreate binds the views, wires the back arrow and
 * then calls initData, which reads order_id from the launching Intent and posts it to the
 * order-content endpoint. When the reply's error code is 0, its data is parsed into a
 * HealthCareOrderConfirm; that object fills the delivery, payment, fee and total views, and its
 * goods list feeds the list adapter. Leaving through the back arrow or the system back key
 * broadcasts the pay-success action and finishes, so a listener such as the search results screen
 * re-fetches its cart count.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.HealthCareOrderConfirmListViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.HealthCareOrderConfirm;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HealthCareOrderStateActivity extends BaseActivity implements View.OnClickListener {
    private Context context;

    //控件
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private TextView tv_delivery_name;
    private TextView tv_delivery_phone;
    private TextView tv_delivery_address;
    private TextView tv_pay_method;
    private TextView tv_delivery_fee;
    private ListView lv_goods;
    private TextView tv_total;
    private TextView tv_create_order;
    //数据
    private String order_id;
    /**
     * Set only by a successful response; until then it is null, and on failure or a nonzero code
     * the views keep their layout text.
     */
    private HealthCareOrderConfirm orderInfo;
    private List<HealthCareOrderConfirm.Goods> goodsList;
    private String pay_method;
    private HealthCareOrderConfirmListViewAdapter orderConfirmListViewAdapter;
    private String order_name;
    private String payment_platform;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_care_order_state);
        // Kept so the anonymous callback below can pass the activity to NetUtils and the adapter.
        context = this;
        // Order matters: initListener and initData use the view fields that initView assigns, and
        // calling them first would throw a NullPointerException.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("订单详情");
        tv_delivery_name = (TextView) findViewById(R.id.tv_delivery_name);
        tv_delivery_phone = (TextView) findViewById(R.id.tv_delivery_phone);
        tv_delivery_address = (TextView) findViewById(R.id.tv_delivery_address);
        tv_pay_method = (TextView) findViewById(R.id.tv_pay_method);
        tv_delivery_fee = (TextView) findViewById(R.id.tv_delivery_fee);
        lv_goods = (ListView) findViewById(R.id.lv_goods);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_create_order = (TextView) findViewById(R.id.tv_create_order);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
    }

    private void initData() {
        // The caller must put order_id into the Intent extras, because it is the only key the
        // request sends.
        order_id = getIntent().getStringExtra("order_id");
        order_name = getIntent().getStringExtra("order_name");
        payment_platform = getIntent().getStringExtra("payment_platform");
        Dlog.e(order_id);
        // Without a connection the screen only shows a toast and never retries, so every field
        // stays empty.
        if (NetUtils.isConnected(context)) {
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Medicine/Order/medOrderContent");
            params.addBodyParameter("order_id", order_id);
            // The post is asynchronous and initData returns at once; the views are filled later,
            // inside onSuccess.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    // Any nonzero code leaves the screen unchanged, with no message.
                    if (errCode == 0) {
                        orderInfo = JSON.parseObject(data, HealthCareOrderConfirm.class);
                        goodsList = orderInfo.getGoods();

                        tv_delivery_name.setText(orderInfo.getUser_name());
                        tv_delivery_phone.setText(orderInfo.getTenement_phone());
                        tv_delivery_address.setText(orderInfo.getAddress());
                        pay_method = orderInfo.getPayment_method();
                        // The payment code is compared as a string, so only "1", "2" and "3" get a
                        // label; any other value, or null, leaves tv_pay_method as it was.
                        if ("1".equals(pay_method)){
                            tv_pay_method.setText("线上支付");
                        }else if ("2".equals(pay_method)){
                            tv_pay_method.setText("货到付款");
                        } else if ("3".equals(pay_method)){
                            tv_pay_method.setText("雷锋卡支付");
                        }

                        tv_delivery_fee.setText(orderInfo.getDistributed());
                        tv_total.setText(orderInfo.getTotal());
                        // The server's status text is appended after a fixed prefix.
                        tv_create_order.setText("待支付:"+orderInfo.getStatus());

                        // The adapter is rebuilt from the parsed goods each time a response
                        // succeeds.
                        orderConfirmListViewAdapter = new HealthCareOrderConfirmListViewAdapter(context,goodsList);
                        lv_goods.setAdapter(orderConfirmListViewAdapter);
                    }
                }

                // Network errors and cancellation are ignored, so the screen stays blank with no
                // feedback.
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
        } else {
            toast("网络连接异常");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back:
                // The back arrow goes through the same broadcast-and-finish path as the system
                // back key.
                sendPaymentBroadcast();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super starts finishing the activity; sendPaymentBroadcast then still sends the
        // broadcast.
        super.onBackPressed();
        sendPaymentBroadcast();
    }

    /**
     * Sends an implicit broadcast with only the action set, so every registered receiver of that
     * action gets it, whatever the order's real state is.
     */
    private void sendPaymentBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.gallevan.communityapp.action.supermarket_pay_success");
        sendBroadcast(intent);
        this.finish();
    }
}
