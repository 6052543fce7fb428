/*
 * Builds the supermarket home tab. It inflates the layout, wires the click handlers, then starts
 * separate asynchronous requests for the banner carousel, the recommended strip, the discount
 * grid, the hot-sell grid, the per-category sections and the cart badge count. Each success
 * callback parses the payload's data with fastjson into a list field. The click listeners it
 * installs read that same field by position, so a list is always set before its view becomes
 * tappable. Add-to-cart taps from every goods grid go through addToCart, which refreshes the badge
 * after success. A broadcast receiver is registered at view creation and unregistered in
 * onDestroy; it re-runs loaders on login, logout, cart and payment events.
 */
package com.gallevan.communityapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.activity.SupermarketBannerGoodsActivity;
import com.gallevan.communityapp.activity.SupermarketBannerIntroduceActivity;
import com.gallevan.communityapp.activity.SupermarketGoodsActivity;
import com.gallevan.communityapp.activity.SupermarketItem2Activity;
import com.gallevan.communityapp.activity.SupermarketRecommendedGoodsActivity;
import com.gallevan.communityapp.activity.SupermarketRecommendedIntroduceActivity;
import com.gallevan.communityapp.activity.SupermarketSearchResultActivity;
import com.gallevan.communityapp.activity.SupermarketShoppingCarActivity;
import com.gallevan.communityapp.adapter.SpecialZoneGridViewAdapter;
import com.gallevan.communityapp.adapter.SupermarketRecommendedRecyclerViewAdapter;
import com.gallevan.communityapp.adapter.TypeRecommendedGridViewAdapter;
import com.gallevan.communityapp.base.BaseFragment;
import com.gallevan.communityapp.listener.OnSpecialZoneListener;
import com.gallevan.communityapp.model.Banner;
import com.gallevan.communityapp.model.SupermarketGoods;
import com.gallevan.communityapp.model.SupermarketHome;
import com.gallevan.communityapp.model.SupermarketRecommended;
import com.gallevan.communityapp.model.User;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.util.UserSaveUtil;
import com.gallevan.communityapp.view.AddCartSuccessDialog;
import com.gallevan.communityapp.view.MyGridView;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Serves as the single click listener for the search button, the cart icon and the ten category
 * shortcuts, told apart by view id in onClick; grid, strip and carousel taps use their own
 * listeners.
 */
