/*
 * setAdapter builds one FrameLayout container per page with a generated id, laid side by side at
 * multiples of the pager width; the current page is shown by scrolling to currentItem × width.
 * populate keeps items, the page-to-fragment map, in step with the range around currentItem and
 * runs on every measure and in setCurrentItem. Touch handling intercepts horizontal drags, scrolls
 * with the finger, and on release settles through setCurrentItem, which notifies page-change
 * listeners only when the page changes.
 */
package com.ixtalor.sdk.core.widget.viewpager;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal pager of fragment pages. Every page has its own container view; the page fragments
 * within offscreenPageLimit of the current page are kept added, the others are removed. Pages are
 * added while the pager measures, when the host fragment's view can already be found by id.
 * A horizontal drag of more than a quarter page turns the page.
 */
public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
        }
    }

    public interface OnAdapterChangeListener {
        void onAdapterChanged(ViewPager viewPager, FragmentPageAdapter adapter);
    }

    private final List<OnPageChangeListener> pageChangeListeners = new ArrayList<>();
    private final List<OnAdapterChangeListener> adapterChangeListeners = new ArrayList<>();
    /**
     * Page index to the fragment currently added in that page's container; only pages within
     * offscreenPageLimit have an entry.
     */
    private final SparseArray<Fragment> items = new SparseArray<>();
    private final int touchSlop;
    private FragmentPageAdapter adapter;
    private int currentItem;
    /**
     * Pages on each side of the current one kept added; never below 1.
     */
    private int offscreenPageLimit = 1;
    private float downX;
    private float downY;
    private float lastX;
    /**
     * True during a horizontal drag; onLayout leaves the scroll position alone while it is set.
     */
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(FragmentPageAdapter adapter) {
        // Old fragments are removed through the old adapter, which holds their FragmentManager.
        if (this.adapter != null) {
            for (int i = 0; i < items.size(); i++) {
                this.adapter.destroyItem(items.valueAt(i));
            }
        }
        items.clear();
        removeAllViews();
        this.adapter = adapter;
        currentItem = 0;
        // Back to page 0 without notifying page-change listeners; TabLayout learns of it through
        // the adapter-change callback below.
        scrollTo(0, 0);
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                FrameLayout container = new FrameLayout(getContext());
                // Each container needs a unique id because FragmentManager finds the container for
                // an add by id.
                container.setId(View.generateViewId());
                addView(container);
            }
        }
        // Iterates a copy so a listener may register listeners while being notified.
        for (OnAdapterChangeListener listener : new ArrayList<>(adapterChangeListeners)) {
            listener.onAdapterChanged(this, adapter);
        }
        requestLayout();
    }

    public FragmentPageAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(1, limit);
        requestLayout();
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Clamped to valid pages: -1 becomes 0 and a past-the-end index becomes the last page.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        // Before the first layout the width is 0; onLayout scrolls to currentItem once laid out.
        if (getWidth() > 0) {
            populate();
            int x = item * getWidth();
            if (smoothScroll) {
                // Animates View.setScrollX over 200 ms.
                ObjectAnimator.ofInt(this, "scrollX", x).setDuration(200).start();
            } else {
                scrollTo(x, 0);
            }
        } else {
            requestLayout();
        }
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    public void addOnAdapterChangeListener(OnAdapterChangeListener listener) {
        adapterChangeListeners.add(listener);
    }

    /** Adds the pages within reach of the current one and removes those beyond it. */
    private void populate() {
        // Fragments are added only once attached, when FragmentManager can find the container ids
        // in the window's view tree.
        if (adapter == null || !isAttachedToWindow()) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Example: 5 pages, current 2, limit 1: pages 1 to 3 are kept or added, 0 and 4
            // removed.
            boolean keep = Math.abs(i - currentItem) <= offscreenPageLimit;
            Fragment fragment = items.get(i);
            if (keep && fragment == null) {
                // Child i is page i's container, so its id directs the add.
                items.put(i, adapter.instantiateItem(getChildAt(i).getId(), i));
            } else if (!keep && fragment != null) {
                items.remove(i);
                adapter.destroyItem(fragment);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Adding fragments here, before children are measured, lets new page views be measured in
        // this same pass.
        populate();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every page is measured exactly to the pager size minus padding, whatever the MeasureSpec
        // modes.
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page i starts i widths to the right; scrolling by i × width brings it into view.
            int left = i * width + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (!dragging) {
            // Keeps the current page in view after any relayout, such as a size change, but not
            // mid-drag.
            scrollTo(currentItem * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Claims the gesture once horizontal travel passes the slop and beats vertical
                // travel, and stops ancestors from taking it.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // lastX restarts here so the first scroll step does not include the slop
                    // distance.
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || getWidth() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // Taking the down keeps moves coming here when no page view consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                int max = (adapter.getCount() - 1) * getWidth();
                // Scrolls by the finger's movement since the last event, clamped between the first
                // and last page.
                int x = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, max)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Distance scrolled from the current page's position; example: width 1080, page 1
                // at 1080, released at 1400 gives 320 > 270, so the pager turns to page 2.
                int offset = getScrollX() - currentItem * getWidth();
                int target = currentItem;
                if (offset > getWidth() / 4) {
                    target++;
                } else if (offset < -getWidth() / 4) {
                    target--;
                }
                // setCurrentItem clamps target and animates back to the same page when it did not
                // change.
                setCurrentItem(target, true);
                return true;
            default:
                return false;
        }
    }
}
