/*
 * Displays how many points each action earns. onCreate binds the title, the back arrow and six
 * value views, then sends one GET request with no parameters for the rule set. When the error code
 * is 0, the data payload is parsed into a single IntegralRule and each of its six values is shown
 * with the "分" (points) suffix. A click on the back arrow finishes the screen, and no other state
 * is kept.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.IntegralRule;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 积分规则
 */

public class LeifengIntegralRoleActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Kept only so that NetUtils can check connectivity.
     */
    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;

    //register 注册
    //recommend 推荐
    //evaluate 评价
    //login 登陆
    //wechat 微信
    //tencent qq
    private TextView tv_register;
    private TextView tv_recommend;
    private TextView tv_evaluate;
    private TextView tv_login;
    private TextView tv_wechat;
    private TextView tv_tencent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leifeng_integral_role);
        context = this;

        // initView must run before initData, because the response callback writes into the six
        // text views that initView binds.
        initView();
        initData();
    }

    private void initView() {

        tv_top_center= (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("积分规则");

        iv_top_back= (ImageView) findViewById(R.id.iv_top_back);
        iv_top_back.setOnClickListener(this);


        tv_register= (TextView) findViewById(R.id.tv_register);
        tv_recommend= (TextView) findViewById(R.id.tv_recommend);
        tv_evaluate= (TextView) findViewById(R.id.tv_evaluate);
        tv_login= (TextView) findViewById(R.id.tv_login);
        tv_wechat= (TextView) findViewById(R.id.tv_wechat);
        tv_tencent= (TextView) findViewById(R.id.tv_tencent);





    }

    private void initData() {
        // When offline, the request is skipped and a toast is shown, so the six views keep their
        // layout text.
        if (NetUtils.isConnected(context)){

            // No user id is sent, unlike the total and log requests on the management screen.
            RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/UserCenter/Integral/integralRule");
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);

                    int erroCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (erroCode==0){
                        // The payload must be a single JSON object, not an array. Its six values
                        // feed the six views in the same order as the field list above.
                        IntegralRule integralRule = JSON.parseObject(data,IntegralRule.class);

                        // Each value is concatenated with the suffix, so a value of 5 shows as
                        // "5分".
                        tv_register.setText(integralRule.getRegister()+"分");//注册
                        tv_recommend.setText(integralRule.getRecommend()+"分");//推荐
                        tv_evaluate.setText(integralRule.getEvaluate()+"分");//评价
                        tv_login.setText(integralRule.getLogin()+"分");//登陆
                        tv_wechat.setText(integralRule.getWechat()+"分");//微信
                        tv_tencent.setText(integralRule.getTencent()+"分");//QQ



                    }

                }

                // Failed or cancelled requests are ignored, leaving the views as they were with no
                // message.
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

        }else{
            toast("网络连接异常");
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view registered as a click target here.
        switch (v.getId()){
            case R.id.iv_top_back:
                finish();
                break;
        }

    }
}
