/*
 * Builds an order for one group-buy package. The LeifengCouponContent passed under
 * "leifeng_coupon" supplies the package id, price, seller, name and validity dates, and the
 * current time is shown as the purchase time. Tapping create posts the user id, package id and
 * quantity to the order-creation endpoint. On errCode 0, the returned order_id is handed to
 * LeifengCouponPaymentActivity through forward. The quantity stays at 1 here, so the total shown
 * equals the unit price.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.LeifengCouponContent;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.util.TimeUtils;

import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 套餐购买 - 创建订单
 */
public class LeifengCouponCreateOrderActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    private ImageView iv_top_back;
    private TextView tv_top_center;

    private TextView tv_shop_name;
    private TextView tv_package_name;
    private TextView tv_buy_time;
    private TextView tv_term_validity;
    private TextView tv_create_order;

    private TextView tv_number;
    private TextView tv_total;

    /**
     * Starts at 1 and is never changed in this class; it is shown in tv_number and sent as text in
     * the "number" field.
     */
    private int num = 1;
    private String total;
    private String coupon_id;
    /**
     * Parsed from the package's now_price text; a non-numeric value makes Double.parseDouble throw
     * NumberFormatException during initData.
     */
    private double price;
    private LeifengCouponContent leifengCouponContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leifeng_coupon_create_order);

        context = this;

        initView();
        initListener();
        initData();
    }



    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("生成订单");

        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);          //品牌名称
        tv_package_name = (TextView) findViewById(R.id.tv_package_name);    //套餐名称
        tv_buy_time = (TextView) findViewById(R.id.tv_buy_time);            //购买时间
        tv_term_validity = (TextView) findViewById(R.id.tv_term_validity);  //有效期
        tv_create_order = (TextView) findViewById(R.id.tv_create_order);    //生成订单

        tv_number = (TextView) findViewById(R.id.tv_number);    //数量
        tv_total = (TextView) findViewById(R.id.tv_total);      //总计

    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_create_order.setOnClickListener(this);
    }

    private void initData() {

        // The extra must be present, because it is dereferenced at once.
        // LeifengCouponActivity.doBuy only starts this screen after its content has loaded.
        leifengCouponContent = (LeifengCouponContent) getIntent().getSerializableExtra("leifeng_coupon");
        Dlog.e(leifengCouponContent.toString());
        coupon_id =leifengCouponContent.getId();//套餐的id
        price = Double.parseDouble(leifengCouponContent.getNow_price());//套餐价格

        tv_shop_name.setText(leifengCouponContent.getSeller_id());
        tv_package_name.setText(leifengCouponContent.getName());

        // The purchase time is the device clock at the moment the screen opens, formatted by
        // TimeUtils with null as its second argument.
        String startDate = TimeUtils.converToString(new Date(System.currentTimeMillis()),null);

        tv_buy_time.setText(startDate);
        // Validity is shown as the start and end times joined by "至" (to).
        tv_term_validity.setText(leifengCouponContent.getStart_time()+"至"+leifengCouponContent.getEnd_time());
        tv_number.setText(num+"");
        // The total shows the double directly and is not multiplied by num. For example, a
        // now_price of "25" appears as "25.0".
        tv_total.setText(""+price);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_create_order:
                doCreateOrder();
                break;
            case R.id.iv_top_back:
                finish();
                break;

        }
    }

    private void doCreateOrder() {

        Dlog.e(user.getUserid()+";"+coupon_id+";"+num);

        // The loading bar and request run only when connected; otherwise just a toast appears.
        if (NetUtils.isConnected(context)){


        showLoadingBar();

        RequestParams requestParams = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Submarket/Order/orderCreate");
        requestParams.addBodyParameter("user",user.getUserid()); //用户ID
        requestParams.addBodyParameter("group_id",coupon_id);   //商品组合ID
        requestParams.addBodyParameter("number",num+"");               //购买数量


        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                Dlog.e(s);

                int errCode = JsonUtils.getErrCode(s);
                String errMsg = JsonUtils.getErrMsg(s);
                String data = JsonUtils.getData(s);

                if (errCode == 0){
                    // order_id is read from the data JSON and passed as a String extra under
                    // "order_id" to the payment screen.
                    String order_id = JsonUtils.getInfo(data,"order_id");

                    Bundle bundle = new Bundle();
                    bundle.putString("order_id",order_id);

                    forward(LeifengCouponPaymentActivity.class,bundle);
                }else {
                    toast(errMsg);
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

                // Hidden in onFinished so the bar clears after success, error or cancel alike.
                hideLoadingBar();
            }
        });
        }else{
            toast("网络连接异常");
        }
    }


}
