/*
 * Collects a complaint (type, name, phone and text) and posts it together with the address ids of
 * the current user. initData pre-fills the name and phone from the user in BaseActivity. The type
 * is the label text of the checked radio button. doSubmit checks type, name, phone and content in
 * that order and reports only the first one missing, then posts if the device is connected.
 * errCode 0 shows a toast and closes the screen, other codes show errMsg, and a network error
 * shows a failure toast.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我要投诉
 */
public class WantToComplaintActivity extends BaseActivity implements View.OnClickListener {

    // 上下文
    private Context context;
    // 返回
    private ImageView iv_top_back;
    // title
    private TextView tv_top_center;
    // 投诉类型
    private RadioGroup rg_type;
    // 姓名
    private EditText et_name;
    // 电话
    private EditText et_telephone;
    // 投诉内容
    private EditText et_content;
    // 提交
    private Button btn_submit;

    // 选中的投诉类型
    private String complaint_type = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_want_to_complaint);
        // The view setup, listeners and prefill must run in this order, because the later steps
        // use the views found by initView.
        context = WantToComplaintActivity.this;

        initView();
        initListener();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("我要投诉");
        rg_type = (RadioGroup) findViewById(R.id.rg_type);
        et_name = (EditText) findViewById(R.id.et_name);
        et_telephone = (EditText) findViewById(R.id.et_telephone);
        et_content = (EditText) findViewById(R.id.et_content);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    /**
     * 绑定监听器
     */
    private void initListener() {
        iv_top_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        // Each change overwrites complaint_type with the newly checked button's text, so only the
        // last choice is sent.
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 投诉类型即选中按钮的文字
                complaint_type = ((RadioButton) findViewById(checkedId)).getText().toString();
            }
        });
    }

    /**
     * 设置控件
     */
    private void initData() {
        et_name.setText(user.getName());
        et_telephone.setText(user.getPhone());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 提交
            case R.id.btn_submit:
                doSubmit();
                break;
            // 关闭界面
            case R.id.iv_top_back:
                finish();
                break;
        }
    }

    /**
     * 提交
     */
    private void doSubmit() {
        // The values are not trimmed; TextUtils.isEmpty rejects only zero-length text, so a
        // pre-filled name or phone passes unless the user clears it.
        String name = et_name.getText().toString();
        String phone = et_telephone.getText().toString();
        String content = et_content.getText().toString();
        // complaint_type stays "" until a radio button is checked, so this check fires first on an
        // untouched form.
        if (TextUtils.isEmpty(complaint_type)) {
            toast("请选择投诉类型");
        } else if (TextUtils.isEmpty(name)) {
            toast("姓名不能为空");
        } else if (TextUtils.isEmpty(phone)) {
            toast("电话不能为空");
        } else if (TextUtils.isEmpty(content)) {
            toast("投诉内容不能为空");
        } else {
            if (NetUtils.isConnected(context)) {
                showLoadingBar();
                Dlog.e(user.getUserid() + ";" + complaint_type + ";" + name + ";" + phone + ";" + content);
                // 投诉接口：住址取自当前用户
                RequestParams params = new RequestParams(
                        "http://203.0.113.10/chang_zhi/api/index.php/Api/Complain/complain");
                params.addBodyParameter("userid", user.getUserid());
                // The community, building, unit and residence ids come from the stored user, not
                // from the form, so the complaint is tied to the user's saved address.
                params.addBodyParameter("community_id", user.getCommunity_id());
                params.addBodyParameter("building_id", user.getBuilding_id());
                params.addBodyParameter("unit_id", user.getUnit_id());
                params.addBodyParameter("residence_id", user.getResidence_id());
                params.addBodyParameter("name", name);
                params.addBodyParameter("telephone", phone);
                // The label text itself is sent as type, so renaming a radio button in the layout
                // changes the value the server receives.
                params.addBodyParameter("type", complaint_type);
                params.addBodyParameter("content", content);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Dlog.e(result);
                        int errCode = JsonUtils.getErrCode(result);
                        String errMsg = JsonUtils.getErrMsg(result);
                        if (errCode == 0) {
                            toast("投诉成功");
                            finish();
                        } else {
                            toast(errMsg);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Unlike the other screens, a failed request here tells the user, and the
                        // loading bar is still hidden in onFinished.
                        toast("网络连接失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        hideLoadingBar();
                    }
                });
            } else {
                toast("网络连接异常");
            }
        }
    }
}
