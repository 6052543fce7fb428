/*
 * Books a home-service appointment for a chosen residential community. On open a location dialog
 * appears, and confirming it starts LocationCommunityActivity for a result. The returned community
 * name and id fill the location label and load the service items into a grid, where a tap records
 * the item id and highlights it. Submitting checks the community, item, name, phone and address in
 * that order, then posts them with the user id. On success a dialog appears whose confirm closes
 * the screen. Tapping the location label reopens the same picker.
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
import com.gallevan.communityapp.adapter.HomeServiceGridViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.listener.OnCommonConfirmListener;
import com.gallevan.communityapp.model.HomeService;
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
 * 家政服务Activity
 */
public class HomeServiceActivity extends BaseActivity implements View.OnClickListener
{
    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;

    private TextView tv_location_community;
    private MyGridView gv_service_item;
    private TextView tv_no_info;
    private EditText et_name;
    private EditText et_telephone;
    private EditText et_address;
    private Button btn_submit;

    private HomeServiceGridViewAdapter homeServiceGridViewAdapter;
    private List<HomeService> homeServiceList;

    /**
     * Both picker launches use this code, and onActivityResult accepts only results that carry it.
     */
    private static int REQUEST_CODE = 100;
    private LocationConfirmDialog locationConfirmDialog;//定位提示对话框
    /**
     * Created only after a successful submission, so it stays null until then; onDestroy checks
     * for that.
     */
    private SubmitConfirmDialog submitConfirmDialog;

