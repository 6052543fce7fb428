/*
 * Shows one supermarket product and lets a signed-in user put a chosen quantity of it into the
 * cart. On start it reads the goods id from the launching intent and posts it to the server, and
 * the callback fills in the name, price, picture carousel, evaluations and add-to-cart button. A
 * plus/minus stepper keeps `num` and the displayed total in step with `price`. Adding to the cart
 * posts user id, goods id and `num`, then broadcasts the cart-count action, which this activity's
 * own receiver also hears, so the badge on the cart icon is fetched again. The receiver is
 * registered in `onCreate` and unregistered in `onDestroy`, and it also swaps `user` on login and
 * logout.
 */
package com.gallevan.communityapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.SupermarketGoodsEvaluateListViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.SupermarketGoodsDetail;
import com.gallevan.communityapp.model.SupermarketGoodsEvaluate;
import com.gallevan.communityapp.model.User;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.util.ScreenUtils;
import com.gallevan.communityapp.util.UserSaveUtil;
import com.gallevan.communityapp.view.AddCartSuccessDialog;
import com.gallevan.communityapp.view.MyListView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * @Description: 商品详情页面
 */
public class SupermarketGoodsActivity extends BaseActivity implements View.OnClickListener {
    private Context context;

    private ImageView iv_top_back;
    private ImageView iv_shopping_car;
    private TextView tv_top_center;

    private ScrollView scroll_view;
    private TextView tv_goods_name;
    private TextView tv_price, tv_total;
    private MyListView lv_evaluation;
    private TextView tv_add_to_cart;
    private ImageView iv_no_evaluation;

    private RollPagerView roll_pager_view;
    private BadgeView badgeView;
    private AddCartSuccessDialog addCartSuccessDialog;


    private TextView tv_number;
    private ImageView iv_minus, iv_plus;

    /**
     * Taken from the parsed detail and may be null. The evaluation adapter is only created when
     * this list has at least one entry.
     */
    private List<SupermarketGoodsEvaluate> evaluateList;
    private SupermarketGoodsEvaluateListViewAdapter evaluateListViewAdapter;
    private SupermarketGoodsDetail supermarketGoodsDetail;
    private String goods_id;
    /**
     * Filled only inside the detail request's success callback. `RollLoopPagerAdapter` reads it,
     * which is why that adapter is attached only after the list is built.
     */
    private List<String> pictureList;

