/*
 * Lists plain strings, one per row, and highlights the row at the selected position with black
 * text on a grey background; other rows get grey text on white.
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

import com.example.misrobot.futuredoctor.R;

import java.util.List;

/**
 * 注册用户界面列表适配器
 */

public class RegisterUserAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> listData;
    /**
     * -1 matches no row, so nothing is highlighted at first.
     */
    private int selectedPosition = -1;//用于点击后的背景色显示

    public RegisterUserAdapter(Context context, List<String> list) {
        this.inflater = LayoutInflater.from(context);
        this.listData = list;
    }

    public void setSelectedPosition(int position) {
        // Only stores the index; rows pick it up when they are next bound.
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public String getItem(int position) {
        return listData.get(position);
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
            convertView = inflater.inflate(R.layout.register_list, null);
            viewHolder = new ViewHolder();
            viewHolder.data = convertView.findViewById(R.id.tv_name);
            viewHolder.ll_layout = convertView.findViewById(R.id.ll_register_layout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.data.setText(listData.get(position));

        //处理点击后的背景色
        if (selectedPosition == position) {
            viewHolder.data.setTextColor(Color.BLACK);
            viewHolder.ll_layout.setBackgroundColor(Color.parseColor("#f2f2f2"));
        } else {
            viewHolder.data.setTextColor(Color.parseColor("#999999"));
            viewHolder.ll_layout.setBackgroundColor(Color.WHITE);
        }

        return convertView;
    }

    private class ViewHolder {
        LinearLayout ll_layout;
        TextView data;
    }
}
