/*
 * Shows one local-life category screen. The intent's class_id picks the title and, for five of the
 * ids, inflates a grid of sub-category images into ll_item. A POST keyed by the same class_id and
 * the coordinates then fills ll_content with one titled shop list per returned group. initView
 * must run before initData, which writes to tv_address, tv_top_center, ll_item and ll_content and
 * uses inflater. Tapping a grid image goes through onClick to overlayShopListActivity with a fixed
 * id string and the stored location. Tapping a shop row goes to overlayShopDetailActivity with
 * that shop's seller_id.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.LocalLifeListViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.LocalLifeShop;
import com.gallevan.communityapp.model.Shop;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.MyListView;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Registers itself as the click listener for the back arrow and for each grid image, so every tap
 * on them arrives in the single onClick switch.
 */
public class LocalLifeItemActivity extends BaseActivity implements View.OnClickListener {

    /**************************************************
     * view
     **************************************************/
    private TextView tv_top_center;
    private ImageView iv_top_back;
    private TextView tv_address;
    private LinearLayout ll_item;
    /**
     * Sub-category image fields. Only those belonging to the current class_id's layout are
     * assigned in initData; the others stay null for the life of the screen.
     */
    private ImageView iv_hot_pot, iv_cafeteria, iv_sweet_drinks, iv_barbecue, iv_pan_fish;
    private ImageView iv_hot_spring_bath, iv_foot_massage, iv_ktv, iv_bar, iv_diy_manual;
    private ImageView iv_children_playground, iv_baby_mom_room, iv_children_photography, iv_museum, iv_science_museum;
    private ImageView iv_automobile, iv_car_beauty, iv_maintenance, iv_car_thing;
    private ImageView iv_salon, iv_nail_salon, iv_beauty_spa, iv_reduce_weight;
    private LinearLayout ll_content;

    /**************************************************
     * 变量
     **************************************************/
    private Context context;
    private LayoutInflater inflater;
    /**
     * Category id taken from the intent. It is compared as a string against "1" to "7" and also
     * sent as the class_id body parameter.
     */
    private String class_id;
    private String curAddress;
    /**
     * Read from the x_axis extra and sent back out under the same x_axis key, both in the request
     * and in the shop-list bundle; longitude pairs the same way with y_axis.
     */
    private String latitude;
    private String longitude;
    /**
     * Reassigned once per group inside onSuccess, so after the loop it refers only to the last
     * group's adapter.
     */
    private LocalLifeListViewAdapter localLifeListViewAdapter;
    private List<LocalLifeShop> localLifeShopList;
    /**
     * Like the adapter, this ends up holding the last group's sellers. Row clicks read a per-group
     * captured list instead.
     */
    private List<Shop> shopList;

