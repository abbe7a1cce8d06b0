/*
 * Base class for dialog fragments whose layout, style and views are looked up by resource name
 * through ResHelper. Android calls onCreate, then onCreateView and onViewCreated, where subclasses
 * get initView and then initData. showDialog adds the fragment with a transaction that is allowed
 * even after state has been saved.
 */
package com.ixtalor.sdk.core.base;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;

/**
 * description: DialogFragment 基类，按名称加载布局与样式，先 initView 后 initData
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract String getLayoutResName();

    protected abstract void initView(View view);

    protected void initData() {
    }

    /**
     * 弹窗样式名称，为空时使用默认样式
     */
    protected String dialogStyle() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only before the dialog is created, which is why it runs here. Both
        // branches remove the title; 0 keeps the default theme.
        String style = dialogStyle();
        if (TextHelper.isNotEmpty(style)) {
            setStyle(STYLE_NO_TITLE, ResHelper.getStyle(getActivity(), style));
        } else {
            setStyle(STYLE_NO_TITLE, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the view itself.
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

    public void showDialog(FragmentManager manager, String tag) {
        showDialog(manager, tag, null);
    }

    public void showDialog(FragmentManager manager, String tag, Bundle args) {
        // Null args leave any arguments already set in place.
        if (args != null) {
            setArguments(args);
        }
        // commitAllowingStateLoss lets this run after the activity has saved its state, but then
        // the add can be lost when that state is restored.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    protected void setDialogWidthAndHeight(int width, int height) {
        // Does nothing while getDialog() is null, for example before the dialog has been created.
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setLayout(width, height);
        }
    }

    protected void setGravity(int gravity) {
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setGravity(gravity);
        }
    }
}
