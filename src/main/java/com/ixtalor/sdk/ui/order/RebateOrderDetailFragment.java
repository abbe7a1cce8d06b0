/*
 * Shows one rebate application in full: a header with the game, amount, status icon and admin
 * remarks, a list of account details, and a footer with copyable order number, items and user
 * remarks. The order arrives as a Parcelable in the arguments, normally through with(), and
 * initData reads it and builds the header, rows and footer from it. initView must run first,
 * because initData fills the listView and submitButton that initView finds. The page is left
 * through two host-set callbacks: onBackCallback for the toolbar's back control and
 * onResubmitApplyCallback for the resubmit button, which is shown only for status 2.
 */
package com.ixtalor.sdk.ui.order;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.model.OrderDetailItemText;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;
import com.ixtalor.sdk.ui.order.adapter.RebateOrderDetailAdapter;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class RebateOrderDetailFragment extends BaseFragment {

    /**
     * Bundle key shared by with(), which writes the order, and initData, which reads it.
     */
    private static final String EXTRA_REBATE_ORDER = "rebate_order";

    /**
     * Holds only the middle rows built by getOrderDetailTextList; the header and footer are added
     * to the ListView separately.
     */
    private final RebateOrderDetailAdapter adapter = new RebateOrderDetailAdapter();
    private ListView listView;
    private TextView submitButton;
    private Runnable onBackCallback;
    /**
     * Receives the same order object this page was opened with when resubmit is tapped; while it
     * is null the button does nothing.
     */
    private OnConsumer<RebateApplyList> onResubmitApplyCallback;


    /**
     * Builds the footer: order number, recharge amount, requested items and the user's remarks,
     * each with its own copy action. Each copy action passes the same string that is shown, after
     * the same cleanup, to TextHelper.plainText, with a 复制成功! (copied) toast as its follow-up.
     */
    private View createFooterView(final RebateApplyList data) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with a null parent because ListView.addFooterView attaches it.
        final View footerView = inflater.inflate(ResHelper.getLayout(getActivity(), "xt_item_rebate_order_detail_footer"), null);
        final TextView orderDetailNo = findViewById(footerView, "order_detail_no");
        orderDetailNo.setText(data.getBtOrderNumber());
        final TextView orderDetailCopy = findViewById(footerView, "order_detail_copy");
        orderDetailCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(data.getBtOrderNumber(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功!");
                    }
                });
            }
        });
        final TextView orderRechargeAmount = findViewById(footerView, "order_recharge_amount");
        // With an empty recharge amount the field keeps the layout's text; otherwise the formatted
        // amount is shown after the currency symbol.
        if (TextHelper.isNotEmpty(data.getRechargeMoney())) {
            String amount = BigDecimalHelper.formatAmount(
                    BigDecimalHelper.format(data.getRechargeMoney()), 2, true, RoundingMode.DOWN);
            orderRechargeAmount.setText(String.format("%s%s", BigDecimalHelper.getCurrencySymbol(), amount));
        }
        final TextView orderPropContent = findViewById(footerView, "order_prop_content");
        final TextView orderPropCopy = findViewById(footerView, "order_prop_copy");
        // Removes every run of spaces, not only doubled ones, then trims other edge whitespace, so
        // " 10 x  gem " becomes "10xgem". Null or empty input becomes "", so the copy action below
        // gets a non-null string.
        final String applyProp = TextHelper.isNotEmpty(data.getApplyProp()) ?
                data.getApplyProp().replaceAll(" +", "").trim() : "";
        // With empty items the layout's default text stays, while the copy action is still
        // attached and receives the empty string.
        if (TextHelper.isNotEmpty(applyProp)) {
            orderPropContent.setText(applyProp);
        }
        orderPropCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(applyProp, new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功!");
                    }
                });
            }
        });
        final LinearLayout orderRemarksContainer = findViewById(footerView, "order_remarks_container");
        final TextView orderRemarksText = findViewById(footerView, "order_remarks_text");
        final TextView orderRemarksCopy = findViewById(footerView, "order_remarks_copy");
        // Same space stripping as the items text.
        final String remarks = TextHelper.isNotEmpty(data.getRemarks()) ?
                data.getRemarks().replaceAll(" +", "").trim() : "";
        // Unlike the items row, the remarks row is hidden outright when there is nothing to show.
        if (TextHelper.isNotEmpty(remarks)) {
            orderRemarksContainer.setVisibility(View.VISIBLE);
            orderRemarksText.setText(remarks);
        } else {
            orderRemarksContainer.setVisibility(View.GONE);
        }
        orderRemarksCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(remarks, new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功!");
                    }
                });
            }
        });
        return footerView;
    }

    /**
     * Builds the header: game name and logo, title, amount, status icon, admin remarks and their
     * time. The remarks block and its time row are both shown only when isShowAdminRemarks() is
     * true; their labels depend on the status and are set last by setOrderHeaderDetail.
     */
    private View createHeaderView(final RebateApplyList data) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View headerView = inflater.inflate(ResHelper.getLayout(getActivity(), "xt_item_rebate_order_detail_header"), null);
        final TextView gameName = findViewById(headerView, "rebate_order_game_name");
        gameName.setText(TextHelper.isNotEmpty(data.getGameName()) ? data.getGameName() : "");
        final ImageView gameLogo = findViewById(headerView, "rebate_order_game_logo");
        ImageManagerImpl.with().bind(gameLogo, data.getIcon());
        final TextView title = findViewById(headerView, "rebate_order_title");
        title.setText(data.getTitle());
        final TextView money = findViewById(headerView, "rebate_order_money");
        // Symbol and number go to getOrderAmount separately so that the symbol can be drawn
        // smaller.
        money.setText(getOrderAmount(
                BigDecimalHelper.getCurrencySymbol(),
                BigDecimalHelper.formatAmount(
                        BigDecimalHelper.format(data.getRechargeMoney()), 2, RoundingMode.DOWN)));
        final ImageView orderStatus = findViewById(headerView, "rebate_order_status");
        final LinearLayout remarksContainer = findViewById(headerView, "rebate_order_detail_remarks_container");
        remarksContainer.setVisibility(data.isShowAdminRemarks() ? View.VISIBLE : View.GONE);
        // Despite its name this TextView holds the remarks label, and setOrderHeaderDetail sets
        // its text.
        final TextView orderStatusDesc = findViewById(headerView, "rebate_order_detail_remarks");
        final TextView orderRemarks = findViewById(headerView, "rebate_order_detail_remarks_text");
        orderRemarks.setText(data.getAdminRemarks());
        final LinearLayout
                remarksTime = findViewById(headerView, "rebate_order_detail_remarks_time");
        remarksTime.setVisibility(data.isShowAdminRemarks() ? View.VISIBLE : View.GONE);
        final TextView remarksCopy = findViewById(headerView, "rebate_order_detail_copy");
        remarksCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(data.getAdminRemarks(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功!");
                    }
                });
            }
        });
        // Likewise this is the label beside the update time, filled by setOrderHeaderDetail.
        final TextView orderCompletedStatus = findViewById(headerView, "rebate_order_detail_completed_status");
        final TextView orderCompletedTime = findViewById(headerView, "rebate_order_detail_completed_time");
        orderCompletedTime.setText(data.getUpdateTime());
        // 设置其它头部属性
        setOrderHeaderDetail(orderStatus, orderStatusDesc, orderCompletedStatus, data);
        return headerView;
    }

    /**
     * Joins symbol and amount and shrinks only the symbol. For a one-character symbol S and amount
     * 12.50, the text S12.50 has S (indices 0 to 1) at 60% size and 12.50 (indices 1 to 6) at
     * normal size.
     */
    private SpannableString getOrderAmount(String symbol, String amount) {
        final SpannableString spannableString = new SpannableString(symbol + amount);
        spannableString.setSpan(new RelativeSizeSpan(0.6f), 0, symbol.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.0f), symbol.length(), (symbol + amount).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Maps the status code to an icon and the two header labels. 0 is pending, with blank labels;
     * 1 awaits grant, labelled review remarks and review time; 2 is rejected, labelled rejection
     * reason and rejection time; 3 is granted, labelled completion remarks and grant time. Any
     * other code clears the icon with resource 0 and blanks both labels.
     */
    private void setOrderHeaderDetail(ImageView image, TextView desc, TextView status, RebateApplyList data) {
        final Activity context = getActivity();
        switch (data.getStatus()) {
            case 0:
                desc.setText("");
                status.setText("");
                image.setImageResource(ResHelper.getDrawable(context, "xt_icon_rebate_order_pending"));
                break;
            case 1:
                desc.setText("审核备注");
                status.setText("审核时间");
                image.setImageResource(ResHelper.getDrawable(context, "xt_icon_rebate_order_wait_grant"));
                break;
            case 2:
                desc.setText("驳回原因");
                status.setText("驳回时间");
                image.setImageResource(ResHelper.getDrawable(context, "xt_icon_rebate_order_rejected"));
                break;
            case 3:
                desc.setText("完成备注");
                status.setText("发放时间");
                image.setImageResource(ResHelper.getDrawable(context, "xt_icon_rebate_order_grant"));
                break;
            default:
                image.setImageResource(0);
                desc.setText("");
                status.setText("");
                break;
        }
    }

    /**
     * Factory that stores the order under EXTRA_REBATE_ORDER; initData reads the order only from
     * there.
     */
    public static RebateOrderDetailFragment with(RebateApplyList data) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_REBATE_ORDER, data);
        final RebateOrderDetailFragment fragment = new RebateOrderDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_rebate_order_detail";
    }

    /**
     * Adds one label and value row per non-empty field, in a fixed order: 充值小号 (recharge
     * sub-account), 游戏区服 (game server), 角色名称 (role name), 角色ID (role ID), 创建时间 (creation time).
     * Empty fields are skipped, so with only a nickname and a role ID set the list has two rows,
     * nickname first.
     */
    public List<OrderDetailItemText> getOrderDetailTextList(RebateApplyList data) {
        final List<OrderDetailItemText> orderDetailList = new ArrayList<>();
        if (TextHelper.isNotEmpty(data.getNickname())) {
            orderDetailList.add(OrderDetailItemText.create("充值小号", data.getNickname()));
        }
        if (TextHelper.isNotEmpty(data.getGameServer())) {
            orderDetailList.add(OrderDetailItemText.create("游戏区服", data.getGameServer()));
        }
        if (TextHelper.isNotEmpty(data.getRoleName())) {
            orderDetailList.add(OrderDetailItemText.create("角色名称", data.getRoleName()));
        }
        if (TextHelper.isNotEmpty(data.getRoleId())) {
            orderDetailList.add(OrderDetailItemText.create("角色ID", data.getRoleId()));
        }
        if (TextHelper.isNotEmpty(data.getCreateTime())) {
            orderDetailList.add(OrderDetailItemText.create("创建时间", data.getCreateTime()));
        }
        return orderDetailList;
    }

    @Override
    protected void initData() {
        // Falls back to an empty bundle when no arguments were set, so getArguments() itself is
        // never dereferenced as null.
        final Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        final RebateApplyList data = bundle.getParcelable(EXTRA_REBATE_ORDER);
        // Header and footer are added before setAdapter, which older Android versions require for
        // ListView.
        listView.addHeaderView(createHeaderView(data));
        listView.addFooterView(createFooterView(data));
        listView.setAdapter(adapter);
        adapter.setDataChanged(getOrderDetailTextList(data));
        // Resubmission is offered only for status 2, the rejected state in setOrderHeaderDetail.
        submitButton.setVisibility(data.getStatus() == 2 ? View.VISIBLE : View.GONE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onResubmitApplyCallback != null) {
                    // Passes the order unchanged; in OrderListFragment it goes to
                    // resubmitRebateApply, which opens the apply form.
                    onResubmitApplyCallback.accept(data);
                }
            }
        });
    }

    @Override
    protected void initView(View view) {
        final MaterialToolBar toolBar = findViewById(view, "order_detail_toolbar");
        toolBar.setTitleSize(16.0f);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        listView = findViewById(view, "order_detail_list");
        submitButton = findViewById(view, "rebate_order_resubmit");
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    public void setOnResubmitApplyCallback(OnConsumer<RebateApplyList> onResubmitApplyCallback) {
        this.onResubmitApplyCallback = onResubmitApplyCallback;
    }
}
