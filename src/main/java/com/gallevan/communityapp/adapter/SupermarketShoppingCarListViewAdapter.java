/*
 * Runs the shopping-cart list, where each row has a selection checkbox, picture, name, price and
 * minus/plus quantity buttons. Selection and quantity for each row index are kept in two static
 * maps that the constructor recreates and fills. Those maps are shared by every instance, and the
 * latest construction replaces them. Every checkbox or quantity change recomputes the total of
 * selected rows and posts it to the Handler as message 10. Checkbox changes also post the
 * selection values as message 11, and quantity changes are written back to the goods item and
 * reported with its id through onModifyNumberListener.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.SupermarketShoppingCarGoods;
import com.gallevan.communityapp.util.Dlog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class SupermarketShoppingCarListViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<SupermarketShoppingCarGoods> goodsList;
    //复选框选中状态
    private static HashMap<Integer, Boolean> isSelected;
    //购买数目
    private int num;
    //记录购买数量
    private static HashMap<Integer, Integer> numbers;
    //用于通知总价和选中状态的Handler
    private Handler handler;
    private onModifyNumberListener onModifyNumberListener;

    /**
     * The handler must be non-null, because initData runs here and posts the first total before
     * the constructor returns.
     */
    public SupermarketShoppingCarListViewAdapter(Context context, List<SupermarketShoppingCarGoods> goodsList, Handler handler, onModifyNumberListener onModifyNumberListener) {
        this.context = context;
        this.handler = handler;
        this.inflater = LayoutInflater.from(context);
        this.goodsList = goodsList;
        this.onModifyNumberListener = onModifyNumberListener;
        isSelected = new HashMap<>();
        numbers = new HashMap<>();
        initData();
    }

    private void initData() {
        // Every row starts selected, and its quantity is seeded from the item, so indices 0 to
        // size-1 each get an entry; rows added to goodsList later have none.
        for (int i = 0; i < goodsList.size(); i++) {
            getIsSelected().put(i, true);
            getNumbers().put(i, goodsList.get(i).getNumber());
        }
        Dlog.e("numbers:" + numbers.toString());
        Dlog.e("isSelected:" + isSelected.toString());
        // Message 10 carries the total as a boxed Double in obj.
        handler.sendMessage(handler.obtainMessage(10, getTotalPrice()));
        Dlog.e("TotalPrice:"+getTotalPrice());
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Replaces the map shared by all instances; later lookups by row index expect an entry for
     * every position.
     */
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        SupermarketShoppingCarListViewAdapter.isSelected = isSelected;
    }

    public static HashMap<Integer, Integer> getNumbers() {
        return numbers;
    }

    public static void setNumbers(HashMap<Integer, Integer> numbers) {
        SupermarketShoppingCarListViewAdapter.numbers = numbers;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MyViewHolder();
            convertView = inflater.inflate(R.layout.item_lv_supermarket_shopping_car, parent, false);
            viewHolder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
            viewHolder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
            viewHolder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            viewHolder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
            viewHolder.iv_minus = (ImageView) convertView.findViewById(R.id.iv_minus);
            viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            viewHolder.iv_plus = (ImageView) convertView.findViewById(R.id.iv_plus);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }
        // 复用的视图仍带有上一位置的监听,先移除以免修改其他位置的选中状态
        viewHolder.cb_select.setOnCheckedChangeListener(null);
        // 根据isSelected来设置checkbox的选中状况
        viewHolder.cb_select.setChecked(getIsSelected().get(position));
        viewHolder.tv_number.setText(getNumbers().get(position).toString());

        if (isSelected.get(position)) {
            viewHolder.cb_select.setChecked(true);            //设置为选中状态
        } else {
            viewHolder.cb_select.setChecked(false);           //设置为未选中状态
        }
        final SupermarketShoppingCarGoods goods = goodsList.get(position);
        x.image().bind(viewHolder.iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + goods.getPic_a());
        viewHolder.tv_goods_name.setText(goods.getName());
        viewHolder.tv_number.setText("" + goods.getNumber());
        viewHolder.tv_goods_price.setText("¥ " + goods.getPrice());
        // init runs after the checkbox state is set above, so the listener it installs is not
        // fired by this bind's setChecked calls.
        init(viewHolder, position);
        return convertView;
    }

    private void init(final MyViewHolder viewHolder, final int position) {
        // 用来监听CheckBox是否被选中
        viewHolder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSelected.put(position, true);
                getIsSelected().put(position, isChecked);
                // 控制checkbox的选中与未选中
                viewHolder.cb_select.setChecked(getIsSelected().get(position));
                handler.sendMessage(handler.obtainMessage(10, getTotalPrice()));

                //将是否选中的映射转换为List
                Iterator iterator = isSelected.entrySet().iterator();
                List<Boolean> array = new ArrayList<>();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    Boolean val = (Boolean) entry.getValue();
                    array.add(val);
                }
                handler.sendMessage(handler.obtainMessage(11, array));
            }
        });

        // strNumber is read once at bind time, so the empty-text checks in both click handlers
        // test the text as it was then. The count itself is re-read from tv_number on each click.
        final String strNumber = viewHolder.tv_number.getText().toString();
        viewHolder.iv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //监听减号被点击时，修改商品数量，修改相应的总价
                // 文本框内容为空时数量设为1
                if (TextUtils.isEmpty(strNumber)) {
                    num = 1;
                    viewHolder.tv_number.setText("" + num);
                } else {
                    // Example: text "3" becomes 2, the item and the numbers map are set to 2, the
                    // total is reposted, and the listener gets the item's id with 2. At 1 the
                    // count stays and a toast is shown, so this button never takes the quantity
                    // below 1. Non-numeric text makes parseInt throw.
                    num = Integer.parseInt(viewHolder.tv_number.getText().toString());
                    if (num > 1) {
                        num--;
                        viewHolder.tv_number.setText(String.valueOf(num));
                        Dlog.e("-:" + num);
                        //修改数量
                        goodsList.get(position).setNumber(num);
                        //更新购买数量映射
                        numbers.put(position, num);
                        //修改总价
                        handler.sendMessage(handler.obtainMessage(10, getTotalPrice()));
                        //通知修改购买数量
                        onModifyNumberListener.onModifyNumber(goodsList.get(position).getId(), num);
                    } else {
                        Toast.makeText(context, "数量不能为0", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        viewHolder.iv_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //监听加号被点击事件,修改商品数量,增加相应的总价
                // 文本框内容为空时数量设为1
                if (TextUtils.isEmpty(strNumber)) {
                    num = 1;
                    viewHolder.tv_number.setText("1");
                } else {
                    // Increments with no upper limit: text "2" becomes 3, then the same update
                    // steps as the minus button follow.
                    num = Integer.parseInt(viewHolder.tv_number.getText().toString());
                    num++;
                    viewHolder.tv_number.setText(String.valueOf(num));
                    Dlog.e("+:" + num);
                    //修改数量
                    goodsList.get(position).setNumber(num);
                    numbers.put(position, num);
                    //修改总价
                    handler.sendMessage(handler.obtainMessage(10, getTotalPrice()));
                    //通知修改购买数量
                    onModifyNumberListener.onModifyNumber(goodsList.get(position).getId(), num);
                }
            }
        });
    }

    //计算选中商品的总价
    private double getTotalPrice() {
        // Sums number times price for selected rows only. Example: selected rows priced "2.50"
        // with 2 and "1.00" with 3 give 5.0 + 3.0 = 8.0, and an unselected row adds nothing. A
        // price that Double.valueOf cannot parse throws NumberFormatException, and a row index
        // missing from the selection map throws on unboxing.
        double totalPrice = 0;
        for (int i = 0; i < goodsList.size(); i++) {
            SupermarketShoppingCarGoods goods = goodsList.get(i);
            if (getIsSelected().get(i)) {  // 只有checkbox勾选的时候，价格才会添加
                Dlog.e(totalPrice + "");
                totalPrice += goods.getNumber() * Double.valueOf(goods.getPrice());
                Dlog.e(totalPrice + ";" + Double.valueOf(goods.getPrice()) + ";" + goods.getPrice());
            }
        }
        return totalPrice;
    }

    /**
     * Holds the row's child views; it is stored as the row's tag on inflation, so recycled rows
     * skip findViewById.
     */
    static class MyViewHolder {
        public CheckBox cb_select;
        public ImageView iv_picture;
        public TextView tv_goods_name;
        public TextView tv_goods_price;
        public ImageView iv_minus;
        public TextView tv_number;
        public ImageView iv_plus;
    }

    /**
     * Called with the goods id and the new quantity after a minus or plus click that changes the
     * count from a numeric value.
     */
    public interface onModifyNumberListener {
        void onModifyNumber(String id, int number);
    }
}
