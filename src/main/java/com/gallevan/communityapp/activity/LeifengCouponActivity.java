/*
 * Shows one group-buy package. Its id comes from the "coupon_id" extra and is posted with the user
 * id to the package-content endpoint. The response data is parsed with fastjson into
 * LeifengCoupon: its content fills the picture, shop, name and price views, its goods list feeds
 * lv_goods, and its evaluations feed lv_evaluation or a no-reviews message. The buy button hands
 * the loaded content to LeifengCouponCreateOrderActivity and does nothing until a load has
 * succeeded. A loading bar covers the request.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.LeifengCouponGoodsListViewAdapter;
import com.gallevan.communityapp.adapter.ShopEvaluateListViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.LeifengCoupon;
import com.gallevan.communityapp.model.LeifengCouponContent;
import com.gallevan.communityapp.model.LeifengCouponGoods;
import com.gallevan.communityapp.model.ShopEvaluate;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.MyListView;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 团购套餐详情页
 */
public class LeifengCouponActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    private ImageView iv_top_back;
    private TextView tv_top_center;

    private ScrollView scroll_view;

    private ImageView iv_picture;
    private TextView tv_shop_name;
    private TextView tv_package_name;
    private TextView tv_monthly_sales;
    private TextView tv_price;

    private MyListView lv_goods;
    private MyListView lv_evaluation;

    private TextView tv_buy;
    private TextView tv_evaluation;

    private String coupon_id;

    /**
     * All set together in onSuccess. leifengCouponContent stays null until a response with errCode
     * 0 arrives, and doBuy relies on that.
     */
    private LeifengCoupon leifengCoupon;                //套餐详情
    private LeifengCouponContent leifengCouponContent;  //商品详情
    private List<LeifengCouponGoods> leifengCouponGoodsList;//商品列表

    private List<ShopEvaluate> shopEvaluateList;    //评论列表
    private LeifengCouponGoodsListViewAdapter leifengCouponGoodsListViewAdapter;
    private ShopEvaluateListViewAdapter shopEvaluateListViewAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leifeng_coupon);

        context = this;

        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("套餐详情");

        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        scroll_view.smoothScrollBy(0,0);

        iv_picture = (ImageView) findViewById(R.id.iv_picture);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_package_name = (TextView) findViewById(R.id.tv_package_name);
        tv_monthly_sales = (TextView) findViewById(R.id.tv_monthly_sales);
        tv_price = (TextView) findViewById(R.id.tv_price);

        lv_goods = (MyListView) findViewById(R.id.lv_goods);
        lv_evaluation = (MyListView) findViewById(R.id.lv_evaluation);

        tv_buy = (TextView) findViewById(R.id.tv_buy);
        tv_evaluation = (TextView) findViewById(R.id.tv_evaluation);

        // Taking focus away from both lists keeps them from claiming focus inside the enclosing
        // ScrollView.
        lv_goods.setFocusable(false);
        lv_evaluation.setFocusable(false);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
    }

    private void initData() {

        coupon_id = getIntent().getStringExtra("coupon_id");
        Dlog.e(coupon_id);

        // With no connection only a toast appears, so the page stays empty and the buy button
        // stays inert.
        if (NetUtils.isConnected(context)){

            showLoadingBar();

            RequestParams requestParams = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Submarket/Info/groupContent");
            requestParams.addBodyParameter("group_id",coupon_id);
            requestParams.addBodyParameter("user",user.getUserid());


            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {

                    Dlog.e(s);

                    int errCode = JsonUtils.getErrCode(s);
                    // getData yields the JSON text that fastjson maps onto LeifengCoupon; it is
                    // used only when errCode is 0.
                    String data = JsonUtils.getData(s);

                    if (errCode == 0){

                        leifengCoupon  = JSON.parseObject(data,LeifengCoupon.class);


                        leifengCouponContent = leifengCoupon.getContent();
                        leifengCouponGoodsList = leifengCouponContent.getGroup_info();
                        shopEvaluateList = leifengCoupon.getEvaluate();

                        // The picture field holds a file name relative to the uploads folder, so
                        // it is appended to that base path. For example, "a.jpg" loads the uploads
                        // base followed by "a.jpg".
                        x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/"+leifengCouponContent.getPic_a());
                        // The shop-name view is filled with the seller_id field exactly as the
                        // server returns it.
                        tv_shop_name.setText(leifengCouponContent.getSeller_id());
                        tv_package_name.setText(leifengCouponContent.getName());
                        // The price text is shown as received, behind a currency prefix, with no
                        // number formatting.
                        tv_price.setText("￥: "+leifengCouponContent.getNow_price());

                        Dlog.e(leifengCouponGoodsList.toString());
                        leifengCouponGoodsListViewAdapter = new LeifengCouponGoodsListViewAdapter(context,leifengCouponGoodsList);
                        lv_goods.setAdapter(leifengCouponGoodsListViewAdapter);

                        Dlog.e(String.valueOf(shopEvaluateList));

                        // A null or empty review list leaves lv_evaluation without an adapter and
                        // shows the no-reviews text instead.
                        if (shopEvaluateList == null||shopEvaluateList.isEmpty()){
                            tv_evaluation.setText("此商品暂无评价哦");
                        }else{
                            shopEvaluateListViewAdapter = new ShopEvaluateListViewAdapter(context,shopEvaluateList);
                            lv_evaluation.setAdapter(shopEvaluateListViewAdapter);
                        }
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

                    // onFinished runs after success, error or cancel alike, so the loading bar is
                    // cleared once the request ends.
                    hideLoadingBar();
                }
            });
        }else{
            toast("网络连接异常");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.tv_buy:
                doBuy();
                break;

            case R.id.iv_top_back:
                finish();
                break;

        }
    }

    private void doBuy() {
        // Guards against taps made before the load succeeds, since the order screen reads this
        // object.
        if (leifengCouponContent == null) {//套餐还没加载出来
            return;
        }

        //这里传递商品LeifengCouponContent
        Bundle bundle = new Bundle();
        // Sent as a Serializable under "leifeng_coupon", the key LeifengCouponCreateOrderActivity
        // reads back in initData.
        bundle.putSerializable("leifeng_coupon",leifengCouponContent);
        overlay(LeifengCouponCreateOrderActivity.class,bundle);
    }
}
