/*
 * Shows wallet transaction records in a list, one row per WalletRecordList item, with its title,
 * amount, type and creation time in four text views. Each row layout is inflated once and its
 * views are cached in a ViewHolder stored as the row's tag. After that the row is only rebound to
 * a new item when the list recycles it. Callers push data through setDataChanged, which either
 * replaces or appends to the stored records and then asks the list to redraw.
 */
package com.ixtalor.sdk.ui.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.WalletRecordList;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailsAdapter extends BaseAdapter {

    /**
     * Backing store read by getCount, getItem and getView. Only setDataChanged changes it, and it
     * does so by clearing and refilling, so the list object itself is never swapped.
     */
    private final List<WalletRecordList> currentList = new ArrayList<>();

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public WalletRecordList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever records are replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        final WalletRecordList item = getItem(position);
        final ViewHolder holder;
        // A fresh row inflates the layout and looks up its views once. A recycled row reuses the
        // holder saved in its tag, so it skips the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            // The layout is resolved by resource name at runtime. With a null root, the layout
            // params of the XML root are not applied against the parent.
            convertView = LayoutInflater.from(context).inflate(
                    ResHelper.getLayout(context, "xt_item_wallet_record"),
                    null
            );
            holder.tvType = ResHelper.findViewById(convertView, "xt_tv_type");
            holder.tvAmount = ResHelper.findViewById(convertView, "xt_tv_amount");
            holder.tvMode = ResHelper.findViewById(convertView, "xt_tv_mode");
            holder.tvTime = ResHelper.findViewById(convertView, "xt_tv_time");
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Every field is set on each bind because a recycled row still shows the previous item's
        // text. The item's title goes to tvType and its type goes to tvMode.
        holder.tvType.setText(item.getTitle());
        holder.tvAmount.setText(item.getAmount());
        holder.tvMode.setText(item.getType());
        holder.tvTime.setText(item.getCreateTime());
        return convertView;
    }

    /**
     * With setNewData true, the new list replaces the old one: 20 stored records plus a list of 10
     * leaves 10. With false, the list is appended: 20 plus 10 gives 30. A null list throws from
     * addAll.
     */
    public void setDataChanged(List<WalletRecordList> list, boolean setNewData) {
        if (setNewData) {
            currentList.clear();
        }
        currentList.addAll(list);
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public TextView tvAmount;
        public TextView tvMode;
        public TextView tvTime;
        public TextView tvType;
    }
}
