/*
 * Shows order details as rows of title and text, each with an optional copy marker. setDataChanged
 * replaces the whole owned list and redraws it. getView inflates a row once, caches its three
 * views in a tagged ViewHolder, and on each bind sets the title, the description and the copy
 * view's visibility from the item.
 */
package com.ixtalor.sdk.ui.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.OrderDetailItemText;

import java.util.ArrayList;
import java.util.List;

public class RebateOrderDetailAdapter extends BaseAdapter {
    private final List<OrderDetailItemText> currentList = new ArrayList<>();

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public OrderDetailItemText getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, not item identifiers.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Context context = parent.getContext();
        OrderDetailItemText item = getItem(position);
        // Only a new row is inflated; recycled rows reuse the cached holder, and every field is
        // set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_item_rebate_order_detail"), null);
            holder = new ViewHolder();
            holder.titleView = ResHelper.findViewById(convertView, "order_detail_title");
            holder.contentView = ResHelper.findViewById(convertView, "order_detail_text");
            holder.copyView = ResHelper.findViewById(convertView, "order_detail_copy");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(item.getTitle());
        holder.contentView.setText(item.getDescription());
        // The copy view is shown or hidden per item; this adapter attaches no click handling to
        // it.
        holder.copyView.setVisibility(item.isShowCopy() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        private TextView titleView;
        private TextView contentView;
        private TextView copyView;
    }

    /**
     * Always replaces the rows; there is no append mode for detail lists.
     */
    public void setDataChanged(List<OrderDetailItemText> data) {
        currentList.clear();
        currentList.addAll(data);
        notifyDataSetChanged();
    }
}
