/*
 * Presents a fixed grid of medicine categories and opens the goods list for the one tapped. The
 * adapter receives only the icon array. A tap's grid position indexes the parallel typeIds array,
 * and that id is passed as "class_id" to HealthCareItemActivity. The arrays must therefore keep
 * the same order and length; position 0, the first icon, maps to id "32".
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.MedicineTypeGridViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;

/**
 * 药品类型
 */
public class HealthCareMedicineTypeActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    private GridView gv_type;
    private ImageView iv_top_back;//顶部返回
    private TextView tv_top_center;

    private MedicineTypeGridViewAdapter medicineTypeGridViewAdapter;

    /**
     * Category labels, in the same order as typeIds and typeIconIds.
     */
    private String[] typeNames = new String[]{"感冒发烧", "肠胃用药", "滋阴补阳",
            "眼科用药", "医疗器械", "清热解毒",
            "儿童用药", "风湿骨伤", "耳鼻喉科",
            "精品中药", "咳嗽用药", "妇科用药",
            "营养保健","治疗三高","个人护理",
            "皮肤用药","男科用药","家庭常备",
            "性福生活","泡茶养生"};

    /**
     * Category ids sent to the server, one per grid cell by position; a tap on the fourth cell
     * (position 3) sends "35".
     */
    private String[] typeIds = new String[]{"32","33","34",
            "35","36","37",
            "38","39","40",
            "41","42","43",
            "44","45","46",
            "47","48","49",
            "50","51"};


    /**
     * Icon resources in grid order, the only data handed to the adapter.
     */
    private Integer[] typeIconIds = new Integer[]{R.drawable.iv_medicine_cold, R.drawable.iv_medicine_stomach, R.drawable.iv_medicine_yin_yang,
            R.drawable.iv_medicine_eye, R.drawable.iv_medicine_medical_instruments, R.drawable.iv_medicine_clearing_heat,
            R.drawable.iv_medicine_children, R.drawable.iv_medicine_bone, R.drawable.iv_medicine_ear_nose_throat,
            R.drawable.iv_medicine_chinese_medicine, R.drawable.iv_medicine_cough, R.drawable.iv_medicine_gynaecology,
            R.drawable.iv_medicine_nutrition, R.drawable.iv_medicine_three_highs, R.drawable.iv_medicine_personal_care,
            R.drawable.iv_medicine_skin, R.drawable.iv_medicine_andrology, R.drawable.iv_medicine_family_standing,
            R.drawable.iv_medicine_sex, R.drawable.iv_medicine_tea};


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_type);
        context = this;
        initView();
        initListener();
        initData();

    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("药品类型");
        gv_type = (GridView) findViewById(R.id.gv_type);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
    }

    private void initData() {

        medicineTypeGridViewAdapter = new MedicineTypeGridViewAdapter(context, typeIconIds);
        gv_type.setAdapter(medicineTypeGridViewAdapter);

        gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position is used directly as an index into typeIds, so the grid must not
                // have more cells than typeIds has entries.
                overlayHealthCareItemActivity(typeIds[position]);
            }
        });

    }

    private void overlayHealthCareItemActivity(String class_id) {
        Bundle bundle = new Bundle();
        bundle.putString("class_id", class_id);
        // The key "class_id" must match the extra that HealthCareItemActivity reads in initData.
        overlay(HealthCareItemActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_top_back:
                finish();
                break;

            default:
                break;
        }

    }

}
