/*
 * Lists expense records grouped by month. Each outer row shows a month heading and a nested
 * MyListView filled by a new inner MyAdapter over that record's Info entries, and months with a
 * null or empty Info list are hidden. getView sets the shared infoList field, and the inner
 * adapter copies it into its own final list when it is constructed. So each nested adapter must be
 * created right after infoList is assigned for that row. The nested rows are all disabled, so they
 * cannot be clicked.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.ExpenseRecord;
import com.gallevan.communityapp.util.ViewHolder;
import com.gallevan.communityapp.view.MyListView;

import java.util.List;

public class ExpenseRecordListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ExpenseRecord> expenseRecordList;
    /**
     * Holds the entries of the record bound most recently. It is correct for a row only between
     * getView assigning it and the nested adapter for that row being created.
     */
    private List<ExpenseRecord.Info> infoList;

    public ExpenseRecordListViewAdapter(Context context, List<ExpenseRecord> expenseRecordList) {
        inflater = LayoutInflater.from(context);
        this.expenseRecordList = expenseRecordList;
    }

    @Override
    public int getCount() {
        return expenseRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_expense_record, parent, false);
        }
        TextView tv_month = ViewHolder.get(convertView, R.id.tv_month);
        MyListView lv = ViewHolder.get(convertView, R.id.lv);

        ExpenseRecord expenseRecord = expenseRecordList.get(position);
        infoList = expenseRecord.getInfo();

        // With a null or empty list both views become GONE. A recycled view that showed another
        // month therefore shows nothing stale and takes up no height.
        if (infoList != null && infoList.size()>0){
            tv_month.setVisibility(View.VISIBLE);
            lv.setVisibility(View.VISIBLE);
            tv_month.setText(expenseRecord.getTime());
            // A new nested adapter is built on every bind, so it always reflects the infoList just
            // read.
            lv.setAdapter(new MyAdapter());
        }else {
            tv_month.setVisibility(View.GONE);
            lv.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * An inner, non-static class, so it uses the outer inflater and reads the outer infoList once,
     * when it is constructed.
     */
    public class MyAdapter extends BaseAdapter{

        // 创建时的记录列表，避免后续行覆盖
        private final List<ExpenseRecord.Info> itemList = infoList;

        @Override
        public int getCount() {
            // Counts the list captured at construction, so later binds of other outer rows do not
            // change it.
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_lv_expense_record_item, parent, false);
            }
            TextView tv_from = ViewHolder.get(convertView, R.id.tv_from);
            TextView tv_money = ViewHolder.get(convertView, R.id.tv_money);
            TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);

            ExpenseRecord.Info info = itemList.get(position);
            // The Info state value fills the "from" column.
            tv_from.setText(info.getState());
            tv_money.setText(info.getMoney());
            tv_time.setText(info.getAdd_time());
            return convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Together with isEnabled returning false for every position, this makes the nested
            // rows unselectable and unclickable.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
