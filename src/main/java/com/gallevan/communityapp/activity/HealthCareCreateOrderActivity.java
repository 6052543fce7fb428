/*
 * Collects what a checkout needs for a cart of goods handed over by the launching screen (delivery
 * address, delivery method and time, payment choice and remarks) and posts it as a new order.
 * onCreate sets up the views and listeners, then initData reads the goods, total and per-goods
 * quantity map from the intent extras and asks the server for the user's stored address. The
 * address picker result, the delivery-method popup, the time picker and the radio group each write
 * shared fields (address_id, state, give_time, payment_method, payment_platform), which
 * createOrder checks and sends. A successful response opens the confirmation screen with the
 * returned order id, and a registered broadcast receiver closes this screen once payment succeeds.
 */
package com.gallevan.communityapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.HealthCareCreateOrderListViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.DeliveryAddress;
import com.gallevan.communityapp.model.GoodsNumberSerializableMap;
import com.gallevan.communityapp.model.HealthCareCartGoods;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.DeliveryMethodSelectPopupWindow;
import com.gallevan.communityapp.view.MyListView;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 健康管家的创建订单页面
 */

public class HealthCareCreateOrderActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private ScrollView scroll_view;
    private TextView tv_total, tv_create_order, tv_delivery_name, tv_delivery_phone, tv_delivery_address, tv_delivery_fee,
            tv_delivery_method, tv_delivery_time;
    private MyListView lv_goods;
    private EditText et_remarks;
    private RadioGroup radioGroup;
    private RadioButton rb_wxpay, rb_alipay, rb_card, rb_cash;
    private LinearLayout ll_select_address, ll_delivery_time;
    private List<HealthCareCartGoods> goodsList;
    private List<String> goods_idList, methodList;
    /**
     * Built in initData from the quantity map extra and sent unchanged as the "number" body
     * parameter, e.g. a map {"12":"3"} is posted as {"12":"3"}.
     */
    private JSONObject goodsNumberJsonObject;
    /**
     * state is "1" for the first delivery option and "2" for the second; payment_method is "1" for
     * both online choices (told apart by payment_platform), "2" for cash and "3" for card, and
     * starts empty so createOrder refuses to submit until a payment radio button is checked.
     */
    private String strTotal, remarks, address_id, payment_method="", state, give_time, payment_platform = "";
    private DeliveryMethodSelectPopupWindow deliveryMethodSelectPopupWindow;
    /**
     * Display-only sum of the price extra and deliveryFee; it is never sent with the order.
     */
    private double total;
    private Double deliveryFee;
    private HealthCareCreateOrderListViewAdapter healthCareCreateOrderListViewAdapter;
    private static final int REQUESTCODE = 1;   // 选择收货地址的请求码


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_care_create_order);
        context = this;
        initView();
        initListener();
        initData();
        // Registered after the views exist and unregistered in onDestroy, so the receiver lives
        // exactly as long as this activity.
        registerUpdateReceiver();
    }

    // 注册支付成功广播
    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.supermarket_pay_success");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Created as a field initializer, so it already exists when onCreate registers it.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 支付成功后关闭本页面
            if (intent.getAction().equals("com.gallevan.communityapp.action.supermarket_pay_success")) {
                finish();
            }
        }
    };


    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("提交订单");
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        scroll_view.smoothScrollBy(0, 0);
        tv_total = (TextView) findViewById(R.id.tv_total);
        lv_goods = (MyListView) findViewById(R.id.lv_goods);
        tv_create_order = (TextView) findViewById(R.id.tv_create_order);
        tv_create_order.setText("去结算");
        tv_delivery_name = (TextView) findViewById(R.id.tv_delivery_name);
        tv_delivery_phone = (TextView) findViewById(R.id.tv_delivery_phone);
        tv_delivery_address = (TextView) findViewById(R.id.tv_delivery_address);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        rb_wxpay = (RadioButton) findViewById(R.id.rb_wxpay);
        rb_alipay = (RadioButton) findViewById(R.id.rb_alipay);
        rb_card = (RadioButton) findViewById(R.id.rb_card);
        rb_cash = (RadioButton) findViewById(R.id.rb_cash);
        tv_delivery_fee = (TextView) findViewById(R.id.tv_delivery_fee);
        ll_select_address = (LinearLayout) findViewById(R.id.ll_select_address);
        tv_delivery_method = (TextView) findViewById(R.id.tv_delivery_method);
        ll_delivery_time = (LinearLayout) findViewById(R.id.ll_delivery_time);
        tv_delivery_time = (TextView) findViewById(R.id.tv_delivery_time);
        et_remarks = (EditText) findViewById(R.id.et_remarks);
    }


    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_create_order.setOnClickListener(this);
        ll_select_address.setOnClickListener(this);
        tv_delivery_method.setOnClickListener(this);
        tv_delivery_time.setOnClickListener(this);

        // Both online choices map to method "1" and differ only in payment_platform; cash and card
        // blank the platform so the fields never keep a stale value from an earlier choice.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                switch (checkId) {
                    case R.id.rb_wxpay:
                        payment_method = "1";
                        payment_platform = "微信";
                        break;
                    case R.id.rb_cash:
                        payment_method = "2";
                        payment_platform = "";
                        break;
                    case R.id.rb_card:
                        payment_method = "3";
                        payment_platform = "";
                        break;
                    case R.id.rb_alipay:
                        payment_method = "1";
                        payment_platform = "支付宝";
                        break;
                }
            }
        });
    }

    private void initData() {
        // Defaults match the first entry of the delivery-method popup, so the time row starts
        // visible and a delivery time must be picked before createOrder accepts the order.
        state = "1";
        tv_delivery_method.setText("雷锋专送");
        ll_delivery_time.setVisibility(View.VISIBLE);
        give_time = "";
        // The caller must supply "goods_list", "goods_id", "price" and "map" extras; parseDouble
        // throws on a null or non-numeric price string.
        goodsList = (List<HealthCareCartGoods>) getIntent().getSerializableExtra("goods_list");
        goods_idList = (List<String>) getIntent().getSerializableExtra("goods_id");
        strTotal = getIntent().getStringExtra("price");
        total = Double.parseDouble(strTotal);
        GoodsNumberSerializableMap bean;
        bean = (GoodsNumberSerializableMap) getIntent().getExtras().get("map");
        Map<String, String> goodsNumberMap = bean.getMap();

        // Copies the quantity map entry by entry; an entry whose put throws is logged and skipped
        // while the others are still copied.
        goodsNumberJsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : goodsNumberMap.entrySet()) {
            try {
                goodsNumberJsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Dlog.e("goodsList:" + goodsList.toString());
        Dlog.e("goods_idList:" + goods_idList.toString());
        Dlog.e("map:" + goodsNumberMap.toString());
        Dlog.e("strTotal:" + strTotal);
        Dlog.e("jsonObject:" + goodsNumberJsonObject.toString());

        // The delivery fee is fixed at zero here, so total equals the price extra, e.g. "25.5" is
        // shown as "¥ 25.5" and "25" as "¥ 25.0" because String.valueOf formats a double.
        deliveryFee = 0.0;
        tv_delivery_fee.setText("¥ 0");
        total += deliveryFee;
        tv_total.setText("¥ " + String.valueOf(total));
        healthCareCreateOrderListViewAdapter = new HealthCareCreateOrderListViewAdapter(context, goodsList);
        lv_goods.setAdapter(healthCareCreateOrderListViewAdapter);
        getAddressIntegralInfo();
    }

    /**
     * Posts the user id and, when errCode is 0 and address_info is non-empty, parses it into a
     * DeliveryAddress that fills the three address views and address_id. Any other server reply
     * sets address_id to empty and shows the placeholder, so createOrder blocks until an address
     * is chosen. On a network error or when offline, address_id stays null, which
     * TextUtils.isEmpty also treats as missing.
     */
    private void getAddressIntegralInfo() {
        Dlog.e(user.getUserid());
        if (NetUtils.isConnected(context)) {
            RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Api/Supermarket/supOrderInfo");
            params.addBodyParameter("userid", user.getUserid());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        String address_info = JsonUtils.getInfo(data, "address_info");
                        if (TextUtils.isEmpty(address_info)) {
                            address_id = "";
                            tv_delivery_name.setText("请选择收货地址");
                        } else {
                            DeliveryAddress deliveryAddress = JSON.parseObject(address_info, DeliveryAddress.class);
                            tv_delivery_name.setText(deliveryAddress.getUser_name());
                            tv_delivery_phone.setText(deliveryAddress.getTelephone());
                            tv_delivery_address.setText(deliveryAddress.getAddress());
                            address_id = deliveryAddress.getId();
                        }
                    } else {
                        address_id = "";
                        tv_delivery_name.setText("请选择收货地址");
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_address:
                // Opens the address list with REQUESTCODE; the chosen address comes back through
                // onActivityResult.
                overlay(DeliveryAddressSelectActivity.class, HealthCareCreateOrderActivity.REQUESTCODE);
                break;

            case R.id.tv_delivery_method:
                showSelectDeliveryMethodPopupWindow();
                break;

            case R.id.tv_delivery_time:
                showTimeSelector();
                break;

            case R.id.tv_create_order:
                createOrder();
                break;

            case R.id.iv_top_back:
                finish();
                break;
        }
    }

    /**
     * Hour-and-minute picker whose minimum is the current moment, so earlier times cannot be
     * chosen. The selected millis are reduced to an "HH:mm" string, dropping the date, and stored
     * in give_time and the time view.
     */
    private void showTimeSelector() {
        TimePickerDialog mDialogHourMinute = new TimePickerDialog.Builder()
                .setType(Type.HOURS_MINS)
                .setTitleStringId("")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis())
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        give_time = getTimeToString(millseconds);
                        tv_delivery_time.setText(give_time);
                    }
                })
                .build();
        mDialogHourMinute.show(getSupportFragmentManager(), "hour_minute");
    }

    private String getTimeToString(long time) {
        // Formats in the device's default time zone, e.g. a timestamp falling at 14:05 local time
        // becomes "14:05".
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        Date date = new Date(time);
        return sf.format(date);
    }

    /**
     * The option list and popup are rebuilt on every tap. Position 0 sets state "1" and shows the
     * time row; position 1 sets state "2" and hides it. give_time is not cleared here, so a time
     * picked earlier is still posted after switching, because only its emptiness is checked when
     * sending.
     */
    private void showSelectDeliveryMethodPopupWindow() {
        methodList = new ArrayList<>();
        methodList.add("雷锋专送");
        methodList.add("服务中心自提");
        deliveryMethodSelectPopupWindow = new DeliveryMethodSelectPopupWindow(context, methodList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                tv_delivery_method.setText(methodList.get(position));
                if (position == 0) {
                    state = "1";
                    ll_delivery_time.setVisibility(View.VISIBLE);
                } else {
                    state = "2";
                    ll_delivery_time.setVisibility(View.GONE);
                }
                deliveryMethodSelectPopupWindow.dismiss();
            }
        });
        deliveryMethodSelectPopupWindow.showAsDropDown(tv_delivery_method);
    }

    /**
     * Checks run in a fixed order (address, delivery method, time only when state is "1", payment
     * method, then connectivity), and the first failing check shows its toast and sends nothing.
     */
    private void createOrder() {
        remarks = et_remarks.getText().toString();
        Dlog.e(user.getUserid() + ";" + address_id + ";" + goods_idList.toString() + ";" + goodsNumberJsonObject.toString() + ";" +
                payment_method + ";" + payment_platform + ";" + state + ";" + give_time + ";" + remarks);
        if (TextUtils.isEmpty(address_id)) {
            toast("请选择收货地址");
        } else if (TextUtils.isEmpty(state)) {
            toast("请选择配送方式");
        } else if ("1".equals(state) && TextUtils.isEmpty(give_time)) {
            toast("请选择配送时间");
        } else if (TextUtils.isEmpty(payment_method)) {
            toast("请选择支付方式");
        } else if (NetUtils.isConnected(context)) {
            RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Medicine/Order/medOrderCreate");
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("address_id", address_id);
            // The id list is sent as its toString text rather than as separate parameters.
            params.addBodyParameter("goods", goods_idList.toString());
            params.addBodyParameter("number", goodsNumberJsonObject.toString());
            params.addBodyParameter("payment_method", payment_method);
            // The platform name only accompanies the online method "1"; cash and card orders omit
            // it.
            if ("1".equals(payment_method))
                params.addBodyParameter("payment_platform", payment_platform);
            params.addBodyParameter("state", state);
            // Optional fields are left out entirely when empty instead of being sent as blank
            // values.
            if (!TextUtils.isEmpty(give_time))
                params.addBodyParameter("give_time", give_time);
            if (!TextUtils.isEmpty(remarks))
                params.addBodyParameter("remarks", remarks);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    String data = JsonUtils.getData(result);
                    // On success the order id from the response data is passed to the confirmation
                    // screen; this page stays open underneath until the payment-success broadcast
                    // or the back button closes it.
                    if (errCode == 0) {
                        String order_id = JsonUtils.getInfo(data, "order_id");
                        Bundle bundle = new Bundle();
                        bundle.putString("order_id", order_id);
                        forward(HealthCareConfirmOrderActivity.class, bundle);
                    } else {
                        toast(errMsg);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    toast("网络连接失败");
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for REQUESTCODE with resultCode 0 and a non-null intent replaces the
        // displayed address and address_id; any other result keeps the current address.
        if (requestCode == REQUESTCODE) {
            if (resultCode == 0 && data != null) {
                DeliveryAddress deliveryAddress = (DeliveryAddress) data.getExtras().getSerializable("delivery_address");
                tv_delivery_name.setText(deliveryAddress.getUser_name());
                tv_delivery_phone.setText(deliveryAddress.getTelephone());
                tv_delivery_address.setText(deliveryAddress.getAddress());
                address_id = deliveryAddress.getId();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        if (receiver != null)
            unregisterReceiver(receiver);
    }
}
