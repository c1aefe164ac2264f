/*
 * Shows SchoolInfo names grouped by pinyin key, with a letter header on the first row of each
 * group and a highlight on one selected row. Grouping compares each row's key with the previous
 * row's key, so equal keys must be adjacent in the list. The constructor also records each group's
 * first index in alphaIndexer and sections.
 */
package com.example.misrobot.futuredoctor.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.misrobot.futuredoctor.Bean.SchoolInfo;
import com.example.misrobot.futuredoctor.R;

import java.util.HashMap;
import java.util.List;

public class ListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SchoolInfo> list;
    private HashMap<String, Integer> alphaIndexer;//用于存储拼音或字母首字母出现的位置
    private String[] sections;//存储存在的首字母
    /**
     * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;//用于点击后的背景色显示

    public ListAdapter(Context context, List<SchoolInfo> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;

        alphaIndexer = new HashMap<String, Integer>();//存放存在的汉语拼音首字母和与之对应的列表位置
        // Sized to the full list, so it holds a key only at each group's first index and null
        // elsewhere; e.g. keys A, A, B give sections [A, null, B] and alphaIndexer {A=0, B=2}.
        sections = new String[list.size()];//存放存在的汉语拼音首字母

        for (int i = 0; i < list.size(); i++) {
            String currentStr = list.get(i).getPinyin();
            // Row 0 is compared with a single space, so it starts a group unless its own key is a
            // space.
            String previousStr = (i - 1) >= 0 ? list.get(i - 1).getPinyin() : " ";

            if (!previousStr.equals(currentStr)) {
                String name = list.get(i).getPinyin();

                // If equal keys are not adjacent, a later group start overwrites the earlier index
                // for that key.
                alphaIndexer.put(name, i);

                sections[i] = name;
            }
        }
    }

    public void setSelectedPosition(int position) {
        // Only stores the index; rows show the new highlight when they are next bound, for example
        // after notifyDataSetChanged.
        selectedPosition = position;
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
        ViewHolder viewHolder = null;

        if (convertView == null) {
            // Inflated once per new row, with its views kept in a ViewHolder tag for reuse.
            convertView = inflater.inflate(R.layout.layout_list, null);
            viewHolder = new ViewHolder();
            viewHolder.alpha = convertView.findViewById(R.id.alpha);
            viewHolder.name = convertView.findViewById(R.id.name);
            viewHolder.ll_layout = convertView.findViewById(R.id.ll_list_layout);
            viewHolder.bg_view_one = convertView.findViewById(R.id.bg_view_one);
            viewHolder.bg_view_two = convertView.findViewById(R.id.bg_view_two);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(list.get(position).getName());
        String currentStr = list.get(position).getPinyin();
        String previousStr = (position - 1) >= 0 ? list.get(position - 1).getPinyin() : " ";

        if (!previousStr.equals(currentStr)) {
            // bg_view_one is shown above every group header except the one on row 0.
            if (position == 0)
                viewHolder.bg_view_one.setVisibility(View.GONE);
            else
                viewHolder.bg_view_one.setVisibility(View.VISIBLE);

            viewHolder.alpha.setVisibility(View.VISIBLE);
            viewHolder.alpha.setText(currentStr);
            viewHolder.bg_view_two.setVisibility(View.GONE);
        } else {
            viewHolder.bg_view_one.setVisibility(View.GONE);
            viewHolder.bg_view_two.setVisibility(View.GONE);
            // INVISIBLE, unlike GONE, keeps the space the header takes.
            viewHolder.alpha.setVisibility(View.INVISIBLE);
        }

        //处理点击后的背景色
        if (selectedPosition == position) {
            viewHolder.name.setTextColor(Color.BLACK);
            viewHolder.ll_layout.setBackgroundColor(Color.parseColor("#f2f2f2"));
        } else {
            viewHolder.name.setTextColor(Color.parseColor("#999999"));
            viewHolder.ll_layout.setBackgroundColor(Color.WHITE);
        }

        return convertView;
    }

    private class ViewHolder {
        LinearLayout ll_layout;
        TextView alpha;
        TextView name;

        View bg_view_one;
        View bg_view_two;
    }
}
