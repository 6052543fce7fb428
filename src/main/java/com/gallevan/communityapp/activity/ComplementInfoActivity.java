/*
 * Collects where a resident lives inside the community passed in by the intent, plus a phone
 * number, and submits them for authentication. The choice cascades: initData loads the buildings,
 * picking a building clears the unit and house and fetches units, and picking a unit clears the
 * house and fetches houses. Each successful unit or house response replaces that level's list and
 * builds a new popup for it, so onClick can only open a unit or house popup once its list has
 * loaded. doConfirm posts the ids chosen at that moment; on success it sends a broadcast, copies
 * the returned ids onto user, saves it and closes the screen.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.Community;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.util.UserSaveUtil;
import com.gallevan.communityapp.view.BuildingSelectPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ComplementInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCancel;
    private TextView tvTopTitle;
    private TextView tvConfirm;
    private TextView tvCommunity;
    private TextView tvBuilding;
    private TextView tvUnit;
    private TextView tvHouse;

    private Context context;
    /**
     * The community fields come from the intent extras and stay fixed; the building, unit and
     * house ids and names change as the user picks items from the popups.
     */
    private String communityName;
    private String communityId;
    private String userId;
    private String buildingId;
    private String buildingName;
    private String unitId;
    private String unitName;
    private String houseId;
    private String houseName;
    private EditText etTelephone;
    /**
     * The building popup is built once, on the first click after buildings have loaded; the unit
     * and house popups are rebuilt on every successful fetch of their level.
     */
    private BuildingSelectPopupWindow buildingSelectPopupWindow;
    private BuildingSelectPopupWindow unitSelectPopupWindow;
    private BuildingSelectPopupWindow houseSelectPopupWindow;
    /**
     * All three lists start empty rather than null so the size checks in onClick work before any
     * response arrives.
     */
    private List<Community> buildingList=new ArrayList<>();
    private List<Community> unitList=new ArrayList<>();
    private List<Community> houseList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complement_info);

        // Kept as a field because the callbacks and NetUtils need a Context.
        context = this;

        // initView must run before initListener, which attaches listeners to the views it finds,
        // and before initData, which writes the community name into tvCommunity.
        initView();
        initListener();
        initData();
    }

    private void initView() {

        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTopTitle.setText("补全信息");
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvCommunity = (TextView) findViewById(R.id.tv_community);
        tvBuilding = (TextView) findViewById(R.id.tv_building);
        tvUnit = (TextView) findViewById(R.id.tv_unit);
        tvHouse = (TextView) findViewById(R.id.tv_house);
        etTelephone = (EditText) findViewById(R.id.et_telephone);

    }

    private void initListener() {

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvBuilding.setOnClickListener(this);
        tvUnit.setOnClickListener(this);
        tvHouse.setOnClickListener(this);

    }

    private void initData() {
        // Any extra missing from the intent reads as null and is passed on as is, both to the
        // label and to the building request.
        communityName = getIntent().getStringExtra("community_name");
        tvCommunity.setText(communityName);
        communityId = getIntent().getStringExtra("community_id");
        userId = getIntent().getStringExtra("user_id");
        Dlog.e("communityName:"+communityName+";communityId"+communityId+";userId:"+userId);
        // Only buildings are requested here; unit and house requests wait until a selection is
        // made at the level above.
        getBuildingList(communityId);
    }

    /**
     * Description：获取楼宇
     *
     * @param communityId：小区
     * @return void
     */
    private void getBuildingList(String communityId) {

        if (NetUtils.isConnected(context)) {

            // The loading bar is shown only for this first request, and it is hidden in onFinished
            // rather than onSuccess so it also clears when the request fails or is cancelled.
            showLoadingBar();

            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Address/building");
            params.addBodyParameter("parent_id", communityId);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("result:"+result);
                    int errCode = JsonUtils.getErrCode(result);
                    // Any non-zero errCode leaves the list empty, so later taps on the building
                    // field do nothing.
                    if (errCode == 0) {
                        String buildingStr=JsonUtils.getInfo(result,"data");
                        // The parsed list replaces the field, and the building popup created on
                        // the first click is built from it.
                        buildingList = JSON.parseArray(buildingStr, Community.class);
                        Dlog.e("buildingList:"+buildingList);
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
                    hideLoadingBar();
                }
            });

        } else {
            toast("网络连接异常");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_building:
                // An empty building list returns without a toast, unlike the unit and house cases,
                // because there is no earlier level to ask the user to choose first.
                if (buildingList.isEmpty()||buildingList.size()<=0) {
                    return;
                }
                // The popup is created lazily and then reused, so later opens show the same
                // instance and the list it was created with.
                if (buildingSelectPopupWindow == null) {

                    buildingSelectPopupWindow = new BuildingSelectPopupWindow(this, buildingList, buildingSelectListener);
                    buildingSelectPopupWindow
                            .setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    // Resets backgroundAlpha to 1f each time the popup closes,
                                    // whichever way it is dismissed.
                                    buildingSelectPopupWindow.backgroundAlpha(1f);
                                }
                            });
                }

                buildingSelectPopupWindow.showAsDropDown(tvBuilding);
                break;
            case R.id.tv_unit:
                // unitList only becomes non-empty in getUnitList's success branch, which also
                // creates unitSelectPopupWindow, so the popup exists once this check passes.
                if (unitList.isEmpty()||unitList.size()<=0) {
                    toast("请先选择楼宇");
                    return;
                }


                unitSelectPopupWindow.showAsDropDown(tvUnit);
                break;
            case R.id.tv_house:
                // The same holds for houses: houseList is only filled in getRoomList's success
                // branch, which also creates houseSelectPopupWindow.
                if (houseList.isEmpty()||houseList.size()<=0) {
                    toast("请先选择单元");
                    return;
                }
                houseSelectPopupWindow.showAsDropDown(tvHouse);
                break;
            case R.id.tv_confirm:
                doConfirm();
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }
    /**
     * Description：获取单元
     *
     * @param buildingId:楼宇id
     * @return void
     */
    private void getUnitList(String buildingId) {

        // Unlike getBuildingList, no loading bar is shown, so the field stays clickable while the
        // request is running.
        if (NetUtils.isConnected(context)) {


            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Address/unit");
            params.addBodyParameter("parent_id", buildingId);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("result:"+result);
                    int errCode = JsonUtils.getErrCode(result);
                    if (errCode == 0) {
                        String unitStr=JsonUtils.getInfo(result,"data");
                        // Replacing the list makes the unit check in onClick pass, and the new
                        // popup below is built from this same list.
                        unitList = JSON.parseArray(unitStr, Community.class);
                        Dlog.e("unitList:"+unitList);
                        // Every successful response builds the unit popup from its own list.
                            unitSelectPopupWindow = new BuildingSelectPopupWindow(ComplementInfoActivity.this, unitList, unitSelectListener);
                            unitSelectPopupWindow
                                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            unitSelectPopupWindow.backgroundAlpha(1f);
                                        }
                                    });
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

                }
            });

        } else {
            toast("网络连接异常");
        }

    }

    /**
     * Description：获取房号
     *
     * @param unitId：单元id
     * @return void
     */
    private void getRoomList(String unitId) {

        // The request has the same shape as the unit request: the selected unit id goes out as
        // parent_id, and the result fills houseList and a new house popup.
        if (NetUtils.isConnected(context)) {


            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Address/houseNumber");
            params.addBodyParameter("parent_id", unitId);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("result:"+result);
                    int errCode = JsonUtils.getErrCode(result);
                    if (errCode == 0) {
                        String houseStr=JsonUtils.getInfo(result,"data");
                        // The list is replaced only when errCode is 0; otherwise the previous
                        // houseList and popup are kept.
                        houseList = JSON.parseArray(houseStr, Community.class);
                        Dlog.e("houseList:"+houseList);
                        // Like the unit popup, this is built from each successful house response.
                            houseSelectPopupWindow = new BuildingSelectPopupWindow(ComplementInfoActivity.this, houseList, roomSelectListener);
                            houseSelectPopupWindow
                                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            houseSelectPopupWindow.backgroundAlpha(1f);
                                        }
                                    });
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

                }
            });

        } else {
            toast("网络连接异常");
        }

    }

    /**
     * 选择楼宇后加载该楼宇的单元
     */
    AdapterView.OnItemClickListener buildingSelectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes buildingList, the list the building popup was built from, so
            // picking the third row takes buildingList.get(2)'s id and name.
            buildingId = buildingList.get(position).getId();
            buildingName = buildingList.get(position).getName();
            // Clearing unitId and houseId here, before the unit fetch, keeps a unit or house from
            // the old building from being submitted with the new building.
            unitId = houseId = null;//换了楼号，单元、房号要重选
            tvUnit.setText("");
            tvHouse.setText("");
            Dlog.e("选择了："+ buildingName);
            tvBuilding.setText(buildingName);
            buildingSelectPopupWindow.dismiss();
            // The units for the new building are fetched only after the popup is dismissed and the
            // labels are updated.
            getUnitList(buildingId);
        }
    };
    /**
     * 选择单元后加载该单元的房号
     */
    AdapterView.OnItemClickListener unitSelectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            unitName = unitList.get(position).getName();
            unitId = unitList.get(position).getId();
            // Only the house is reset, because the building selection still stands.
            houseId = null;//换了单元，房号要重选
            tvHouse.setText("");
            Dlog.e("选择了："+ unitName);
            tvUnit.setText(unitName);
            unitSelectPopupWindow.dismiss();
            // Passes the unit id just stored, so the house list always matches the unit label
            // shown.
            getRoomList(unitId);
        }
    };
    /**
     * 选择房号
     */
    AdapterView.OnItemClickListener roomSelectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This is the last level: it stores the house name and id and makes no further
            // request.
            houseName = houseList.get(position).getName();
            houseId = houseList.get(position).getId();
            Dlog.e("选择了："+ houseName);
            tvHouse.setText(houseName);
            houseSelectPopupWindow.dismiss();
        }
    };

    /**
     * Description：确认认证
     *
     * @return void
     */
    private void doConfirm() {

        // The phone number is read before the connectivity check and sent as typed; nothing here
        // checks its format.
        final String mobilePhone = etTelephone.getText().toString();

        if (NetUtils.isConnected(context)) {


            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Authentication/authentication");
            // The ids are sent as they stand when Confirm is tapped, so a unit or house cleared by
            // a later building or unit change goes out as null until it is picked again.
            params.addBodyParameter("community_id", communityId);
            params.addBodyParameter("building_id", buildingId);
            params.addBodyParameter("unit_id", unitId);
            params.addBodyParameter("residence_id", houseId);
            params.addBodyParameter("userid", userId);
            params.addBodyParameter("mobile_phone", mobilePhone);
            Dlog.e(communityId+";"+buildingId+";"+unitId+";"+houseId+";"+userId+";"+mobilePhone);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg=JsonUtils.getInfo(result,"errMsg");
                    String data=JsonUtils.getInfo(result,"data");
                    // On success the action broadcast carries the community name, and each id
                    // stored on user is read from the response's data object rather than from the
                    // local fields.
                    if (errCode == 0) {
                        final Intent intent = new Intent("com.gallevan.communityapp.action.complain");
                        intent.putExtra("community_name", communityName);
                        sendBroadcast(intent);
                        String authentication=JsonUtils.getInfo(data,"authentication");
                        user.setAuthentication(authentication);
                        user.setCommunity_id(JsonUtils.getInfo(data, "community_id"));
                        user.setBuilding_id(JsonUtils.getInfo(data, "building_id"));
                        user.setUnit_id(JsonUtils.getInfo(data, "unit_id"));
                        user.setResidence_id(JsonUtils.getInfo(data, "residence_id"));
                        // The updated user is saved before finish(), so the stored record already
                        // reflects the new authentication when the activity closes.
                        UserSaveUtil.saveUser(context, user);
                        toast("认证成功");
                        finish();
                    } else {
                        // errMsg is only logged; the user sees a general failure toast and the
                        // screen stays open so they can try again.
                        Dlog.e("认证失败："+errMsg);
                        toast("认证失败");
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

                }
            });

        } else {
            toast("网络连接异常");
        }

    }
}
