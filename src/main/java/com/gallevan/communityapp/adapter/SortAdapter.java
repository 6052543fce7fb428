/*
 * List adapter for communities grouped by first letter: every row shows the name, and only the
 * first row of each group shows a letter header. SectionIndexer is implemented by using the first
 * character's code as the section number. getView looks up a row's section and checks whether the
 * row is that section's first position. The list is expected to be sorted so each letter's rows
 * sit together, and updateListView swaps in a new list and redraws.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.Community;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

/**
 * 小区列表（按首字母分组）适配器
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

    private LayoutInflater inflater;
    private List<Community> list;

    public SortAdapter(Context context, List<Community> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void updateListView(List<Community> list) {
        // The adapter keeps the given list reference, so later changes to that list show up on the
        // next redraw.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_sort_community, parent, false);
        }
        TextView tv_letter = ViewHolder.get(convertView, R.id.tv_letter);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);

        Community community = list.get(position);
        //如果当前位置是该分类首字母第一次出现的位置，则显示字母
        int section = getSectionForPosition(position);
        // Example with sort letters A, A, B. Row 0 has section 65 and that section first appears
        // at 0, so row 0 shows A. Row 1 also maps to 0, so its header is hidden. Row 2 maps to 2
        // and shows B. Visibility is set both ways because rows are recycled.
        if (position == getPositionForSection(section)) {
            tv_letter.setVisibility(View.VISIBLE);
            tv_letter.setText(community.getSortLetters());
        } else {
            tv_letter.setVisibility(View.GONE);
        }
        tv_name.setText(community.getName());
        return convertView;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    @Override
    public int getSectionForPosition(int position) {
        // Returns the character code, so 'B' gives 66. sortLetters must be non-empty or charAt
        // throws.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置，没有时为 -1
     */
    @Override
    public int getPositionForSection(int section) {
        // Linear scan from the top, so the first match wins; it runs on every getView call.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
