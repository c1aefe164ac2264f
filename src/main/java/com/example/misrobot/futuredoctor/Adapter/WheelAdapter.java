/*
 * Binds strings to a wheel view: each row inflates one item layout and shows the string at its
 * position in mList, which comes from the BaseWheelAdapter base class. Rows are reused through a
 * ViewHolder kept in the view's tag.
 */
package com.example.misrobot.futuredoctor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.misrobot.futuredoctor.R;
import com.wx.wheelview.adapter.BaseWheelAdapter;

public class WheelAdapter extends BaseWheelAdapter<String> {

    private Context mContext;

    public WheelAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    protected View bindView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.user_info_list_item, null);
            holder.textView = view.findViewById(R.id.item_name);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The position indexes mList directly, so it must be within the list's size.
        holder.textView.setText(mList.get(position));

        return view;
    }

    private class ViewHolder {
        TextView textView;
    }
}
