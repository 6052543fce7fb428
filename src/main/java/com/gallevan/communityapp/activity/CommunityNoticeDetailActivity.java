/*
 * Shows one community notice whose id arrives as the "notice_id" extra, which the list screen
 * sets. initData posts that id to the server behind a loading bar. On errCode 0 it parses the data
 * into a CommunityNotice and fills the title, formatted time, optional picture and HTML-rendered
 * body. Any other errCode hides the scroll view and shows a no-data message. Without a connection
 * only a toast is shown and nothing is requested.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.CommunityNotice;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.util.TimeUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CommunityNoticeDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_top_back;
    private TextView tv_top_center;
    private TextView tv_title;
    private TextView tv_time;
    private ImageView iv_picture;
    private TextView tv_content;
    private Context context;
    private String notice_id;
    private CommunityNotice communityNotice;
    private ScrollView scroll_view;
    private TextView tv_no_info;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_notice_detail);
        this.context = this;
        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("社区公告");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_picture = (ImageView) findViewById(R.id.iv_picture);
        tv_content = (TextView) findViewById(R.id.tv_content);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        tv_no_info = (TextView) findViewById(R.id.tv_no_info);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
    }

    private void initData() {
        notice_id = getIntent().getStringExtra("notice_id");
        Dlog.e(notice_id);
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Api/Notice/noticeContent");
            // The id is sent as a form field named "id"; it is null if the activity was started
            // without the "notice_id" extra.
            params.addBodyParameter("id", notice_id);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        communityNotice = JSON.parseObject(data, CommunityNotice.class);
                        tv_title.setText(communityNotice.getTitle());
                        // The pattern shows month, day, hour and minute but no year, e.g. a notice
                        // added at 14:05 on 3 March displays as "03月03日 14:05".
                        String time = TimeUtils.timeStamp2Date(communityNotice.getAdd_time(), "MM月dd日 HH:mm");
                        tv_time.setText(time);
                        String picPath = communityNotice.getPicture();
                        // A null path and an empty path both hide the image view entirely, so no
                        // blank slot is left above the content.
                        if (picPath != null && !"".equals(picPath)) {

                            // The picture value is a relative path joined onto the uploads base,
                            // and x.image() loads it into the view in the background.
                            x.image().bind(iv_picture, "http://203.0.113.1/chang_zhi/all/Public/uploads/" + picPath);
                        } else {
                            iv_picture.setVisibility(View.GONE);
                        }
                        // The body arrives as HTML, and Html.fromHtml turns its tags into styled
                        // text for the TextView.
                        tv_content.setText(Html.fromHtml(communityNotice.getContent()));
                    } else {
                        // On any non-zero errCode the whole scroll view is hidden, not just its
                        // fields, and the shared empty-state text is reused for a no-data message.
                        scroll_view.setVisibility(View.GONE);
                        tv_no_info.setVisibility(View.VISIBLE);
                        tv_no_info.setText("暂无数据");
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
            case R.id.iv_top_back:
                finish();
                break;
        }
    }
}
