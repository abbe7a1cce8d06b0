/*
 * Hosts a two-tab order screen, recharge orders and rebate orders, and swaps the tab area for a
 * detail page when an entry is picked. The tab fragments report picks through listeners set in
 * createPageAdapter. Each start method then hides orderListContainer, shows orderDetailContainer
 * and replaces that container's content with a detail fragment. Each detail fragment gets a back
 * callback that restores the list and removes the fragment, and a rebate detail can pass its order
 * on to resubmitRebateApply, which puts an apply form in the same container. initView must run
 * before initData, since initData uses the viewPager that initView finds.
 */
package com.ixtalor.sdk.ui.order;

import android.app.Fragment;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.tabs.TabLayout;
import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;
import com.ixtalor.sdk.ui.rebate.RebateApplyFragment;

public class OrderListFragment extends BaseFragment {

    /**
     * Shares the screen with orderListContainer: every start method and back callback here sets
     * one of them VISIBLE and the other GONE.
     */
    private FrameLayout orderDetailContainer;
    private LinearLayout orderListContainer;
    private ViewPager viewPager;
    /**
     * Run when the toolbar image is tapped; while it is null the tap does nothing, so the host
     * decides how to leave this screen.
     */
    private Runnable onBackCallback;


    /**
     * Builds the two pages in tab order: index 0 is the recharge list, titled 充值订单 (recharge
     * orders), and index 1 is the rebate list, titled 返利订单 (rebate orders). Each page fragment is
     * created with its listener already wired to this fragment's detail methods.
     */
    private FragmentPageAdapter createPageAdapter() {
        return new FragmentPageAdapter(getChildFragmentManager())
                .setDataChanged(new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        RechargeOrderListFragment fragment = new RechargeOrderListFragment();
                        fragment.setOnStartRechargeOrderDetailListener(new OnConsumer<String>() {
                            @Override
                            public void accept(String orderNumber) {
                                startRechargeOrderDetail(orderNumber);
                            }
                        });
                        return fragment;
                    }

                    @Override
                    public String createTitle() {
                        return "充值订单";
                    }
                }, new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        RebateOrderTypeFragment fragment = new RebateOrderTypeFragment();
                        fragment.setOnStartOrderDetailListener(new OnConsumer<RebateApplyList>() {
                            @Override
                            public void accept(RebateApplyList data) {
                                startRebateOrderDetail(data);
                            }
                        });
                        return fragment;
                    }

                    @Override
                    public String createTitle() {
                        return "返利订单";
                    }
                });
    }

    /**
     * Opens the rebate apply form for an order passed up from a rebate detail. It replaces
     * whatever sits in orderDetailContainer, so the detail fragment is swapped out rather than
     * stacked, and back from the form returns straight to the tab list, not to the detail.
     */
    private void resubmitRebateApply(final RebateApplyList data) {
        orderListContainer.setVisibility(View.GONE);
        orderDetailContainer.setVisibility(View.VISIBLE);
        final RebateApplyFragment fragment = new RebateApplyFragment();
        fragment.setArguments(RebateApplyFragment.toBundle(data, true));
        getChildFragmentManager().beginTransaction()
                .replace(orderDetailContainer.getId(), fragment)
                .commitAllowingStateLoss();
        // A commit is only scheduled, so a callback set right after it is already in place when
        // the transaction runs.
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                orderListContainer.setVisibility(View.VISIBLE);
                // Clears the container's views at once as well as removing the fragment, so the
                // old page disappears before the scheduled removal runs.
                orderDetailContainer.removeAllViews();
                orderDetailContainer.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        });
    }

    private void startRebateOrderDetail(RebateApplyList data) {
        orderListContainer.setVisibility(View.GONE);
        orderDetailContainer.setVisibility(View.VISIBLE);
        // with() stores the order in the fragment's arguments, and the detail reads it back from
        // there in its initData.
        final RebateOrderDetailFragment fragment = RebateOrderDetailFragment.with(data);
        getChildFragmentManager().beginTransaction()
                .replace(orderDetailContainer.getId(), fragment)
                .commitAllowingStateLoss();
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                orderListContainer.setVisibility(View.VISIBLE);
                orderDetailContainer.removeAllViews();
                orderDetailContainer.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        });
        // Only the rebate detail offers resubmission; the order it hands back goes to
        // resubmitRebateApply.
        fragment.setOnResubmitApplyCallback(new OnConsumer<RebateApplyList>() {
            @Override
            public void accept(RebateApplyList data) {
                resubmitRebateApply(data);
            }
        });

    }

    /**
     * Same container swap as the rebate path, but the recharge detail is keyed only by the order
     * number string, packed by RechargeOrderDetailFragment.toBundle.
     */
    private void startRechargeOrderDetail(String orderNumber) {
        orderListContainer.setVisibility(View.GONE);
        orderDetailContainer.setVisibility(View.VISIBLE);
        final RechargeOrderDetailFragment fragment = new RechargeOrderDetailFragment();
        fragment.setArguments(RechargeOrderDetailFragment.toBundle(orderNumber));
        getChildFragmentManager().beginTransaction()
                .replace(orderDetailContainer.getId(), fragment)
                .commitAllowingStateLoss();
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                orderListContainer.setVisibility(View.VISIBLE);
                orderDetailContainer.removeAllViews();
                orderDetailContainer.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        });
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_order_list";
    }

    @Override
    protected void initData() {
        final FragmentPageAdapter pageAdapter = createPageAdapter();
        viewPager.setAdapter(pageAdapter);
        // Passes the page count, 2 here, as the offscreen limit, which asks the pager to keep both
        // tab pages alive while switching.
        viewPager.setOffscreenPageLimit(pageAdapter.getCount());
    }

    @Override
    protected void initView(View view) {
        orderListContainer = findViewById(view, "order_list_container");
        orderDetailContainer = findViewById(view, "order_detail_container");
        // An ImageView used as the back control; it only forwards to onBackCallback.
        ImageView orderToolbar = findViewById(view, "order_list_toolbar");
        orderToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        final TabLayout tabLayout = findViewById(view, "order_list_tab");
        tabLayout.setTabIndicatorFullWidth(false);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        // Text size and padding are given in dp and converted to pixels for the current display:
        // 14 dp text and 10 dp padding on each side.
        tabLayout.setTabTextSize(DisplayHelper.dp2px(getActivity(), 14));
        tabLayout.setTabPaddingEnd(DisplayHelper.dp2px(getActivity(), 10));
        tabLayout.setTabPaddingStart(DisplayHelper.dp2px(getActivity(), 10));
        int colorAccent = ResHelper.getColor(getActivity(), "xt_color_accent");
        // Unselected tabs use grey #666666; the selected tab uses the accent colour looked up by
        // resource name.
        tabLayout.setTabTextColors(Color.parseColor("#666666"), colorAccent);
        // 使用TabLayout和ViewPager关联
        viewPager = findViewById(view, "order_list_view_pager");
        tabLayout.setupWithViewPager(viewPager);
    }


    /**
     * The click listener reads this field on each tap, so a callback set or replaced later takes
     * effect on the next tap.
     */
    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

}
