/*
 * Menu of six fee kinds. Each image opens PropertyPaymentActivity with a "type" string from "1" to
 * "6", and that screen uses it to choose which bill to request and which labels to show. Nothing
 * is loaded here: onCreate only binds the views and makes this activity the click listener for all
 * seven clickable views.
 */
package com.gallevan.communityapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;

public class PropertyPaymentIndexActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_top_back;
    private TextView tv_top_center;
    private ImageView iv_pay_property,iv_pay_water,iv_pay_electric,iv_pay_clean,iv_pay_gas,iv_pay_elevator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_payment_index);
        initView();
        initListener();
    }

    private void initView() {
        //返回
        iv_top_back=(ImageView)findViewById(R.id.iv_top_back);
        //标题
        tv_top_center=(TextView)findViewById(R.id.tv_top_center);
        tv_top_center.setText("物业缴费");
        //物业费
        iv_pay_property=(ImageView)findViewById(R.id.iv_pay_property);
        //水费
        iv_pay_water=(ImageView)findViewById(R.id.iv_pay_water);
        //电费
        iv_pay_electric=(ImageView)findViewById(R.id.iv_pay_electric);
        //卫生费
        iv_pay_clean=(ImageView)findViewById(R.id.iv_pay_clean);
        //燃气费
        iv_pay_gas=(ImageView)findViewById(R.id.iv_pay_gas);
        //电梯费
        iv_pay_elevator=(ImageView)findViewById(R.id.iv_pay_elevator);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        iv_pay_property.setOnClickListener(this);
        iv_pay_water.setOnClickListener(this);
        iv_pay_electric.setOnClickListener(this);
        iv_pay_clean.setOnClickListener(this);
        iv_pay_gas.setOnClickListener(this);
        iv_pay_elevator.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Mapping: property 1, water 2, electricity 3, sanitation 4, gas 5, elevator 6. These
        // codes must match the branches in PropertyPaymentActivity and PropertyPredictActivity,
        // which label the screen by the same numbers.
        switch (v.getId()){
            //物业费
            case R.id.iv_pay_property:
                //转到物业费
                overlayPropertyPaymentActivity("1");
                break;
            //水费
            case R.id.iv_pay_water:
                //转到水费页面
                overlayPropertyPaymentActivity("2");
                break;
            //电费
            case R.id.iv_pay_electric:
                //转到电费页面
                overlayPropertyPaymentActivity("3");
                break;
            //卫生费
            case R.id.iv_pay_clean:
                //转到卫生费页面
                overlayPropertyPaymentActivity("4");
                break;
            //燃气费
            case R.id.iv_pay_gas:
                //转到燃气费页面
                overlayPropertyPaymentActivity("5");
                break;
            //电梯费
            case R.id.iv_pay_elevator:
                //转到电梯费页面
                overlayPropertyPaymentActivity("6");
                break;
            // The back arrow simply closes the menu.
            case R.id.iv_top_back:
                finish();
                break;
        }
    }

    /**
     * Wraps the code under the key "type", the same key PropertyPaymentActivity's initData reads,
     * so the two must change together.
     */
    private void overlayPropertyPaymentActivity(String type) {
        Bundle bundle=new Bundle();
        bundle.putString("type",type);
        overlay(PropertyPaymentActivity.class,bundle);
    }
}
