/*
 * Runs a health-care shopping cart list. The constructor fills two static maps keyed by row index
 * 0..size-1: isSelected starts all true and numbers holds each item's quantity. It then posts the
 * total price to the handler as message 10. Each row's checkbox updates isSelected, posts the new
 * total as message 10, and posts all selection flags as message 11. The minus and plus icons
 * change the quantity on both the goods object and numbers, post the total and call
 * onModifyNumberListener with the goods id and new count. Both maps are static, so building a new
 * adapter replaces them for every caller of the static getters.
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
import com.gallevan.communityapp.model.HealthCareCartGoods;
import com.gallevan.communityapp.util.Dlog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class HealthCareCarListViewAdapter extends BaseAdapter {
    private List<HealthCareCartGoods> goodsList;
    private LayoutInflater inflater;
    private Context context;
    private Handler handler;
    private onModifyNumberListener onModifyNumberListener;
    /**
     * One field shared by every row's minus and plus handlers. It only holds the quantity computed
     * by the most recent click.
     */
    private int num;
    /**
     * Precondition: every position below goodsList.size() needs an entry, because getView and
     * getTotalPrice unbox get(position) directly. The entries are created only in initData, from
     * the list as it is at construction.
     */
    private static HashMap<Integer, Boolean> isSelected;
    private static HashMap<Integer, Integer> numbers;

    public HealthCareCarListViewAdapter(Context context, List<HealthCareCartGoods> goodsList, Handler handler, onModifyNumberListener onModifyNumberListener) {
        this.context = context;
        this.handler = handler;
        inflater = LayoutInflater.from(context);
        this.goodsList = goodsList;
        this.onModifyNumberListener = onModifyNumberListener;
        isSelected = new HashMap<Integer, Boolean>();
        numbers = new HashMap<Integer, Integer>();
        // Must run after both maps exist and goodsList and handler are set, because it fills the
        // maps and posts through the handler.
        initData();
    }

    // 初始化isSelected和numbers集合
    private void initData() {
        for (int i = 0; i < goodsList.size(); i++) {
            getIsSelected().put(i, true);
            getNumbers().put(i, goodsList.get(i).getNumber());
        }
        Dlog.e("numbers:"+numbers.toString());
        Dlog.e("isSelected:"+isSelected.toString());

        // Message 10 carries the total as a Double. For example, two selected items priced "12.5"
        // with quantity 2 and "3" with quantity 1 post 28.0.
        handler.sendMessage(handler.obtainMessage(10, getTotalPrice()));
        Dlog.e("TotalPrice:"+getTotalPrice());
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * The static setters replace the maps that every instance and caller sees.
     */
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        HealthCareCarListViewAdapter.isSelected = isSelected;
    }

    public static HashMap<Integer, Integer> getNumbers() {
        return numbers;
    }

    public static void setNumbers(HashMap<Integer, Integer> numbers) {
        HealthCareCarListViewAdapter.numbers = numbers;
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
        // Position doubles as the id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MyViewHolder();
            convertView = inflater.inflate(R.layout.item_lv_health_care_cart, parent, false);
            viewHolder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
            viewHolder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
            viewHolder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            viewHolder.tv_goods_format = (TextView) convertView.findViewById(R.id.tv_goods_format);
            viewHolder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
            viewHolder.iv_minus = (ImageView) convertView.findViewById(R.id.iv_minus);
            viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            viewHolder.iv_plus = (ImageView) convertView.findViewById(R.id.iv_plus);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }

        // 复用的视图仍带着上一行的监听器，先移除以免改动其他行的选中状态
        viewHolder.cb_select.setOnCheckedChangeListener(null);
        // The listener was removed above and is re-attached in init, so setting the checkbox from
        // the map here does not fire it.
        viewHolder.cb_select.setChecked(getIsSelected().get(position));
        viewHolder.tv_number.setText(getNumbers().get(position).toString());

        if (getIsSelected().get(position)) {
            viewHolder.cb_select.setChecked(true);
        } else {
            viewHolder.cb_select.setChecked(false);
        }

        HealthCareCartGoods goods = goodsList.get(position);
        // xUtils loads the picture asynchronously into iv_picture, using a fixed upload path
        // joined with pic_a.
        x.image().bind(viewHolder.iv_picture, "http://203.0.113.10/app/all/Public/uploads/" + goods.getPic_a());
        viewHolder.tv_goods_name.setText(goods.getName());
        viewHolder.tv_goods_format.setText(goods.getInfo());
        // This overwrites the count set from numbers with the goods object's own count. The plus
        // and minus handlers update both, so they normally agree.
        viewHolder.tv_number.setText(goods.getNumber() + "");
        viewHolder.tv_goods_price.setText("¥ "+goods.getPrice());

        // Runs last, so the bind-time setChecked calls above happen while no checked-change
        // listener is attached.
        init(viewHolder,position);
        return convertView;
    }

    private void init(final MyViewHolder viewHolder, final int position) {
        // Stores the new flag, posts the recomputed total as message 10, and then posts every flag
        // as message 11, gathered in the map's iteration order.
        viewHolder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getIsSelected().put(position, true);
                getIsSelected().put(position, isChecked);
                // Setting the value the box already has does not fire onCheckedChanged again, so
                // this cannot recurse.
                viewHolder.cb_select.setChecked(getIsSelected().get(position));
                handler.sendMessage(handler.obtainMessage(10, getTotalPrice()));

                Iterator iterator = isSelected.entrySet().iterator();
                List<Boolean> array = new ArrayList<Boolean>();
                while (iterator.hasNext()){
                    Map.Entry entry = (Map.Entry) iterator.next();
                    Boolean val = (Boolean) entry.getValue();
                    array.add(val);
                }
                handler.sendMessage(handler.obtainMessage(11, array));
            }
        });

        // Captured at bind time. The empty checks below test this snapshot, while the count itself
        // is parsed from the current text on each click.
        final String strNumber = viewHolder.tv_number.getText().toString();
        viewHolder.iv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(strNumber)) {
                    // When the snapshot was empty, the display resets to 1 without touching the
                    // goods object, numbers, the total or the listener.
                    num = 1;
                    viewHolder.tv_number.setText(num+"");
                }else {
                    num = Integer.parseInt(viewHolder.tv_number.getText().toString());
                    // The quantity never drops below 1. At 1 a toast says the quantity cannot be
                    // 0, and nothing changes.
                    if (num>1){
                        num--;
                        viewHolder.tv_number.setText(String.valueOf(num));
                        Dlog.e("-:"+num);
                        goodsList.get(position).setNumber(num);
                        numbers.put(position, num);
                        handler.sendMessage(handler.obtainMessage(10, getTotalPrice()));
                        // For example, text "3" becomes 2: the goods object and numbers both store
                        // 2, the total is reposted, and the listener gets (goods id, 2).
                        onModifyNumberListener.onModifyNumber(goodsList.get(position).getId(), num);
                    }else {
                        Toast.makeText(context, "数量不能为0", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        viewHolder.iv_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(strNumber)){
                    num = 1;
                    viewHolder.tv_number.setText("1");
                }else {
                    num = Integer.parseInt(viewHolder.tv_number.getText().toString());
                    // There is no upper limit. Text "4" becomes 5 and goes through the same
                    // updates as the minus path.
                    num++;
                    viewHolder.tv_number.setText(String.valueOf(num));
                    Dlog.e("+:"+num);
                    goodsList.get(position).setNumber(num);
                    numbers.put(position, num);
                    handler.sendMessage(handler.obtainMessage(10, getTotalPrice()));
                    onModifyNumberListener.onModifyNumber(goodsList.get(position).getId(), num);
                }
            }
        });
    }

    /**
     * Sums price times quantity over the selected rows only. Price is parsed from its string and
     * quantity comes from the goods object, not from numbers. For example, a selected item at
     * "12.5" with 2 units and an unselected item give 25.0.
     */
    private double getTotalPrice() {
        double totalPrice = 0;
        double price = 0;
        int number = 0;
        for (int i = 0; i < goodsList.size(); i++) {
            HealthCareCartGoods goods = goodsList.get(i);
            if (getIsSelected().get(i)) {
                number = goods.getNumber();
                price = Double.valueOf(goods.getPrice());
                totalPrice += number * price;
            }
        }
        return totalPrice;
    }

    /**
     * Stored in the row view's tag, so a recycled view skips the findViewById calls.
     */
    static class MyViewHolder {
        public CheckBox cb_select;
        public ImageView iv_picture;
        public TextView tv_goods_name;
        public TextView tv_goods_format;
        public TextView tv_goods_price;
        public ImageView iv_minus;
        public TextView tv_number;
        public ImageView iv_plus;
    }

    /**
     * Called after each quantity change made by a minus or plus click, with the goods id and the
     * new count.
     */
    public interface onModifyNumberListener {
        void onModifyNumber(String goodsId, int num);
    }
}
