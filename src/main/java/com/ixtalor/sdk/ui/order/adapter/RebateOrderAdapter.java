/*
 * Binds rebate applications to list rows. setDataChanged fills an owned list, either replacing or
 * appending. getView recycles rows through a tagged ViewHolder and fills in the game, title,
 * sub-account nickname, time and amount with currency symbol. setOrderStatus turns the status code
 * into a colour, a label and an optional note line built by getOrderRemarksText.
 */
package com.ixtalor.sdk.ui.order.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class RebateOrderAdapter extends BaseAdapter {
    private final List<RebateApplyList> currentList = new ArrayList<>();

    /**
     * Admin remarks take precedence and are shown under the given label. Otherwise the user's
     * remarks are shown under "备注". Every "&nbsp;" is removed outright, not turned into a space.
     * Returns "" when both remarks are empty.
     */
    private String getOrderRemarksText(String label, String adminRemarks, String remarks) {
        // For example, label "驳回原因" with admin remarks "a&nbsp;b" gives "驳回原因：ab", and the user's
        // remarks are then ignored.
        if (TextHelper.isNotEmpty(adminRemarks)) {
            return String.format("%s：%s", label, adminRemarks.replaceAll("&nbsp;", ""));
        } else if (TextHelper.isNotEmpty(remarks)) {
            return String.format("备注：%s", remarks.replaceAll("&nbsp;", ""));
        } else {
            return "";
        }
    }

    /**
     * Sets status colour and text and the note line for one row; statuses 0 to 3 are mapped, and
     * any other value gets a transparent colour, empty text and a hidden note.
     */
    private void setOrderStatus(Context context, ViewHolder holder, RebateApplyList item) {
        int statusColor;
        String statusText = "";
        String orderNoteText = "";
        switch (item.getStatus()) {
            case 0:
                statusColor = Color.parseColor("#14d073");
                statusText = "待审核";
                // Empty admin remarks are passed so that a pending application can only show the
                // user's own remarks.
                orderNoteText = getOrderRemarksText("", "", item.getRemarks());
                break;
            case 1:
                statusColor = Color.parseColor("#40a0f6");
                statusText = "等待厂商发放";
                orderNoteText = getOrderRemarksText("审核备注", item.getAdminRemarks(), item.getRemarks());
                break;
            case 2:
                statusColor = Color.parseColor("#333333");
                statusText = "已驳回";
                orderNoteText = getOrderRemarksText("驳回原因", item.getAdminRemarks(), item.getRemarks());
                break;
            case 3:
                statusColor = ResHelper.getColor(context, "xt_color_accent");
                statusText = "已发放";
                orderNoteText = getOrderRemarksText("完成备注", item.getAdminRemarks(), item.getRemarks());
                break;
            default:
                statusColor = Color.TRANSPARENT;
        }
        // Colour, text and note are written on every bind, so a recycled row never keeps the
        // previous row's status.
        holder.orderStatus.setTextColor(statusColor);
        holder.orderStatus.setText(statusText);
        // The note line collapses when there is nothing to show.
        holder.orderNote.setVisibility(TextHelper.isNotEmpty(orderNoteText) ? View.VISIBLE : View.GONE);
        holder.orderNote.setText(orderNoteText);
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public RebateApplyList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Context context = parent.getContext();
        final RebateApplyList item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_item_rebate_order"), null);
            holder = new ViewHolder();
            holder.serviceName = ResHelper.findViewById(convertView, "rebate_service");
            holder.orderStatus = ResHelper.findViewById(convertView, "rebate_status");
            holder.gameLogo = ResHelper.findViewById(convertView, "rebate_game_logo");
            holder.gameName = ResHelper.findViewById(convertView, "rebate_game_name");
            holder.childId = ResHelper.findViewById(convertView, "rebate_child_id");
            holder.orderNote = ResHelper.findViewById(convertView, "rebate_note");
            holder.orderTime = ResHelper.findViewById(convertView, "rebate_time");
            holder.orderAmount = ResHelper.findViewById(convertView, "rebate_amount");
            holder.orderSymbol = ResHelper.findViewById(convertView, "rebate_symbol");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.serviceName.setText(item.getGameName());
        setOrderStatus(context, holder, item);
        // Loads the game icon from the item's icon value into the row's ImageView.
        ImageManagerImpl.with().bind(holder.gameLogo, item.getIcon());
        holder.gameName.setText(item.getTitle());
        // An empty title hides its view instead of leaving a blank line.
        holder.gameName.setVisibility(TextHelper.isNotEmpty(item.getTitle()) ? View.VISIBLE : View.GONE);
        holder.childId.setText(String.format("小号：%s", item.getNickname()));
        holder.orderTime.setText(item.getCreateTime());
        // The recharge money is normalised to a Number, then formatted to two decimals with
        // RoundingMode.DOWN, which rounds toward zero rather than up.
        Number rechargeMoney = BigDecimalHelper.format(item.getRechargeMoney());
        holder.orderAmount.setText(BigDecimalHelper.formatAmount(rechargeMoney, 2, RoundingMode.DOWN));
        holder.orderSymbol.setText(BigDecimalHelper.getCurrencySymbol());
        return convertView;
    }

    /**
     * Single-argument form always replaces the current rows.
     */
    public void setDataChanged(List<RebateApplyList> data) {
        setDataChanged(data, true);
    }

    /**
     * With setNewData false the new items are appended after the existing ones; either way the
     * list is redrawn.
     */
    public void setDataChanged(List<RebateApplyList> data, boolean setNewData) {
        if (setNewData) currentList.clear();
        currentList.addAll(data);
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        public TextView serviceName;
        public TextView orderStatus;
        public ImageView gameLogo;
        public TextView gameName;
        public TextView childId;
        public TextView orderNote;
        public TextView orderTime;
        public TextView orderAmount;
        public TextView orderSymbol;
    }
}
