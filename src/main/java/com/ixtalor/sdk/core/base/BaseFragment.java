/*
 * Base class for fragments that inflate a layout named by the subclass through ResHelper, then run
 * initView and initData in that order once the view exists. View ids and drawables are also looked
 * up by name.
 */
package com.ixtalor.sdk.core.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtalor.sdk.core.util.ResHelper;

/**
 * description: Fragment 基类，按名称加载布局，先 initView 后 initData
 */
public abstract class BaseFragment extends Fragment {

    protected abstract String getLayoutResName();

    protected abstract void initView(View view);

    protected void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager adds the returned view.
        return inflater.inflate(ResHelper.getLayout(getActivity(), getLayoutResName()), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    protected <T extends View> T findViewById(View parent, String idName) {
        return ResHelper.findViewById(parent, idName);
    }

    protected int getDrawableId(String name) {
        return ResHelper.getDrawable(getActivity(), name);
    }
}
