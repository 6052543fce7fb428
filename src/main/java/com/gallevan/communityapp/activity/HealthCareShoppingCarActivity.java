/*
 * Shows the signed-in user's medicine cart and hands the selected rows on to order creation. On
 * create it posts the user id to fetch the cart, builds the list adapter over the result and then
 * selects every row, so a full total is shown at once. The adapter owns the per-row selection map
 * (position to Boolean) that selectAll, deleteGoods and doCheckOut all read. sum flags whether the
 * last load returned any items, and price keeps the last total the handler received. Quantity
 * edits, deletes and a pay-success broadcast update the server, other screens through a
 * cart-number broadcast, or close this screen.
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
import com.gallevan.communityapp.adapter.HealthCareCarListViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.GoodsNumberSerializableMap;
import com.gallevan.communityapp.model.HealthCareCartGoods;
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

public class HealthCareShoppingCarActivity extends BaseActivity implements View.OnClickListener
{
    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private CheckBox cb_all;
    private ImageView iv_delete;
    private ListView lv_goods;
    private TextView tv_total;
    private TextView tv_create_order;

    private HealthCareCarListViewAdapter healthCareCarListViewAdapter;
    private List<HealthCareCartGoods> goodsList;
    /**
     * Set to 1 after a successful load with at least one item, else 0; selectAll and deleteGoods
     * check it first, which also keeps them off the adapter before any load has created it.
     */
    private int sum = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_care_shopping_car);
        this.context = this;
        initView();
        initListener();
        initData();
        // Registered after the views and the first request are set up; onDestroy unregisters it,
        // so each create pairs with one destroy.
        registerUpdateReceiver();
    }

    private void registerUpdateReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.supermarket_pay_success");
        registerReceiver(receiver, intentFilter);
    }

    private void initView()
    {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);

        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("社区医疗购物车");

        cb_all = (CheckBox) findViewById(R.id.cb_all);
        //是否有商品
        if (sum == 0)
        {
            cb_all.setChecked(false);
            cb_all.setClickable(false);
        } else
        {
            cb_all.setChecked(false);
            cb_all.setClickable(true);
        }

        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        lv_goods = (ListView) findViewById(R.id.lv_goods);

        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_create_order = (TextView) findViewById(R.id.tv_create_order);
        tv_create_order.setText("去结算");

    }

    private void initListener()
    {
        iv_top_back.setOnClickListener(this);
        cb_all.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        tv_create_order.setOnClickListener(this);
    }

    private void initData()
    {
        // Without a connection only a toast appears; goodsList and the adapter keep their previous
        // values, which are null on the first load.
        if (NetUtils.isConnected(context))
        {
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Medicine/Cart/medicineCartContent");
            params.addBodyParameter("userid", user.getUserid());
            x.http().post(params, new Callback.CommonCallback<String>()
            {
                @Override
                public void onSuccess(String result)
                {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0)
                    {
                        // Every successful load replaces goodsList and builds a new adapter, so
                        // row selections from the earlier adapter are dropped.
                        goodsList = JSON.parseArray(data, HealthCareCartGoods.class);
                        //处理数据显示
                        if (goodsList.size() > 0)
                        {
                            sum = 1;
                        } else
                        {
                            sum = 0;
                        }
                        // The adapter gets this activity's handler, whose message 10 renders a
                        // total and message 11 syncs the select-all box, plus a listener that
                        // forwards row quantity changes to modifyNumber.
                        healthCareCarListViewAdapter = new HealthCareCarListViewAdapter(context, goodsList, handler, new HealthCareCarListViewAdapter.onModifyNumberListener()
                        {
                            @Override
                            public void onModifyNumber(String id, int number)
                            {
                                modifyNumber(id, number);
                            }
                        });
                        lv_goods.setAdapter(healthCareCarListViewAdapter);

                        // Checking the box first makes selectAll take its select-all branch. For
                        // example, rows of 2 × "5.00" and 1 × "3.50" mark both rows and post 13.5.
                        cb_all.setChecked(true);
                        selectAll();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback)
                {

                }

                @Override
                public void onCancelled(CancelledException cex)
                {

                }

                @Override
                public void onFinished()
                {
                    hideLoadingBar();
                }
            });
        } else
        {
            toast("网络连接异常");
        }
    }

    /**
     * A CheckBox toggles its own checked state before its click listener runs, so selectAll sees
     * the state the user just set.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.cb_all:
                selectAll();
                break;
            case R.id.iv_delete:
                deleteGoods();
                break;
            case R.id.tv_create_order:
                doCheckOut();
                break;
        }
    }

    /**
     * Saves one row's new quantity to the server without a connection check or loading bar. Only a
     * zero error code sends the cart-number broadcast, so other screens can refresh their count.
     */
    private void modifyNumber(final String goodsID, final int number)
    {
        RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Medicine/Cart/cartKeep");
        params.addBodyParameter("userid", user.getUserid());
        params.addBodyParameter("number", "" + number);
        params.addBodyParameter("goods", goodsID);
        x.http().post(params, new Callback.CommonCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                Dlog.e(result);
                int errCode = JsonUtils.getErrCode(result);
                if (errCode == 0)
                {
                    Intent intent = new Intent();
                    intent.setAction("com.gallevan.communityapp.action.health.care.cart.number");
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {

            }

            @Override
            public void onCancelled(CancelledException cex)
            {

            }

            @Override
            public void onFinished()
            {

            }
        });
    }

    /**
     * Walks goodsList in order and copies each selected row into three matching structures: the
     * goods, their ids, and an id-to-quantity map wrapped in the serializable map. The null check
     * on goodsList leaves the loop empty before any load, which ends in the select-goods toast.
     */
    private void doCheckOut()
    {
        GoodsNumberSerializableMap goodsNumberSerializableMap = new GoodsNumberSerializableMap();

        Map<String, String> goodsNumberMap = new HashMap<String, String>();

        List<HealthCareCartGoods> list = new ArrayList<HealthCareCartGoods>();
        List<String> list_id = new ArrayList<String>();

        for (int i = 0; goodsList != null && i < goodsList.size(); i++)
        {
            //结算选中的
            if (healthCareCarListViewAdapter.getIsSelected().get(i))
            {
                list.add(goodsList.get(i));
                list_id.add(goodsList.get(i).getId());
                goodsNumberMap.put(goodsList.get(i).getId(), "" + goodsList.get(i).getNumber());
            }
            Dlog.e("" + healthCareCarListViewAdapter.getIsSelected().get(i));
        }

        goodsNumberSerializableMap.setMap(goodsNumberMap);
        // With nothing selected only a toast appears. Otherwise the next screen gets the goods,
        // the ids, the map and price formatted to two decimals, so 13.5 becomes "13.50".
        if (list.isEmpty() || list.size() <= 0)
        {
            toast("请选择商品");
        } else
        {

            DecimalFormat df = new DecimalFormat("0.00");//格式化小数
            Bundle bundle = new Bundle();
            bundle.putSerializable("goods_list", (Serializable) list);
            bundle.putSerializable("goods_id", (Serializable) list_id);
            // price is the total the handler last stored from message 10; it is not worked out
            // again here from the current selection.
            bundle.putString("price", df.format(price));
            bundle.putSerializable("map", goodsNumberSerializableMap);

            overlay(HealthCareCreateOrderActivity.class, bundle);
        }
    }

    /**
     * Written only by the handler on message 10 and read by doCheckOut; it starts at 0.00.
     */
    double price = 0.00;

    /**
     * Applies the select-all box's current state to every row. When checked, it marks every row
     * true, adds up quantity × price and posts the sum as message 10 for the handler to format.
     * When unchecked, it marks every row false and writes a zero total straight to the label. When
     * sum is 0 it only toasts and unchecks the box.
     */
    private void selectAll()
    {
        if (sum == 0)
        {
            toast("暂无商品");
            cb_all.setChecked(false);
        } else
        {

            final HashMap<Integer, Boolean> isSelected;
            isSelected = healthCareCarListViewAdapter.getIsSelected();
            Iterator entries = isSelected.entrySet().iterator();

            List<Boolean> array = new ArrayList<Boolean>();
            while (entries.hasNext())
            {
                Map.Entry entry = (Map.Entry) entries.next();
                Boolean val = (Boolean) entry.getValue();
                array.add(val);

            }
            List<Integer> nums = new ArrayList<Integer>();
            if (goodsList.size() > 0)
            {
                for (int i = 0; i < goodsList.size(); i++)
                {
                    int num = goodsList.get(i).getNumber();
                    int prices = (int) Double.valueOf(goodsList.get(i).getPrice()).doubleValue();
                    nums.add(num);
                }
                if (cb_all.isChecked())
                {
                    double total = 0;
                    for (int i = 0; i < goodsList.size(); i++)
                    {
                        healthCareCarListViewAdapter.getIsSelected().put(i, true);
                        // The price string is parsed with Double.valueOf and multiplied by the
                        // integer quantity, so quantity 3 at "2.50" adds 7.5.
                        total += goodsList.get(i).getNumber() * Double.valueOf(goodsList.get(i).getPrice());
                    }
                    healthCareCarListViewAdapter.notifyDataSetChanged();
                    // The double total is autoboxed as a Double in msg.obj, and the handler casts
                    // it back.
                    handler.sendMessage(handler.obtainMessage(10, total));
                } else
                {
                    for (int i = 0; i < goodsList.size(); i++)
                    {
                        healthCareCarListViewAdapter.getIsSelected().put(i, false);
                    }
                    healthCareCarListViewAdapter.notifyDataSetChanged();
                    tv_total.setText("¥ " + "0.0");
                }
            } else
            {
                toast("暂无商品");
                cb_all.setChecked(false);
            }
        }
    }

    /**
     * Gathers the ids of the selected rows and sends them in a single delete request. An empty
     * selection only shows a toast and sends nothing. On success it unchecks select-all, reloads
     * the cart through initData and broadcasts the cart-number action so other screens refresh.
     */
    private void deleteGoods()
    {
        if (sum == 0)
        {
            toast("暂无商品");
        } else
        {

            final List<String> list_clear = new ArrayList<String>();

            for (int i = 0; i < goodsList.size(); i++)
            {
                //删除选中的
                if (healthCareCarListViewAdapter.getIsSelected().get(i))
                {
                    list_clear.add(goodsList.get(i).getId());
                }
            }

            if (list_clear.size() == 0)
            {
                toast("请选择要删除的项");
            } else
            {
                if (NetUtils.isConnected(context))
                {
                    showLoadingBar();
                    Dlog.e(user.getUserid() + ";" + list_clear.toString());

                    RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Medicine/Cart/medicineCartDel");
                    params.addBodyParameter("userid", user.getUserid());
                    // The ids go as List.toString, so two ids 12 and 15 are sent as "[12, 15]".
                    params.addBodyParameter("goods", list_clear.toString());
                    x.http().post(params, new Callback.CommonCallback<String>()
                    {
                        @Override
                        public void onSuccess(String result)
                        {
                            Dlog.e(result);
                            int errCode = JsonUtils.getErrCode(result);
                            if (errCode == 0)
                            {

                                for (int i = 0; i < goodsList.size(); i++)
                                {
                                    //删除选中的
                                    if (healthCareCarListViewAdapter.getIsSelected().get(i))
                                    {
                                        goodsList.remove(goodsList.get(i));
                                        healthCareCarListViewAdapter.getIsSelected().put(i, false);
                                    }
                                }
                                cb_all.setChecked(false);
                                // initData replaces goodsList and the adapter with the server's
                                // copy, so the list on screen follows the server after a delete.
                                initData();
                                toast("删除成功");
                                Intent intent = new Intent();
                                intent.setAction("com.gallevan.communityapp.action.health.care.cart.number");
                                sendBroadcast(intent);
                            } else
                            {
                                toast("删除失败");
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback)
                        {

                        }

                        @Override
                        public void onCancelled(CancelledException cex)
                        {

                        }

                        @Override
                        public void onFinished()
                        {
                            hideLoadingBar();
                        }
                    });
                } else
                {
                    toast("网络连接异常");
                }
            }
        }
    }

    /**
     * Closes the cart when the supermarket pay-success action arrives; the action check repeats
     * the filter set in registerUpdateReceiver.
     */
    BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.gallevan.communityapp.action.supermarket_pay_success"))
            {
                finish();
            }
        }
    };

    /**
     * Created while the activity is being built on the main thread, so the no-argument constructor
     * binds it to the main looper and its view updates run there.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Message 10 carries the total as a Double and also stores it in price for checkout. A
            // positive total is formatted to two decimals, so 7.5 shows as "¥ 7.50"; zero or less
            // shows "¥ 0.00".
            if (msg.what == 10)
            {
                price = (double) msg.obj;
                if (price > 0)
                {
                    DecimalFormat df = new DecimalFormat("0.00");//格式化小数
                    tv_total.setText("¥ " + df.format(price));

                } else
                {
                    tv_total.setText("¥ " + "0.00");
                }
            } else if (msg.what == 11)
            {
                // Message 11 carries one Boolean per row. The three checks run in this order, so
                // when more than one matches, the last match decides the box.
                List<Boolean> array = (List<Boolean>) msg.obj;
                if (HealthCareCartGoods.isAllFalse(array))
                {
                    cb_all.setChecked(false);
                }
                if (HealthCareCartGoods.isAllTrue(array))
                {
                    cb_all.setChecked(true);
                }
                if (HealthCareCartGoods.isHaveOneFasle(array))
                {
                    cb_all.setChecked(false);
                }
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (receiver != null)
        {
            // Pairs with the registration in onCreate.
            unregisterReceiver(receiver);
        }
    }
}
