/*
 * Shows the user's address and sends remote-open requests for either the community gate or the
 * residence door. Each door has two image views, and both post through openCommunityDoor, which
 * differs only in the endpoint it is given. onCreate calls initView before initData because
 * initData writes into tv_address.
 */
package com.gallevan.communityapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OpenDoorActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_top_back;
    private TextView tv_top_center;
    private TextView tv_address;
    /**
     * Each door has an open button and a door picture, and onClick treats the two alike.
     */
    private ImageView iv_open_community;
    private ImageView iv_door_community;
    private ImageView iv_open_residence;
    private ImageView iv_door_residence;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_door);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("一键开门");
        tv_address = (TextView) findViewById(R.id.tv_address);
        iv_open_community = (ImageView) findViewById(R.id.iv_open_community);
        iv_door_community = (ImageView) findViewById(R.id.iv_door_community);
        iv_open_residence = (ImageView) findViewById(R.id.iv_open_residence);
        iv_door_residence = (ImageView) findViewById(R.id.iv_door_residence);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        iv_open_community.setOnClickListener(this);
        iv_door_community.setOnClickListener(this);
        iv_open_residence.setOnClickListener(this);
        iv_door_residence.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both views of a pair send the same request; the residence pair uses a different
            // endpoint but the same method.
            case R.id.iv_open_community:
            case R.id.iv_door_community:
                openCommunityDoor("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Opendoor/OpenCommunity");
                break;
            case R.id.iv_open_residence:
            case R.id.iv_door_residence:
                openCommunityDoor("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Opendoor/OpenDoor");
                break;
            case R.id.iv_top_back:
                finish();
                break;
        }
    }

    /**
     * 远程开门
     */
    private void openCommunityDoor(final String uri) {
        // Posts only the user id to the given endpoint. No connectivity check is made first, so an
        // offline request ends in onError's toast.
        Dlog.e(user.getUserid() + ";" + uri);
        showLoadingBar();
        RequestParams params = new RequestParams(uri);
        params.addBodyParameter("userid", user.getUserid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e(result);
                int errCode = JsonUtils.getErrCode(result);
                String errMsg = JsonUtils.getErrMsg(result);
                // Success and failure both toast the server's message, so that text is the only
                // feedback the user gets.
                if (errCode == 0) {
                    toast(errMsg);
                } else {
                    toast(errMsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("网络连接失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Hides the loading bar shown before the post, whatever the outcome.
                hideLoadingBar();
            }
        });
    }

    private void initData() {
        // Built from the user's four location ids in the order community, building, unit,
        // residence, with no separator added between them.
        String address = user.getCommunity_id() + user.getBuilding_id() + user.getUnit_id() + user.getResidence_id();
        tv_address.setText(address);
    }
}
