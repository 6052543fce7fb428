/*
 * Shows one shop's details. initData reads seller_id from the intent and posts it together with
 * the logged-in user's id. On errCode 0 it fills the header fields, the coupon list and the
 * evaluation list from the parsed ShopDetail. The stored shop_phone links that response to the
 * call flow: tapping iv_call checks that the number is non-empty, then checks the CALL_PHONE
 * permission. It either shows CallConfirmDialog or requests the permission, and
 * onRequestPermissionsResult shows the dialog once the permission is granted. Tapping the
 * evaluation label opens the evaluation list for the same seller_id.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.LeifengCouponListViewAdapter;
import com.gallevan.communityapp.adapter.ShopEvaluateListViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.ShopDetail;
import com.gallevan.communityapp.model.ShopEvaluate;
import com.gallevan.communityapp.model.ShopInfo;
import com.gallevan.communityapp.model.ShopLeifengCoupon;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.CallConfirmDialog;
import com.gallevan.communityapp.view.MyListView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 店铺详情
 */
public class LocalLifeShopDetailActivity extends BaseActivity implements View.OnClickListener {

    /**************************************************
     * view
     **************************************************/
    private TextView tv_top_center;
    private ImageView iv_top_back;
    private TextView tv_shop_name, tv_rate, tv_address, tv_evaluation;
    private ImageView iv_call, iv_picture;
    private ScrollView scroll_view;
    private MyListView lv_leifeng_coupon, lv_evaluation;

    /**************************************************
     * 变量
     **************************************************/
    private Context context;
    private String seller_id;
    private ShopDetail shopDetail;
    private ShopInfo shopInfo;
    private String shop_phone;//店铺电话
    private List<ShopLeifengCoupon> shopLeifengCouponList;
    private LeifengCouponListViewAdapter leifengCouponListViewAdapter;
    private List<ShopEvaluate> shopEvaluateList;
    private ShopEvaluateListViewAdapter shopEvaluateListViewAdapter;
    /**
     * Tags the CALL_PHONE request so that onRequestPermissionsResult can tell its answer apart
     * from other permission results.
     */
    private static final int REQUEST_CODE_PERMISSION_CALL = 123;

