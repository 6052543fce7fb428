/*
 * Loads a list of intro images for a topic and shows them in lv_special. initData gets its request
 * from the overridable contentParams, posts it, and on errCode 0 parses data into SpecialPage
 * items for the adapter. Code 4220 shows the server message and closes the screen after 1.5 s;
 * other codes show nothing. Subclasses override only contentParams to call other endpoints with
 * other ids, and reuse the layout, parsing and error handling.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.SpecialPageListViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.SpecialPage;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 专题介绍页（page_type 为 "1" 的专题）：专题的介绍图片列表；超市的轮播图和推荐介绍页只换了请求
 */
public class SpecialPageIntroduceActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private ListView lv_special;
    private List<SpecialPage> specialPageList;
    private SpecialPageListViewAdapter specialPageListViewAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_page_introduce);
        context = this;
        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("专题介绍");
        lv_special = (ListView) findViewById(R.id.lv_special);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
    }

    /**
     * 介绍内容的请求：首页传来的专题（id、page_type）
     */
    protected RequestParams contentParams() {
        SpecialPage specialPage = (SpecialPage) getIntent().getSerializableExtra("SpecialPage");
        Dlog.e(specialPage.getId() + ";" + specialPage.getPage_type());
        RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Banner/indexBannerContent");
        params.addBodyParameter("banner_id", specialPage.getId());
        params.addBodyParameter("page_type", specialPage.getPage_type());
        return params;
    }

    private void initData() {
        // This runs from onCreate, so an override of contentParams can rely only on the Intent,
        // not on fields that are set later.
        RequestParams params = contentParams();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e(result);
                int errCode = JsonUtils.getErrCode(result);
                String errMsg = JsonUtils.getErrMsg(result);
                String data = JsonUtils.getData(result);
                if (errCode == 0) {
                    specialPageList = JSON.parseArray(data, SpecialPage.class);
                    specialPageListViewAdapter = new SpecialPageListViewAdapter(context, specialPageList);
                    lv_special.setAdapter(specialPageListViewAdapter);
                } else if (4220 == errCode) {
                    //内容已下架
                    toast(errMsg);
                    finishLater();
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
    }

    //提示显示1.5秒后关闭页面
    private void finishLater() {
        // The true flag makes the Timer thread a daemon; finish then runs on that thread after
        // 1500 ms.
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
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
