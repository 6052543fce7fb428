/*
 * Lists community notices fetched from the server and opens the detail screen for the one tapped.
 * initData runs once from onCreate and issues a GET behind a loading bar. On errCode 0 it parses
 * the data array into communityNoticeList, builds the adapter over it and wires item clicks;
 * otherwise it swaps the list for the empty-state text. The click handler indexes the same list
 * the adapter was built from, so the two must stay in step.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.CommunityNoticeListViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.CommunityNotice;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CommunityNoticeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_top_back;
    private TextView tv_top_center;
    private ListView lv_notice;
    private Context context;
    /**
     * Filled only by a successful response; item clicks read notice ids from it by row position.
     */
    private List<CommunityNotice> communityNoticeList;
    private CommunityNoticeListViewAdapter communityNoticeListViewAdapter;
    private TextView tv_no_info;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_notice);
        this.context = this;
        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("社区公告");

        lv_notice = (ListView) findViewById(R.id.lv_notice);
        tv_no_info = (TextView) findViewById(R.id.tv_no_info);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
    }

    private void initData() {
        // Without connectivity nothing is requested: only a toast appears, and the list and
        // empty-state views keep their layout visibility.
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Api/Notice/noticeList");
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        lv_notice.setVisibility(View.VISIBLE);
                        tv_no_info.setVisibility(View.GONE);
                        communityNoticeList = JSON.parseArray(data, CommunityNotice.class);
                        communityNoticeListViewAdapter = new CommunityNoticeListViewAdapter(context, communityNoticeList);
                        lv_notice.setAdapter(communityNoticeListViewAdapter);
                        // The row position maps straight into communityNoticeList, e.g. tapping
                        // the third row opens the notice at index 2.
                        lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                String noticeId = communityNoticeList.get(position).getId();
                                Bundle bundle = new Bundle();
                                // The id travels under the "notice_id" key, which
                                // CommunityNoticeDetailActivity reads back in its initData.
                                bundle.putString("notice_id",noticeId);
                                overlay(CommunityNoticeDetailActivity.class,bundle);
                            }
                        });
                    } else {
                        // Any non-zero errCode is shown as "no notices" rather than as an error
                        // message.
                        lv_notice.setVisibility(View.GONE);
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
                    // Pairs with showLoadingBar above and runs however the request ends, so the
                    // bar is cleared even on error or cancel.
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
            case R.id.iv_top_back:
                finish();
                break;
        }
    }
}
