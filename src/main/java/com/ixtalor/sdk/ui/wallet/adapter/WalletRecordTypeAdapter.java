/*
 * Provides a fixed set of three wallet record filters, each a pair of a display label and a key
 * ("all", "income", "expenditure"). Rows show only the label. Callers read the chosen key back
 * through getItem(position).second.
 */
package com.ixtalor.sdk.ui.wallet.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;

import java.util.ArrayList;
import java.util.List;

public class WalletRecordTypeAdapter extends BaseAdapter {

    /**
     * Filled only in the constructor, in a fixed order: position 0 is "all", 1 is "income" and 2
     * is "expenditure".
     */
    private final List<Pair<String, String>> currentList = new ArrayList<>();

    public WalletRecordTypeAdapter() {
        currentList.add(Pair.create("全部", "all"));
        currentList.add(Pair.create("收入", "income"));
        currentList.add(Pair.create("支出", "expenditure"));
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public Pair<String, String> getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses the same holder-in-tag recycling as the wallet details list: views are looked up once
     * per inflated row and reused afterwards.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    ResHelper.getLayout(parent.getContext(), "xt_item_wallet_record_type"),
                    null
            );
            holder = new ViewHolder();
            holder.typeName = ResHelper.findViewById(convertView, "xt_tv_wallet_type");
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // Only the label half of the pair is displayed; the key stays in the data for the caller.
        holder.typeName.setText(getItem(position).first);
        return convertView;
    }

    public static class ViewHolder {
        /**
         * Private, but the outer adapter can still read and write it because ViewHolder is nested
         * inside it.
         */
        private TextView typeName;
    }
}
