/*
 * Shows the welfare list that the server returns in a grid. initData requests the list. A success
 * code of 1 with a non-empty list fills the adapter. An empty list, any other code, an error or a
 * cancellation hides the grid and shows the no-data layout with a placeholder message. The network
 * callbacks use the view fields that initView assigns, so they rely on initView having run before
 * a response arrives. Tapping any item opens a dialog whose confirm button opens an external app
 * at its homepage.
 */
package com.ixtalor.sdk.ui.welfare;

import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.model.WelfareList;
import com.ixtalor.sdk.ui.welfare.adapter.WelfareListAdapter;

import java.util.List;

/**
 * 包名      : com.ixtalor.sdk.ui.welfare
 * 描述      : 福利
 */
public class WelfareFragment extends BaseFragment {

    /**
     * Created with the fragment and attached to the grid in initView, so data set in onSuccess
     * shows up through this same adapter.
     */
    private final WelfareListAdapter adapter = new WelfareListAdapter();

    private GridView gridView;

    private TextView tvNoData;

    private RelativeLayout layoutNoDataRoot;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_welfare";
    }

    @Override
    protected void initData() {
        // The callback's prepare step parses the raw response string before onSuccess runs.
        ClientRequest.with().post(HostConstants.getWelfare, new Callback.PrepareCallback<String, ResultBody<List<WelfareList>>>() {

            @Override
            public void onSuccess(ResultBody<List<WelfareList>> welfareInfoResultBody) {
                if (welfareInfoResultBody.getCode() == 1){
                    List<WelfareList> data = welfareInfoResultBody.getData();
                    // A null or empty list is treated like a failure and shows the same no-data
                    // state.
                    if (data==null||data.isEmpty()){
                        gridView.setVisibility(View.GONE);
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        tvNoData.setText("敬请期待");
                        return;
                    }
                    // Only the grid is made visible here; the no-data layout's visibility is not
                    // changed on this path.
                    gridView.setVisibility(View.VISIBLE);
                    adapter.setDataChanged(data);
                }else {
                    gridView.setVisibility(View.GONE);
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    tvNoData.setText("敬请期待");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e(ex.getMessage());
                gridView.setVisibility(View.GONE);
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                tvNoData.setText("敬请期待");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e(cex.getMessage());
                gridView.setVisibility(View.GONE);
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                tvNoData.setText("敬请期待");

            }

            @Override
            public ResultBody<List<WelfareList>> prepare(String result) throws Throwable {
                return WelfareList.format(result);
            }
        });
    }

    private void showAlertDialog() {
        MsgAlertDialog.Builder builder = new MsgAlertDialog.Builder();
        builder.setTitle("提示").setMessage("前往APP查看更多福利").
                setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // String.format puts "homepage" into the placeholder of the URL pattern
                        // from Constant.getAppAuthUrl before the external app is opened.
                        Constant.start3011APP(getActivity(), String.format(Constant.getAppAuthUrl(), "homepage"));
                    }
                }).show(getChildFragmentManager());
    }

    @Override
    protected void initView(View rootView) {
        // Views and drawables are looked up by resource name rather than by generated id
        // constants.
        MaterialToolBar materialToolBar = findViewById(rootView, "welfare_toolbar");
        materialToolBar.setTitleSize(16.0F);
        materialToolBar.setTitleCentered(true);
        materialToolBar.setTitleStyle(Typeface.BOLD);
        layoutNoDataRoot = findViewById(rootView, "xt_layout_no_data_root");
        tvNoData = findViewById(rootView, "xt_tv_no_data");
        ImageView ivNoDataIcon = findViewById(rootView, "xt_iv_no_data_icon");
        ivNoDataIcon.setImageResource(getDrawableId("xt_welfare_bg"));
        gridView = findViewById(rootView, "welfare_grid_view");
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is ignored, so every item shows the same dialog.
                showAlertDialog();
            }
        });
    }
}