    /**************************************************
     * 生命周期
     **************************************************/
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_life_item);
        context = this;
        // initView has to come first, because initListener and initData dereference the views and
        // the inflater it assigns.
        initView();
        initListener();
        initData();
    }

    /**************************************************
     * 初始化
     **************************************************/

    //初始化View
    private void initView() {
        // The one inflater is used both for the category grid and for each group block added after
        // the response.
        inflater = LayoutInflater.from(context);

        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_address = (TextView) findViewById(R.id.tv_address);
        ll_item = (LinearLayout)findViewById(R.id.ll_item);
        ll_content = (LinearLayout)findViewById(R.id.ll_content);
    }

    //初始化监听
    private void initListener() {
        iv_top_back.setOnClickListener(this);
    }

    //初始化数据
    private void initData() {
        // Any of these extras may be null if the caller left it out. A null class_id matches none
        // of the branches below, so no title or grid is set for it.
        class_id = getIntent().getStringExtra("class_id");
        curAddress = getIntent().getStringExtra("address");
        latitude = getIntent().getStringExtra("x_axis");
        longitude = getIntent().getStringExtra("y_axis");

        Dlog.e(class_id+";"+latitude+";"+longitude);

        tv_address.setText(curAddress);

        // Both containers are emptied first, so the grid and the response blocks are the only
        // children they hold afterwards.
        ll_item.removeAllViews();
        ll_content.removeAllViews();
        // "1", "3", "4", "5" and "7" inflate a grid and hook its images to onClick. "2" and "6"
        // only set the title, so ll_item stays empty for them.
        if ("1".equals(class_id)) {
            tv_top_center.setText("美食");
            // The grid is inflated with a null parent and only then added to ll_item, so the
            // layout root's own layout_* attributes are not resolved against ll_item.
            View view=inflater.inflate(R.layout.item_local_life_item_food,null);

            iv_hot_pot = (ImageView)view.findViewById(R.id.iv_hot_pot);
            iv_cafeteria = (ImageView)view.findViewById(R.id.iv_cafeteria);
            iv_sweet_drinks = (ImageView)view.findViewById(R.id.iv_sweet_drinks);
            iv_barbecue = (ImageView)view.findViewById(R.id.iv_barbecue);
            iv_pan_fish = (ImageView)view.findViewById(R.id.iv_pan_fish);

            iv_hot_pot.setOnClickListener(this);
            iv_cafeteria.setOnClickListener(this);
            iv_sweet_drinks.setOnClickListener(this);
            iv_barbecue.setOnClickListener(this);
            iv_pan_fish.setOnClickListener(this);

            ll_item.addView(view);
        } else if ("2".equals(class_id)) {
            tv_top_center.setText("电影");
        } else if ("3".equals(class_id)) {
            tv_top_center.setText("休闲娱乐");
            View view=inflater.inflate(R.layout.item_local_life_item_entertainment,null);

            iv_hot_spring_bath = (ImageView)view.findViewById(R.id.iv_hot_spring_bath);
            iv_foot_massage = (ImageView)view.findViewById(R.id.iv_foot_massage);
            iv_ktv = (ImageView)view.findViewById(R.id.iv_ktv);
            iv_bar = (ImageView)view.findViewById(R.id.iv_bar);
            iv_diy_manual = (ImageView)view.findViewById(R.id.iv_diy_manual);

            iv_hot_spring_bath.setOnClickListener(this);
            iv_foot_massage.setOnClickListener(this);
            iv_ktv.setOnClickListener(this);
            iv_bar.setOnClickListener(this);
            iv_diy_manual.setOnClickListener(this);

            ll_item.addView(view);
        } else if ("4".equals(class_id)) {
            tv_top_center.setText("母婴亲子");
            View view=inflater.inflate(R.layout.item_local_life_item_baby_mom,null);

            iv_children_playground = (ImageView)view.findViewById(R.id.iv_children_playground);
            iv_baby_mom_room = (ImageView)view.findViewById(R.id.iv_baby_mom_room);
            iv_children_photography = (ImageView)view.findViewById(R.id.iv_children_photography);
            iv_museum = (ImageView)view.findViewById(R.id.iv_museum);
            iv_science_museum = (ImageView)view.findViewById(R.id.iv_science_museum);

            iv_children_playground.setOnClickListener(this);
            iv_baby_mom_room.setOnClickListener(this);
            iv_children_photography.setOnClickListener(this);
            iv_museum.setOnClickListener(this);
            iv_science_museum.setOnClickListener(this);

            ll_item.addView(view);
        } else if ("5".equals(class_id)) {
            tv_top_center.setText("爱车");

            View view=inflater.inflate(R.layout.item_local_life_item_car,null);

            // The field name differs from the view id here. The image with id iv_wash_car is
            // stored in iv_automobile, and onClick matches it by R.id.iv_wash_car.
            iv_automobile = (ImageView)view.findViewById(R.id.iv_wash_car);
            iv_car_beauty = (ImageView)view.findViewById(R.id.iv_car_beauty);
            iv_maintenance = (ImageView)view.findViewById(R.id.iv_maintenance);
            iv_car_thing = (ImageView)view.findViewById(R.id.iv_car_thing);

            iv_automobile.setOnClickListener(this);
            iv_car_beauty.setOnClickListener(this);
            iv_maintenance.setOnClickListener(this);
            iv_car_thing.setOnClickListener(this);

            ll_item.addView(view);
        } else if ("6".equals(class_id)) {
            tv_top_center.setText("购物中心");
        } else if ("7".equals(class_id)) {
            tv_top_center.setText("丽人");
            View view=inflater.inflate(R.layout.item_local_life_item_beauty,null);
            iv_salon = (ImageView)view.findViewById(R.id.iv_salon);
            iv_nail_salon = (ImageView)view.findViewById(R.id.iv_nail_salon);
            iv_beauty_spa = (ImageView)view.findViewById(R.id.iv_beauty_spa);
            iv_reduce_weight = (ImageView)view.findViewById(R.id.iv_reduce_weight);

            iv_salon.setOnClickListener(this);
            iv_nail_salon.setOnClickListener(this);
            iv_beauty_spa.setOnClickListener(this);
            iv_reduce_weight.setOnClickListener(this);

            ll_item.addView(view);
        }

        // Without a connection no request is made: ll_content stays empty and only the toast at
        // the end is shown.
        if (NetUtils.isConnected(context)) {
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Submarket/List/classIndexList");
            // user comes from the base class. When it is null, the literal "0" is sent as the user
            // parameter in its place.
            if(user != null){
                params.addBodyParameter("user",user.getUserid());
            }else{
                params.addBodyParameter("user","0");
            }
            params.addBodyParameter("class_id",class_id);
            params.addBodyParameter("x_axis",latitude);
            params.addBodyParameter("y_axis",longitude);

            // The post is asynchronous. initData returns at once, and ll_content is only filled
            // later, when onSuccess runs.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    // errCode 0 builds the group lists and 4011 adds the no-info layout. Any other
                    // code leaves ll_content empty.
                    if (errCode == 0) {
                        localLifeShopList = JSON.parseArray(data,LocalLifeShop.class);
                        // One block is added per group. For example, a response with two groups
                        // adds two item_food_eg_layout views to ll_content, each with the group
                        // name as its title and a list of that group's sellers.
                        for (int i=0;i<localLifeShopList.size();i++) {
                            String name = localLifeShopList.get(i).getName();
                            shopList = localLifeShopList.get(i).getSellers();
                            // each list keeps its own sellers for item clicks
                            final List<Shop> sellers = shopList;
                            View view = inflater.inflate(R.layout.item_food_eg_layout,null);
                            TextView tv_item_name = (TextView)view.findViewById(R.id.tv_item_name);
                            MyListView lv_item_list = (MyListView)view.findViewById(R.id.lv_item_list);
                            tv_item_name.setText(name);
                            // Each group gets its own adapter over its own sellers, so the lists
                            // render independently inside one scrolling container.
                            localLifeListViewAdapter = new LocalLifeListViewAdapter(context,shopList);
                            lv_item_list.setAdapter(localLifeListViewAdapter);
                            lv_item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // position indexes this group's captured sellers, so a tap on
                                    // row 0 of the second list resolves to the second group's
                                    // first shop, not to the shared shopList.
                                    overlayShopDetailActivity(sellers.get(position).getSeller_id());
                                }
                            });
                            ll_content.addView(view);
                        }

                    }else if(4011==errCode){
                        View view = inflater.inflate(R.layout.layout_no_info,null);
                        ll_content.addView(view);
                    }
                }

                // On error or cancel nothing is shown, and ll_content simply stays as it was after
                // the clearing above.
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
            // Reached only when no connection is detected, before any request has been built.
            toast("网络连接异常");
        }
    }

    /**************************************************
     * 方法
     **************************************************/
    //进入店铺详情
    private void overlayShopDetailActivity(String seller_id) {
        // Only a logged-in user can go on to the shop detail. Otherwise a login prompt toast is
        // shown and nothing opens.
        if(user!=null){
            Bundle bundle = new Bundle();
            bundle.putString("seller_id",seller_id);
            overlay(LocalLifeShopDetailActivity.class,bundle);
        }else{
            toast("请先登录");
        }
    }

    //进入店铺列表
    private void overlayShopListActivity(String classId) {
        // The chosen sub-category id is stored under the key classId, not class_id. The location
        // received in the intent is passed along under its original keys x_axis, y_axis and
        // address, so the list screen works from the same position.
        Bundle shopListBundle = new Bundle();
        shopListBundle.putString("classId",classId);
        shopListBundle.putString("x_axis",latitude);
        shopListBundle.putString("y_axis",longitude);
        shopListBundle.putString("address",curAddress);
        overlay(LocalLifeShopListActivity.class,shopListBundle);
    }

    /**************************************************
     * click事件
     **************************************************/
    @Override
    public void onClick(View v) {
        // Each image id maps to a fixed sub-category id string that is passed on to
        // overlayShopListActivity; for example, tapping iv_hot_pot sends "9". Images from layouts
        // that were not inflated were never given this listener, so their ids never reach this
        // switch.
        switch (v.getId()) {
            case R.id.iv_top_back:
                // The back arrow closes this screen.
                this.finish();
                break;
            case R.id.iv_children_playground:
                overlayShopListActivity("19");
                break;
            case R.id.iv_baby_mom_room:
                overlayShopListActivity("20");
                break;
            case R.id.iv_children_photography:
                overlayShopListActivity("21");
                break;
            case R.id.iv_museum:
                overlayShopListActivity("22");
                break;
            case R.id.iv_science_museum:
                overlayShopListActivity("23");
                break;
            case R.id.iv_salon:
                overlayShopListActivity("28");
                break;
            case R.id.iv_nail_salon:
                overlayShopListActivity("29");
                break;
            case R.id.iv_beauty_spa:
                overlayShopListActivity("30");
                break;
            case R.id.iv_reduce_weight:
                overlayShopListActivity("31");
                break;
            case R.id.iv_wash_car:
                overlayShopListActivity("24");
                break;
            case R.id.iv_car_beauty:
                overlayShopListActivity("25");
                break;
            case R.id.iv_maintenance:
                overlayShopListActivity("26");
                break;
            case R.id.iv_car_thing:
                overlayShopListActivity("27");
                break;
            case R.id.iv_hot_spring_bath:
                overlayShopListActivity("14");
                break;
            case R.id.iv_foot_massage:
                overlayShopListActivity("15");
                break;
            case R.id.iv_ktv:
                overlayShopListActivity("16");
                break;
            case R.id.iv_bar:
                overlayShopListActivity("17");
                break;
            case R.id.iv_diy_manual:
                overlayShopListActivity("18");
                break;
            case R.id.iv_hot_pot:
                overlayShopListActivity("9");
                break;
            case R.id.iv_cafeteria:
                overlayShopListActivity("10");
                break;
            case R.id.iv_sweet_drinks:
                overlayShopListActivity("11");
                break;
            case R.id.iv_barbecue:
                overlayShopListActivity("12");
                break;
            case R.id.iv_pan_fish:
                overlayShopListActivity("13");
                break;

        }
    }
}
