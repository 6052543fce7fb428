/*
 * Builds and submits a supermarket order from cart goods passed in the launching Intent. It shows
 * the delivery fee, the default address, the point balance and the available coupons, each loaded
 * by its own asynchronous POST. The user's choices are kept in shared fields: coupon_id,
 * useIntegral, address_id, state, give_time and the payment fields. Listeners write these fields,
 * updateMoney reads them to reprice on the server, and createOrder checks and sends them. On
 * success, createOrder forwards the new order id to the confirm screen, and a broadcast closes
 * this screen once payment succeeds.
 */
package com.gallevan.communityapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.CouponSelectRecyclerViewAdapter;
import com.gallevan.communityapp.adapter.SupermarketCreateOrderListViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.Coupon;
import com.gallevan.communityapp.model.DeliveryAddress;
import com.gallevan.communityapp.model.GoodsNumberSerializableMap;
import com.gallevan.communityapp.model.SupermarketShoppingCarGoods;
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
 * 提交购物车中的订单
 */
public class SupermarketCreateOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the address picker; onActivityResult reads only results that carry this
     * code.
     */
    private static final int REQUESTCODE = 1;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private ScrollView scroll_view;
    private TextView tv_total;// 合计
    private MyListView lv_goods;
    private TextView tv_create_order;
    private TextView tv_integral;
    private TextView tv_integral_money;
    private TextView tv_delivery_name;
    private TextView tv_delivery_phone;
    private TextView tv_delivery_address;
    private LinearLayout ll_select_address;// 选择地址
    private RadioGroup radioGroup;
    private CheckBox cb_use_integral;
    private TextView tv_delivery_fee;
    private TextView tv_delivery_method;
    private LinearLayout ll_delivery_time;
    private TextView tv_delivery_time;
    private EditText et_remarks;
    private LinearLayout ll_coupon;
    private RecyclerView rv_coupon;
    private LinearLayout ll_integral;

    /**
     * Delivery method code sent as "state": "1" for the first popup entry, which needs a delivery
     * time, and "2" for any other entry, which hides the time row.
     */
    private String state;
    /**
     * Delivery time as "HH:mm" from the picker. It stays empty until a time is chosen, and
     * createOrder requires it only while state is "1".
     */
    private String give_time;
    /**
     * Stays empty until a payment radio button is checked, and createOrder refuses to submit while
     * it is empty.
     */
    private String payment_method = "";
    /**
     * Platform label that goes with the online payment method; it is sent only when payment_method
     * is "1".
     */
    private String payment_platform = "";
    private List<SupermarketShoppingCarGoods> goodsList;
    private SupermarketCreateOrderListViewAdapter supermarketCreateOrderListViewAdapter;
    /**
     * Goods ids, sent in the List's toString form, for example "[12, 15]", with the coupon, price
     * and order requests.
     */
    private List<String> goods_idList;
    /**
     * Goods id to quantity pairs copied from the Intent map, sent as JSON text, for example
     * {"12":"2","15":"1"}, with every coupon, price and order request.
     */
    private JSONObject goodsNumberJsonObject;
    private String remarks;
    private String address_id;
    private String coupon_id;
    /**
     * Points flag: "1" while the points checkbox is checked, "2" otherwise. It is passed as
     * "integral" to updateMoney and createOrder.
     */
    private String useIntegral;
    /**
     * Starts as the cart price from the Intent and is later replaced by the server's "money" value
     * whenever updateMoney succeeds.
     */
    private String strTotal;
    /**
     * Boxed, and null until searchDeliveryFee gets a successful response.
     */
    private Double deliveryFee;
    /**
     * Parsed cart price plus the delivery fee once the fee arrives. For example, price "30.5" and
     * fee 5.0 give 35.5. updateMoney changes only the tv_total text, never this field.
     */
    private double total;
    private List<Coupon> couponList;
    /**
     * Coupon object handed to the confirm screen; null while no coupon is selected.
     */
    private Coupon couponSelected;
    private CouponSelectRecyclerViewAdapter couponSelectRecyclerViewAdapter;
    private List<String> methodList;
    private DeliveryMethodSelectPopupWindow deliveryMethodSelectPopupWindow;
    /**
     * Value forwarded to the confirm screen as "integral": integral_money while the points box is
     * checked, "0" otherwise. It is separate from the same-named local in getAddressIntegralInfo.
     */
    private String integral;
    /**
     * Set from the supOrderInfo response, set to "" when that request returns an error code, and
     * null until a response arrives.
     */
    private String integral_money;
    private Context context;

    /**
     * Closes this form when the pay-success action is broadcast, so the user does not come back to
     * it after paying on a later screen. It is registered in onCreate and unregistered in
     * onDestroy.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gallevan.communityapp.action.supermarket_pay_success")) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supermarket_create_order);
        this.context = SupermarketCreateOrderActivity.this;
        // Order matters: initListener attaches to views that initView finds, and initData writes
        // to those views and needs the Intent extras.
        initView();
        initListener();
        initData();

        // Stays registered for the whole life of the activity, until onDestroy.
        registerUpdateReceiver();
    }

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.supermarket_pay_success");
        registerReceiver(receiver, intentFilter);
    }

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
        tv_integral = (TextView) findViewById(R.id.tv_integral);
        tv_integral_money = (TextView) findViewById(R.id.tv_integral_money);
        tv_delivery_name = (TextView) findViewById(R.id.tv_delivery_name);
        tv_delivery_phone = (TextView) findViewById(R.id.tv_delivery_phone);
        tv_delivery_address = (TextView) findViewById(R.id.tv_delivery_address);
        ll_select_address = (LinearLayout) findViewById(R.id.ll_select_address);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        cb_use_integral = (CheckBox) findViewById(R.id.cb_use_integral);
        tv_delivery_fee = (TextView) findViewById(R.id.tv_delivery_fee);
        tv_delivery_method = (TextView) findViewById(R.id.tv_delivery_method);
        ll_delivery_time = (LinearLayout) findViewById(R.id.ll_delivery_time);
        tv_delivery_time = (TextView) findViewById(R.id.tv_delivery_time);
        et_remarks = (EditText) findViewById(R.id.et_remarks);
        ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);
        ll_integral = (LinearLayout) findViewById(R.id.ll_integral);
        rv_coupon = (RecyclerView) findViewById(R.id.rv_coupon);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_create_order.setOnClickListener(this);
        ll_select_address.setOnClickListener(this);
        tv_delivery_method.setOnClickListener(this);
        tv_delivery_time.setOnClickListener(this);
        // Maps the checked button to a method/platform pair. The three online buttons share method
        // "1" and differ only in platform, while cash uses "2". An id not listed leaves both
        // fields unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                switch (i) {
                    case R.id.rb_card:
                        payment_method = "1";
                        payment_platform = "储值卡";
                        break;
                    case R.id.rb_cash: // 现金
                        payment_method = "2";// 支付方式  1、在线支付   2、现金
                        // Cleared so a platform from an earlier online choice does not linger;
                        // createOrder also omits the platform unless the method is "1".
                        payment_platform = "";
                        break;
                    case R.id.rb_wxpay:
                        payment_method = "1";
                        payment_platform = "微信";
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
        couponSelected = null;

        // Defaults to the first delivery entry (state "1") with the time row shown, so a time must
        // be picked before submitting.
        state = "1";
        tv_delivery_method.setText("雷锋专送");
        ll_delivery_time.setVisibility(View.VISIBLE);
        give_time = "";
        // The extras "goods_list", "goods_id", "price" and "map" are all required; if one is
        // missing, the toString and parse calls below throw.
        goodsList = (List<SupermarketShoppingCarGoods>) getIntent().getSerializableExtra("goods_list");
        goods_idList = (List<String>) getIntent().getSerializableExtra("goods_id");
        strTotal = getIntent().getStringExtra("price");
        // Double.parseDouble throws for a null or non-numeric price, so the caller must pass a
        // plain number string.
        total = Double.parseDouble(strTotal);
        GoodsNumberSerializableMap goodsNumberSerializableMap = (GoodsNumberSerializableMap) getIntent().getExtras().get("map");
        Map<String, String> map = goodsNumberSerializableMap.getMap();
        // Copies the serializable map into a JSONObject so it can be sent as one text body
        // parameter. An entry whose put fails is logged and left out.
        goodsNumberJsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                goodsNumberJsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Dlog.e("goodsList:" + goodsList.toString());
        Dlog.e("goods_idList:" + goods_idList.toString());
        Dlog.e("map:" + map.toString());
        Dlog.e("strTotal:" + strTotal);
        Dlog.e("jsonObject:" + goodsNumberJsonObject.toString());

        // Posts the cart price; a successful reply adds the fee to total once, because this is the
        // only caller.
        searchDeliveryFee(strTotal);

        supermarketCreateOrderListViewAdapter = new SupermarketCreateOrderListViewAdapter(context, goodsList);
        lv_goods.setAdapter(supermarketCreateOrderListViewAdapter);

        // Defaults: "2" means points are not used, an empty coupon_id means no coupon, and
        // integral "0" matches the unchecked box.
        useIntegral = "2";
        coupon_id = "";
        integral = "0";
        // The coupon request and the address/points request run at the same time, and each
        // callback updates only its own views.
        searchCoupos();
        getAddressIntegralInfo();

        // Attached after the defaults are set, so those assignments do not trigger a reprice. Each
        // toggle reprices on the server with the current coupon and the new points flag.
        cb_use_integral.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if( b ) {
                    useIntegral = "1";
                    updateMoney(coupon_id, useIntegral);
                    // Copies whatever integral_money holds at that moment, which is null before
                    // supOrderInfo returns and "" after its error branch.
                    integral = integral_money;
                } else {
                    useIntegral = "2";
                    updateMoney(coupon_id, useIntegral);
                    integral = "0";
                }
            }
        });

    }

    /**
     * Asks the server for the delivery fee on the given amount. Only errCode 0 with a
     * "distributed" value in data updates the fee and total; other codes, errors and cancels leave
     * both unchanged.
     */
    private void searchDeliveryFee(String money) {
        Dlog.e("search delivery fee : " + user.getUserid() + ";" + money);
        RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/deliveryMoney");
        params.addBodyParameter("userid", user.getUserid());
        params.addBodyParameter("money", money);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e(result);
                int errCode = JsonUtils.getErrCode(result);
                String data = JsonUtils.getData(result);
                if (errCode == 0) {
                    String distributed = JsonUtils.getInfo(data, "distributed");
                    // Throws if "distributed" is missing or not numeric.
                    deliveryFee = Double.parseDouble(distributed);
                    tv_delivery_fee.setText("¥ " + String.valueOf(deliveryFee));
                    // For example, total 30.0 plus fee 5.0 shows "¥ 35.0". A later updateMoney may
                    // replace this text with the server amount.
                    total = total + deliveryFee;
                    tv_total.setText("¥ " + String.valueOf(total));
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

    // 获取地址和积分信息
    private void getAddressIntegralInfo() {
        Dlog.e(user.getUserid());
        // When offline, only a toast is shown and address_id stays null. TextUtils.isEmpty treats
        // null as empty, so createOrder blocks until an address is picked.
        if( NetUtils.isConnected(context) ) {

            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/supOrderInfo");
            params.addBodyParameter("userid", user.getUserid());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        // Both objects are nested inside the response's data.
                        String integral_info = JsonUtils.getInfo(data, "integral_info");
                        String address_info = JsonUtils.getInfo(data, "address_info");
                        DeliveryAddress deliveryAddress = JSON.parseObject(address_info, DeliveryAddress.class);
                        // 没有收货地址时 address_info 为空，解析结果为 null
                        if (deliveryAddress == null || TextUtils.isEmpty(deliveryAddress.getAddress())) {
                            // An empty address_id makes createOrder stop with the address prompt.
                            address_id = "";
                            tv_delivery_name.setText("请选择收货地址");
                        } else {
                            tv_delivery_name.setText(deliveryAddress.getUser_name());
                            tv_delivery_phone.setText(deliveryAddress.getTelephone());
                            tv_delivery_address.setText(deliveryAddress.getAddress());
                            // Keeps the address id that createOrder sends as "address_id".
                            address_id = deliveryAddress.getId();
                        }

                        // This local shadows the field. It holds the point balance for display,
                        // while the field holds the amount forwarded to the confirm screen.
                        String integral = JsonUtils.getInfo(integral_info, "integral");
                        integral_money = JsonUtils.getInfo(integral_info, "integral_money");
                        // Hides the points row only when the balance is exactly the string "0";
                        // any other text, such as "0.0", shows it.
                        if ("0".equals(integral)) {
                            ll_integral.setVisibility(View.GONE);
                        } else {
                            ll_integral.setVisibility(View.VISIBLE);
                            tv_integral.setText(integral);
                        }
                        // The money value is written even when the points row is hidden.
                        tv_integral_money.setText(integral_money);

                    } else {

                        // An error code is handled like having no address, and integral_money ""
                        // is what a later checkbox tick forwards as integral.
                        address_id = "";
                        integral_money = "";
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

    // 有没有店铺优惠券
    private void searchCoupos() {
        // The layout manager is set before the connectivity check, so the RecyclerView has one
        // even when no coupons load.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_coupon.setLayoutManager(linearLayoutManager);
        Dlog.e(user.getUserid() + ";" + goods_idList.toString() + ";" + goodsNumberJsonObject.toString());
        if( NetUtils.isConnected(context) ) {
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Coupon/lookupCoupon");
            params.addBodyParameter("userid", user.getUserid());
            // Uses the same ids and quantities as the price and order requests, so the coupons are
            // checked against the same goods.
            params.addBodyParameter("goods", goods_idList.toString());
            params.addBodyParameter("number", goodsNumberJsonObject.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    // errCode 0 shows the coupon row and fills it, and 4031 hides it. Other codes,
                    // errors and cancels leave the row as the layout sets it.
                    if( errCode == 0 ){
                            ll_coupon.setVisibility(View.VISIBLE);
                        couponList = JSON.parseArray(data, Coupon.class);
                        couponSelectRecyclerViewAdapter = new CouponSelectRecyclerViewAdapter(context, couponList);
                        couponSelectRecyclerViewAdapter.setCouponClickListener(new CouponSelectRecyclerViewAdapter.OnCouponClickListener() {
                            @Override
                            public void onSelectedPosition(int pos) {
                                // pos indexes couponList, the same list given to the adapter.
                                // Selecting stores both the id and the object, then reprices.
                                coupon_id = couponList.get(pos).getId();
                                Dlog.e("选择了优惠券:" + coupon_id);
                                couponSelected = couponList.get(pos);
                                updateMoney(coupon_id, useIntegral);
                            }

                            @Override
                            public void onUnSelectedPosition(int pos) {
                                // Clearing both means createOrder leaves out "coupon" and the
                                // confirm screen receives null.
                                coupon_id = "";
                                Dlog.e("没使用优惠券:" + coupon_id);
                                couponSelected = null;
                                updateMoney(coupon_id, useIntegral);
                            }
                        });
                        rv_coupon.setAdapter(couponSelectRecyclerViewAdapter);

                    } else if( 4031 == errCode ){
                        ll_coupon.setVisibility(View.GONE);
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


    /**
     * The server recomputes the payable amount for the goods, quantities, coupon id (possibly "")
     * and points flag "1"/"2". The loading bar is hidden in onFinished, which runs after success,
     * error or cancel. Only errCode 0 changes the shown amount.
     */
    private void updateMoney(String coupon_id, String integral_state) {
        Dlog.e(user.getUserid() + ";" + goods_idList.toString() + ";" + goodsNumberJsonObject.toString() + ";" + coupon_id + ";" + integral_state);
        showLoadingBar();
        RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/supOrderMoney");
        params.addBodyParameter("userid", user.getUserid());
        params.addBodyParameter("goods", goods_idList.toString());
        params.addBodyParameter("number", goodsNumberJsonObject.toString());
        params.addBodyParameter("coupon", coupon_id);
        params.addBodyParameter("integral", integral_state);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e(result);
                int errCode = JsonUtils.getErrCode(result);
                String data = JsonUtils.getData(result);
                if( errCode == 0 ){
                    // Replaces strTotal and the displayed total with the server amount; the total
                    // field keeps its earlier value.
                    strTotal = JsonUtils.getInfo(data, "money");
                    tv_total.setText("¥ " + strTotal);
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
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_select_address:// 选择地址
                // Opens the address picker; its result comes back through onActivityResult with
                // REQUESTCODE.
                overlay(DeliveryAddressSelectActivity.class, REQUESTCODE);
                break;
            case R.id.tv_delivery_method: // 选择配送方式
                showSelectDeliveryMethodPopupWindow();
                break;
            case R.id.tv_delivery_time: // 配送时间
                showTimeSelector();
                break;
            case R.id.tv_create_order: // 提交订单
                createOrder();
                break;
            case R.id.iv_top_back: // 返回
                finish();
                break;
        }
    }


    private void showTimeSelector() {
        // Hour/minute picker whose earliest selectable time is the current time; the chosen
        // milliseconds are turned into "HH:mm".
        TimePickerDialog hourMinuteDialog = new TimePickerDialog.Builder()
                .setType(Type.HOURS_MINS)
                .setTitleStringId("")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis())
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        // Keeps only the hour and minute and drops the date; picking 14:05 gives
                        // "14:05".
                        give_time = getTimeToString(millseconds);
                        tv_delivery_time.setText(give_time);
                    }
                })
                .build();
        hourMinuteDialog.show(getSupportFragmentManager(), "hour_minute");
    }

    private String getTimeToString(long time) {
        // Formats in the device's default time zone.
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        Date date = new Date(time);
        return sf.format(date);
    }

    // 选择配送方式
    private void showSelectDeliveryMethodPopupWindow() {
        // The list is rebuilt each time the popup opens. Index 0 maps to state "1" and every other
        // index maps to "2".
        methodList = new ArrayList<>();
        methodList.add("雷锋专送");
        methodList.add("服务中心自提");
        deliveryMethodSelectPopupWindow = new DeliveryMethodSelectPopupWindow(context, methodList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                tv_delivery_method.setText(methodList.get(i));
                if (i == 0) {
                    state = "1";
                    ll_delivery_time.setVisibility(View.VISIBLE);
                } else {
                    // Switching to pickup hides the time row but keeps any earlier give_time,
                    // which createOrder still sends while it is non-empty.
                    state = "2";
                    ll_delivery_time.setVisibility(View.GONE);
                }
                deliveryMethodSelectPopupWindow.dismiss();
            }
        });
        deliveryMethodSelectPopupWindow.showAsDropDown(tv_delivery_method);
    }


    // 提交订单
    private void createOrder() {
        // Remarks are read when submitting, so edits made up to the tap are included.
        remarks = et_remarks.getText().toString();
        Dlog.e(user.getUserid() + ";" + address_id + ";" + goods_idList.toString() + ";" + goodsNumberJsonObject.toString() + ";" + coupon_id + ";" +
                useIntegral + ";" + payment_method + ";" + payment_platform + ";" + state + ";" + give_time + ";" + remarks);
        // Checks run in this order: address, method, time (only for state "1"), then payment. The
        // first failure shows a prompt and returns before any request.
        if( TextUtils.isEmpty(address_id)) {
            toast("请选择收货地址");
            return;
        }

        if( TextUtils.isEmpty(state)) {
            toast("请选择配送方式");
            return;
        }
        if( "1".equals(state) && TextUtils.isEmpty(give_time) ){
            toast("请选择配送时间");
            return;
        }
        if( TextUtils.isEmpty(payment_method)){
            toast("请选择支付方式");
            return;
        }

        if( NetUtils.isConnected(context) ) {

            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/supOrderCreate");
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("address_id", address_id);
            params.addBodyParameter("goods", goods_idList.toString());
            params.addBodyParameter("number", goodsNumberJsonObject.toString());
            // Optional fields are left out when they do not apply: coupon when none is selected,
            // platform unless the payment is online, give_time when unset, and remarks when blank.
            if( !TextUtils.isEmpty(coupon_id) ) {
                params.addBodyParameter("coupon", coupon_id);
            }
            // The points flag is always sent, either "1" or "2".
            params.addBodyParameter("integral", useIntegral);
            params.addBodyParameter("payment_method", payment_method);
            if( "1".equals(payment_method) ) {
                params.addBodyParameter("payment_platform", payment_platform);
            }
            params.addBodyParameter("state", state);
            if( !TextUtils.isEmpty(give_time) ){
                params.addBodyParameter("give_time", give_time);
            }
            if( !TextUtils.isEmpty(remarks) ) {
                params.addBodyParameter("remarks", remarks);
            }

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        // The server's order id, the selected coupon (possibly null) and the
                        // integral value go to the confirm screen. This screen stays open until
                        // the pay-success broadcast arrives or the user goes back.
                        String order_id = JsonUtils.getInfo(data, "order_id");
                        Bundle bundle = new Bundle();
                        bundle.putString("order_id", order_id);
                        bundle.putSerializable("coupon", couponSelected);
                        bundle.putString("integral", integral);
                        forward(SupermarketConfirmOrderActivity.class, bundle);
                    } else {
                        // A non-zero code shows the server's message and keeps the form as filled
                        // in.
                        toast(errMsg);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Of this file's requests, only order creation tells the user when the request
                    // fails.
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
        // Only the address picker's result updates the shown address and the address_id that
        // createOrder sends.
        if( requestCode == REQUESTCODE ) {
            if (resultCode == 0 && data != null) {
                Bundle bundle = data.getExtras();
                // Replaces the name, phone, address and id from the server default with the picked
                // address.
                DeliveryAddress address = (DeliveryAddress) bundle.getSerializable("delivery_address");
                tv_delivery_name.setText(address.getUser_name());
                tv_delivery_phone.setText(address.getTelephone());
                tv_delivery_address.setText(address.getAddress());
                address_id = address.getId();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Matches the registration made in onCreate, so the receiver is not left registered
            // after the activity is destroyed.
            unregisterReceiver(receiver);
        }
    }
}
