/*
 * Shows home services in a grid with a name, a second text and a price, and highlights one
 * selected cell. The selection lives in selectedPosition, which starts at -1 so that no cell
 * matches. Callers set it through setSelectedPosition and must then refresh the grid, because the
 * setter does not redraw. Each bind recomputes the background, so recycled cells never keep a
 * stale highlight.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.HomeService;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

/**
 * Describe :  HomeService GridView 适配器.
 */

public class HomeServiceGridViewAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private List<HomeService> homeServiceList;
    private int selectedPosition = -1;// 选中的位置

    public HomeServiceGridViewAdapter(Context context, List<HomeService> homeServiceList)
    {
        inflater = LayoutInflater.from(context);
        this.homeServiceList = homeServiceList;
    }

    @Override
    public int getCount()
    {
        return homeServiceList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // getItem returns the real element and getItemId returns the position, so AdapterView
        // callbacks can get the HomeService back.
        return homeServiceList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public void setSelectedPosition(int position)
    {
        // Only the index is stored; the highlight appears once getView runs again, for example
        // after notifyDataSetChanged.
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_gv_home_service, parent, false);
        }

        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
        TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);

        HomeService homeService = homeServiceList.get(position);
        tv_name.setText(homeService.getName());
        // The second text line is filled from the money field, while the price is a separate field
        // prefixed with "¥ ".
        tv_content.setText(homeService.getMoney());
        tv_price.setText("¥ " + homeService.getPrice());

        // Both branches set a background because a recycled cell may have been the highlighted
        // one. With selectedPosition 2, only row 2 gets grayC7 and every other row is reset to
        // white.
        if (selectedPosition == position)
        {
            convertView.setBackgroundResource(R.color.grayC7);
        } else
        {
            convertView.setBackgroundResource(R.color.white);
        }

        return convertView;
    }
}
