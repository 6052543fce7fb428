/*
 * Runs an appliance repair booking screen. On start a dialog sends the user to the community
 * picker, and the chosen community comes back in onActivityResult, which stores it and then
 * fetches the repair items into the grid. Tapping a grid cell records that item's id, and submit
 * checks the fields and posts them. The repair_item_id and location_community fields are written
 * by these callbacks and read by doSubmit, so a community must be picked before any item can be
 * chosen. A successful post shows a confirmation dialog whose confirm button closes the screen.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.ApplianceRepairGridViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.listener.OnCommonConfirmListener;
import com.gallevan.communityapp.model.ApplianceRepair;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.LocationConfirmDialog;
import com.gallevan.communityapp.view.MyGridView;
import com.gallevan.communityapp.view.SubmitConfirmDialog;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 家电维修
 */
public class ApplianceRepairActivity extends BaseActivity implements View.OnClickListener {

    // 定位小区界面请求码
    private static int REQUEST_CODE = 100;
    // 上下文
    private Context context;
    // 返回
    private ImageView iv_top_back;
    // title
    private TextView tv_top_center;
    // 所在小区
    private TextView tv_location_community;
    // 维修项目
    private MyGridView gv_repair_item;
    /**
     * Shown in place of the grid when the repair item request returns a non-zero error code.
     */
    private TextView tv_no_info;
    // 姓名
    private EditText et_name;
    // 电话
    private EditText et_telephone;
    // 地址
    private EditText et_address;
    // 提交
    private Button btn_submit;

    // 家电维修 列表
    private List<ApplianceRepair> applianceRepairList;
    // 家电维修 适配器
    private ApplianceRepairGridViewAdapter applianceRepairGridViewAdapter;

    // 选中的维修项目id
    private String repair_item_id = "";
    // 小区名称
    private String location_community = "";
    // 小区id
    private String location_community_id = "";

    // 提交确认 弹出框
    private SubmitConfirmDialog submitConfirmDialog;
    // 定位所在小区 系统提示 弹出框
    private LocationConfirmDialog locationConfirmDialog;