    /**
     * Empty until a grid item is tapped; doSubmit refuses to send while it is empty.
     */
    private String service_item_id = "";
    /**
     * Set from the picker result and sent as the location value on submit.
     */
    private String location_community = "";
    private String location_community_id = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_service);
        this.context = this;
        initView();
        initListener();
        initData();
    }

    private void initView()
    {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("家政服务");

        tv_location_community = (TextView) findViewById(R.id.tv_location_community);
        gv_service_item = (MyGridView) findViewById(R.id.gv_service_item);
        tv_no_info = (TextView) findViewById(R.id.tv_no_info);
        et_name = (EditText) findViewById(R.id.et_name);
        et_telephone = (EditText) findViewById(R.id.et_telephone);
        et_address = (EditText) findViewById(R.id.et_address);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    private void initListener()
    {
        iv_top_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        tv_location_community.setOnClickListener(this);
    }

    /**
     * Loads no data yet: it shows the location dialog right away. Service items load only after a
     * community returns in onActivityResult, so the grid stays empty until then.
     */
    private void initData()
    {
        locationConfirmDialog = new LocationConfirmDialog(context, new OnCommonConfirmListener()
        {
            @Override
            public void onConfirm()
            {
                locationConfirmDialog.dismiss();
                overlay(LocationCommunityActivity.class, REQUEST_CODE);
            }
        });
        locationConfirmDialog.show();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.tv_location_community:
                overlay(LocationCommunityActivity.class, REQUEST_CODE);
                break;
            case R.id.btn_submit:
                doSubmit();
                break;
        }
    }

    /**
     * Checks stop at the first empty value. With no community chosen and an empty name, only the
     * community toast appears. TextUtils.isEmpty tests length only, so text made of spaces passes.
     */
    private void doSubmit()
    {
        String name = et_name.getText().toString();
        String phone = et_telephone.getText().toString();
        String address = et_address.getText().toString();
        if (TextUtils.isEmpty(location_community))
        {
            toast("请选择所在小区");
        } else if (TextUtils.isEmpty(service_item_id))
        {
            toast("请选择家政项目");
        } else if (TextUtils.isEmpty(name))
        {
            toast("姓名不能为空");
        } else if (TextUtils.isEmpty(phone))
        {
            toast("电话不能为空");
        } else if (TextUtils.isEmpty(address))
        {
            toast("地址不能为空");
        } else
        {
            if (NetUtils.isConnected(context))
            {
                showLoadingBar();
                Dlog.e(user.getUserid() + ";" + location_community + ";" + service_item_id + ";" + name + ";" + phone + ";" + address);
                RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Api/Housekeeping/housekeeping");
                params.addBodyParameter("userid", user.getUserid());
                // The community name is sent here, not the community id.
                params.addBodyParameter("location", location_community);
                params.addBodyParameter("project_id", service_item_id);
                params.addBodyParameter("name", name);
                params.addBodyParameter("phone", phone);
                params.addBodyParameter("address", address);
                x.http().post(params, new Callback.CommonCallback<String>()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        Dlog.e(result);
                        int errCode = JsonUtils.getErrCode(result);
                        // A zero error code shows the confirm dialog. Any other code shows a
                        // booking-failed toast and keeps the form filled for another try.
                        // onFinished hides the loading bar in every case.
                        if (errCode == 0)
                        {
                            submitConfirmDialog = new SubmitConfirmDialog(context, new OnCommonConfirmListener()
                            {
                                @Override
                                public void onConfirm()
                                {
                                    submitConfirmDialog.dismiss();
                                    finish();
                                }
                            });
                            submitConfirmDialog.show();
                        } else
                        {
                            toast("预约失败");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback)
                    {
                        toast("网络连接失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex)
                    {

                    }

                    @Override
                    public void onFinished()
                    {
                        hideLoadingBar();
                    }
                });
            } else
            {
                toast("网络连接异常");
            }
        }
    }

    /**
     * Acts only on this request code with RESULT_OK and non-null data, so backing out of the
     * picker keeps the earlier community. Each accepted pick updates the label and reloads the
     * service items.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == REQUEST_CODE && resultCode == RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            location_community = bundle.getString("community_name");
            location_community_id = bundle.getString("community_id");

            Dlog.e(location_community + ";" + location_community_id);

            tv_location_community.setText(location_community);

            loadData();
        }
    }

    /**
     * Fetches the service item list with a GET that carries no parameters. A zero error code shows
     * the grid, hides the empty label and installs a new adapter; any other code hides the grid
     * and shows the no-info text. Errors and cancels only hide the loading bar.
     */
    private void loadData()
    {
        if (NetUtils.isConnected(context))
        {
            showLoadingBar();
            Dlog.e(location_community_id);
            RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Api/Housekeeping/housekeepingProject");
            x.http().get(params, new Callback.CommonCallback<String>()
            {
                @Override
                public void onSuccess(String result)
                {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0)
                    {
                        gv_service_item.setVisibility(View.VISIBLE);
                        tv_no_info.setVisibility(View.GONE);

                        homeServiceList = JSON.parseArray(data, HomeService.class);
                        homeServiceGridViewAdapter = new HomeServiceGridViewAdapter(context, homeServiceList);
                        gv_service_item.setAdapter(homeServiceGridViewAdapter);

                        gv_service_item.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                // position indexes homeServiceList, the same list the adapter was
                                // built from, so the tapped cell and the stored id match.
                                HomeService item = homeServiceList.get(position);
                                service_item_id = item.getId();

                                // The highlight lives only in the adapter; notifyDataSetChanged
                                // redraws the cells so the previously chosen cell loses it.
                                homeServiceGridViewAdapter.setSelectedPosition(position);
                                homeServiceGridViewAdapter.notifyDataSetChanged();
                            }
                        });
                    } else
                    {
                        gv_service_item.setVisibility(View.GONE);
                        tv_no_info.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback)
                {

                }

                @Override
                public void onCancelled(CancelledException cex)
                {

                }

                @Override
                public void onFinished()
                {
                    hideLoadingBar();
                }
            });
        } else
        {
            toast("网络连接异常");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismisses whichever dialogs were created, so none stays attached to a destroyed
        // activity.
        if (locationConfirmDialog != null)
        {
            locationConfirmDialog.dismiss();
        }
        if (submitConfirmDialog != null)
        {
            submitConfirmDialog.dismiss();
        }
    }
}
