/*
 * Shows one supermarket category as a left list of sub-categories and a right pull-to-refresh list
 * of goods for the selected sub-category, with a cart badge and a search box. onCreate finds the
 * views, fetches the sub-categories and the cart count, then registers a receiver for cart and
 * payment broadcasts. When the sub-categories arrive, the first one becomes class_son and an auto
 * refresh loads its first page. Load-more then appends later pages to goodsList, tracked by
 * currentPage. Adding an item posts it to the cart, broadcasts a cart-number action and refreshes
 * the badge. class_son, currentPage, goodsList and the goods adapter are shared by every callback,
 * and each callback runs when its response arrives.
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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.SupermarketGoodsListViewAdapter;
import com.gallevan.communityapp.adapter.SupermarketItemTypeListViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.listener.OnGoodsGridViewListener;
import com.gallevan.communityapp.model.SupermarketCategoryType;
import com.gallevan.communityapp.model.SupermarketGoods;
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
 * Handles its own clicks in onClick. The receiver field is registered in onCreate and unregistered
 * in onDestroy.
 */
public class SupermarketItem2Activity extends BaseActivity implements View.OnClickListener {
    private Context context;
    /**
     * class_id comes from the launching intent. class_son holds the id of the selected
     * sub-category and is what every goods request sends.
     */
    private String class_id, class_son;
    private ImageView iv_top_back, iv_shopping_car;
    private ListView lv_type, lv_goods;
    private List<SupermarketCategoryType> categoryTypeList;
    private SupermarketItemTypeListViewAdapter supermarketItemTypeListViewAdapter;
    private List<SupermarketGoods> goodsList;
    private SupermarketGoodsListViewAdapter supermarketGoodsListViewAdapter;
    private PtrClassicFrameLayout ptr_frame_layout;
    //当前页码
    private int currentPage = 1;
    private EditText et_search;
    private TextView tv_search, tv_no_info;
    private AddCartSuccessDialog addCartSuccessDialog;
    private BadgeView badgeView;
    /**
     * Created on the main thread, so the 500 ms delayed refresh and load-more runnables run there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: initView must run before initListener and initData, which use the views
        // it finds. The receiver is registered last and is removed in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supermarket_item_2);
        context = this;
        initView();
        initListener();
        initData();
        getShoppingCarGoodsNumber();
        registerUpdateReceiver();
    }

    /**
     * Both actions lead to the same badge refresh in receiver. addToCart sends the first action
     * itself, so this activity also hears its own broadcast.
     */
    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.supermarket.cart.number");
        intentFilter.addAction("com.gallevan.communityapp.action.supermarket_pay_success");
        registerReceiver(receiver, intentFilter);
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        iv_shopping_car = (ImageView) findViewById(R.id.iv_shopping_car);
        iv_shopping_car.setVisibility(View.VISIBLE);
        lv_type = (ListView) findViewById(R.id.lv_type);
        lv_goods = (ListView) findViewById(R.id.lv_goods);
        ptr_frame_layout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame_layout);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_no_info = (TextView) findViewById(R.id.tv_no_info);
        // The badge is attached to the cart icon and stays hidden until getShoppingCarGoodsNumber
        // gets errCode 0.
        badgeView = new BadgeView(context, iv_shopping_car);
        badgeView.setGravity(Gravity.RIGHT | Gravity.TOP);
        badgeView.setBadgeBackgroundColor(Color.WHITE);
        badgeView.setTextColor(getResources().getColor(R.color.main_top_color));
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        iv_shopping_car.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        tv_no_info.setOnClickListener(this);
    }

    /**
     * Posts the user id, or "0" when user is null. On errCode 0 it shows the returned data string
     * as the badge text; any other code or a failed request leaves the badge as it was.
     */
    private void getShoppingCarGoodsNumber() {
        RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/cartCount");
        //若已登陆
        if (user!=null){
            params.addBodyParameter("userid", user.getUserid());
        }else {
            //若未登陆
            params.addBodyParameter("userid","0");
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e("购物车商品数量:" + result);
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

    private void initData() {
        // Read on every call, so the retry from tv_no_info refetches the same category.
        class_id = getIntent().getStringExtra("class_id");
        Dlog.e(class_id);
        //加载子分类数据
        if (NetUtils.isConnected(context)) {
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/supClass");
            params.addBodyParameter("class", class_id);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        // Parses the sub-categories and selects the first. The goods load
                        // triggered from onFinished uses this class_son.
                        categoryTypeList = JSON.parseArray(data, SupermarketCategoryType.class);
                        class_son = categoryTypeList.get(0).getId();
                        supermarketItemTypeListViewAdapter = new SupermarketItemTypeListViewAdapter(context, categoryTypeList);
                        lv_type.setAdapter(supermarketItemTypeListViewAdapter);
                        // Highlights row 0 to match the class_son chosen above.
                        supermarketItemTypeListViewAdapter.setSelectedPosition(0);
                        supermarketItemTypeListViewAdapter.notifyDataSetChanged();
                        lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                supermarketItemTypeListViewAdapter.setSelectedPosition(position);
                                supermarketItemTypeListViewAdapter.notifyDataSetChanged();
                                // Selecting another sub-category restarts paging. For example,
                                // tapping position 2 sets class_son to the third entry's id and
                                // currentPage back to 1 before page 1 is fetched.
                                currentPage = 1;
                                class_son = categoryTypeList.get(position).getId();
                                getGoodsData(class_son);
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
                    //子分类到了再延时刷新，商品按第一个子分类请求
                    ptr_frame_layout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // onFinished runs after success, error or cancel, so this refresh
                            // fires even when the category request failed, and class_son keeps
                            // whatever value it had. autoRefresh leads to onRefreshBegin below,
                            // which waits another 500 ms, so the goods request starts about 650 ms
                            // after the category response.
                            ptr_frame_layout.autoRefresh();
                            ptr_frame_layout.setLoadMoreEnable(true);
                        }
                    }, 150);
                }
            });
        } else {
            toast("网络连接异常");
        }
        //设置下拉刷新监听
        ptr_frame_layout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 下拉刷新从第一页重新加载
                        currentPage = 1;
                        getGoodsData(class_son);
                    }
                }, 500);
            }
        });
        //设置上拉加载更多监听器
        ptr_frame_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //加载完毕
                        ptr_frame_layout.loadMoreComplete(true);
                        // Incremented before the request: after a refresh has loaded page 1, this
                        // sends page 2.
                        currentPage++;
                        Dlog.e("currentPage:" + currentPage);
                        loadMoreGoodsData(class_son, currentPage);
                    }
                }, 500);
            }
        });
    }

    /**
     * Loads page 1 for level_two and rebuilds the list from scratch. On errCode 0, goodsList and
     * the adapter are replaced. On 4011, the empty message replaces the list and any old rows are
     * cleared. Other codes leave the screen unchanged.
     */
    private void getGoodsData(String level_two) {
        if (NetUtils.isConnected(context)) {
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/supGoods");
            //若已经登陆,需要获取userid
            if (user!=null){
                Dlog.e(user.getUserid()+";"+level_two+";1");
                params.addBodyParameter("userid",user.getUserid());
            }else {
                //若未登陆
                params.addBodyParameter("userid","0");
            }
            params.addBodyParameter("class_son", level_two);
            // Always page 1. Every caller resets currentPage to 1, so a later load-more continues
            // from 2.
            params.addBodyParameter("page", "1");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        tv_no_info.setVisibility(View.GONE);
                        ptr_frame_layout.setVisibility(View.VISIBLE);
                        lv_goods.setVisibility(View.VISIBLE);
                        goodsList = JSON.parseArray(data, SupermarketGoods.class);
                        // add2ShoppingCart and the row click both index goodsList by position. A
                        // null user is treated as not logged in, so only a toast is shown instead
                        // of adding.
                        supermarketGoodsListViewAdapter = new SupermarketGoodsListViewAdapter(context, goodsList, new OnGoodsGridViewListener() {
                            @Override
                            public void add2ShoppingCart(int position) {
                                if (user!=null){
                                    addToCart(goodsList.get(position).getId());
                                }else {
                                    toast("请先登录");
                                }
                            }
                        });
                        lv_goods.setAdapter(supermarketGoodsListViewAdapter);
                        lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Bundle bundle = new Bundle();
                                bundle.putString("goods_id", goodsList.get(position).getId());
                                overlay(SupermarketGoodsActivity.class, bundle);
                            }
                        });
                    } else if (4011 == errCode) {
                        tv_no_info.setVisibility(View.VISIBLE);
                        ptr_frame_layout.setVisibility(View.GONE);
                        lv_goods.setVisibility(View.GONE);
                        // Guarded because a first load that returns 4011 has no list or adapter
                        // yet.
                        if (goodsList != null && goodsList.size() > 0) {
                            goodsList.clear();
                            supermarketGoodsListViewAdapter.notifyDataSetChanged();
                        }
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
                    // 第一页到了，收起刷新头
                    ptr_frame_layout.refreshComplete();

                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    /**
     * 添加到购物车
     * @param goods_id
     */
    private void addToCart(String goods_id) {
        // Reached only from add2ShoppingCart after its null check on user, so a logged-in user is
        // present here.
        Dlog.e(user.getUserid()+";"+goods_id);
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/supermarketCart");
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("good_id", goods_id);
            // Each tap adds one unit.
            params.addBodyParameter("number", "1");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    if (errCode == 0) {
                        // Broadcasts the cart-number action, which this activity's receiver
                        // answers with a badge refresh.
                        Intent intent=new Intent();
                        intent.setAction("com.gallevan.communityapp.action.supermarket.cart.number");
                        sendBroadcast(intent);
                        addCartSuccessDialog = new AddCartSuccessDialog(context);
                        addCartSuccessDialog.show();
                        // After one second the dialog is dismissed and the badge is fetched again,
                        // a second refresh after the one the broadcast causes.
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
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs whatever the outcome, so the loading bar shown before the post is
                    // hidden whether it succeeded or not.
                    hideLoadingBar();
                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    /**
     * Fetches the given page for level_two and appends it to goodsList. It relies on getGoodsData
     * having built goodsList and its adapter first. A non-zero errCode adds nothing, and
     * currentPage is not rolled back, so the next load-more asks for the following page.
     */
    private void loadMoreGoodsData(String level_two, int page) {
        if (NetUtils.isConnected(context)) {
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/supGoods");
            //若已经登陆
            if (user!=null){
                Dlog.e(user.getUserid()+";"+level_two+";"+page);
                params.addBodyParameter("userid",user.getUserid());
            }else {
                //若未登陆
                params.addBodyParameter("userid","0");
            }
            params.addBodyParameter("class_son", level_two);
            // Converts the int page into the form field, so 3 is sent as "3".
            params.addBodyParameter("page", page + "");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        List<SupermarketGoods> moreGoodsList = JSON.parseArray(data, SupermarketGoods.class);
                        goodsList.addAll(moreGoodsList);
                        supermarketGoodsListViewAdapter.notifyDataSetChanged();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_no_info:
                // Retrying from the empty message reruns initData. That refetches the
                // sub-categories, sets the refresh and load-more listeners again and triggers a
                // new auto refresh.
                initData();
                break;
            case R.id.tv_search:
                overlaySearchResultActivity();
                break;
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.iv_shopping_car:
                // Only logged-in users can open the cart; search needs no login.
                if (user == null) {
                    toast("请先登录");
                } else {
                    overlay(SupermarketShoppingCarActivity.class);
                }
                break;
        }
    }

    private void overlaySearchResultActivity() {
        // Empty text only shows a toast. Otherwise the text is passed unchanged as "search" to the
        // result screen.
        String search = et_search.getText().toString();
        if (TextUtils.isEmpty(search)) {
            toast("请输入内容");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("search", search);
            overlay(SupermarketSearchResultActivity.class, bundle);
        }
    }

    /**
     * Both actions end in the same cart-count request, which updates the badge.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.gallevan.communityapp.action.supermarket.cart.number")) {
                getShoppingCarGoodsNumber();
            } else if (action.equals("com.gallevan.communityapp.action.supermarket_pay_success")) {
                //支付成功后刷新
                getShoppingCarGoodsNumber();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog may still be showing if the activity closes within the one-second timer.
        if (addCartSuccessDialog != null) {
            addCartSuccessDialog.dismiss();
        }
        // Pairs with registerUpdateReceiver, called in onCreate.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