    /**
     * Quantity chosen on the stepper. It starts at 1, the minus branch never takes it below 1, and
     * `addToCart` sends it as "number".
     */
    private int num = 1;
    /**
     * Stays 0.0 until the detail response is parsed, so stepping before then shows a total of
     * 0.00.
     */
    private double price;
    /**
     * String form of `price * num`. Each stepper branch parses it back into a Double so it can be
     * formatted with two decimals.
     */
    private String total;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: views are looked up before listeners are attached to them, and the
        // badge created in `initView` must exist before the cart-count callback writes to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supermarket_goods);
        context = this;
        initView();
        initListener();
        initData();
        getShoppingCarGoodsNumber();
        registerUpdateReceiver();
    }

    private void registerUpdateReceiver() {
        // Listens for four actions. The cart-count action is also sent by `addToCart` in this same
        // class, so a successful add comes back here as a badge refresh.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gallevan.communityapp.action.supermarket.cart.number");
        filter.addAction("com.gallevan.communityapp.action.supermarket_pay_success");
        filter.addAction("com.gallevan.communityapp.action.login.success");
        filter.addAction("com.gallevan.communityapp.action.logout.success");
        registerReceiver(receiver, filter);
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        iv_shopping_car = (ImageView) findViewById(R.id.iv_shopping_car);
        iv_shopping_car.setVisibility(View.VISIBLE);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("商品详情");

        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        // A scroll of zero distance asked for right after the view is found.
        scroll_view.smoothScrollBy(0, 0);
        tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_total = (TextView) findViewById(R.id.tv_total);
        lv_evaluation = (MyListView) findViewById(R.id.lv_evaluation);
        // The evaluation list is made non-focusable so it does not take focus inside the
        // surrounding scroll view.
        lv_evaluation.setFocusable(false);
        tv_add_to_cart = (TextView) findViewById(R.id.tv_add_to_cart);
        iv_no_evaluation = (ImageView) findViewById(R.id.iv_no_evaluation);

        roll_pager_view = (RollPagerView) findViewById(R.id.roll_pager_view);
        // The cast requires the pager's parent to be a LinearLayout, or it throws
        // ClassCastException. Width and height are both set to the screen width, which gives a
        // square carousel.
        LinearLayout.LayoutParams rollPagerLayoutparams = (LinearLayout.LayoutParams) roll_pager_view
                .getLayoutParams();
        rollPagerLayoutparams.width = ScreenUtils.getScreenWidth(context);
        rollPagerLayoutparams.height = ScreenUtils.getScreenWidth(context);
        roll_pager_view.setLayoutParams(rollPagerLayoutparams);

        // The badge is anchored to the cart icon. It stays without text until the cart-count
        // request returns.
        badgeView = new BadgeView(context, iv_shopping_car);
        badgeView.setGravity(Gravity.TOP | Gravity.RIGHT);
        badgeView.setBadgeBackgroundColor(Color.WHITE);
        badgeView.setTextColor(getResources().getColor(R.color.main_top_color));

        tv_number = (TextView) findViewById(R.id.tv_number);
        iv_minus = (ImageView) findViewById(R.id.iv_minus);
        iv_plus = (ImageView) findViewById(R.id.iv_plus);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        iv_shopping_car.setOnClickListener(this);
        tv_add_to_cart.setOnClickListener(this);
        iv_minus.setOnClickListener(this);
        iv_plus.setOnClickListener(this);
    }


    //从接口获取购物车商品的数量并显示
    private void getShoppingCarGoodsNumber() {
        // When nobody is logged in, the request still goes out with the user id "0".
        RequestParams requestParams = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/cartCount");
        if (user != null) {
            requestParams.addBodyParameter("userid", user.getUserid());
        } else {
            requestParams.addBodyParameter("userid", "0");
        }

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e("购物车商品数量:" + result);
                int errCode = JsonUtils.getErrCode(result);
                String data = JsonUtils.getData(result);
                // On error code 0 the `data` string is shown on the badge as it is. Any other code
                // hides the badge, and a failed request leaves it unchanged.
                if (errCode == 0) {
                    badgeView.setVisibility(View.VISIBLE);
                    badgeView.setText(data);
                    badgeView.setTextSize(10);
                    badgeView.show();
                } else {
                    badgeView.setVisibility(View.GONE);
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
        // If the intent has no "goods_id" extra, this is null and is still posted as the "goods"
        // parameter.
        goods_id = getIntent().getStringExtra("goods_id");
        Dlog.e(goods_id);
        if (NetUtils.isConnected(context)) {
            RequestParams requestParams = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/supGoodsContent");
            requestParams.addBodyParameter("goods", goods_id);

            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        // Everything below depends on this parse. Error codes other than 0 leave
                        // the whole page unfilled.
                        supermarketGoodsDetail = JSON.parseObject(data, SupermarketGoodsDetail.class);
                        evaluateList = supermarketGoodsDetail.getEvaluate();
                        price = Double.parseDouble(supermarketGoodsDetail.getPrice());
                        String pic_a = supermarketGoodsDetail.getPic_a();
                        String pic_b = supermarketGoodsDetail.getPic_b();
                        String pic_c = supermarketGoodsDetail.getPic_c();
                        String pic_d = supermarketGoodsDetail.getPic_d();
                        pictureList = new ArrayList<>();

                        // Only non-empty picture names are kept, in the order a, b, c, d. For
                        // example, if only a and c are set, the list has two entries and the
                        // carousel shows two pages.
                        if (!TextUtils.isEmpty(pic_a)) {
                            pictureList.add(pic_a);
                        }
                        if (!TextUtils.isEmpty(pic_b)) {
                            pictureList.add(pic_b);
                        }
                        if (!TextUtils.isEmpty(pic_c)) {
                            pictureList.add(pic_c);
                        }
                        if (!TextUtils.isEmpty(pic_d)) {
                            pictureList.add(pic_d);
                        }
                        // Auto-play moves to the next page every 5000 ms, with a 500 ms
                        // transition.
                        roll_pager_view.setPlayDelay(5000);
                        roll_pager_view.setAnimationDurtion(500);
                        roll_pager_view.setAdapter(new RollLoopPagerAdapter(roll_pager_view));

                        tv_goods_name.setText(supermarketGoodsDetail.getName());
                        tv_price.setText("¥" + supermarketGoodsDetail.getPrice());
                        // The starting total is one unit formatted to two decimals. For example, a
                        // price of "12.5" shows "¥12.5" in the price field and "12.50" as the
                        // total.
                        Double aDouble = Double.valueOf(supermarketGoodsDetail.getPrice());
                        DecimalFormat df = new DecimalFormat("0.00");
                        tv_total.setText(df.format(aDouble));

                        if (evaluateList != null && !evaluateList.isEmpty()) {
                            iv_no_evaluation.setVisibility(View.GONE);
                            evaluateListViewAdapter = new SupermarketGoodsEvaluateListViewAdapter(context, evaluateList);
                            lv_evaluation.setAdapter(evaluateListViewAdapter);
                        } else {
                            iv_no_evaluation.setVisibility(View.VISIBLE);
                        }

                        // A status of "1" enables the button with the add-to-cart label and color.
                        // Any other value shows the off-shelf label, makes the view non-clickable
                        // and greys it out.
                        if ("1".equals(supermarketGoodsDetail.getStatus())) {
                            tv_add_to_cart.setText("加入购物车");
                            tv_add_to_cart.setClickable(true);
                            tv_add_to_cart.setBackgroundColor(ContextCompat.getColor(context, R.color.supermarket_add_cart));
                        } else {
                            tv_add_to_cart.setText("已下架");
                            tv_add_to_cart.setClickable(false);
                            tv_add_to_cart.setBackgroundColor(ContextCompat.getColor(context, R.color.black_light));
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
                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    @Override
    public void onClick(View v) {
        // The back, cart, add, minus and plus views share this one handler, told apart by view id.
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.iv_shopping_car:
                // Opening the cart and adding to it both need a non-null `user`. Without one, a
                // login prompt is toasted instead.
                if (null != user) {
                    overlay(SupermarketShoppingCarActivity.class);
                } else {
                    toast("请先登录");
                }

                break;
            case R.id.tv_add_to_cart:
                //加入购物车
                if (null != user) {
                    addToCart();
                } else {
                    toast("请先登录");
                }
                break;
            case R.id.iv_minus:
                // The minus branch only acts above 1 and makes the minus view non-clickable once
                // `num` reaches 1. For example, with price 12.5 and num 3, one tap gives num 2,
                // total "25.0", shown as "25.00".
                if (num > 1) {
                    num--;
                    // Float error disappears in the display: 3 * 0.1 gives "0.30000000000000004",
                    // which DecimalFormat "0.00" shows as "0.30".
                    total = String.valueOf(price * num);
                    tv_number.setText(num + "");
                    Double aDouble = Double.valueOf(total);
                    DecimalFormat df = new DecimalFormat("0.00");
                    tv_total.setText(df.format(aDouble));
                    if (num == 1) {
                        iv_minus.setClickable(false);
                    } else {
                        iv_minus.setClickable(true);
                    }
                }
                break;
            case R.id.iv_plus:
                // The plus branch has no upper limit. It always makes minus clickable again,
                // because `num` is now at least 2.
                num++;
                total = String.valueOf(price * num);
                tv_number.setText(num + "");
                Double aDouble = Double.valueOf(total);
                DecimalFormat df = new DecimalFormat("0.00");
                tv_total.setText(df.format(aDouble));
                iv_minus.setClickable(true);
                break;
        }

    }

    //加入购物车
    private void addToCart() {
        // Only reached from `onClick` after the null check on `user`, so `user.getUserid()` has a
        // value here.
        Dlog.e(user.getUserid() + ";" + goods_id + ";" + num);
        if (NetUtils.isConnected(context)) {
            // The loading bar is hidden in `onFinished`, which runs after success, error or
            // cancellation alike.
            showLoadingBar();
            RequestParams requestParams = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/supermarketCart");
            requestParams.addBodyParameter("userid", user.getUserid());
            requestParams.addBodyParameter("good_id", goods_id);
            requestParams.addBodyParameter("number", num + "");

            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);

                    if (errCode == 0) {
                        Intent intent = new Intent();
                        // The cart-count broadcast reaches this activity's receiver and any other
                        // registered receiver for the same action, so each of them can refresh its
                        // count.
                        intent.setAction("com.gallevan.communityapp.action.supermarket.cart.number");
                        sendBroadcast(intent);
                        addCartSuccessDialog = new AddCartSuccessDialog(context);
                        addCartSuccessDialog.show();
                        // After 1000 ms the timer task closes the success dialog and asks for the
                        // cart count once more.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                addCartSuccessDialog.dismiss();
                                getShoppingCarGoodsNumber();
                            }
                        }, 1000);

                    } else {
                        // Error code 4014 and every other non-zero code both toast the server's
                        // message.
                        if (4014 == errCode) {
                            toast(errMsg);
                        } else {
                            toast(errMsg);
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
                    hideLoadingBar();
                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    /**
     * The carousel's looping pager adapter asks `getRealCount` for the number of pages and calls
     * `getView` with a position within that count.
     */
    private class RollLoopPagerAdapter extends LoopPagerAdapter {
        public RollLoopPagerAdapter(RollPagerView viewPager) {
            super(viewPager);
        }

        @Override
        public View getView(ViewGroup container, int position) {

            // A new ImageView is built for each call. It loads the upload path followed by the
            // picture name and shows the goods-loading drawable until the image arrives.
            ImageView view = new ImageView(container.getContext());
            ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.iv_goods_loading).build();
            x.image().bind(view, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + pictureList.get(position), options);

            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }


        @Override
        public int getRealCount() {
            // Read only after `pictureList` is assigned, because the adapter is created in the
            // same callback that builds the list.
            return pictureList.size();
        }
    }

    @Override
    protected void onDestroy() {
        // On teardown the success dialog is closed if one was shown, the receiver registered in
        // `onCreate` is removed, and the carousel's auto-play is paused.
        super.onDestroy();
        if (addCartSuccessDialog != null) {
            addCartSuccessDialog.dismiss();
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        roll_pager_view.pause();
    }

    /**
     * Created when the field is initialized, so it exists before `registerUpdateReceiver` runs in
     * `onCreate`.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.gallevan.communityapp.action.supermarket.cart.number")) {
                // The cart-count action and the payment-success action both lead to a new
                // cart-count request.
                getShoppingCarGoodsNumber();
            } else if (action.equals("com.gallevan.communityapp.action.supermarket_pay_success")) {
                getShoppingCarGoodsNumber();
            } else if (action.equals("com.gallevan.communityapp.action.login.success")) {
                // On login, `user` is taken from the intent's "user" extra. The badge is not
                // requested again here.
                user = (User) intent.getExtras().get("user");
            } else if (action.equals("com.gallevan.communityapp.action.logout.success")) {
                // On logout, `user` is reloaded from what `UserSaveUtil` has saved, not simply set
                // to null.
                user = (User) UserSaveUtil.readUser(context);
            }
        }
    };
}
