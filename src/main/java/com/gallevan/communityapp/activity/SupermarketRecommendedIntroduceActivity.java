/*
 * Reuses the topic intro screen for a supermarket recommendation. It posts to the same supermarket
 * endpoint as the banner subclass, taking the id and page_type from a serialized
 * SupermarketRecommended extra.
 */
package com.gallevan.communityapp.activity;

import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.model.SupermarketRecommended;

import org.xutils.http.RequestParams;

/**
 * 超市推荐专题介绍页（page_type 为 "1" 的推荐）：介绍图片列表
 */
public class SupermarketRecommendedIntroduceActivity extends SpecialPageIntroduceActivity {

    /**
     * Unlike the banner subclass, page_type comes from the passed object rather than being fixed
     * to "1", so the server receives whatever type the recommendation carries.
     */
    @Override
    protected RequestParams contentParams() {
        //超市首页传来的推荐（id、page_type）
        SupermarketRecommended supermarketRecommended = (SupermarketRecommended) getIntent().getSerializableExtra("SupermarketRecommended");
        Dlog.e(supermarketRecommended.getId() + ";" + supermarketRecommended.getPage_type());
        RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Banner/supBannerContent");
        params.addBodyParameter("banner_id", supermarketRecommended.getId());
        params.addBodyParameter("page_type", supermarketRecommended.getPage_type());
        return params;
    }
}
