/*
 * Lets a signed-in user prove residence by picking community, building, unit and house in turn,
 * then sending the chosen ids with a name and ID number to a server. Each level's dropdown is
 * filled by a network request keyed on the id picked one level up, and picking a level clears
 * every level below it. The selected ids therefore form a chain that doConfirm can trust once
 * houseId is set. A successful reply updates and re-saves the inherited user, broadcasts the new
 * authentication value and closes the screen.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.Authentication;
import com.gallevan.communityapp.model.Community;
import com.gallevan.communityapp.model.User;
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

/**
 * 验证
 */
public class AuthenticationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept as the Context argument for connectivity checks and user persistence, and set in
     * onCreate before any of them run.
     */
    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private TextView tv_confirm;
    private TextView tv_phone;
    private TextView tv_community;
    private TextView tv_building;
    private TextView tv_unit;
    private TextView tv_house;
    private EditText et_name;
    private EditText et_id_number;
    /**
     * Selected ids, one per level. Null or empty means that level is unpicked, and the select
     * handlers reset the lower ones to null whenever a higher one changes.
     */
    private String communityId;
    private String buildingId;
    private String unitId;
    private String houseId;
    /**
     * Labels of the current picks. They are written to the matching TextViews but never sent to
     * the server.
     */
    private String communityName;
    private String buildingName;
    private String unitName;
    private String houseName;
    /**
     * Options from the last successful fetch for each level. The item-click handlers index into
     * these fields, so each is replaced before its popup is built.
     */
    private List<Community> communityList = new ArrayList<>();
    private List<Community> buildingList = new ArrayList<>();
    private List<Community> unitList = new ArrayList<>();
    private List<Community> houseList = new ArrayList<>();
    /**
     * One popup per level, rebuilt on every successful fetch. Held as fields so the item-click and
     * dismiss handlers and onDestroy can reach the latest instance.
     */
    private BuildingSelectPopupWindow communitySelectPopupWindow;
    private BuildingSelectPopupWindow buildingSelectPopupWindow;
    private BuildingSelectPopupWindow unitSelectPopupWindow;
    private BuildingSelectPopupWindow houseSelectPopupWindow;
    /**
     * Intent extra that picks which authentication endpoint doConfirm posts to.
     */
    private String tag;
    /**
     * Endpoint chosen from tag on each confirm. If tag is neither "1" nor "2", it keeps whatever
     * value it already had.
     */
    private String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views must be found before listeners attach to them, and initData writes to tv_phone, so
        // the three init calls run in this order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        context = this;
        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("身份认证");
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_community = (TextView) findViewById(R.id.tv_community);
        tv_building = (TextView) findViewById(R.id.tv_building);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_house = (TextView) findViewById(R.id.tv_house);
        et_name = (EditText) findViewById(R.id.et_name);
        et_id_number = (EditText) findViewById(R.id.et_id_number);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_community.setOnClickListener(this);
        tv_building.setOnClickListener(this);
        tv_unit.setOnClickListener(this);
        tv_house.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    private void initData() {
        // The extra decides only the confirm endpoint: "1" uses the owner authentication path and
        // "2" the other one.
        tag = getIntent().getStringExtra("tag");
        Dlog.e(tag);
        // The phone label is only filled when the stored user has a non-empty phone, so an empty
        // value leaves the layout's default text.
        if (!TextUtils.isEmpty(user.getPhone())) {
            tv_phone.setText(user.getPhone());
        }
    }

    @Override
    public void onClick(View v) {
        // The four selector labels open their level's dropdown. Each handler first checks that the
        // level above is picked, except community, which has no parent.
        switch (v.getId()) {
            case R.id.tv_community:
                showCommunitySelectPopupWindow();
                break;
            case R.id.tv_building:
                showBuildingSelectPopupWindow();
                break;
            case R.id.tv_unit:
                showUnitSelectPopupWindow();
                break;
            case R.id.tv_house:
                showHouseSelectPopupWindow();
                break;
            case R.id.tv_confirm:
                doConfirm();
                break;
            case R.id.iv_top_back:
                finish();
                break;
        }
    }

    private void doConfirm() {
        // The URL is resolved at submit time rather than in initData, so the value of tag read at
        // creation decides every submit from this screen.
        if ("1".equals(tag)) {
            url = "http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Authentication/authenticationOwner";
        } else if ("2".equals(tag)) {
            url = "http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Authentication/authentication";
        }
        String name = et_name.getText().toString();
        String id_number = et_id_number.getText().toString();
        // Only houseId needs checking because of the cascade. The house dropdown opens only once
        // unitId is set, unit needs buildingId, and building needs communityId, while any higher
        // change nulls houseId. For example, after a full selection, picking a different community
        // sets houseId to null, so the next confirm stops here and asks for a house number.
        if (TextUtils.isEmpty(houseId)) {
            toast("请选择门牌号");
        } else if (TextUtils.isEmpty(name)) {
            toast("请填写业主姓名");
        } else if (TextUtils.isEmpty(id_number)) {
            toast("请填写业主身份证号");
        } else if (NetUtils.isConnected(context)) {
            showLoadingBar();
            Dlog.e(user.getUserid() + ";" + communityId + ";" + buildingId + ";" + unitId + ";" + houseId + ";" + name + ";" + id_number);
            // All seven fields go as form body parameters. The house id is sent under the name
            // residence_id.
            RequestParams params = new RequestParams(url);
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("community_id", communityId);
            params.addBodyParameter("building_id", buildingId);
            params.addBodyParameter("unit_id", unitId);
            params.addBodyParameter("residence_id", houseId);
            params.addBodyParameter("name", name);
            params.addBodyParameter("id_number", id_number);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        toast("认证成功");
                        // On success the data payload is parsed into an Authentication, and its
                        // status and four location ids overwrite those on the in-memory user.
                        Authentication authentication = JSON.parseObject(data, Authentication.class);

                        user.setAuthentication(authentication.getAuthentication());
                        user.setCommunity_id(authentication.getCommunity_id());
                        user.setBuilding_id(authentication.getBuilding_id());
                        user.setUnit_id(authentication.getUnit_id());
                        user.setResidence_id(authentication.getResidence_id());
                        // The user is saved and then read back, so the field holds what
                        // persistence returned rather than the object that was just edited.
                        UserSaveUtil.saveUser(context, user);
                        user = (User) UserSaveUtil.readUser(context);

                        // Other components listening for this action receive the new
                        // authentication value before this screen finishes.
                        Intent intent = new Intent("com.gallevan.communityapp.action.authentication");
                        intent.putExtra("authentication", authentication.getAuthentication());
                        sendBroadcast(intent);
                        finish();
                    } else if (4007 == errCode) {
                        toast(errMsg);
                    } else {
                        toast("认证失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                // xUtils calls onFinished after success, error or cancel alike, so the loading bar
                // shown before the request is always hidden here.
                @Override
                public void onFinished() {
                    hideLoadingBar();
                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    /**
     * Fetches the houses under the selected unit, using unitId as parent_id, and shows them as a
     * dropdown under the house label.
     */
    private void showHouseSelectPopupWindow() {
        if (TextUtils.isEmpty(unitId)) {
            toast("请先选择单元号");
        } else if (NetUtils.isConnected(context)) {
            Dlog.e("单元id:" + unitId);
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Address/houseNumber");
            params.addBodyParameter("parent_id", unitId);
            x.http().post(params, new Callback.CommonCallback<String>() {
                public void onSuccess(String result) {
                    Dlog.e("result:" + result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    // A non-zero code leaves the old list and popup untouched and shows nothing to
                    // the user.
                    if (errCode == 0) {
                        houseList = JSON.parseArray(data, Community.class);
                        houseSelectPopupWindow = new BuildingSelectPopupWindow(AuthenticationActivity.this, houseList, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The tapped position indexes houseList as it stands at click
                                // time. For example, position 2 takes the third house's name and
                                // id.
                                houseName = houseList.get(position).getName();
                                houseId = houseList.get(position).getId();
                                tv_house.setText(houseName);
                                houseSelectPopupWindow.dismiss();
                            }
                        });
                        // Dismissing the popup, whether by a pick or otherwise, resets the alpha
                        // to 1f through backgroundAlpha.
                        houseSelectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                houseSelectPopupWindow.backgroundAlpha(1f);
                            }
                        });
                        houseSelectPopupWindow.showAsDropDown(tv_house);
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

    /**
     * Fetches the units under the selected building, using buildingId as parent_id. A pick here
     * invalidates only the house level.
     */
    private void showUnitSelectPopupWindow() {
        if (TextUtils.isEmpty(buildingId)) {
            toast("请先选择楼号");
        } else if (NetUtils.isConnected(context)) {
            Dlog.e("楼id:" + buildingId);
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Address/unit");
            params.addBodyParameter("parent_id", buildingId);
            x.http().post(params, new Callback.CommonCallback<String>() {
                public void onSuccess(String result) {
                    Dlog.e("result:" + result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        // The result replaces unitList before the popup is built, so the click
                        // handler below reads the same list that the popup displays.
                        unitList = JSON.parseArray(data, Community.class);
                        unitSelectPopupWindow = new BuildingSelectPopupWindow(AuthenticationActivity.this, unitList, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                unitName = unitList.get(position).getName();
                                unitId = unitList.get(position).getId();
                                houseId = null;//换了单元，房号要重选
                                // The house label is cleared together with houseId so the screen
                                // never shows a house that the submitted ids no longer include.
                                tv_house.setText("");
                                tv_unit.setText(unitName);
                                unitSelectPopupWindow.dismiss();
                            }
                        });
                        unitSelectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                unitSelectPopupWindow.backgroundAlpha(1f);
                            }
                        });
                        unitSelectPopupWindow.showAsDropDown(tv_unit);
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

    /**
     * Fetches the buildings under the selected community, using communityId as parent_id. A pick
     * here invalidates the unit and house levels.
     */
    private void showBuildingSelectPopupWindow() {
        if (TextUtils.isEmpty(communityId)) {
            toast("请先选择小区");
        } else if (NetUtils.isConnected(context)) {
            Dlog.e("小区id:" + communityId);
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Address/building");
            params.addBodyParameter("parent_id", communityId);
            x.http().post(params, new Callback.CommonCallback<String>() {
                public void onSuccess(String result) {
                    Dlog.e("result:" + result);
                    int errCode = JsonUtils.getErrCode(result);
                    // The data payload is read with getInfo using the "data" key, unlike the
                    // sibling handlers, which call getData.
                    String data = JsonUtils.getInfo(result, "data");
                    if (errCode == 0) {
                        buildingList = JSON.parseArray(data, Community.class);
                        buildingSelectPopupWindow = new BuildingSelectPopupWindow(AuthenticationActivity.this, buildingList, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                buildingName = buildingList.get(position).getName();
                                buildingId = buildingList.get(position).getId();
                                unitId = houseId = null;//换了楼号，单元、房号要重选
                                // Both lower labels are blanked to match the ids nulled just
                                // above.
                                tv_unit.setText("");
                                tv_house.setText("");
                                tv_building.setText(buildingName);
                                buildingSelectPopupWindow.dismiss();
                            }
                        });
                        buildingSelectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                buildingSelectPopupWindow.backgroundAlpha(1f);
                            }
                        });
                        buildingSelectPopupWindow.showAsDropDown(tv_building);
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

    /**
     * Loads the top-level community list. It is a GET with no parent id, so it never depends on an
     * earlier pick.
     */
    private void showCommunitySelectPopupWindow() {
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Address/community");
            x.http().get(params, new Callback.CommonCallback<String>() {
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        communityList = JSON.parseArray(data, Community.class);
                        // Unlike the other levels, an empty or null community list shows no popup
                        // at all, and a non-zero code shows a "no information" toast.
                        if (communityList != null && communityList.size() > 0) {
                            communitySelectPopupWindow = new BuildingSelectPopupWindow(AuthenticationActivity.this, communityList, new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    communityName = communityList.get(position).getName();
                                    communityId = communityList.get(position).getId();
                                    buildingId = unitId = houseId = null;//换了小区，楼号、单元、房号要重选
                                    // A new community invalidates every lower level, so all three
                                    // labels are blanked along with their ids.
                                    tv_building.setText("");
                                    tv_unit.setText("");
                                    tv_house.setText("");
                                    tv_community.setText(communityName);
                                    communitySelectPopupWindow.dismiss();
                                }
                            });
                            communitySelectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    communitySelectPopupWindow.backgroundAlpha(1f);
                                }
                            });
                            communitySelectPopupWindow.showAsDropDown(tv_community);
                        }
                    } else {
                        toast("暂无信息");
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

    /**
     * Any popup that was ever built is dismissed when the activity is destroyed, so none stays
     * attached to the destroyed activity's window. Levels never fetched are still null and are
     * skipped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (communitySelectPopupWindow != null) {
            communitySelectPopupWindow.dismiss();
        }
        if (buildingSelectPopupWindow != null) {
            buildingSelectPopupWindow.dismiss();
        }
        if (unitSelectPopupWindow != null) {
            unitSelectPopupWindow.dismiss();
        }
        if (houseSelectPopupWindow != null) {
            houseSelectPopupWindow.dismiss();
        }
    }
}