    /**
     * The order is needed because initListener and initData dereference the views that initView
     * looks up.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appliance_repair);
        // Kept so the anonymous listeners and dialogs below can reach the activity.
        context = ApplianceRepairActivity.this;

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
        tv_top_center.setText("家电维修");
        tv_location_community = (TextView) findViewById(R.id.tv_location_community);
        gv_repair_item = (MyGridView) findViewById(R.id.gv_repair_item);
        tv_no_info = (TextView) findViewById(R.id.tv_no_info);
        et_name = (EditText) findViewById(R.id.et_name);
        et_telephone = (EditText) findViewById(R.id.et_telephone);
        et_address = (EditText) findViewById(R.id.et_address);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    /**
     * 绑定监听器
     */
    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_location_community.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    /**
     * 设置控件
     */
    private void initData() {
        // 显示定位所在小区 系统提示 弹出框
        locationConfirmDialog = new LocationConfirmDialog(context, new OnCommonConfirmListener() {
            // Pressing confirm closes the prompt and opens the picker with REQUEST_CODE, which is
            // the code that onActivityResult checks.
            @Override
            public void onConfirm() {
                locationConfirmDialog.dismiss();
                // 跳转到选择小区界面
                overlay(LocationCommunityActivity.class, REQUEST_CODE);
            }
        });
        // Shown on every creation, so the grid stays empty until a community comes back from the
        // picker.
        locationConfirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Clicks on views with any other id fall through and do nothing.
        switch (v.getId()) {
            // 跳转到选择小区界面
            case R.id.tv_location_community:
                // The community can be changed later, and each new result reloads the repair
                // items.
                overlay(LocationCommunityActivity.class, REQUEST_CODE);
                break;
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
        // The text is taken as typed, so a value of only spaces passes the isEmpty checks below.
        String name = et_name.getText().toString();
        String phone = et_telephone.getText().toString();
        String address = et_address.getText().toString();
        // The checks run in a fixed order and only the first failure is shown. For example, with
        // no community and an empty name, only the community message appears.
        if (TextUtils.isEmpty(location_community)) {
            toast("请选择所在小区");
        } else if (TextUtils.isEmpty(repair_item_id)) {
            toast("请选择维修项目");
        } else if (TextUtils.isEmpty(name)) {
            toast("姓名不能为空");
        } else if (TextUtils.isEmpty(phone)) {
            toast("电话不能为空");
        } else if (TextUtils.isEmpty(address)) {
            toast("地址不能为空");
        } else {
            // With no connection, no request is made and only a toast is shown.
            if (NetUtils.isConnected(context)) {
                // Hidden again in onFinished, which follows both onSuccess and onError.
                showLoadingBar();
                Dlog.e(user.getUserid() + ";" + location_community + ";" + repair_item_id
                        + ";" + name + ";" + phone + ";" + address);
                // 家电维修预约接口
                // 参数1 user id 用户id
                // 参数2 location 小区名称
                // 参数3 project_id 维修id
                // 参数4 name 姓名
                // 参数5 phone 电话
                // 参数6 address 地址
                RequestParams params = new RequestParams(
                        "http://203.0.113.10/chang_zhi/api/index.php/Api/Service/service");
                // user is inherited from BaseActivity, and the six body fields match the parameter
                // list above.
                params.addBodyParameter("userid", user.getUserid());
                params.addBodyParameter("location", location_community);
                params.addBodyParameter("project_id", repair_item_id);
                params.addBodyParameter("name", name);
                params.addBodyParameter("phone", phone);
                params.addBodyParameter("address", address);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Dlog.e(result);
                        // Only 0 counts as success, and any other code gives the failure toast.
                        int err_code = JsonUtils.getErrCode(result);
                        if (err_code == 0) {
                            // 提交确认 弹出框
                            submitConfirmDialog = new SubmitConfirmDialog(context, new OnCommonConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    submitConfirmDialog.dismiss();
                                    finish();
                                }
                            });
                            submitConfirmDialog.show();
                        } else {
                            toast("预约失败");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Any transport failure gives the same toast, whatever the exception.
                        toast("网络连接失败");
                    }

                    // A cancelled request needs no toast, since onFinished still hides the loading
                    // bar.
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        // Runs after success, error or cancel, so the bar never stays visible.
                        hideLoadingBar();
                    }
                });
            } else {
                toast("网络连接异常");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 定位小区界面
        if (data != null && requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // 小区名称
            location_community = bundle.getString("community_name");
            // 小区id
            location_community_id = bundle.getString("community_id");
            Dlog.e(location_community + ";" + location_community_id);
            tv_location_community.setText(location_community);
            // Loads the items only after a community has been set.
            loadData();
        }
    }

    /**
     * 选定小区后，加载家电维修项目
     */
    private void loadData() {
        // With no connection the grid keeps whatever it showed before.
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            Dlog.e(location_community_id);
            // 获取家电维修项目接口
            // 参数 无
            RequestParams params = new RequestParams(
                    "http://203.0.113.10/chang_zhi/api/index.php/Api/Service/serviceProject");
            // A GET with no parameters, so the returned list does not depend on the chosen
            // community. Its id is only logged.
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    // The data is read before the code is checked, but it is parsed only when the
                    // code is 0.
                    int err_code = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (err_code == 0) {
                        gv_repair_item.setVisibility(View.VISIBLE);
                        tv_no_info.setVisibility(View.GONE);
                        // Each successful load replaces both the list and the adapter.
                        applianceRepairList = JSON.parseArray(data, ApplianceRepair.class);
                        applianceRepairGridViewAdapter = new ApplianceRepairGridViewAdapter(context, applianceRepairList);
                        gv_repair_item.setAdapter(applianceRepairGridViewAdapter);
                        // The listener reads applianceRepairList at click time, so it always
                        // indexes the list built in the latest load.
                        gv_repair_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // position matches the index in the list the adapter was built
                                // from.
                                ApplianceRepair applianceRepair = applianceRepairList.get(position);
                                repair_item_id = applianceRepair.getId();
                                // The adapter's selected position changes first, and
                                // notifyDataSetChanged then redraws the grid so the tapped cell is
                                // marked.
                                applianceRepairGridViewAdapter.setSelectedPosition(position);
                                applianceRepairGridViewAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // On a non-zero code the grid is hidden and the no-info text is shown
                        // instead.
                        gv_repair_item.setVisibility(View.GONE);
                        tv_no_info.setVisibility(View.VISIBLE);
                    }
                }

                // Failures here give no message beyond the bar being hidden in onFinished.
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
        } else {
            toast("网络连接异常");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks are needed because submitConfirmDialog exists only after a successful
        // submit.
        if (locationConfirmDialog != null) {
            locationConfirmDialog.dismiss();
        }
        if (submitConfirmDialog != null) {
            submitConfirmDialog.dismiss();
        }
    }
}
