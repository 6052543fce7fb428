/*
 * Lists Leifeng honour point records as rows of a ListView, one text line set each for the
 * description, the points and the time. Rows are recycled through convertView and filled from
 * integralList by position. The list is kept by reference, so the caller's later edits are seen by
 * getCount and getView.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.LeifengIntegral;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

/**
 * 雷锋荣誉 列表适配器
 */
public class LeifengIntegralAdapter extends BaseAdapter {
    private Context context;
    // 雷锋荣誉 列表
    private List<LeifengIntegral> integralList;
    private LayoutInflater inflater;

    //------------------------------------------------------------------

    public LeifengIntegralAdapter(Context context, List<LeifengIntegral> integralList) {
        this.context = context;
        this.integralList = integralList;
        // The inflater is created once and reused for each row that needs a new view.
        this.inflater = LayoutInflater.from(context);
    }

    //------------------------------------------------------------------

    @Override
    public int getCount() {
        return integralList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the record itself and getItemId returns the position. An id therefore
        // stays tied to a record only while the list order does not change.
        return integralList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view. attachToRoot is false because
        // the ListView adds the row itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_integral_record, parent, false);
        }
        //-----------------------------------------
        TextView tv_integralName = ViewHolder.get(convertView, R.id.tv_integralName);
        TextView tv_integralNum = ViewHolder.get(convertView, R.id.tv_integralNum);
        TextView tv_integralData = ViewHolder.get(convertView, R.id.tv_integralData);
        //获取列表项
        LeifengIntegral leifengIntegral = integralList.get(position);
        // All three text views are overwritten from the current record, so a recycled row shows
        // nothing left over from its earlier record.
        tv_integralName.setText(leifengIntegral.getInfo());
        tv_integralNum.setText(leifengIntegral.getIntegral());
        tv_integralData.setText(leifengIntegral.getAdd_time());
        //-----------------------------------------

        return convertView;
    }
}
