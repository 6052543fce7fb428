/*
 * Shows the user's orders on four pages of a ViewPager, each an OrderFragment whose "state"
 * argument runs from "1" to "4", with a row of tab labels and underline views that follow the
 * selected page. onCreate looks up the views, makes this activity the click listener for the tabs
 * and header controls, then builds the fragments, picks the starting page from the "tag" extra and
 * posts the user id to fetch the order total. A tab click only moves the pager, and the pager's
 * page callback recolours the tabs, so later highlighting always goes through onPageSelected. The
 * header's right icon starts a CALL_PHONE permission check, and its answer comes back through
 * onRequestPermissionsResult before the call dialog opens.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.fragment.OrderFragment;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.CallConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderActivity extends BaseActivity implements View.OnClickListener{

    private Context context;
    /**
     * Set from the launching intent's "tag" extra in initData. Only the value "2" changes
     * behaviour, by opening on the second page. A missing extra gives null, and "2".equals(null)
     * is false, so it falls back to the first page.
     */
    private String tag="";
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private ImageView iv_top_right;
    private TextView tv_order_for_the_payment;
    private TextView tv_order_to_be_confirmed;
    private TextView tv_order_to_evaluate;
    private TextView tv_order_refund;
    private View line_order_for_the_payment;
    private View line_order_to_be_confirmed;
    private View line_order_to_evaluate;
    private View line_order_refund;
    private ViewPager view_pager;
    private TextView tv_number;
    private RelativeLayout rl_all;

    /**
     * Holds the four fragments in tab order. MyFragmentPagerAdapter reads positions and count
     * straight from this list, so index 0 to 3 must match the tab labels, the onClick targets and
     * the onPageSelected cases.
     */
    private List<Fragment> fragmentList;
    private OrderFragment forThePaymentOrderFragment;//待付款
    private OrderFragment toBeConfirmedOrderFragment;//待确认或评价
    private OrderFragment toEvaluateOrderFragment;//待评价
    private OrderFragment refundOrderFragment;//退款
    /**
     * Links the CALL_PHONE request made in contactCustomerService to its answer in
     * onRequestPermissionsResult. Results with any other code are only passed on to super.
     */
    private static final int REQUEST_CODE_PERMISSION_CALL=123;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        context=this;

        // The order matters: initListener and initData use the view fields that initView fills, so
        // calling either one first would throw a NullPointerException.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("订单");
        iv_top_right = (ImageView) findViewById(R.id.iv_top_right);
        tv_order_for_the_payment = (TextView) findViewById(R.id.tv_order_for_the_payment);
        tv_order_to_be_confirmed = (TextView) findViewById(R.id.tv_order_to_be_confirmed);
        tv_order_to_evaluate = (TextView) findViewById(R.id.tv_order_to_evaluate);
        tv_order_refund = (TextView) findViewById(R.id.tv_order_refund);
        line_order_for_the_payment = findViewById(R.id.line_order_for_the_payment);
        line_order_to_be_confirmed = findViewById(R.id.line_order_to_be_confirmed);
        line_order_to_evaluate = findViewById(R.id.line_order_to_evaluate);
        line_order_refund = findViewById(R.id.line_order_refund);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        tv_number= (TextView) findViewById(R.id.tv_number);
        rl_all= (RelativeLayout) findViewById(R.id.rl_all);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        iv_top_right.setOnClickListener(this);
        tv_order_for_the_payment.setOnClickListener(this);
        tv_order_to_be_confirmed.setOnClickListener(this);
        tv_order_to_evaluate.setOnClickListener(this);
        tv_order_refund.setOnClickListener(this);
        rl_all.setOnClickListener(this);
    }

    private void initData() {
        tag=getIntent().getStringExtra("tag");
        Dlog.e("支付之后:"+tag);
        // Each fragment gets its own Bundle whose "state" string tells it which order group to
        // show: page 0 gets "1", page 1 gets "2", page 2 gets "3" and page 3 gets "4".
        fragmentList=new ArrayList<>();
        forThePaymentOrderFragment=new OrderFragment();
        Bundle bundle1=new Bundle();
        bundle1.putString("state","1");
        forThePaymentOrderFragment.setArguments(bundle1);

        toBeConfirmedOrderFragment=new OrderFragment();
        Bundle bundle2 =new Bundle();
        bundle2.putString("state","2");
        toBeConfirmedOrderFragment.setArguments(bundle2);

        toEvaluateOrderFragment=new OrderFragment();
        Bundle bundle3 =new Bundle();
        bundle3.putString("state","3");
        toEvaluateOrderFragment.setArguments(bundle3);

        refundOrderFragment=new OrderFragment();
        Bundle bundle4 =new Bundle();
        bundle4.putString("state","4");
        refundOrderFragment.setArguments(bundle4);

        fragmentList.add(forThePaymentOrderFragment);
        fragmentList.add(toBeConfirmedOrderFragment);
        fragmentList.add(toEvaluateOrderFragment);
        fragmentList.add(refundOrderFragment);


        // The adapter has to be set before setCurrentItem below, because the pager has no pages to
        // select until it has one.
        view_pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
        // The page-change listener is attached only further down, so this first selection fires no
        // onPageSelected. The chosen tab and its underline are therefore coloured here by hand,
        // and the other tabs are left as they are.
        if("2".equals(tag)){
            view_pager.setCurrentItem(1,true);
            tv_order_to_be_confirmed.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
            line_order_to_be_confirmed.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
        }else{
            //默认选中待付款
            view_pager.setCurrentItem(0,true);
            tv_order_for_the_payment.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
            line_order_for_the_payment.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
        }


        // Every later page change, whether from a swipe or from a tab click in onClick, arrives
        // here. It paints the selected tab text and underline in colorPrimary and resets the other
        // three to black6 text and a gray underline.
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions follow the fragmentList order. The switch has no default, so a page
                // beyond index 3 would leave the previous highlight unchanged.
                switch (position){
                    case 0://待付款
                        tv_order_for_the_payment.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        line_order_for_the_payment.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        tv_order_to_be_confirmed.setTextColor(ContextCompat.getColor(context,R.color.black6));
                        line_order_to_be_confirmed.setBackgroundColor(ContextCompat.getColor(context,R.color.gray));
                        tv_order_to_evaluate.setTextColor(ContextCompat.getColor(context,R.color.black6));
                        line_order_to_evaluate.setBackgroundColor(ContextCompat.getColor(context,R.color.gray));
                        tv_order_refund.setTextColor(ContextCompat.getColor(context,R.color.black6));
                        line_order_refund.setBackgroundColor(ContextCompat.getColor(context,R.color.gray));
                        break;
                    case 1://待确认或评价
                        tv_order_for_the_payment.setTextColor(ContextCompat.getColor(context,R.color.black6));
                        line_order_for_the_payment.setBackgroundColor(ContextCompat.getColor(context,R.color.gray));
                        tv_order_to_be_confirmed.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        line_order_to_be_confirmed.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        tv_order_to_evaluate.setTextColor(ContextCompat.getColor(context,R.color.black6));
                        line_order_to_evaluate.setBackgroundColor(ContextCompat.getColor(context,R.color.gray));
                        tv_order_refund.setTextColor(ContextCompat.getColor(context,R.color.black6));
                        line_order_refund.setBackgroundColor(ContextCompat.getColor(context,R.color.gray));
                        break;
                    case 2://待评价
                        tv_order_for_the_payment.setTextColor(ContextCompat.getColor(context,R.color.black6));
                        line_order_for_the_payment.setBackgroundColor(ContextCompat.getColor(context,R.color.gray));
                        tv_order_to_be_confirmed.setTextColor(ContextCompat.getColor(context,R.color.black6));
                        line_order_to_be_confirmed.setBackgroundColor(ContextCompat.getColor(context,R.color.gray));
                        tv_order_to_evaluate.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        line_order_to_evaluate.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        tv_order_refund.setTextColor(ContextCompat.getColor(context,R.color.black6));
                        line_order_refund.setBackgroundColor(ContextCompat.getColor(context,R.color.gray));
                        break;
                    case 3://退款
                        tv_order_for_the_payment.setTextColor(ContextCompat.getColor(context,R.color.black6));
                        line_order_for_the_payment.setBackgroundColor(ContextCompat.getColor(context,R.color.gray));
                        tv_order_to_be_confirmed.setTextColor(ContextCompat.getColor(context,R.color.black6));
                        line_order_to_be_confirmed.setBackgroundColor(ContextCompat.getColor(context,R.color.gray));
                        tv_order_to_evaluate.setTextColor(ContextCompat.getColor(context,R.color.black6));
                        line_order_to_evaluate.setBackgroundColor(ContextCompat.getColor(context,R.color.gray));
                        tv_order_refund.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        line_order_refund.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        //获取订单总数
        if(NetUtils.isConnected(context)){
            // The loading bar shown here is hidden only in onFinished, which xUtils calls after
            // success, error or cancellation alike.
            showLoadingBar();
            RequestParams params=new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Order/orderCount");
            // user is inherited from BaseActivity. The userid body field tells the server whose
            // orders to count.
            params.addBodyParameter("userid",user.getUserid());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    // Only err_code 0 updates the label, and the data field is shown as it
                    // arrives: data "7" becomes "共 7 单". Any other code or a failed request leaves
                    // tv_number unchanged.
                    int err_code=JsonUtils.getErrCode(result);
                    if(err_code==0){
                        String number=JsonUtils.getData(result);
                        tv_number.setText("共 "+number+" 单");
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
            
        }else{
            // When offline, no request is sent and the total stays unset. The pager and tabs set
            // up above still work.
            toast("网络连接异常");
        }
        
    }

    @Override
    public void onClick(View v) {
        // Tab clicks only move the pager with smooth scrolling. Colouring is left to
        // onPageSelected, so a swipe and a click update the tabs the same way.
        switch (v.getId()){
            case R.id.rl_all://全部
                // overlay comes from BaseActivity. It opens OrderAllActivity, which lists every
                // order whatever its state.
                overlay(OrderAllActivity.class);
                break;
            case R.id.tv_order_for_the_payment://待付款
                view_pager.setCurrentItem(0,true);
                break;
            case R.id.tv_order_to_be_confirmed://待确认或评价
                view_pager.setCurrentItem(1,true);
                break;
            case R.id.tv_order_to_evaluate://待评价
                view_pager.setCurrentItem(2,true);
                break;
            case R.id.tv_order_refund://退款
                view_pager.setCurrentItem(3,true);
                break;
            case R.id.iv_top_back://返回
                finish();
                break;
            case R.id.iv_top_right://联系客服
                contactCustomerService();
                break;
        }
    }

    //联系客服
    private void contactCustomerService(){
        // If the permission is already held, the dialog opens at once. Otherwise a runtime request
        // is made, and the dialog waits for onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)!=PackageManager.PERMISSION_GRANTED) {
            // Runtime requests only exist from API 23. On older versions a missing permission
            // leaves this tap with no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_PERMISSION_CALL);
            }

        }else{
            // The same number is passed to the dialog in onRequestPermissionsResult, so both
            // places must change together.
            CallConfirmDialog callConfirmDialog=new CallConfirmDialog(OrderActivity.this,"4000000000");
            callConfirmDialog.show();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode==REQUEST_CODE_PERMISSION_CALL){
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // is treated as a denial here and shows the settings hint.
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                CallConfirmDialog callConfirmDialog=new CallConfirmDialog(OrderActivity.this,"4000000000");
                callConfirmDialog.show();
            }else{
                toast("请在设置中打开拨打电话的权限");
            }
        }
        // Every result is passed on to super, whatever its code, so FragmentActivity can still
        // route results for requests that fragments started.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * FragmentPagerAdapter asks getItem only when its FragmentManager holds no fragment for a
     * position yet. In that case it gets the instance that initData stored in fragmentList.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter{
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions come from the pager and are capped by getCount at the list size, so this
            // list lookup stays in range.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
