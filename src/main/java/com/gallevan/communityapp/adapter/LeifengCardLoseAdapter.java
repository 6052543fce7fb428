/*
 * Lists card entries one per row, showing each item's number in a single TextView. getItem returns
 * the element and getItemId returns its position, so AdapterView click callbacks can fetch the
 * entry directly. Rows are recycled through the view passed in and looked up with ViewHolder.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.LeifengCardLose;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

public class LeifengCardLoseAdapter extends BaseAdapter {

    private Context context;
    private List<LeifengCardLose> leifengCardLoseList;
    private LayoutInflater inflater;

    public LeifengCardLoseAdapter(Context context, List<LeifengCardLose> leifengCardLoseList) {
        this.context = context;
        this.leifengCardLoseList = leifengCardLoseList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // An empty list gives a count of zero, so the ListView shows no rows.
        return leifengCardLoseList.size();
    }

    @Override
    public Object getItem(int i) {
        return leifengCardLoseList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A row is inflated only when no recycled view is offered; a reused row just gets its text
        // replaced.
        if (view == null) {
            view = inflater.inflate(R.layout.item_lv_leifengcard_lose, viewGroup, false);
        }
        TextView tv_bankCard = ViewHolder.get(view, R.id.tv_bankCard);
        LeifengCardLose leifengCardLose = leifengCardLoseList.get(i);
        tv_bankCard.setText(leifengCardLose.getNumber());
        return view;
    }
}
