/*
 * Builds a four-tab pager of rebate order lists, one per review status, and routes a tapped record
 * to whichever detail listener is set at that moment. initView wires the tab bar to the pager and
 * initData then installs the adapter, so initData depends on the viewPager assigned in initView.
 * The tab index doubles as the status passed to each list.
 */
package com.ixtalor.sdk.ui.order;

import android.app.Fragment;
import android.graphics.Color;
import android.view.View;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.tabs.TabLayout;
import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;

import java.util.ArrayList;
import java.util.List;

/**
 * The rebate order tab: one list per review status (0 待审核, 1 待发放, 2 已驳回, 3 已发放), each
 * a RebateOrderListFragment. A tapped record goes to the detail listener set by the order centre.
 */
public class RebateOrderTypeFragment extends BaseFragment {

    /**
     * Index i is both the tab title and the status given to RebateOrderListFragment.with, so
     * reordering these entries changes which status each tab requests.
     */
    private static final String[] STATUS_TITLES = {"待审核", "待发放", "已驳回", "已发放"};

    private ViewPager viewPager;
    private OnConsumer<RebateApplyList> onStartOrderDetailListener;

    private FragmentPageAdapter createPageAdapter() {
        List<OnFragmentResult> pages = new ArrayList<>();
        for (int i = 0; i < STATUS_TITLES.length; i++) {
            // Copies the loop index into a final local so each anonymous page keeps its own
            // status; for example the third page gets 2 and is titled 已驳回.
            final int status = i;
            pages.add(new OnFragmentResult() {
                @Override
                public Fragment createFragment() {
                    return RebateOrderListFragment.with(status)
                            .setOnItemClickListener(new OnConsumer<RebateApplyList>() {
                                @Override
                                public void accept(RebateApplyList data) {
                                    // The field is read at tap time, not when the page is built,
                                    // so a listener set after initData still receives taps; with
                                    // none set the tap is dropped.
                                    if (onStartOrderDetailListener != null) {
                                        onStartOrderDetailListener.accept(data);
                                    }
                                }
                            });
                }

                @Override
                public String createTitle() {
                    return STATUS_TITLES[status];
                }
            });
        }
        // Each page's fragment comes from createFragment; the child fragment manager is used
        // because the lists live inside this fragment.
        return new FragmentPageAdapter(getChildFragmentManager()).setDataChanged(pages);
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_rebate_order_type";
    }

    @Override
    protected void initView(View view) {
        TabLayout tabLayout = findViewById(view, "rebate_order_type_tab");
        tabLayout.setTabTextSize(DisplayHelper.dp2px(getActivity(), 13));
        tabLayout.setTabTextColors(Color.parseColor("#666666"), ResHelper.getColor(getActivity(), "xt_color_accent"));
        viewPager = findViewById(view, "rebate_order_type_view_pager");
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initData() {
        FragmentPageAdapter pageAdapter = createPageAdapter();
        viewPager.setAdapter(pageAdapter);
        // The limit equals the page count, 4 here, so it keeps covering every page if titles are
        // added.
        viewPager.setOffscreenPageLimit(pageAdapter.getCount());
    }

    public void setOnStartOrderDetailListener(OnConsumer<RebateApplyList> onStartOrderDetailListener) {
        this.onStartOrderDetailListener = onStartOrderDetailListener;
    }
}
