package com.ixtalor.sdk.ui.welfare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.WelfareList;

import java.util.ArrayList;
import java.util.List;

public class WelfareListAdapter extends BaseAdapter {

    private final List<WelfareList> currentList = new ArrayList<>();

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        return currentList.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public WelfareList getItem(int position) {
        return currentList.get(position);
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced.
        return position;
    }

    /**
     * Get a View that displays the data at the specified position in the data set. The row is
     * inflated from the "xt_item_welfare_list" layout and reused through a {@link ViewHolder}.
     *
     * @param position    The position of the item within the adapter's data set of the item whose view
     *                    we want.
     * @param convertView The old view to reuse, if possible.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WelfareList item = getItem(position);
        final Context context = parent.getContext();
        ViewHolder holder;
        if (null == convertView) {
            // With a null root, the row's own layout parameters are not applied.
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_item_welfare_list"), null);
            holder = new ViewHolder();
            holder.welfareIcon = ResHelper.findViewById(convertView, "xt_iv_icon");
            holder.welfareTitle = ResHelper.findViewById(convertView, "xt_tv_title");
            convertView.setTag(holder);
        } else {
            // A recycled row always carries the ViewHolder set as its tag when it was inflated, so
            // the cast holds only while this adapter alone supplies these rows.
            holder = (ViewHolder) convertView.getTag();
        }
        // The icon is bound on every call, not only on inflation, because a recycled row still
        // shows the previous item's image.
        ImageManagerImpl.with().bind(holder.welfareIcon, item.getImage(), ApplicationWrapper.getImageDefaultOption());
        holder.welfareTitle.setText(item.getTitle());
        return convertView;
    }

    /**
     * Replaces the whole list rather than appending. An empty list clears the rows; a null list
     * throws from addAll. Elements are copied, so later edits to the caller's list show only after
     * another call.
     */
    public void setDataChanged(List<WelfareList> list) {
        if (!currentList.isEmpty()) {
            currentList.clear();
        }
        currentList.addAll(list);
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        private ImageView welfareIcon;
        private TextView welfareTitle;
    }
}