    /**************************************************
     * 生命周期
     **************************************************/
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_life_shop_detail);
        context = this;
        initView();
        initListener();
        initData();
    }

    /**************************************************
     * 初始化
     **************************************************/

    //初始化View
    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("精品详情");

        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        scroll_view.smoothScrollBy(0,0);

        iv_picture = (ImageView) findViewById(R.id.iv_picture);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_rate = (TextView) findViewById(R.id.tv_rate);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_evaluation = (TextView) findViewById(R.id.tv_evaluation);
        iv_call = (ImageView) findViewById(R.id.iv_call);
        lv_leifeng_coupon = (MyListView) findViewById(R.id.lv_leifeng_coupon);
        lv_evaluation = (MyListView) findViewById(R.id.lv_evaluation);

        // Both lists sit inside scroll_view and are set non-focusable, so neither takes focus when
        // its adapter is filled.
        lv_leifeng_coupon.setFocusable(false);
        lv_evaluation.setFocusable(false);
    }

    //初始化监听
    private void initListener() {
        iv_top_back.setOnClickListener(this);
        iv_call.setOnClickListener(this);
        tv_evaluation.setOnClickListener(this);
    }

    //初始化数据
    private void initData() {
        seller_id = getIntent().getStringExtra("seller_id");
        Dlog.e(seller_id);

        if (NetUtils.isConnected(context)) {
            // The loading bar shown here is hidden in onFinished, which runs after success, error
            // or cancel alike.
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Submarket/Info/sellerContent");
            // Requires a logged-in user, since getUserid is called on user without a check. The
            // item screen shown here opens this activity only after confirming that user is
            // non-null.
            params.addBodyParameter("user", user.getUserid());
            // The seller id travels under the key user_id in this request.
            params.addBodyParameter("user_id", seller_id);

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        shopDetail = JSON.parseObject(data, ShopDetail.class);
                        shopInfo = shopDetail.getInfo();

                        // The image address is a fixed upload path with the shop's pic_b file name
                        // appended.
                        x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + shopInfo.getPic_b());
                        tv_shop_name.setText(shopInfo.getName());
                        tv_rate.setText(shopInfo.getEvaluate());
                        tv_address.setText(shopInfo.getAddress());
                        // shop_phone stays null until this line runs. A tap on iv_call before the
                        // response arrives therefore gets the no-phone toast from callPhone,
                        // because TextUtils.isEmpty(null) is true.
                        shop_phone = shopInfo.getMobile_phone();
                        shopLeifengCouponList = shopDetail.getGroup();
                        // The coupon list is bound only when it is non-empty. Otherwise
                        // lv_leifeng_coupon keeps no adapter and no item listener.
                        if (shopLeifengCouponList != null && shopLeifengCouponList.size() > 0) {
                            Dlog.e("11111");
                            leifengCouponListViewAdapter = new LeifengCouponListViewAdapter(context, shopLeifengCouponList);
                            lv_leifeng_coupon.setAdapter(leifengCouponListViewAdapter);
                            lv_leifeng_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Bundle bundle = new Bundle();
                                    // position indexes shopLeifengCouponList directly, and the
                                    // chosen coupon's id is forwarded under coupon_id.
                                    bundle.putString("coupon_id", shopLeifengCouponList.get(position).getId());
                                    overlay(LeifengCouponActivity.class, bundle);
                                }
                            });
                        }
                        //评论
                        shopEvaluateList = shopDetail.getEvaluate();
                        // When there are no evaluations, the label text is replaced, but the label
                        // keeps its click listener and still opens the list screen.
                        if (shopEvaluateList != null && !shopEvaluateList.isEmpty()) {
                            shopEvaluateListViewAdapter = new ShopEvaluateListViewAdapter(context, shopEvaluateList);
                            lv_evaluation.setAdapter(shopEvaluateListViewAdapter);
                        } else {
                            tv_evaluation.setText("暂无评价");
                        }
                    } else if (4011 == errCode) {
                        toast("暂无店铺信息");
                        // For 4011 a toast is shown and the screen closes after 1500 ms. Passing
                        // true makes the Timer's thread a daemon.
                        Timer timer = new Timer(true);
                        TimerTask tt = new TimerTask() {
                            @Override
                            public void run() {
                                LocalLifeShopDetailActivity.this.finish();
                                hideLoadingBar();
                            }
                        };
                        timer.schedule(tt, 1500);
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
                    // Runs after every outcome, so the bar from showLoadingBar does not stay
                    // visible when the request fails.
                    hideLoadingBar();
                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    /**************************************************
     * click事件
     **************************************************/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the full evaluation list, handing on the same seller_id this screen was
            // started with.
            case R.id.tv_evaluation://评论列表
                Bundle bundle = new Bundle();
                bundle.putString("seller_id", seller_id);
                overlay(EvaluationListActivity.class, bundle);
                break;
            case R.id.iv_call:
                callPhone();
                break;
            case R.id.iv_top_back:
                this.finish();
                break;
        }
    }

    //拨打电话
    private void callPhone() {
        // An empty or still-unloaded phone number stops the flow here, before any permission
        // check.
        if (TextUtils.isEmpty(shop_phone)) {
            toast("暂无店铺电话");
        } else {
            contactCustomerService();
        }
    }

    /**
     * 打电话
     */
    private void contactCustomerService() {

        int hasCallPhonePermission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE);
        // Below API level 23 (M), a missing permission leads to no request and no dialog here.
        // From M on, the system prompt is shown and its answer arrives in
        // onRequestPermissionsResult.
        if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(LocalLifeShopDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE},
                        REQUEST_CODE_PERMISSION_CALL);
            }
        }else{
            CallConfirmDialog callConfirmDialog = new CallConfirmDialog(context, shop_phone);
            callConfirmDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION_CALL) {
            // Only the first result is checked, because exactly one permission was requested. An
            // empty grantResults, as when the request is interrupted, falls through to the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CallConfirmDialog callConfirmDialog = new CallConfirmDialog(context, shop_phone);
                callConfirmDialog.show();
            } else {
                toast("请在设置中打开拨打电话的权限");
            }
        }
        // The base implementation still receives every result, including request codes that this
        // screen does not handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
