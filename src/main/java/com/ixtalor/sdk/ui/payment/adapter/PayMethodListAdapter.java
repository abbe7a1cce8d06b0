/*
 * Supplies payment-method rows to an AdapterView and tracks which single method is checked.
 * setDataChanged replaces the contents and addData appends one item, each followed by a refresh.
 * setItemCheck moves the check mark, and getSelected reads it back. getView reuses rows through a
 * ViewHolder stored in the row's tag.
 */
package com.ixtalor.sdk.ui.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.PayMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayMethodListAdapter extends BaseAdapter {

    /**
     * The adapter owns this list. getCurrentList hands out the live list, so outside edits appear
     * only after notifyDataSetChanged.
     */
    private final List<PayMethod> currentList = new ArrayList<>();

    public void addData(PayMethod payMethod) {
        currentList.add(payMethod);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    public List<PayMethod> getCurrentList() {
        return currentList;
    }

    @Override
    public PayMethod getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public PayMethod getSelected() {
        for (PayMethod method : currentList) {
            if (method.isChecked()) {
                return method;
            }
        }
        // With nothing checked, the first method counts as selected. An empty list returns null.
        return currentList.size() > 0 ? currentList.get(0) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context ctx = parent.getContext();
        PayMethod payMethod = currentList.get(position);
        ViewHolder holder;
        // Rows are inflated once with no parent and then reused through the tag. Later calls only
        // rebind the icon, title and check image.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx)
                    .inflate(ResHelper.getLayout(ctx, "xt_item_pay_method"), null);
            holder = new ViewHolder();
            holder.payMethodLogo = ResHelper.findViewById(convertView, "pay_method_logo");
            holder.payMethodTitle = ResHelper.findViewById(convertView, "pay_method_title");
            holder.payMethodCheck = ResHelper.findViewById(convertView, "pay_method_check");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.payMethodLogo.setImageResource(payMethod.getIcon());
        holder.payMethodTitle.setText(payMethod.getTitle());
        // A checked item shows the selected drawable, and every other item shows the normal one.
        int drawable = payMethod.isChecked() ? ResHelper.getDrawable(ctx, "xt_pay_sel")
                : ResHelper.getDrawable(ctx, "xt_wallet_pay_type_normal");
        holder.payMethodCheck.setImageResource(drawable);
        return convertView;
    }

    /**
     * Copies the given items into the adapter's own list, so it does not keep a reference to the
     * caller's list.
     */
    public void setDataChanged(List<PayMethod> list) {
        if (!currentList.isEmpty()) {
            currentList.clear();
        }
        currentList.addAll(list);
        notifyDataSetChanged();
    }
    public void setDataChanged(PayMethod... methods) {
        setDataChanged(Arrays.asList(methods));
    }

    /**
     * Checks only the item at pos and unchecks all others. An out-of-range pos such as -1 leaves
     * nothing checked, and getSelected then falls back to the first item.
     */
    public void setItemCheck(int pos) {
        for (int i = 0, l = currentList.size(); i < l; i++) {
            currentList.get(i).setChecked(i == pos);
        }
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        private ImageView payMethodLogo;
        private TextView payMethodTitle;
        private ImageView payMethodCheck;
    }
}