public class SupermarketFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private TextView tv_top_center;
    private ScrollView scroll_view;
    private ImageView iv_shopping_car;
    private EditText et_search;
    private TextView tv_search, tv_good_wine, tv_import_food, tv_fresh_sale, tv_home_cleaning,
            tv_food_drink, tv_grain_oil, tv_personal_care, tv_family_life, tv_skin_care_beauty, tv_baby_mom_thing;
    private MyGridView gv_special_zone, gv_hot_sell_goods;
    private RecyclerView rv_recommended;
    /**
     * The hosting activity, captured in onCreateView; receiver registration and unregistration
     * both go through it, so they must use this same instance.
     */
    private Context context;
    /**
     * Attached to the cart icon; its text is the raw data string from the cart count response, not
     * a parsed number.
     */
    private BadgeView badgeView;
    private RollPagerView roll_pager_view;
    /**
     * Set only by getBannerData; both the carousel adapter and the banner click listener index
     * into it, so it stays null until the first successful banner response.
     */
    private List<Banner> bannerList;
    private List<SupermarketGoods> specialZoneGoodsList, hotSellGoodsList;
    private SpecialZoneGridViewAdapter specialZoneGridViewAdapter, hotSellGridViewAdapter;
    private List<SupermarketRecommended> recommendedGoodsList;
    private SupermarketRecommendedRecyclerViewAdapter recommendedRecyclerViewAdapter;
    private TypeRecommendedGridViewAdapter typeRecommendedGridViewAdapter;
    /**
     * Category sections from the last successful getTypeRecommendedData response; the "more" links
     * look up class ids here by section index at click time.
     */
    private List<SupermarketHome> supermarketHomeList;
    /**
     * Holds one inflated section per category and is emptied before each rebuild.
     */
    private LinearLayout ll_content;
    /**
     * Holds the most recent success dialog so onDestroy can dismiss it if the fragment goes away
     * while it is showing.
     */
    private AddCartSuccessDialog addCartSuccessDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_supermarket, container, false);
        context = getActivity();
        // initView must run before initListener and every loader, since they dereference the views
        // it looks up; the loaders themselves are independent and can complete in any order.
        initView(view);
        initListener();
        getBannerData();
        getRecommendedData();
        getSpecialZoneData();
        getHotSellGoodsData();
        getTypeRecommendedData();
        getShoppingCarGoodsNumber();
        // Registered last, with the same context that onDestroy uses to unregister it.
        registerBroadcastReceiver();
        return view;
    }

    /**
     * One receiver listens for four custom actions; the action that arrives decides which loaders
     * run again.
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.login.success");
        intentFilter.addAction("com.gallevan.communityapp.action.logout.success");
        intentFilter.addAction("com.gallevan.communityapp.action.supermarket.cart.number");
        intentFilter.addAction("com.gallevan.communityapp.action.supermarket_pay_success");
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Only looks up views and styles the badge; every list widget stays empty until its response
     * arrives.
     */
    private void initView(View view) {
        tv_top_center = (TextView) view.findViewById(R.id.tv_top_center);
        tv_top_center.setText("在线超市");
        scroll_view = (ScrollView) view.findViewById(R.id.scroll_view);
        scroll_view.smoothScrollBy(0, 0);
        iv_shopping_car = (ImageView) view.findViewById(R.id.iv_shopping_car);
        iv_shopping_car.setVisibility(View.VISIBLE);
        et_search = (EditText) view.findViewById(R.id.et_search);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        gv_special_zone = (MyGridView) view.findViewById(R.id.gv_special_zone);
        // A non-focusable grid does not take focus when its adapter is set, which keeps the
        // enclosing scroll view from jumping to it as content loads; the same applies to the
        // hot-sell grid below.
        gv_special_zone.setFocusable(false);
        rv_recommended = (RecyclerView) view.findViewById(R.id.rv_recommended);
        gv_hot_sell_goods = (MyGridView) view.findViewById(R.id.gv_hot_sell_goods);
        gv_hot_sell_goods.setFocusable(false);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        tv_import_food = (TextView) view.findViewById(R.id.tv_import_food);
        tv_fresh_sale = (TextView) view.findViewById(R.id.tv_fresh_sale);
        tv_food_drink = (TextView) view.findViewById(R.id.tv_food_drink);
        tv_grain_oil = (TextView) view.findViewById(R.id.tv_grain_oil);
        tv_personal_care = (TextView) view.findViewById(R.id.tv_personal_care);
        tv_family_life = (TextView) view.findViewById(R.id.tv_family_life);
        tv_skin_care_beauty = (TextView) view.findViewById(R.id.tv_skin_care_beauty);
        tv_home_cleaning = (TextView) view.findViewById(R.id.tv_home_cleaning);
        tv_good_wine = (TextView) view.findViewById(R.id.tv_good_wine);
        tv_baby_mom_thing = (TextView) view.findViewById(R.id.tv_baby_mom_thing);
        roll_pager_view = (RollPagerView) view.findViewById(R.id.roll_pager_view);
        // Colours are fixed here; the badge's text and visibility are set per response in
        // getShoppingCarGoodsNumber.
        badgeView = new BadgeView(context, iv_shopping_car);
        badgeView.setGravity(Gravity.TOP | Gravity.RIGHT);
        badgeView.setBadgeBackgroundColor(Color.WHITE);
        badgeView.setTextColor(getResources().getColor(R.color.main_top_color));
    }

    /**
     * The ten category TextViews all route to onClick, which maps each id to a fixed class id
     * string.
     */
    private void initListener() {
        iv_shopping_car.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        tv_import_food.setOnClickListener(this);
        tv_fresh_sale.setOnClickListener(this);
        tv_food_drink.setOnClickListener(this);
        tv_grain_oil.setOnClickListener(this);
        tv_personal_care.setOnClickListener(this);
        tv_family_life.setOnClickListener(this);
        tv_skin_care_beauty.setOnClickListener(this);
        tv_home_cleaning.setOnClickListener(this);
        tv_good_wine.setOnClickListener(this);
        tv_baby_mom_thing.setOnClickListener(this);
    }

    /**
     * Posts the user id, or "0" when no user is loaded, and has no connectivity check, so offline
     * calls just fail and leave the badge unchanged.
     */
    private void getShoppingCarGoodsNumber() {
        RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/cartCount");
        if (user != null) {
            params.addBodyParameter("userid", user.getUserid());
        } else {
            params.addBodyParameter("userid", "0");
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e("购物车商品数量:" + result);
                int errCode = JsonUtils.getErrCode(result);
                String data = JsonUtils.getData(result);
                // Only errCode 0 shows the badge; for example, a response with errCode 0 and data
                // "3" displays "3", and any other code hides the badge entirely.
                if (errCode == 0) {
                    badgeView.setVisibility(View.VISIBLE);
                    badgeView.setText(data);
                    badgeView.setTextSize(10);
                    badgeView.show();

                } else {
                    badgeView.setVisibility(View.GONE);
                }
            }

            // Network failures and cancellations are ignored, so the badge keeps whatever state it
            // had before.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获得轮播图数据
     */
    private void getBannerData() {
        // Offline, this shows a toast and sends no request; the receiver never calls this loader,
        // so the carousel stays empty until the view is created again.
        if (NetUtils.isConnected(context)) {
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/indexLoop");
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        // Replaces the whole list; the adapter created below reads bannerList when
                        // each page is built, not a copy of it.
                        bannerList = JSON.parseArray(data, Banner.class);

                        roll_pager_view.setPlayDelay(5000);//轮播间隔
                        roll_pager_view.setAnimationDurtion(500);//动画的时间
                        // A fresh adapter per successful response, bound to this pager, so a
                        // reload resets the carousel pages.
                        roll_pager_view.setAdapter(new RollLoopPagerAdapter(roll_pager_view));
                        roll_pager_view.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // The click position is used directly as an index into bannerList,
                                // matching the indexing in RollLoopPagerAdapter.getView.
                                String page_type = bannerList.get(position).getPage_type();
                                String banner_id = bannerList.get(position).getBanner_id();
                                Bundle bundle = new Bundle();
                                bundle.putString("banner_id", banner_id);
                                // Calling equals on the literal means a null page_type falls
                                // through to the goods page instead of throwing; only exactly "1"
                                // opens the introduce page.
                                if ("1".equals(page_type)) {
                                    overlay(SupermarketBannerIntroduceActivity.class, bundle);
                                } else {
                                    overlay(SupermarketBannerGoodsActivity.class, bundle);
                                }

                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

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
     * 获得特惠专区商品
     */
    private void getSpecialZoneData() {
        // Same pattern as the cart count: the user id when a user is loaded, otherwise "0".
        if (NetUtils.isConnected(context)) {
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/indexDiscount");
            if (user != null) {
                params.addBodyParameter("userid", user.getUserid());
            } else {
                params.addBodyParameter("userid", "0");
            }
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("特惠专区:" + result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        // The list must be assigned before the adapter and listeners below,
                        // because both index into it by position.
                        specialZoneGoodsList = JSON.parseArray(data, SupermarketGoods.class);
                        // The guest check lives in this callback and not in addToCart, because
                        // addToCart dereferences user without checking it.
                        specialZoneGridViewAdapter = new SpecialZoneGridViewAdapter(context, specialZoneGoodsList, new OnSpecialZoneListener() {
                            @Override
                            public void add2ShoppingCart(int position) {
                                if (user != null) {
                                    addToCart(specialZoneGoodsList.get(position).getId());
                                } else {
                                    toast("请先登录");
                                }
                            }
                        });
                        gv_special_zone.setAdapter(specialZoneGridViewAdapter);
                        // A tap on the cell opens goods detail, passing the id from the same list
                        // the adapter shows.
                        gv_special_zone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Bundle bundle = new Bundle();
                                bundle.putString("goods_id", specialZoneGoodsList.get(position).getId());
                                overlay(SupermarketGoodsActivity.class, bundle);
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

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
     * 将商品加入到购物车
     *
     * @param goods_id 商品id
     */
    private void addToCart(String goods_id) {
        // Precondition: user is non-null; all three grid callbacks check this before calling,
        // because this line and the request body both dereference it.
        Dlog.e(user.getUserid() + ";" + goods_id);
        if (NetUtils.isConnected(context)) {
            // Hidden again in onFinished, which runs after success, error or cancellation, so the
            // bar clears however the request ends.
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/supermarketCart");
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("good_id", goods_id);
            // Each tap adds exactly one unit; tapping twice sends two separate requests.
            params.addBodyParameter("number", "1");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("特惠专区:" + result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    if (errCode == 0) {
                        addCartSuccessDialog = new AddCartSuccessDialog(context);
                        addCartSuccessDialog.show();
                        // After one second the dialog is dismissed and the badge count is fetched
                        // again, so the new item shows up in the count.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                addCartSuccessDialog.dismiss();
                                getShoppingCarGoodsNumber();
                            }
                        }, 1000);

                    } else if (4014 == errCode) {
                        toast(errMsg);
                    } else {
                        toast(errMsg);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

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
     * 获得推荐数据
     */
    private void getRecommendedData() {
        // The horizontal layout manager is attached before the request, so the adapter can be set
        // directly in the callback.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_recommended.setLayoutManager(linearLayoutManager);
        // A GET with no user id and no connectivity check; a failed request is dropped by the
        // empty callbacks and leaves the strip empty.
        RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Banner/supBanner");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e("推荐:" + result);
                int errCode = JsonUtils.getErrCode(result);
                String data = JsonUtils.getData(result);
                if (errCode == 0) {
                    recommendedGoodsList = JSON.parseArray(data, SupermarketRecommended.class);
                    recommendedRecyclerViewAdapter = new SupermarketRecommendedRecyclerViewAdapter(context, recommendedGoodsList);
                    rv_recommended.setAdapter(recommendedRecyclerViewAdapter);
                    recommendedRecyclerViewAdapter.setOnItemClickListener(new SupermarketRecommendedRecyclerViewAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Bundle bundle = new Bundle();
                            // Passes the whole item as a Serializable extra, not just an id, so
                            // putSerializable needs SupermarketRecommended to implement
                            // Serializable.
                            bundle.putSerializable("SupermarketRecommended", recommendedGoodsList.get(position));
                            // Same routing rule as the banner: "1" opens the introduce page; any
                            // other value, including null, opens the goods page.
                            if ("1".equals(recommendedGoodsList.get(position).getPage_type())) {
                                overlay(SupermarketRecommendedIntroduceActivity.class, bundle);
                            } else {
                                overlay(SupermarketRecommendedGoodsActivity.class, bundle);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获得热销商品数据
     */
    private void getHotSellGoodsData() {
        // Mirrors getSpecialZoneData against the hot-sell endpoint, with the same user id rule.
        if (NetUtils.isConnected(context)) {
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/indexHot");
            if (user != null) {
                params.addBodyParameter("userid", user.getUserid());
            } else {
                params.addBodyParameter("userid", "0");
            }
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("热销商品" + result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        hotSellGoodsList = JSON.parseArray(data, SupermarketGoods.class);
                        // Reuses the discount-zone adapter class with its own list and callback,
                        // so positions here always map into hotSellGoodsList.
                        hotSellGridViewAdapter = new SpecialZoneGridViewAdapter(context, hotSellGoodsList, new OnSpecialZoneListener() {
                            @Override
                            public void add2ShoppingCart(int position) {
                                if (user != null) {
                                    addToCart(hotSellGoodsList.get(position).getId());
                                } else {
                                    toast("请先登录");
                                }
                            }
                        });
                        gv_hot_sell_goods.setAdapter(hotSellGridViewAdapter);
                        gv_hot_sell_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Bundle bundle = new Bundle();
                                bundle.putString("goods_id", hotSellGoodsList.get(position).getId());
                                overlay(SupermarketGoodsActivity.class, bundle);
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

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
     * 获得各类推荐的商品
     */
    private void getTypeRecommendedData() {
        // Rebuilds the whole category area from scratch each time it succeeds; the receiver calls
        // it again after login.
        if (NetUtils.isConnected(context)) {
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/indexRecommend");
            if (user != null) {
                params.addBodyParameter("userid", user.getUserid());
            } else {
                params.addBodyParameter("userid", "0");
            }
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("各类推荐的商品" + result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        // On a non-zero errCode the previous sections stay on screen, because
                        // removeAllViews runs only on success.
                        supermarketHomeList = JSON.parseArray(data, SupermarketHome.class);
                        // 重新加载时先清掉旧的分类视图
                        ll_content.removeAllViews();
                        // One section per category, each with a header, a "more" link and a grid;
                        // for example, three categories in the response give three sections added
                        // in response order.
                        for (int i = 0; i < supermarketHomeList.size(); i++) {
                            String name = supermarketHomeList.get(i).getClass_name();
                            // Captured per iteration, so each section's grid callbacks index their
                            // own goods list rather than a shared field.
                            final List<SupermarketGoods> goodsList = supermarketHomeList.get(i).getGoods();
                            // Inflated with no parent, then added to ll_content at the end of the
                            // iteration.
                            View view = LayoutInflater.from(context).inflate(R.layout.item_supermarket_recommend_layout, null);
                            TextView tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
                            TextView tv_more = (TextView) view.findViewById(R.id.tv_more);
                            final MyGridView gv_item_grid = (MyGridView) view.findViewById(R.id.gv_item_grid);
                            tv_item_name.setText(name);
                            // The anonymous listener can capture only a final local, and the loop
                            // variable keeps changing, so a per-iteration copy is taken.
                            final int finalI = i;
                            tv_more.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    // Reads the field when the link is clicked, so after a reload
                                    // the index refers to the newer list.
                                    bundle.putString("class_id", supermarketHomeList.get(finalI).getClass_id());
                                    overlay(SupermarketItem2Activity.class, bundle);
                                }
                            });
                            // The field is overwritten on every pass and ends up holding the last
                            // section's adapter; each grid keeps its own adapter via setAdapter.
                            typeRecommendedGridViewAdapter = new TypeRecommendedGridViewAdapter(context, goodsList, new OnSpecialZoneListener() {
                                @Override
                                public void add2ShoppingCart(int position) {
                                    if (user != null) {
                                        addToCart(goodsList.get(position).getId());
                                    } else {
                                        toast("请先登录");
                                    }
                                }
                            });
                            gv_item_grid.setAdapter(typeRecommendedGridViewAdapter);
                            gv_item_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("goods_id", goodsList.get(i).getId());
                                    overlay(SupermarketGoodsActivity.class, bundle);
                                }
                            });
                            ll_content.addView(view);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    @Override
    public void onClick(View v) {
        // Category shortcuts pass fixed class id strings to the same category page used by the
        // "more" links.
        switch (v.getId()) {
            case R.id.tv_search:
                overlaySearchResultActivity();
                break;
            case R.id.tv_fresh_sale:
                overlaySupermarketItemActivity("1");
                break;
            case R.id.tv_food_drink:
                overlaySupermarketItemActivity("2");
                break;
            case R.id.tv_grain_oil:
                overlaySupermarketItemActivity("3");
                break;
            case R.id.tv_import_food:
                overlaySupermarketItemActivity("88");
                break;
            case R.id.tv_home_cleaning:
                overlaySupermarketItemActivity("7");
                break;
            case R.id.tv_good_wine:
                overlaySupermarketItemActivity("9");
                break;
            case R.id.tv_family_life:
                overlaySupermarketItemActivity("5");
                break;
            case R.id.tv_baby_mom_thing:
                overlaySupermarketItemActivity("8");
                break;
            case R.id.tv_personal_care:
                overlaySupermarketItemActivity("4");
                break;
            case R.id.tv_skin_care_beauty:
                overlaySupermarketItemActivity("6");
                break;
            // The cart page needs a logged-in user; guests only get a toast.
            case R.id.iv_shopping_car:
                if (user == null) {
                    toast("请先登录");
                } else {
                    overlay(SupermarketShoppingCarActivity.class);
                }
                break;
        }
    }

    /**
     * 跳转超市分类页面
     *
     * @param class_id 分类id
     */
    private void overlaySupermarketItemActivity(String class_id) {
        Bundle bundle = new Bundle();
        bundle.putString("class_id", class_id);
        overlay(SupermarketItem2Activity.class, bundle);
    }

    /**
     * 跳转搜索页面
     */
    private void overlaySearchResultActivity() {
        String search = et_search.getText().toString();
        // isEmpty is true only for null or zero length, so whitespace-only input still opens the
        // search page.
        if (TextUtils.isEmpty(search)) {
            toast("请输入内容");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("search", search);
            overlay(SupermarketSearchResultActivity.class, bundle);
        }
    }

    /**
     * Login takes the User from the "user" extra, then reloads the user-dependent lists, the
     * recommended strip and the badge; the banner is not reloaded. Logout rereads the stored user
     * and refreshes only the badge, so the goods lists keep data fetched for the earlier user.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.gallevan.communityapp.action.login.success")) {              //登录成功，获取User
                // The sender must put a User object under the "user" key, or this cast throws.
                user = (User) intent.getExtras().get("user");
                Dlog.e(user.toString());
                getSpecialZoneData();
                getRecommendedData();
                getHotSellGoodsData();
                getTypeRecommendedData();
                getShoppingCarGoodsNumber();
            } else if (action.equals("com.gallevan.communityapp.action.logout.success")) {      //退出登录,重新读取User
                // Replaces the field with whatever UserSaveUtil returns, cast to User; the badge
                // request then sends that user's id, or "0" when it is null.
                user = (User) UserSaveUtil.readUser(context);
                Dlog.e("退出登录,获取购物车内商品数量");
                getShoppingCarGoodsNumber();
            } else if (action.equals("com.gallevan.communityapp.action.supermarket.cart.number")) {
                // The cart-number and payment events both only recount the cart; neither reloads
                // any goods list.
                getShoppingCarGoodsNumber();
            } else if (action.equals("com.gallevan.communityapp.action.supermarket_pay_success")) {
                getShoppingCarGoodsNumber();
            }
        }
    };

    /**
     * The receiver field is assigned at declaration, so it is always registered by onCreateView
     * before this unregisters it through the same context.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        if (addCartSuccessDialog != null) {
            addCartSuccessDialog.dismiss();
        }
        // Pauses the carousel's automatic paging along with the other teardown.
        roll_pager_view.pause();
    }

    /**
     * 无限轮播
     */
    private class RollLoopPagerAdapter extends LoopPagerAdapter {

        public RollLoopPagerAdapter(RollPagerView viewPager) {
            super(viewPager);
        }

        @Override
        public View getView(ViewGroup container, int position) {
            // A new ImageView is created for each page request, filling the pager and cropped to
            // fill.
            final ImageView view = new ImageView(container.getContext());
            ImageOptions options = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.drawable.iv_goods_loading)
                    .build();
            // The image address is a fixed upload base followed by the banner's picture name; the
            // loading drawable shows until the image binds.
            x.image().bind(view, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + bannerList.get(position).getPicture(), options);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public int getRealCount() {
            // The real page count; for example, four banners give four distinct pages, which the
            // loop pager cycles through.
            return bannerList.size();
        }
    }
}
