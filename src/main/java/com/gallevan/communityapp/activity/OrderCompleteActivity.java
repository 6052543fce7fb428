/*
 * Shows the details and refund status of one order and lets the user call the delivery person or
 * customer service. initData posts the Intent's order id to the order-content endpoint, parses the
 * reply's data part into an OrderDetail with fastjson, and fills the source label, refund section,
 * buyer, payment and delivery fields and the goods list from it. The delivery phone from that
 * reply is kept in a field so a later tap can use it; until the reply succeeds the field is null
 * and taps do nothing. Calling customer service needs the CALL_PHONE permission, which is
 * requested at runtime when missing. The CallConfirmDialog is then shown either immediately or
 * from the permission result callback.
 */
package com.gallevan.communityapp.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.OrderGoodsListViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.OrderDetail;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.CallConfirmDialog;
import com.gallevan.communityapp.view.MyListView;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderCompleteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Matched in onRequestPermissionsResult so only the result of the CALL_PHONE request triggers
     * the dialog.
     */
    private static final int REQUEST_CODE_PERMISSION_CALL = 123;
    private String order_id;
    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private ImageView iv_top_right;
    private TextView tv_from;
    private OrderDetail orderDetail;
    private List<OrderDetail.Content> goodsList;//订单中的商品列表
    private OrderGoodsListViewAdapter orderGoodsListViewAdapter;
    private MyListView lv_goods;
    private TextView tv_order_number;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_pay_method;
    private TextView tv_refund_address;
    private TextView tv_refund_time;
    private TextView tv_create_time;
    private TextView tv_delivery_method;
    private TextView tv_delivery_name;
    private TextView tv_delivery_person;
    private TextView tv_refund_money;
    private TextView tv_refund_state;
    /**
     * Null until the order-content reply succeeds; contactDelivery checks it, so taps before then
     * or with an empty phone are ignored.
     */
    private String delivery_phone;
    private TextView tv_address;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_complete);

        // Must be set before initData, which uses it for the connectivity check and later for the
        // colour lookup and adapter.
        context = this;
        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("我的订单");
        iv_top_right = (ImageView) findViewById(R.id.iv_top_right);
        lv_goods = (MyListView) findViewById(R.id.lv_goods);
        lv_goods.setFocusable(false);
        tv_from = (TextView) findViewById(R.id.tv_from);
        tv_order_number = (TextView) findViewById(R.id.tv_order_number);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_pay_method = (TextView) findViewById(R.id.tv_pay_method);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_delivery_method = (TextView) findViewById(R.id.tv_delivery_method);
        tv_delivery_name = (TextView) findViewById(R.id.tv_delivery_name);
        tv_delivery_person = (TextView) findViewById(R.id.tv_delivery_person);
        tv_refund_state = (TextView) findViewById(R.id.tv_refund_state);
        tv_refund_time = (TextView) findViewById(R.id.tv_refund_time);
        tv_refund_money = (TextView) findViewById(R.id.tv_refund_money);
        tv_refund_address = (TextView) findViewById(R.id.tv_refund_address);

    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        iv_top_right.setOnClickListener(this);
        tv_delivery_person.setOnClickListener(this);
    }

    private void initData() {
        //获取intent数据
        order_id = getIntent().getStringExtra("order_id");
        Dlog.e(order_id);
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            String url = "http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Order/orderContent";
            RequestParams params = new RequestParams(url);
            params.addBodyParameter("order_id", order_id);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    // The data part is extracted before the error code is checked but is only
                    // parsed when the code is 0.
                    String data = JsonUtils.getData(result);
                    if (0 == errCode) {
                        orderDetail = JSON.parseObject(data, OrderDetail.class);
                        // goodsList is the list object returned by the parsed OrderDetail and is
                        // handed straight to the adapter below.
                        goodsList = orderDetail.getContent();
                        // Type "1" shows the online supermarket label; any other value, including
                        // null, falls to the community medical label because "1".equals(null) is
                        // false.
                        if ("1".equals(orderDetail.getType())) {
                            tv_from.setText("在线超市");
                        } else {
                            tv_from.setText("社区医疗");
                        }
                        if ("1".equals(orderDetail.getRe_state())) {//1审核中，2审核通过
                            tv_refund_state.setText("退款审核中");
                            tv_refund_address.setText("退款审核中");
                        } else if ("2".equals(orderDetail.getRe_state())) {
                            tv_refund_state.setText("退款审核通过");
                            // Only the approved state recolours the status text; the pending and
                            // failed states keep the layout colour.
                            tv_refund_state.setTextColor(ContextCompat.getColor(context, R.color.green_address));
                            tv_refund_address.setText("钱款已经退进您的钱包账户中,请注意查收。有问题请拨打4001234567");
                        } else if (!TextUtils.isEmpty(orderDetail.getRe_state())) {//完成、取消的订单没有退款
                            tv_refund_state.setText("退款审核失败");
                            tv_refund_address.setText("退款审核失败,请拨打4001234567咨询");
                        }
                        tv_refund_time.setText(orderDetail.getRe_time());
                        // The refund amount shown is the order total with a yuan sign in front,
                        // e.g. total "25.00" displays as "¥ 25.00".
                        tv_refund_money.setText("¥ " + orderDetail.getTotal());

                        tv_order_number.setText(orderDetail.getOrder_name());
                        tv_name.setText(orderDetail.getUser_name());
                        tv_phone.setText(orderDetail.getTenement_phone());
                        String pay_method = orderDetail.getPayment_platform();
                        tv_pay_method.setText(pay_method);
                        tv_address.setText(orderDetail.getAddress());
                        tv_create_time.setText(orderDetail.getCreate_time());
                        // The delivery-method view displays the order's state value.
                        tv_delivery_method.setText(orderDetail.getState());
                        tv_delivery_name.setText(orderDetail.getGive_name());
                        delivery_phone = orderDetail.getGive_phone();
                        tv_delivery_person.setText(delivery_phone);
                        // The adapter is only created here, so lv_goods stays empty when the
                        // request fails or the code is non-zero.
                        orderGoodsListViewAdapter = new OrderGoodsListViewAdapter(context, goodsList);
                        lv_goods.setAdapter(orderGoodsListViewAdapter);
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
                    // Runs after success, error or cancellation, so the loading bar never stays
                    // visible.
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
            case R.id.tv_delivery_person:
                contactDelivery();
                break;
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.iv_top_right:
                contactCustomerService();
                break;
            default:
                break;
        }
    }

    //联系配送员
    private void contactDelivery() {
        // delivery_phone is only set by a successful initData reply, so this is a no-op until the
        // detail has loaded.
        if (!TextUtils.isEmpty(delivery_phone)) {
            CallConfirmDialog callConfirmDialog = new CallConfirmDialog(context, delivery_phone);
            callConfirmDialog.show();
        }
    }

    /**
     * 联系客服
     */
    private void contactCustomerService() {
        // Below Android M, CALL_PHONE is granted at install time, so in practice this branch only
        // runs on M and later, where the runtime request is made.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The user's answer arrives in onRequestPermissionsResult tagged with
                // REQUEST_CODE_PERMISSION_CALL.
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.CALL_PHONE},
                        REQUEST_CODE_PERMISSION_CALL);
            }
        } else {
            //有权限
            CallConfirmDialog callConfirmDialog = new CallConfirmDialog(context, "4001234567");
            callConfirmDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION_CALL) {
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // is treated like a denial and shows the settings hint.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CallConfirmDialog callConfirmDialog = new CallConfirmDialog(this, "4001234567");
                callConfirmDialog.show();
            } else {
                toast("请在设置中打开拨打电话的权限");
            }
        }
        // Forwarded to the superclass for every request code, after this activity's own handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
