/*
 * A full-screen dialog that pages through a list of image URLs and shows a 1-based position
 * counter. show() puts the URL list and the starting index into the fragment arguments. initView
 * looks up the counter, the pager and the close button, and initData must run after it because it
 * uses those views. initData turns each URL into a lazy page factory, hands the factories to the
 * pager adapter and keeps the counter in step with the selected page. Every page gets a callback
 * that dismisses the dialog, so tapping an image closes the dialog just as the close button does.
 */
package com.ixtalor.sdk.ui.preview;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewDialog extends BaseDialogFragment {

    private static final String EXTRA_IMAGE_LIST = "image_list";
    private static final String EXTRA_IMAGE_INDEX = "image_index";

    private TextView toolBar;
    private ViewPager viewPager;

    /**
     * Builds one page factory per URL; no fragment exists until the adapter calls createFragment.
     * Each factory captures its own url.
     */
    private List<OnFragmentResult> getImagePreviewFragments(List<String> urls) {
        List<OnFragmentResult> fragments = new ArrayList<>();
        // A null list is treated as empty, which gives a pager with zero pages.
        for (String url : urls == null ? new ArrayList<String>() : urls) {
            fragments.add(new OnFragmentResult() {
                @Override
                public Fragment createFragment() {
                    return ImagePreviewFragment.with(url, new Runnable() {
                        @Override
                        public void run() {
                            // Tapping any page's image closes the whole dialog, even if state was
                            // already saved.
                            dismissAllowingStateLoss();
                        }
                    });
                }
            });
        }
        return fragments;
    }

    /**
     * urls must be non-null because the ArrayList copy constructor throws on null. position is not
     * range-checked here.
     */
    public static ImagePreviewDialog show(FragmentManager fragmentManager, List<String> urls, int position) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_IMAGE_INDEX, position);
        // Bundle stores string lists only as ArrayList, so the list is copied into one.
        args.putStringArrayList(EXTRA_IMAGE_LIST, new ArrayList<>(urls));

        ImagePreviewDialog dialog = new ImagePreviewDialog();
        dialog.showDialog(fragmentManager, ImagePreviewDialog.class.getSimpleName(), args);
        return dialog;
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.FullScreen.AlertDialog";
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected String getLayoutResName() {
        return "xt_dialog_image_preview";
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void initData() {
        // With no arguments, the index falls back to 0 and the list to null, which gives an empty
        // pager.
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        int index = args.getInt(EXTRA_IMAGE_INDEX, 0);
        ArrayList<String> imageList = args.getStringArrayList(EXTRA_IMAGE_LIST);

        FragmentPageAdapter fragmentPageAdapter = new FragmentPageAdapter(getChildFragmentManager());
        List<OnFragmentResult> fragments = getImagePreviewFragments(imageList);
        fragmentPageAdapter.setDataChanged(fragments);
        // The counter is 1-based. For example, index 2 in a list of 5 shows "3/5".
        toolBar.setText(String.format("%s/%s", index + 1, fragments.size()));

        viewPager.setAdapter(fragmentPageAdapter);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        // false jumps straight to the start page without a scroll animation.
        viewPager.setCurrentItem(index, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The counter text is only updated while the counter view is still on screen.
                if (toolBar != null && toolBar.isAttachedToWindow()) {
                    toolBar.setText(String.format("%s/%s", position + 1, fragments.size()));
                }
            }
        });
    }

    @Override
    protected void initView(View view) {
        // Views are looked up by resource name rather than by generated ID.
        toolBar = findViewById(view, "image_preview_toolbar");
        viewPager = findViewById(view, "image_preview_viewpager");
        findViewById(view, "image_preview_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }
}
