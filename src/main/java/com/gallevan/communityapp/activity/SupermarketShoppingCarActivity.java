/*
 * Shows the user's supermarket cart and lets them select goods, change quantities, delete goods
 * and send the selection to order creation. initData posts the user id, parses the reply into
 * goodsList and builds the adapter, which holds a HashMap from row index to a selected flag.
 * selectAll, doCheckOut and deleteGoods all read that map, so they only work once a non-empty cart
 * has loaded and sum is 1. The adapter and selectAll report back through handler: message 10
 * carries a total price and message 11 carries the per-row flags used to sync the select-all box.
 * Quantity edits and deletions post to the server and then broadcast a cart-number action, and a
 * pay-success broadcast closes the screen.
 */
package com.gallevan.communityapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.SupermarketShoppingCarListViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.GoodsNumberSerializableMap;
import com.gallevan.communityapp.model.SupermarketShoppingCarGoods;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SupermarketShoppingCarActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 0 means no goods are loaded (nothing fetched yet, or an empty cart) and 1 means goodsList
     * has at least one item. It is set only in initData's success callback, and selectAll and
     * deleteGoods check it before they touch the adapter.
     */
    private int sum = 0;
    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private CheckBox cb_all;
    private ImageView iv_delete;
    private ListView lv_goods;
    private TextView tv_total;
    private TextView tv_create_order;
    private List<SupermarketShoppingCarGoods> goodsList;
    private SupermarketShoppingCarListViewAdapter supermarketShoppingCarListViewAdapter;
    /**
     * Registered in onCreate and unregistered in onDestroy, it closes the cart once the
     * supermarket pay-success action is broadcast.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.gallevan.communityapp.action.supermarket_pay_success")) {
                finish();
            }
        }
    };
    /**
     * Holds the last total received on message 10, and doCheckOut passes it to the order screen.
     * Unchecking select-all sets the label directly and sends no message, so this value is not
     * changed on that path.
     */
    double price = 0.00;
    //改变总价和全选checkbox状态
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // obj must be a boxed Double or the cast throws. For example, 2 × 3.5 arrives as 7.0
            // and shows "¥ 7.00", while a zero or negative total shows "¥ 0.00".
            if (msg.what == 10) {//总价
                price = (double) msg.obj;
                Dlog.e("总价::" + price);
                if (price > 0) {
                    DecimalFormat df = new DecimalFormat("0.00");
                    tv_total.setText("¥ " + df.format(price));
                } else {
                    tv_total.setText("¥ " + "0.00");
                }
            } else if (msg.what == 11) {
                // obj is the list of row flags. The box is checked only when every flag is true,
                // and it is unchecked when all flags are false or any one is false.
                List<Boolean> array = (List<Boolean>) msg.obj;
                if (SupermarketShoppingCarGoods.isAllFalse(array)) {
                    cb_all.setChecked(false);
                }
                if (SupermarketShoppingCarGoods.isAllTrue(array)) {
                    cb_all.setChecked(true);
                }
                if (SupermarketShoppingCarGoods.isHaveOneFasle(array)) {
                    cb_all.setChecked(false);
                }
            }

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supermarket_shopping_car);
        context = this;
        // Order matters: initView finds the views that initListener wires, and initData's callback
        // writes into those same views.
        initView();
        initListener();
        initData();
        registerUpdateReceiver();
    }

    private void registerUpdateReceiver() {
        // 注册支付成功的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.supermarket_pay_success");
        registerReceiver(receiver, intentFilter);
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("在线超市购物车");
        cb_all = (CheckBox) findViewById(R.id.cb_all);
        // initData runs after this, so sum is always 0 here during onCreate and the box starts
        // unchecked and unclickable.
        if (sum == 0) {
            cb_all.setChecked(false);
            cb_all.setClickable(false);
        } else {
            cb_all.setChecked(false);
            cb_all.setClickable(true);
        }
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        lv_goods = (ListView) findViewById(R.id.lv_goods);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_create_order = (TextView) findViewById(R.id.tv_create_order);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        cb_all.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        tv_create_order.setOnClickListener(this);
    }

    private void initData() {
        // Offline, only a toast appears. A non-zero errCode, an error or a cancel leaves the
        // screen unchanged. deleteGoods also calls this to reload the cart.
        if (NetUtils.isConnected(context)) {
            RequestParams requestParams = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/supermarketCartContent");
            requestParams.addBodyParameter("userid", user.getUserid());
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        goodsList = JSON.parseArray(data, SupermarketShoppingCarGoods.class);
                        if (goodsList.size() > 0) {
                            lv_goods.setVisibility(View.VISIBLE);
                            sum = 1;
                            // The adapter gets handler so row checkbox and quantity changes can
                            // post messages 10 and 11, and its listener forwards each quantity
                            // change to modifyNumber.
                            supermarketShoppingCarListViewAdapter = new SupermarketShoppingCarListViewAdapter(context, goodsList, handler, new SupermarketShoppingCarListViewAdapter.onModifyNumberListener() {
                                @Override
                                public void onModifyNumber(String id, int num) {
                                    modifyNumber(id, num);
                                }
                            });
                            lv_goods.setAdapter(supermarketShoppingCarListViewAdapter);
                            // Checking the box first makes selectAll take its select-every-row
                            // branch, so a freshly loaded cart starts fully selected with its
                            // total shown.
                            cb_all.setChecked(true);
                            selectAll();
                        } else {
                            sum = 0;
                            lv_goods.setVisibility(View.INVISIBLE);
                            tv_total.setText("¥ " + "0.00");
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
        switch (v.getId()) {
            case R.id.tv_create_order://生成订单
                doCheckOut();
                break;
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.cb_all:
                selectAll();
                break;
            case R.id.iv_delete:
                deleteGoods();
                break;
        }
    }

    /**
     * 修改商品数量
     *
     * @param id
     * @param number
     */
    private void modifyNumber(String id, int number) {
        // Saves one item's new quantity and does not touch goodsList. Only errCode 0 triggers the
        // cart-number broadcast that lets listeners refresh a count. Errors are dropped silently.
        RequestParams reuestParams = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/cartKeep");
        reuestParams.addBodyParameter("userid", user.getUserid());
        reuestParams.addBodyParameter("number", number + "");
        reuestParams.addBodyParameter("goods", id);
        x.http().post(reuestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e(result);
                int errCode = JsonUtils.getErrCode(result);
                if (errCode == 0) {
                    Intent intent = new Intent();
                    intent.setAction("com.gallevan.communityapp.action.supermarket.cart.number");
                    sendBroadcast(intent);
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

    //提交订单
    private void doCheckOut() {
        GoodsNumberSerializableMap serializableMap = new GoodsNumberSerializableMap();
        Map<String, String> goodsNumberMap = new HashMap<>();
        List<SupermarketShoppingCarGoods> list = new ArrayList<>();//选择的商品集合
        List<String> list_id = new ArrayList<>();//已选择商品的ID
        //购物车还没取到（或没取到）时没有可选的商品
        for (int i = 0; goodsList != null && i < goodsList.size(); i++) {
            // Row i of goodsList matches key i in the adapter's map. get(i) is unboxed, so a
            // missing key would throw.
            if (supermarketShoppingCarListViewAdapter.getIsSelected().get(i)) {
                list.add(goodsList.get(i));
                list_id.add(goodsList.get(i).getId());
                // Maps each selected id to its quantity as text; for example, id "12" with
                // quantity 3 becomes "12" → "3".
                goodsNumberMap.put(goodsList.get(i).getId(), goodsList.get(i).getNumber() + "");
            }
            Dlog.e("" + SupermarketShoppingCarListViewAdapter.getIsSelected().get(i));
        }
        serializableMap.setMap(goodsNumberMap);
        if (!list.isEmpty() && list.size() > 0) {
            DecimalFormat df = new DecimalFormat("0.00");
            Bundle bundle = new Bundle();
            bundle.putSerializable("goods_list", (Serializable) list);
            bundle.putSerializable("goods_id", (Serializable) list_id);
            // The price sent is the last value from message 10, not a sum recomputed from list.
            bundle.putString("price", df.format(price));
            bundle.putSerializable("map", serializableMap);
            overlay(SupermarketCreateOrderActivity.class, bundle);
        } else {
            toast("请选择商品");
        }
    }

    //全选或反选
    private void selectAll() {
        // With sum 0 no adapter exists, so this branch returns before anything dereferences it.
        if (sum == 0) {
            toast("暂无商品");
            cb_all.setChecked(false);
            cb_all.setClickable(false);
        } else {
            Dlog.e("--------select all------");
            HashMap<Integer, Boolean> isSelected = supermarketShoppingCarListViewAdapter.getIsSelected();
            Iterator<Map.Entry<Integer, Boolean>> entrySetIterator = isSelected.entrySet().iterator();
            Map.Entry<Integer, Boolean> entry = null;
            Boolean val = null;
            List<Boolean> array = new ArrayList<>();
            while (entrySetIterator.hasNext()) {
                entry = entrySetIterator.next();
                val = entry.getValue();
                array.add(val);
            }
            // Sums number × price over every row, because selecting all means every row counts.
            // For example, 2 × "3.50" + 1 × "10" gives 17.0. A price that is not numeric makes
            // Double.valueOf throw NumberFormatException.
            double sumPrice = 0;
            for (int i = 0; i < goodsList.size(); i++) {
                int number = goodsList.get(i).getNumber();
                double p = Double.valueOf(goodsList.get(i).getPrice());
                sumPrice += number * p;
            }
            // isChecked reflects the state after the click has toggled the box. initData sets it
            // explicitly before calling this.
            if (cb_all.isChecked()) {
                Dlog.e("--------cb_all is checked------");
                for (int i = 0; i < goodsList.size(); i++) {
                    supermarketShoppingCarListViewAdapter.getIsSelected().put(i, true);
                }
                // Redraws the rows so their checkboxes show the new map values.
                supermarketShoppingCarListViewAdapter.notifyDataSetChanged();
                handler.sendMessage(handler.obtainMessage(10, sumPrice));
            } else {
                Dlog.e("--------cb_all is not checked------");
                for (int i = 0; i < goodsList.size(); i++) {
                    supermarketShoppingCarListViewAdapter.getIsSelected().put(i, false);
                }
                supermarketShoppingCarListViewAdapter.notifyDataSetChanged();
                tv_total.setText("¥ " + "0.0");
            }
        }
    }

    //删除选择的商品
    private void deleteGoods() {
        // Returning here keeps the adapter, which does not exist yet, from being dereferenced.
        if (sum == 0) {
            toast("暂无商品");
            return;
        }
        final List<String> list_clear = new ArrayList<>();
        for (int i = 0; i < goodsList.size(); i++) {
            if (supermarketShoppingCarListViewAdapter.getIsSelected().get(i)) {
                list_clear.add(goodsList.get(i).getId());
            }
        }
        if (list_clear.size() == 0) {
            toast("请选择要删除的项");
            return;
        }
        if (NetUtils.isConnected(context)) {
            showLoadingBar();

            Dlog.e(user.getUserid() + ";" + list_clear.toString());

            RequestParams requestParams = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/supermarketCartDel");
            requestParams.addBodyParameter("userid", user.getUserid());
            // The ids go as the List's toString text, for example "[5, 9]".
            requestParams.addBodyParameter("goods", list_clear.toString());
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    if (errCode == 0) {
                        for (int i = 0; i < goodsList.size(); i++) {
                            if (supermarketShoppingCarListViewAdapter.getIsSelected().get(i)) {
                                goodsList.remove(goodsList.get(i));
                                supermarketShoppingCarListViewAdapter.getIsSelected().put(i, false);
                            }
                        }
                        cb_all.setChecked(false);
                        // Reloads goodsList and the adapter from the server, so the cart shown
                        // afterwards is the server's state; if items remain, the reload checks and
                        // selects all of them again.
                        initData();
                        toast("删除成功");
                        Intent intent = new Intent();
                        intent.setAction("com.gallevan.communityapp.action.supermarket.cart.number");
                        sendBroadcast(intent);
                    } else {
                        toast("删除失败");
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
                    // onFinished runs after success, error or cancel, so the loading bar shown
                    // above is always hidden.
                    hideLoadingBar();
                }
            });
        } else {
            toast("网络连接异常");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is assigned at construction and never reassigned, so this unregisters the
        // registration made in onCreate.
        if (receiver != null)
            unregisterReceiver(receiver);
    }
}
