/*
 * Loads one order by the id passed in the launching intent, fills the header fields and goods list
 * from the server reply, and offers four actions: pay, cancel with a reason, call the delivery
 * person, or call customer service. The data flows from an HTTP POST into the orderDetail and
 * delivery_phone fields, and the click handlers read those fields later. So paying and calling the
 * delivery person do nothing until the first fetch succeeds. Cancelling goes through the reason
 * popup, which sets cancelReason before cancelOrder posts it. The customer service call may first
 * go through the runtime CALL_PHONE permission request.
 */
package com.gallevan.communityapp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.gallevan.communityapp.view.SelectReasonPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderForThePaymentActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_top_back;
    private TextView tv_top_center;
    private ImageView iv_top_right;
    private MyListView lv_goods;
    private TextView tv_from;
    private TextView tv_cancel;
    private TextView tv_confirm;
    /**
     * Set to this activity in onCreate and used for network checks, dialogs and the list adapter.
     */
    private Context context;

    /**
     * Stays null until the detail request succeeds; overlayConfirmOrderActivity checks for this
     * before reading the order type.
     */
    private OrderDetail orderDetail;
    private List<OrderDetail.Content> goodsList;
    private OrderGoodsListViewAdapter orderGoodsListViewAdapter;

    /**
     * Sent as the order key with both the detail request and the cancel request.
     */
    private String order_id;
    /**
     * Only logged; the pay method shown on screen comes from the server reply instead.
     */
    private String payment_platform;
    private TextView tv_order_number;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_pay_method;
    private TextView tv_address;
    private TextView tv_create_time;
    private TextView tv_delivery_method;
    private TextView tv_delivery_name;
    private TextView tv_delivery_person;
    /**
     * Filled only by a successful fetch; until then contactDelivery treats it as empty and shows
     * no dialog.
     */
    private String delivery_phone;
    private List<String> reasonList;
    /**
     * Created on the first cancel tap and reused afterwards; dismissed in onDestroy if it exists.
     */
    private SelectReasonPopupWindow selectReasonPopupWindow;
    /**
     * Holds a reason code from "1" to "6" chosen in the popup, or the empty string if none was
     * picked yet.
     */
    private String cancelReason = "";
    private ImageView iv_closed;
    private LinearLayout ll_handle;
    /**
     * Lets onRequestPermissionsResult tell this call-permission request apart from others.
     */
    private static final int REQUEST_CODE_PERMISSION_CALL = 123;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_for_the_payment);
        context = this;
        // Views must be looked up before listeners are attached to them, and the request comes
        // last because its callback writes into those views.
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
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_order_number = (TextView) findViewById(R.id.tv_order_number);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_pay_method = (TextView) findViewById(R.id.tv_pay_method);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_delivery_method = (TextView) findViewById(R.id.tv_delivery_method);
        tv_delivery_name = (TextView) findViewById(R.id.tv_delivery_name);
        tv_delivery_person = (TextView) findViewById(R.id.tv_delivery_person);
        iv_closed = (ImageView) findViewById(R.id.iv_closed);
        ll_handle = (LinearLayout) findViewById(R.id.ll_handle);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        iv_top_right.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_delivery_person.setOnClickListener(this);
    }

    private void initData() {

        // Both extras are read once here; a missing extra gives null.
        order_id = getIntent().getStringExtra("order_id");
        payment_platform = getIntent().getStringExtra("payment_platform");
        Dlog.e(order_id + ";" + payment_platform );
        // When offline it returns before the loading bar is shown, so the screen stays empty with
        // only a toast.
        if (!NetUtils.isConnected(context)) {
            toast("网络连接异常");
            return;
        }

        // The bar is hidden in onFinished, which runs after success, error or cancellation alike.
        showLoadingBar();
        RequestParams requestParams = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/UserCenter/Order/orderContent");
        requestParams.addBodyParameter("order_id", order_id);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e(result);
                // Only code 0 fills the screen; any other code leaves the fields blank and shows
                // no message.
                int errCode = JsonUtils.getErrCode(result);
                String data = JsonUtils.getData(result);
                if (errCode == 0) {
                    orderDetail = JSON.parseObject(data, OrderDetail.class);
                    // The goods list is the content list of the parsed order and is given to the
                    // adapter below.
                    goodsList = orderDetail.getContent();
                    // Type "1" shows the supermarket label; every other value, null included,
                    // shows the medical label. The same test picks the confirm screen in
                    // overlayConfirmOrderActivity.
                    if ("1".equals(orderDetail.getType())){
                        tv_from.setText("在线超市");
                    }else {
                        tv_from.setText("社区医疗");
                    }
                    // 订单编号
                    tv_order_number.setText(orderDetail.getOrder_name());
                    // 收货人
                    tv_name.setText(orderDetail.getUser_name());
                    // 收货人电话
                    tv_phone.setText(orderDetail.getTenement_phone());
                    // 支付方式
                    String pay_method = orderDetail.getPayment_platform();
                    tv_pay_method.setText(pay_method);
                    // 地址
                    tv_address.setText(orderDetail.getAddress());
                    // 创建时间
                    tv_create_time.setText(orderDetail.getCreate_time());
                    // 配送方式
                    tv_delivery_method.setText(orderDetail.getState());
                    // 配送人姓名
                    tv_delivery_name.setText(orderDetail.getGive_name());
                    // 配送人电话
                    delivery_phone = orderDetail.getGive_phone();
                    tv_delivery_person.setText(delivery_phone);
                    // 订单商品列表
                    orderGoodsListViewAdapter= new OrderGoodsListViewAdapter(context,goodsList);
                    lv_goods.setAdapter(orderGoodsListViewAdapter);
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
                hideLoadingBar();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only these five ids are handled; a click from any other view falls through with no
        // effect.
        switch (v.getId()) {
            case R.id.tv_confirm:
                overlayConfirmOrderActivity();
                break;
            case R.id.tv_cancel:
                showSelectReasonPopupWindow();
                break;
            case R.id.tv_delivery_person:
                contactDelivery();
                break;
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.iv_top_right:
                contactCustomerService();
                break;
        }
    }

    private void showSelectReasonPopupWindow() {
        // The list is rebuilt on every tap, but it reaches the popup only when the popup is first
        // created; later taps reuse that existing popup.
        reasonList = new ArrayList<>();
        reasonList.add("我不想买了");
        reasonList.add("商品买错了");
        reasonList.add("商品缺货");
        reasonList.add("商品信息填写错误，重新买");
        reasonList.add("重复下单/误下单");
        reasonList.add("其他原因");
        if (selectReasonPopupWindow == null) {
            selectReasonPopupWindow = new SelectReasonPopupWindow(OrderForThePaymentActivity.this, reasonList, new SelectReasonPopupWindow.OnHandleClickListener() {
                @Override
                public void onConfirm(int position) {
                    // Each position maps to a code one higher, so the third entry, at position 2,
                    // gives "3". A position outside 0 to 5 keeps the previous code.
                    switch (position) {
                        case 0:
                            cancelReason = "1";
                            break;
                        case 1:
                            cancelReason = "2";
                            break;
                        case 2:
                            cancelReason = "3";
                            break;
                        case 3:
                            cancelReason = "4";
                            break;
                        case 4:
                            cancelReason = "5";
                            break;
                        case 5:
                            cancelReason = "6";
                            break;
                    }
                    Dlog.e("selected:"+cancelReason);
                    // The popup is closed first, so its dismiss listener restores the background
                    // before the cancel request shows the loading bar.
                    selectReasonPopupWindow.dismiss();
                    cancelOrder();
                }
            });
        }

        // The listener is set again on every show and resets backgroundAlpha to 1, however the
        // popup is closed.
        selectReasonPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){

            @Override
            public void onDismiss() {
                selectReasonPopupWindow.backgroundAlpha(1f);
            }
        });
        // 在底部显示
        selectReasonPopupWindow.showAtLocation((View) findViewById(R.id.activity_order_for_the_payment), Gravity.BOTTOM, 0, 0);
        selectReasonPopupWindow.backgroundAlpha(0.5f);
    }

    private void contactDelivery() {
        // A null or empty number, as before the order has loaded, means no dialog is shown.
        if (!TextUtils.isEmpty(delivery_phone)){
            CallConfirmDialog callConfirmDialog = new CallConfirmDialog(context,delivery_phone);
            callConfirmDialog.show();
        }
    }

    private void cancelOrder() {
        // Offline handling matches initData: a toast, no request, and no loading bar.
        if (!NetUtils.isConnected(context)) {
            toast("网络连接异常");
            return;
        }
        showLoadingBar();
        Dlog.e(order_id+";"+cancelReason);
        RequestParams requestParams = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/UserCenter/Order/orderCancel");
        requestParams.addBodyParameter("order_id",order_id);
        // The reason is the code set in the popup's onConfirm just before this call.
        requestParams.addBodyParameter("reason",cancelReason);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e(result);
                int errCode = JsonUtils.getErrCode(result);
                // On code 0 a cancel action is broadcast for any registered receiver. The closed
                // marker then appears and the action row is hidden, so this screen offers no
                // further pay or cancel.
                if (errCode == 0){
                    toast("订单已取消");
                    //  发送订单取消广播
                    Intent intent = new Intent();
                    intent.setAction("com.gallevan.communityapp.action.order.cancel");
                    sendBroadcast(intent);
                    iv_closed.setVisibility(View.VISIBLE);
                    ll_handle.setVisibility(View.GONE);
                }else{
                    toast("取消订单失败");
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
                hideLoadingBar();
            }
        });
    }

    private void overlayConfirmOrderActivity() {
        // 订单详情尚未加载
        if (orderDetail == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("order_id", order_id);
        bundle.putString("tag", "1");
        // Type "1" opens the supermarket confirm screen and any other type opens the health care
        // one, both with the same bundle.
        if ("1".equals(orderDetail.getType())) {
            forward(SupermarketConfirmOrderActivity.class, bundle);
        } else {
            forward(HealthCareConfirmOrderActivity.class, bundle);
        }
    }

    private void contactCustomerService() {
        // Without the permission, a request is made on Android M and above and the method returns;
        // the dialog is then shown from onRequestPermissionsResult. Below M no request is made and
        // nothing appears.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_PERMISSION_CALL);
            }
            return;
        } else {
            CallConfirmDialog callConfirmDialog = new CallConfirmDialog(context, "4001234567");
            callConfirmDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_CALL:
                // An empty result array is handled the same as a denial and shows the settings
                // hint.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CallConfirmDialog callConfirmDialog = new CallConfirmDialog(this, "4001234567");
                    callConfirmDialog.show();
                } else {
                    toast("请在设置中打开拨打电话的权限");
                }
                break;
        }
        // The superclass is called for every request code, including codes this switch does not
        // handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup that is still showing is dismissed so it does not stay attached to the destroyed
        // activity's window.
        if (selectReasonPopupWindow != null) {
            selectReasonPopupWindow.dismiss();
        }
    }
}
