/*
 * Binds recharge orders to list rows for RechargeOrderListFragment. The adapter owns its row list,
 * which setDataChanged either replaces or extends before redrawing. getView inflates a row once,
 * keeps its TextViews in a ViewHolder stored as the view's tag, and on every bind writes the order
 * number, trimmed creation time, goods name, status text and colours, and amount. Tapping the
 * order number passes it to TextHelper.plainText, whose callback shows a confirmation toast.
 */
package com.ixtalor.sdk.ui.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.model.OrderList;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private final List<OrderList> currentList = new ArrayList<>();

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public OrderList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        final OrderList item = getItem(position);
        Context context = parent.getContext();
        // A fresh row is inflated and its views cached in the tag; a recycled row reuses the
        // cached holder, so every field must be set again below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_item_order_list"), null);
            holder.orderId = ResHelper.findViewById(convertView, "xt_tv_spend_order_id");
            holder.orderCreateTime = ResHelper.findViewById(convertView, "xt_tv_spend_order_create_time");
            holder.orderCommName = ResHelper.findViewById(convertView, "xt_tv_spend_order_comm_name");
            holder.orderStatus = ResHelper.findViewById(convertView, "xt_tv_spend_order_status");
            holder.orderAmount = ResHelper.findViewById(convertView, "xt_tv_spend_order_amount");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.orderId.setText(String.format("订单号：%s", item.getOrderNumber()));
        // Drop the last three characters (the seconds) of the creation time
        holder.orderCreateTime.setText(item.getCreateTime().substring(0, item.getCreateTime().length() - 3));
        holder.orderCommName.setText(String.format("购买游戏内%s商品", item.getOrderGoodsName()));
        // Only statuses 0, 1, 2 and 4 are mapped. Any other value, including 3, shows no status
        // text (as the order detail does) instead of the text left on a recycled row.
        switch (item.getStatus()) {
            case 0:
                holder.orderStatus.setText("待支付");
                holder.orderStatus.setTextColor(ResHelper.getColor(context, "xt_color_accent"));
                holder.orderAmount.setTextColor(ResHelper.getColor(context, "xt_color_accent"));
                break;
            case 1:
                holder.orderStatus.setText("交易成功");
                holder.orderStatus.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui2"));
                holder.orderAmount.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui"));
                break;
            case 2:
                holder.orderStatus.setText("交易失败");
                holder.orderStatus.setTextColor(ResHelper.getColor(context, "xt_color_accent"));
                holder.orderAmount.setTextColor(ResHelper.getColor(context, "xt_color_accent"));
                break;
            case 4:
                holder.orderStatus.setText("交易关闭");
                holder.orderStatus.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui2"));
                holder.orderAmount.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui"));
                break;
            default:
                holder.orderStatus.setText("");
                break;
        }
        // Amounts are shown with a leading minus, for example an amount of 6 becomes "-6".
        holder.orderAmount.setText(String.format("-%s", item.getOrderAmount()));
        // The listener is set on every bind so that a recycled row copies its current order, not
        // the one it was first built for.
        holder.orderId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(item.getOrderNumber(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功");
                    }
                });
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public TextView orderId;
        public TextView orderCreateTime;
        public TextView orderCommName;
        public TextView orderStatus;
        public TextView orderAmount;
    }

    /**
     * With setNewData true the list is cleared first, for example 10 rows plus a new page of 5
     * gives 5; with false the same call gives 15. A null data list throws at addAll.
     */
    public void setDataChanged(List<OrderList> data, boolean setNewData) {
        if (setNewData) currentList.clear();
        currentList.addAll(data);
        notifyDataSetChanged();
    }
}
