/*
 * Shows a paged grid of health-care goods for one category, whose id arrives as the "class_id"
 * intent extra, and keeps a badge on the cart icon showing the cart item count. onCreate wires
 * views and listeners, then initData schedules an automatic pull-to-refresh. The refresh handler
 * resets currentPage to 1 and calls getGoodsData, which replaces the list and the adapter. The
 * load-more handler increments currentPage, and loadMoreGoodsData appends to that same list, so a
 * first page must have loaded before more can be appended. Adding to the cart broadcasts an action
 * that this activity's own receiver catches to re-query the badge count.
 */
package com.gallevan.communityapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.HealthCareGoodsGridViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.listener.OnGoodsGridViewListener;
import com.gallevan.communityapp.model.HealthCareGoods;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.AddCartSuccessDialog;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 健康照护 更多 药品列表
 */

public class HealthCareItemActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The activity itself, stored in onCreate; used for the adapter, dialog, badge and
     * connectivity checks.
     */
    private Context context;

    private ImageView iv_top_back;//顶部返回
    private ImageView iv_shopping_car;//购物车

    private PtrClassicFrameLayout ptr_frame_layout;
    private GridViewWithHeaderAndFooter gv_goods;
    private TextView tv_no_info;

    private HealthCareGoodsGridViewAdapter healthCareGoodsGridViewAdapter;

    /**
     * Backing list of the grid. It is replaced on each first-page load and grown in place by
     * load-more, so grid positions index straight into it.
     */
    private List<HealthCareGoods> healthCareGoodsList;

    /**
     * Category id sent as the "class" parameter. It is read once from the intent in initData and
     * reused by refresh, load-more and the empty-view retry.
     */
    private String class_id;
    /**
     * Last page requested. It is reset to 1 before each refresh and incremented before each
     * load-more, so after two load-mores the next request asks for page 3.
     */
    private int currentPage = 1;

    /**
     * Created on the main thread, so the delayed refresh and load-more runnables run there.
     */
    private Handler handler = new Handler();

    /**
     * Kept in a field so the timer task and onDestroy can dismiss the most recently shown dialog.
     */
    private AddCartSuccessDialog addCartSuccessDialog;

    /**
     * Badge on the cart icon; its text is set only from a successful cartCount reply.
     */
    private BadgeView badgeView;

    private EditText et_search;//搜索内容
    private TextView tv_search;//搜索

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_care_item);
        context = this;

        // Views must be found before listeners and data setup use them. The badge created in
        // initView must also exist before getShoppingCarGoodsNumber fills it.
        initView();
        initListener();
        initData();
        getShoppingCarGoodsNumber();
        // Registered here and unregistered in onDestroy, so cart-count broadcasts are handled only
        // while this activity exists.
        registerUpdateReceiver();
    }


    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.health.care.cart.number");
        intentFilter.addAction("com.gallevan.communityapp.action.supermarket_pay_success");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Both actions lead to the same badge refresh. The first is sent by addToCart after a
     * successful add; the second follows a supermarket payment success.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.gallevan.communityapp.action.health.care.cart.number")) {
                getShoppingCarGoodsNumber();
            } else if (action.equals("com.gallevan.communityapp.action.supermarket_pay_success")) {
                getShoppingCarGoodsNumber();
            }
        }
    };


    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        iv_shopping_car = (ImageView) findViewById(R.id.iv_shopping_car);
        iv_shopping_car.setVisibility(View.VISIBLE);

        gv_goods = (GridViewWithHeaderAndFooter) findViewById(R.id.gv_goods);
        ptr_frame_layout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame_layout);
        tv_no_info = (TextView) findViewById(R.id.tv_no_info);

        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);

        // Anchored top-right on the cart icon, but hidden until getShoppingCarGoodsNumber calls
        // show().
        badgeView = new BadgeView(context, iv_shopping_car);
        badgeView.setGravity(Gravity.RIGHT | Gravity.TOP);
        badgeView.setBadgeBackgroundColor(Color.WHITE);
        badgeView.setTextColor(getResources().getColor(R.color.main_top_color));

    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        iv_shopping_car.setOnClickListener(this);
        tv_no_info.setOnClickListener(this);

        tv_search.setOnClickListener(this);

    }


    /**
     * 获取购物车的商品数量(显示在购物车角标上)
     */
    private void getShoppingCarGoodsNumber() {
        // 未登录时没有购物车
        if (user == null) {
            // Returns without a request, so a logged-out user never sees a badge.
            return;
        }
        RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Medicine/Cart/cartCount");
        params.addBodyParameter("userid", user.getUserid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e("购物车商品数量:" + result);
                // Only errCode 0 updates the badge, and the data field is shown as the count text
                // without change. Error codes, failures and cancellation leave the previous badge
                // as it was.
                int errCode = JsonUtils.getErrCode(result);
                String data = JsonUtils.getData(result);
                if (errCode == 0) {
                    badgeView.setText(data);
                    badgeView.setTextSize(10);
                    badgeView.show();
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


    /**
     * 初始化数据
     */
    private void initData() {


        // Null if the caller passes no extra; the value is still sent as the category parameter.
        class_id = getIntent().getStringExtra("class_id");

        // Runs 150 ms after setup. autoRefresh triggers the handler registered below, so the first
        // page loads through the same path as a manual pull, and load-more is enabled only from
        // this point.
        ptr_frame_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptr_frame_layout.autoRefresh();
                ptr_frame_layout.setLoadMoreEnable(true);
            }
        }, 150);

        //设置下拉刷新策略
        ptr_frame_layout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // Waits 500 ms on the main handler, then resets to page 1 and reloads.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getGoodsData(class_id);
                    }
                }, 500);
            }
        });

        //设置上拉加载策略
        ptr_frame_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Marks load-more finished and advances the page counter before the
                        // request is sent, whatever that request's outcome.
                        ptr_frame_layout.loadMoreComplete(true);
                        currentPage++;
                        Dlog.e("currentPage:" + currentPage);
                        loadMoreGoodsData(class_id, currentPage);

                    }
                }, 500);
            }
        });

    }

    /**
     * 获取 商品数据
     */
    private void getGoodsData(String class_id) {

        // Offline, nothing is requested and only a toast is shown.
        if (NetUtils.isConnected(context)) {

            showLoadingBar();

            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Medicine/List/goodsList");

            if (user != null) {
                Dlog.e(user.getUserid() + ";" + class_id + ";1");
                params.addBodyParameter("userid", user.getUserid());
            } else {
                // A logged-out user is sent as user id "0".
                params.addBodyParameter("userid", "0");
            }
            params.addBodyParameter("class", class_id);
            // Always requests page 1, regardless of currentPage.
            params.addBodyParameter("page", "1");

            x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    Dlog.e(result);

                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);

                    // On errCode 0 the grid is shown and the no-info text is hidden. Any other
                    // code hides the refresh layout and shows tv_no_info, which onClick turns into
                    // a retry button.
                    if (errCode == 0) {

                        ptr_frame_layout.setVisibility(View.VISIBLE);
                        gv_goods.setVisibility(View.VISIBLE);
                        tv_no_info.setVisibility(View.GONE);

                        // fastjson parses the data array into a fresh list, which replaces the
                        // previous one rather than extending it.
                        healthCareGoodsList = JSON.parseArray(data, HealthCareGoods.class);

                        // A new adapter is built on every first-page load. Its add-to-cart
                        // callback and the item click listener look up healthCareGoodsList by
                        // position only when fired, so they also see items appended later by
                        // load-more.
                        healthCareGoodsGridViewAdapter = new HealthCareGoodsGridViewAdapter(context, healthCareGoodsList, new OnGoodsGridViewListener() {
                            @Override
                            public void add2ShoppingCart(int position) {

                                // Adding to the cart requires login; a logged-out user gets only a
                                // toast.
                                if (user == null) {
                                    toast("请先登录");
                                } else {
                                    addToCart(healthCareGoodsList.get(position).getId());
                                }

                            }
                        });

                        gv_goods.setAdapter(healthCareGoodsGridViewAdapter);

                        gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                if (user == null) {
                                    toast("请先登录");
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("goods_id", healthCareGoodsList.get(position).getId());
                                    // Opens the details screen with the goods id under "goods_id",
                                    // again only for a logged-in user.
                                    overlay(HealthCareGoodsActivity.class, bundle);
                                }
                            }
                        });

                    } else {

                        ptr_frame_layout.setVisibility(View.GONE);
                        gv_goods.setVisibility(View.GONE);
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
                    // onFinished follows success, error or cancellation, so the pull spinner and
                    // loading bar are cleared in every outcome.
                    ptr_frame_layout.refreshComplete();
                    hideLoadingBar();
                }
            });


        } else {
            toast("网络连接异常");
        }


    }


    /**
     * 加载更多数据
     */
    private void loadMoreGoodsData(String class_id, int page) {

        if (NetUtils.isConnected(context)) {

            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Medicine/List/goodsList");

            if (user != null) {
                Dlog.e(user.getUserid() + ";" + class_id + ";" + page);
                params.addBodyParameter("userid", user.getUserid());
            } else {
                params.addBodyParameter("userid", "0");
            }
            params.addBodyParameter("class", class_id);
            // The page comes from the caller, which passes currentPage.
            params.addBodyParameter("page", String.valueOf(page));

            x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    Dlog.e(result);

                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);

                    if (errCode == 0) {

                        List<HealthCareGoods> moreGoodsList = JSON.parseArray(data, HealthCareGoods.class);
                        // Appends to the list built by getGoodsData and notifies the existing
                        // adapter, so a first page must already have succeeded. A non-zero errCode
                        // leaves the grid unchanged.
                        healthCareGoodsList.addAll(moreGoodsList);
                        healthCareGoodsGridViewAdapter.notifyDataSetChanged();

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
     * 加入购物车
     */
    private void addToCart(String goods_id) {

        // The user id is read unconditionally; the only caller, the adapter callback, checks login
        // first.
        Dlog.e(user.getUserid() + ";" + goods_id);

        if (NetUtils.isConnected(context)) {

            showLoadingBar();

            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Medicine/Cart/medicineCart");
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("good_id", goods_id);

            x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    Dlog.e(result);

                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);

                    if (errCode == 0) {


                        //刷新购物车商品数量
                        Intent intent = new Intent();
                        // This is the same action the receiver listens for, so this activity
                        // refreshes its own badge through the broadcast.
                        intent.setAction("com.gallevan.communityapp.action.health.care.cart.number");
                        sendBroadcast(intent);

                        //加入购物车成功弹出框
                        addCartSuccessDialog = new AddCartSuccessDialog(context);
                        addCartSuccessDialog.show();
                        // java.util.Timer runs the task on its own thread 1000 ms later; the task
                        // dismisses the dialog and asks for the count again.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                addCartSuccessDialog.dismiss();

                                getShoppingCarGoodsNumber();
                            }
                        }, 1000);

                    } else if (4014 == errCode) {
                        // Any non-zero code shows the server's error message.
                        toast(errMsg);
                    } else {
                        toast(errMsg);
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

                    // The loading bar shown before the request is hidden in every outcome.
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

            case R.id.iv_shopping_car:
                if (user != null) {
                    overlay(HealthCareShoppingCarActivity.class);
                } else {
                    toast("请先登录");
                }
                break;

            // tv_no_info is visible only after a first load returns a non-zero code, so tapping it
            // retries page 1.
            case R.id.tv_no_info:
                getGoodsData(class_id);
                break;

            case R.id.tv_search:
                overlaySearchResultActivity();
                break;

            default:
                break;
        }
    }

    private void overlaySearchResultActivity() {

        String search = et_search.getText().toString();
        // An empty field gets a prompt toast. Otherwise the raw text goes, untrimmed, as "search",
        // so input made only of spaces passes this check.
        if (TextUtils.isEmpty(search)) {
            toast("请输入内容");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("search", search);
            overlay(HealthCareSearchResultActivity.class, bundle);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses the dialog if it is still set when the activity is destroyed, for example when
        // the user leaves within the 1000 ms timer window.
        if (addCartSuccessDialog != null) {
            addCartSuccessDialog.dismiss();
        }

        if (receiver != null) {
            // Pairs with the registerReceiver call made from onCreate.
            unregisterReceiver(receiver);
        }

    }
}
