/*
 * Runs the health-care shop home screen. On creation it binds the views and click handlers. It
 * then starts three independent HTTP requests: banner pictures for the rolling pager, the hot-sell
 * goods for the grid, and the cart count for the badge on the cart icon. A broadcast receiver
 * repeats the cart-count request when other screens report a cart change or a successful payment.
 * The callbacks share state through fields: bannerList feeds the pager adapter,
 * healthCareGoodsList backs the grid clicks and add-to-cart, and the inherited user decides
 * whether cart actions run.
 */
package com.gallevan.communityapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.HealthCareGoodsGridViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.listener.OnGoodsGridViewListener;
import com.gallevan.communityapp.model.Banner;
import com.gallevan.communityapp.model.HealthCareGoods;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.AddCartSuccessDialog;
import com.gallevan.communityapp.view.MyGridView;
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
 * One onClick handles the back button, cart icon, category icons and search button, choosing the
 * action by view id.
 */
public class HealthCareActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_top_back,iv_shopping_car;
    private ImageView iv_medicine_cold,iv_medicine_stomach,iv_medicine_yin_yang,
            iv_medicine_eye,iv_medicine_clearing_heat,iv_medicine_children,
            iv_medicine_bone,iv_medicine_nutrition,iv_medicine_medical_instruments,iv_medicine_more;
    private MyGridView gv_hot_sell_goods;
    private EditText et_search;
    private TextView tv_search;
    private Context context;
    private RollPagerView roll_pager_view;
    /**
     * Assigned only by a successful banner request, and the pager adapter that reads it is created
     * right after that assignment.
     */
    private List<Banner> bannerList;
    /**
     * Replaced on each successful goods load, so grid positions always index the list that the
     * current adapter was built from.
     */
    private List<HealthCareGoods> healthCareGoodsList;
    private HealthCareGoodsGridViewAdapter healthCareGoodsGridViewAdapter;
    /**
     * Anchored to the cart icon in initView and shown only after a successful cart-count reply.
     */
    private BadgeView badgeView;
    /**
     * Holds the most recent add-to-cart dialog so onDestroy can dismiss it if it is still open.
     */
    private AddCartSuccessDialog addCartSuccessDialog;

    //广播接收者
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //保健购物车的数量广播
            if (action.equals("com.gallevan.communityapp.action.health.care.cart.number")) {
                getShoppingCarGoodsNumber();
            }else if(action.equals("com.gallevan.communityapp.action.supermarket_pay_success")) {
                //支付成功之后，更新购物车数量
                getShoppingCarGoodsNumber();
            }
        }
    };
    /**
     * 页面入口
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_care);
        context=this;
        initView();
        initListener();
        getBannerData();
        initData();
        // Runs after initView because its callback writes to badgeView; it does nothing when no
        // user is logged in.
        getShoppingCarGoodsNumber();
        // Registered last and unregistered in onDestroy, so the broadcasts reach this screen only
        // while it exists.
        registerUpdateReceiver();
    }

    //注册广播接收者
    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.health.care.cart.number");
        intentFilter.addAction("com.gallevan.communityapp.action.supermarket_pay_success");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        iv_top_back= (ImageView) findViewById(R.id.iv_top_back);
        iv_shopping_car= (ImageView) findViewById(R.id.iv_shopping_car);
        iv_shopping_car.setVisibility(View.VISIBLE);
        iv_medicine_cold= (ImageView) findViewById(R.id.iv_medicine_cold);
        iv_medicine_stomach= (ImageView) findViewById(R.id.iv_medicine_stomach);
        iv_medicine_yin_yang= (ImageView) findViewById(R.id.iv_medicine_yin_yang);
        iv_medicine_eye= (ImageView) findViewById(R.id.iv_medicine_eye);
        iv_medicine_clearing_heat= (ImageView) findViewById(R.id.iv_medicine_clearing_heat);
        iv_medicine_children= (ImageView) findViewById(R.id.iv_medicine_children);
        iv_medicine_bone= (ImageView) findViewById(R.id.iv_medicine_bone);
        iv_medicine_nutrition= (ImageView) findViewById(R.id.iv_medicine_nutrition);
        iv_medicine_medical_instruments= (ImageView) findViewById(R.id.iv_medicine_medical_instruments);
        iv_medicine_more = (ImageView) findViewById(R.id.iv_medicine_more);
        gv_hot_sell_goods= (MyGridView) findViewById(R.id.gv_hot_sell_goods);
        et_search= (EditText) findViewById(R.id.et_search);
        tv_search= (TextView) findViewById(R.id.tv_search);
        roll_pager_view= (RollPagerView) findViewById(R.id.roll_pager_view);

        // The badge takes the cart icon as its target view, and it stays hidden until show() is
        // called.
        badgeView=new BadgeView(context,iv_shopping_car);
        badgeView.setGravity(Gravity.TOP| Gravity.RIGHT);//设置位置
        badgeView.setBadgeBackgroundColor(Color.WHITE);// 设置徽章的背景颜色
        badgeView.setTextColor(getResources().getColor(R.color.main_top_color));//字色
    }

    /**
     * 设置监听
     */
    private void initListener() {
        iv_top_back.setOnClickListener(this);
        iv_shopping_car.setOnClickListener(this);
        iv_medicine_cold.setOnClickListener(this);
        iv_medicine_stomach.setOnClickListener(this);
        iv_medicine_yin_yang.setOnClickListener(this);
        iv_medicine_eye.setOnClickListener(this);
        iv_medicine_clearing_heat.setOnClickListener(this);
        iv_medicine_children.setOnClickListener(this);
        iv_medicine_bone.setOnClickListener(this);
        iv_medicine_nutrition.setOnClickListener(this);
        iv_medicine_medical_instruments.setOnClickListener(this);
        iv_medicine_more.setOnClickListener(this);

        tv_search.setOnClickListener(this);
    }

    /**
     *
     * 获取购物车商品类型数量
     */
    private void getShoppingCarGoodsNumber() {
        //未登录时没有购物车
        if (user==null){
            // Guests never send a request, so the badge is never shown for them.
            return;
        }
        RequestParams params=new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Medicine/Cart/cartCount");
        params.addBodyParameter("userid",user.getUserid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e("购物车商品数量:" + result);
                int err_code= JsonUtils.getErrCode(result);
                String data=JsonUtils.getData(result);
                    // Only err_code 0 updates the badge; error replies and failed requests leave
                    // the previous badge text unchanged.
                    if (0==err_code){
                        // The server's data string is shown as-is, so a reply whose data is "3"
                        // puts 3 on the icon.
                        badgeView.setText(data);
                        badgeView.setTextSize(10);
                        //显示购物车的商品类型和数量
                        badgeView.show();
                    }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {}
            @Override
            public void onCancelled(CancelledException cex) {}
            @Override
            public void onFinished() {}
        });
    }

    /**
     * 获取滚动图片数据
     */
    private void getBannerData() {
        // When offline the request is skipped and the pager stays without an adapter, showing no
        // banners.
        if (NetUtils.isConnected(context)){
            RequestParams params=new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Medicine/List/indexLoop");
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int err_code= JsonUtils.getErrCode(result);
                    String data=JsonUtils.getData(result);
                    if (0==err_code){
                        bannerList=JSON.parseArray(data,Banner.class);
                            // Pages change every 5000 ms, and each transition animates for 500 ms.
                            roll_pager_view.setPlayDelay(5000);//设置滚动的延迟时间为5秒钟
                              //设置切换动画的执行事件为500毫秒
                                    roll_pager_view.setAnimationDurtion(500);
                            // The adapter is set only after bannerList is filled, so getView and
                            // getRealCount never see the field before assignment.
                            roll_pager_view.setAdapter(new RollLoopPagerAdapter(roll_pager_view));
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {}
                @Override
                public void onCancelled(CancelledException cex) {}
                @Override
                public void onFinished() {}
            });
        }else {
            toast("网络连接异常");
        }
    }
    /**
     * 加载热销商品数据
     */
    private void initData() {
        if (NetUtils.isConnected(context)){
            // The loading bar is hidden in onFinished, which xUtils calls after success, error or
            // cancel alike, so every show is balanced.
            showLoadingBar();//显示加载条
            RequestParams params=new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Medicine/List/indexChoice");
            // Guests send userid "0" so the hot-sell list still loads without a login.
            if (user!=null){
                params.addBodyParameter("userid",user.getUserid());
            }else {
                params.addBodyParameter("userid","0");
            }
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int err_code= JsonUtils.getErrCode(result);
                    String data=JsonUtils.getData(result);
                    // Each success builds a new adapter and item listener over the new list;
                    // nothing is updated when err_code is not 0.
                    if (0==err_code){
                            healthCareGoodsList= JSON.parseArray(data,HealthCareGoods.class);
                                healthCareGoodsGridViewAdapter=new HealthCareGoodsGridViewAdapter(context, healthCareGoodsList, new OnGoodsGridViewListener() {
                                    @Override
                                    public void add2ShoppingCart(int position) {
                                        //加入购物车
                                        if(user!=null){
                                            // The position comes from the adapter, which indexes
                                            // healthCareGoodsList, so the goods id sent matches
                                            // the tapped cell.
                                            addToCart(healthCareGoodsList.get(position).getId());
                                        }else{
                                            toast("请先登录");
                                        }

                                    }

                                });
                            gv_hot_sell_goods.setAdapter(healthCareGoodsGridViewAdapter);
                            gv_hot_sell_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Opening goods details requires a login, just as adding to
                                    // the cart does.
                                    if (user!=null){
                                        //跳转之前，将点击的对象的id信息传递过去
                                        Bundle bundleData=new Bundle();
                                        // The detail screen receives the goods id under the
                                        // "goods_id" key.
                                        bundleData.putString("goods_id", healthCareGoodsList.get(position).getId());
                                        overlay(HealthCareGoodsActivity.class,bundleData);
                                    }else {
                                        toast("请先登录");
                                    }
                                }
                            });
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {}
                @Override
                public void onCancelled(CancelledException cex) {}
                @Override
                public void onFinished() {hideLoadingBar();}
            });
        }else
            toast("请检查网络连接");
    }

    /**
     * 加入购物车
     */
    private void addToCart(String goods_id) {
        // Called only from add2ShoppingCart after its user check, so user is not null here.
        Dlog.e(user.getUserid()+";"+goods_id);
        if (NetUtils.isConnected(context)){
            showLoadingBar();//显示加载条
            RequestParams params=new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Medicine/Cart/medicineCart");
            params.addBodyParameter("userid",user.getUserid());
            // The server expects the goods id under the key "good_id", even though the bundle key
            // elsewhere is "goods_id".
            params.addBodyParameter("good_id",goods_id);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int err_code= JsonUtils.getErrCode(result);
                    String err_msg=JsonUtils.getErrMsg(result);
                    // On success the dialog appears, and the badge is refreshed only after the
                    // timer fires, not when this reply arrives.
                    if (0==err_code){
                        //弹出加入购物车成功状态
                        addCartSuccessDialog=new AddCartSuccessDialog(context);
                        addCartSuccessDialog.show();
                        // After a 1*1000 = 1000 ms delay the dialog is dismissed and the cart
                        // count is fetched again from the server.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                addCartSuccessDialog.dismiss();
                                getShoppingCarGoodsNumber();
                            }
                        }, 1*1000);   // 1秒后关闭弹窗并刷新购物车数量

                    }else if (4014==err_code) {
                        toast(err_msg);
                    }else {
                        toast(err_msg);
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {}
                @Override
                public void onCancelled(CancelledException cex) {}
                @Override
                public void onFinished() {hideLoadingBar();}
            });
        }else{
            toast("网络连接异常");
        }
    }

    @Override
    public void onClick(View v) {
        // Each category icon opens the item list with its own class_id string; the ids are not in
        // icon order, for example medical instruments uses "36" and clearing heat uses "37".
        switch (v.getId()){
            case R.id.iv_medicine_cold:
                overlayHealthCareItemActivity("32");
                break;
            case R.id.iv_medicine_stomach:
                overlayHealthCareItemActivity("33");
                break;
            case R.id.iv_medicine_yin_yang:
                overlayHealthCareItemActivity("34");
                break;
            case R.id.iv_medicine_eye:
                overlayHealthCareItemActivity("35");
                break;
            case R.id.iv_medicine_clearing_heat:
                overlayHealthCareItemActivity("37");
                break;
            case R.id.iv_medicine_children:
                overlayHealthCareItemActivity("38");
                break;
            case R.id.iv_medicine_bone:
                overlayHealthCareItemActivity("39");
                break;
            case R.id.iv_medicine_nutrition:
                overlayHealthCareItemActivity("44");
                break;
            case R.id.iv_medicine_medical_instruments:
                overlayHealthCareItemActivity("36");
                break;
            case R.id.iv_medicine_more:
                // The "more" icon opens the category type list without any bundle.
                overlay(HealthCareMedicineTypeActivity.class);
                break;
            case R.id.tv_search:
                overlaySearchResultActivity();
                break;
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.iv_shopping_car:
                // As with adding goods, the cart screen is opened only for a logged-in user.
                if (user!=null){
                    overlay(HealthCareShoppingCarActivity.class);
                }else {
                    toast("请先登录");
                }
                break;
        }
    }

    /**
     * 跳转搜索结果页面
     */
    private void overlaySearchResultActivity() {
        // An empty search box shows a prompt and leaves the screen in place; any other text is
        // passed on unchanged under the "search" key.
        String search=et_search.getText().toString();
        if (TextUtils.isEmpty(search)){
            toast("请输入内容");
        }else {
            Bundle bundleData=new Bundle();
            bundleData.putString("search",search);
            overlay(HealthCareSearchResultActivity.class,bundleData);
        }
    }

    /**
     * 跳转到下级页面
     */
    private void overlayHealthCareItemActivity(String class_id){
        Bundle bundleData=new Bundle();
        bundleData.putString("class_id",class_id);
        overlay(HealthCareItemActivity.class,bundleData);
    }

    //销毁页面
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is created only after a successful add, so this field can still be null when
        // the screen closes.
        if (addCartSuccessDialog!=null){
            addCartSuccessDialog.dismiss();
        }
        if (receiver!=null){
            // Undoes the registration made in onCreate so the receiver does not outlive the
            // activity.
            unregisterReceiver(receiver);
        }
        // Stops the pager's automatic scrolling once the screen is gone.
        roll_pager_view.pause();//轮播暂停滚动
    }

    /**
     * 图片轮播适配器
     */
    private  class RollLoopPagerAdapter extends LoopPagerAdapter{

        public RollLoopPagerAdapter(RollPagerView viewPager) {
            super(viewPager);
        }

        @Override
        public View getView(ViewGroup container, int position) {
            // A new ImageView is built for each page and sized to fill the pager, with the image
            // cropped to fit.
            ImageView view=new ImageView(container.getContext());
            // The loading drawable is shown while xUtils downloads the picture into the view.
            ImageOptions imageOptions=new ImageOptions.Builder().setLoadingDrawableId(R.drawable.iv_goods_loading).build();//加载图片的时候显示加载菊花
            // The banner's picture value is appended to the server's uploads path to form the
            // image URL.
            x.image().bind(view, "http://203.0.113.1/chang_zhi/all/Public/uploads/"+bannerList.get(position).getPicture(),imageOptions);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public int getRealCount() {
            // Read from the list that was assigned before this adapter was created, so the page
            // count matches the banner reply.
            return bannerList.size();
        }
    }
}
