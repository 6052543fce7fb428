/*
 * Reuses the topic intro screen for a supermarket banner. It changes only the request: it posts to
 * the supermarket banner endpoint with banner_id taken from the Intent and page_type fixed to "1".
 */
package com.gallevan.communityapp.activity;

import com.gallevan.communityapp.util.Dlog;

import org.xutils.http.RequestParams;

/**
 * 超市轮播图介绍页（page_type 为 "1" 的轮播图）：介绍图片列表
 */
public class SupermarketBannerIntroduceActivity extends SpecialPageIntroduceActivity {

    /**
     * banner_id is read as a plain String extra, unlike the parent's serialized object, and it is
     * sent as null if that extra is absent.
     */
    @Override
    protected RequestParams contentParams() {
        //超市轮播图的id，介绍页的page_type为"1"
        String banner_id = getIntent().getStringExtra("banner_id");
        Dlog.e(banner_id + ";" + 1);
        RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Banner/supBannerContent");
        params.addBodyParameter("banner_id", banner_id);
        params.addBodyParameter("page_type", "1");
        return params;
    }
}
