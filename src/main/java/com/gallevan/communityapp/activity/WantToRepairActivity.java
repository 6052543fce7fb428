/*
 * Repair request screen: the user taps an appliance type in a grid, checks a name and phone
 * pre-filled from the logged-in user, adds an optional message and submits. onCreate finds the
 * views, attaches the listeners and builds the fixed type list, in that order. The grid click
 * stores the chosen label in repair_type, which doSubmit reads later. doSubmit validates the form,
 * then posts it together with the user's community, building, unit and residence ids. When the
 * server answers with error code zero, the screen closes.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.ApplianceCleanRepairGridViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.ApplianceCleanRepair;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我要报修
 */
public class WantToRepairActivity extends BaseActivity implements View.OnClickListener {

    // 上下文
    private Context context;
    // 返回
    private ImageView iv_top_back;
    // title
    private TextView tv_top_center;
    // 报修类型
    private MyGridView gv_repair_type;
    // 姓名
    private EditText et_name;
    // 电话
    private EditText et_telephone;
    // 留言
    private EditText et_content;
    // 提交
    private Button btn_submit;

    // 报修类型 列表
    private List<ApplianceCleanRepair> repairTypeList = new ArrayList<>();
    // 报修类型 适配器
    private ApplianceCleanRepairGridViewAdapter applianceCleanRepairGridViewAdapter;
    // 选中的报修类型
    private String repair_type = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate must run first, because BaseActivity loads user there and initData reads
        // the user's name and phone.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_want_to_repair);
        context = WantToRepairActivity.this;

        // initView must come before initListener, since the listeners attach to the views it
        // finds. The adapter is only built in initData, but the grid click handler reads it only
        // when a cell is tapped, which is after setup.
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
        tv_top_center.setText("我要报修");
        gv_repair_type = (MyGridView) findViewById(R.id.gv_repair_type);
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
        gv_repair_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes repairTypeList in the same order the adapter shows it, so
                // tapping the third cell yields 空调. That string is what doSubmit sends.
                repair_type = repairTypeList.get(position).getType();
                // Tell the adapter which cell was chosen, then redraw the grid so the change
                // shows.
                applianceCleanRepairGridViewAdapter.setSelectedPosition(position);
                applianceCleanRepairGridViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 设置控件
     */
    private void initData() {
        // 报修类型
        String[] types = {"洗衣机", "抽油烟机", "空调", "微波炉", "热水器", "冰箱"};
        // One model is made per label, in array order, and that order becomes the grid order. The
        // activity and the adapter hold the same list instance.
        for (String type : types) {
            ApplianceCleanRepair applianceCleanRepair = new ApplianceCleanRepair();
            applianceCleanRepair.setType(type);
            repairTypeList.add(applianceCleanRepair);
        }
        applianceCleanRepairGridViewAdapter = new ApplianceCleanRepairGridViewAdapter(context, repairTypeList);
        gv_repair_type.setAdapter(applianceCleanRepairGridViewAdapter);
        // Assumes user is non-null; BaseActivity reads it in onCreate.
        et_name.setText(user.getName());
        et_telephone.setText(user.getPhone());
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the submit button share this listener and are told apart by view id.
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
        String name = et_name.getText().toString();
        String phone = et_telephone.getText().toString();
        String content = et_content.getText().toString();
        // The checks run in this order and only the first failure is shown; the message may be
        // left empty. TextUtils.isEmpty treats only null or zero-length text as empty, so a name
        // made of spaces passes.
        if (TextUtils.isEmpty(repair_type)) {
            toast("请选择报修类型");
        } else if (TextUtils.isEmpty(name)) {
            toast("姓名不能为空");
        } else if (TextUtils.isEmpty(phone)) {
            toast("电话不能为空");
        } else {
            // No request is made offline; the user only sees a toast.
            if (NetUtils.isConnected(context)) {
                // The loading bar is shown before the post and hidden in onFinished, which xUtils
                // calls after success, error or cancel.
                showLoadingBar();
                Dlog.e(user.getUserid() + ";" + repair_type + ";" + name + ";" + phone + ";" + content);
                // 报修接口：住址取自当前用户
                RequestParams params = new RequestParams(
                        "http://203.0.113.10/chang_zhi/api/index.php/Api/Repair/repair");
                // The address fields come from the stored user, not from the form.
                params.addBodyParameter("userid", user.getUserid());
                params.addBodyParameter("community_id", user.getCommunity_id());
                params.addBodyParameter("building_id", user.getBuilding_id());
                params.addBodyParameter("unit_id", user.getUnit_id());
                params.addBodyParameter("residence_id", user.getResidence_id());
                params.addBodyParameter("name", name);
                params.addBodyParameter("telephone", phone);
                // content_id carries the chosen type's label itself, for example 空调, not a numeric
                // id.
                params.addBodyParameter("content_id", repair_type);
                params.addBodyParameter("content", content);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Dlog.e(result);
                        // Error code 0 means the request was accepted, and only then does the
                        // screen close. Otherwise errMsg from the response is shown and the form
                        // stays filled so it can be sent again.
                        int errCode = JsonUtils.getErrCode(result);
                        String errMsg = JsonUtils.getErrMsg(result);
                        if (errCode == 0) {
                            toast("报修成功");
                            finish();
                        } else {
                            toast(errMsg);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Transport failures get a fixed message; errors reported by the server
                        // are handled in onSuccess.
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
