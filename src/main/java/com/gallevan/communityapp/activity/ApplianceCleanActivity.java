/*
 * Lets a user book appliance cleaning: choose a community, pick a cleaning project from a grid,
 * set a quantity and submit contact details. On creation a dialog prompts for a community and
 * opens LocationCommunityActivity. Its result reaches onActivityResult, which stores the community
 * and calls loadData to fetch the project list and wire up grid clicks. A grid click fills the
 * shared price, total and clean_item_id fields and shows the quantity panel, whose plus and minus
 * buttons recompute the total from price and num. doSubmit validates the form and posts the
 * booking, and on success shows a dialog that closes the screen.
 */
package com.gallevan.communityapp.activity;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.ApplianceCleanGridViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.listener.OnCommonConfirmListener;
import com.gallevan.communityapp.model.ApplianceClean;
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

//家电清洗
public class ApplianceCleanActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    /**
     * Used by both the dialog and the community label when they open LocationCommunityActivity.
     * onActivityResult only accepts results carrying this code.
     */
    private static int REQUEST_CODE = 100;

    private ImageView iv_top_back;
    private TextView tv_top_center;
    private TextView tv_location_community;
    private MyGridView gv_clean_item;
    private TextView tv_no_info;
    private LinearLayout ll_handle;
    private TextView tv_item_name;
    private TextView tv_price;
    private TextView tv_number;
    private TextView tv_total;
    private ImageView iv_minus;
    private ImageView iv_plus;
    private EditText et_name;
    private EditText et_telephone;
    private EditText et_address;
    private Button btn_submit;
    /**
     * Quantity, starting at 1. The minus button never takes it below 1. It multiplies the unit
     * price to give the total.
     */
    private int num;
    /**
     * Unit price text of the selected project, set only by a grid click. It is parsed with
     * Double.valueOf whenever the total is computed.
     */
    private String price;
    /**
     * Text shown in tv_price only. No calculation uses it.
     */
    private String price_unit;
    /**
     * price times num, turned into a string through Double's toString. For example, price "30"
     * with num 2 gives "60.0".
     */
    private String total;

    private LocationConfirmDialog locationConfirmDialog;
    private SubmitConfirmDialog submitConfirmDialog;

    private List<ApplianceClean> applianceCleanList;
    private ApplianceCleanGridViewAdapter applianceCleanGridViewAdapter;
    /**
     * null until a grid item is clicked. doSubmit refuses to send while it is empty.
     */
    private String clean_item_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appliance_clean);
        context = this;
        // Views are looked up first, so that listeners and initData have the widgets they write
        // to.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("家电清洗");
        tv_location_community = (TextView) findViewById(R.id.tv_location_community);
        gv_clean_item = (MyGridView) findViewById(R.id.gv_clean_item);
        tv_no_info = (TextView) findViewById(R.id.tv_no_info);
        ll_handle = (LinearLayout) findViewById(R.id.ll_handle);
        // The quantity panel stays hidden until a project is picked in the grid.
        ll_handle.setVisibility(View.GONE);
        tv_item_name = (TextView) findViewById(R.id.tv_item_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_total = (TextView) findViewById(R.id.tv_total);
        iv_minus = (ImageView) findViewById(R.id.iv_minus);
        iv_plus = (ImageView) findViewById(R.id.iv_plus);
        et_name = (EditText) findViewById(R.id.et_name);
        et_telephone = (EditText) findViewById(R.id.et_telephone);
        et_address = (EditText) findViewById(R.id.et_address);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_location_community.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        iv_minus.setOnClickListener(this);
        iv_plus.setOnClickListener(this);
    }

    private void initData() {
        //商品数量界面
        num = 1;
        tv_number.setText("" + num);

        // Asks for a community straight away. Confirming dismisses the dialog and opens the picker
        // for a result under REQUEST_CODE.
        locationConfirmDialog = new LocationConfirmDialog(context, new OnCommonConfirmListener() {
            @Override
            public void onConfirm() {
                locationConfirmDialog.dismiss();
                overlay(LocationCommunityActivity.class, REQUEST_CODE);
            }
        });
        locationConfirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.tv_location_community:
                overlay(LocationCommunityActivity.class, REQUEST_CODE);
                break;
            case R.id.iv_minus:
                // This guard keeps num at least 1. At 1 only a toast is shown and nothing changes.
                if (num > 1) {
                    num--;
                    tv_number.setText("" + num);
                    // Recomputed from the unit price. For example, price "25" with num going from
                    // 3 to 2 gives "50.0".
                    total = String.valueOf(Double.valueOf(price) * num);
                    tv_total.setText("¥ " + total);
                    Dlog.e("-:" + num);
                } else {
                    toast("数量不能小于1");
                }
                break;
            case R.id.iv_plus:
                // There is no upper limit. Each press adds one and recomputes the total the same
                // way as minus does.
                num++;
                tv_number.setText("" + num);

                total = String.valueOf(Double.valueOf(price) * num);
                tv_total.setText("¥ " + total);

                Dlog.e("-:" + num);
                break;
            case R.id.btn_submit:
                doSubmit();
                break;
        }
    }

    private void doSubmit() {
        final String name = et_name.getText().toString();
        String phone = et_telephone.getText().toString();
        String address = et_address.getText().toString();
        // Checks run in form order, and only the first failure is toasted. TextUtils.isEmpty also
        // treats a null clean_item_id or community as empty.
        if (TextUtils.isEmpty(location_community)) {
            toast("请选择所在小区");
        } else if (TextUtils.isEmpty(clean_item_id)) {
            toast("请选择清洗项目");
        } else if (TextUtils.isEmpty(name)) {
            toast("姓名不能为空");
        } else if (TextUtils.isEmpty(phone)) {
            toast("电话不能为空");
        } else if (TextUtils.isEmpty(address)) {
            toast("地址不能为空");
        } else {
            // No request is sent without a connection. The loading bar is shown only on this path
            // and is hidden again in onFinished.
            if (NetUtils.isConnected(context)) {
                showLoadingBar();
                Dlog.e(user.getUserid() + ";" + location_community + ";" + clean_item_id + ";" + name + ";" + phone + ";" + address);
                String url = "http://203.0.113.10/chang_zhi/api/index.php/Api/Clean/clean";
                RequestParams params = new RequestParams(url);
                params.addBodyParameter("userid", user.getUserid());
                // The location parameter carries the community name chosen in
                // LocationCommunityActivity.
                params.addBodyParameter("location", location_community);
                params.addBodyParameter("project_id", clean_item_id);
                params.addBodyParameter("name", name);
                params.addBodyParameter("phone", phone);
                params.addBodyParameter("address", address);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Dlog.e(result);
                        // JsonUtils.getErrCode reads the code from the response. 0 counts as a
                        // successful booking, and any other value is reported as a failure.
                        int err_code = JsonUtils.getErrCode(result);
                        if (err_code == 0) {
                            // Kept in a field so onDestroy can dismiss it. Confirming dismisses
                            // the dialog first and then closes the activity.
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
                        // A network or server failure. onFinished still runs afterwards and hides
                        // the loading bar.
                        toast("网络连接失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        // xUtils calls this after success, error or cancellation, so the loading
                        // bar is hidden on every outcome.
                        hideLoadingBar();
                    }
                });
            } else {
                toast("网络连接异常");
            }
        }
    }


    /**
     * Set only by onActivityResult. The empty default makes doSubmit reject a submission until a
     * community is chosen.
     */
    private String location_community = "";
    /**
     * Only logged before loading. The project request below does not send it.
     */
    private String location_community_id = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return without an Intent, such as a result-less back press, changes nothing.
        if (data != null) {
            if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                location_community = bundle.getString("community_name");
                location_community_id = bundle.getString("community_id");
                Dlog.e(location_community + ";" + location_community_id);
                // Every new community choice reloads the project list and replaces the previous
                // adapter.
                tv_location_community.setText(location_community);

                //加载列表数据
                loadData();
            }
        }
    }

    private void loadData() {
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            Dlog.e(location_community_id);
            // The GET carries no parameters, so the request is the same whichever community was
            // chosen.
            String url = "http://203.0.113.10/chang_zhi/api/index.php/Api/Clean/cleanProject";
            RequestParams params = new RequestParams(url);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int err_code = JsonUtils.getErrCode(result);
                    // getData pulls the data part out of the response as a JSON string, which is
                    // parsed into ApplianceClean objects below.
                    String data = JsonUtils.getData(result);
                    if (err_code == 0) {
                        gv_clean_item.setVisibility(View.VISIBLE);
                        tv_no_info.setVisibility(View.GONE);
                        // fastjson maps each array element onto one ApplianceClean. The list is
                        // shared with the click listener below.
                        applianceCleanList = JSON.parseArray(data, ApplianceClean.class);
                        applianceCleanGridViewAdapter = new ApplianceCleanGridViewAdapter(context, applianceCleanList);
                        gv_clean_item.setAdapter(applianceCleanGridViewAdapter);

                        // Set again on every successful load. It reads applianceCleanList, which
                        // is the same list the adapter was just given.
                        gv_clean_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                ApplianceClean ac = applianceCleanList.get(position);
                                price_unit = ac.getMoney();
                                price = ac.getPrice();
                                // Uses the current num, so a quantity chosen before switching
                                // projects carries over. For example, price "40" with num 3 gives
                                // "120.0".
                                total = String.valueOf(Double.valueOf(price) * num);
                                // From here on doSubmit treats a project as chosen.
                                clean_item_id = ac.getId();
                                ll_handle.setVisibility(View.VISIBLE);
                                tv_item_name.setText(ac.getName());
                                tv_price.setText(price_unit);
                                tv_total.setText("¥ " + total);
                                // The adapter records the chosen position, and
                                // notifyDataSetChanged redraws the grid so the cell can reflect
                                // it.
                                applianceCleanGridViewAdapter.setSelectedPosition(position);
                                applianceCleanGridViewAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // Any non-zero code hides the grid and shows the no-information text
                        // instead.
                        gv_clean_item.setVisibility(View.GONE);
                        tv_no_info.setVisibility(View.VISIBLE);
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
                    // Runs on every outcome, so the loading bar shown before the request is always
                    // hidden.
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
        // Dismissing the dialogs keeps them from outliving the window. submitConfirmDialog exists
        // only after a successful booking, hence the null checks.
        if (locationConfirmDialog != null) {
            locationConfirmDialog.dismiss();
        }
        if (submitConfirmDialog != null) {
            submitConfirmDialog.dismiss();
        }
    }
}
