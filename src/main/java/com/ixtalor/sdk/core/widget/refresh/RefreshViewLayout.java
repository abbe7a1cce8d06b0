/*
 * The hint texts are two TextViews added in the constructor at the top and bottom, each
 * triggerDistance tall; the scrolling child added afterwards is drawn over them, and moving it
 * with translationY uncovers one. onInterceptTouchEvent decides whether a gesture is a pull and
 * sets pullDirection; onTouchEvent moves the child by half the finger distance and, on release,
 * either springs it back or holds it open, sets refreshing or loading and calls the listener.
 * finish clears those flags and springs the child back; while either flag is set, touches go to
 * the child.
 */
package com.ixtalor.sdk.core.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;

/**
 * Pull-to-refresh container around one scrolling child (a ListView). Pulling the child down while
 * it is at its top shows "下拉刷新" above it; let go past the trigger distance and the listener's
 * onRefresh runs. Pulling up at its end does the same for onLoadMore, unless the last finish said
 * there is no more data. The child stays pulled open until finish is called.
 */
public class RefreshViewLayout extends FrameLayout implements RefreshLayout {

    private final TextView headerView;
    private final TextView footerView;
    /**
     * Minimum finger travel before a move counts as a pull.
     */
    private final int touchSlop;
    /**
     * 50dp in pixels: how far the child must be moved to trigger, and the height of each hint
     * view; at density 3 it is 150 px, so 300 px of finger travel given the halving in
     * onTouchEvent.
     */
    private final int triggerDistance;
    private OnRefreshLoadMoreListener listener;
    private float downY;
    private float downX;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pullDirection;
    /**
     * refreshing and loading stay true from release until finish, and block new pulls meanwhile.
     */
    private boolean refreshing;
    private boolean loading;
    /**
     * Set by finish; while true, a pull up is never started.
     */
    private boolean noMoreData;

    public RefreshViewLayout(Context context) {
        this(context, null);
    }

    public RefreshViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        headerView = createHintView(Gravity.TOP);
        footerView = createHintView(Gravity.BOTTOM);
    }

    private TextView createHintView(int gravity) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFF999999);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, triggerDistance, gravity));
        return view;
    }

    /** The scrolling child: the last one added, after the two hint views. */
    private View getContentView() {
        // Relies on the hint views being added in the constructor, before XML or code adds the
        // child; with only the two hint views there is no content and touches are ignored.
        return getChildCount() > 2 ? getChildAt(getChildCount() - 1) : null;
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void finish(ViewRefreshState state) {
        // Keeps the noMoreData value from the previous finish.
        finish(state, noMoreData);
    }

    /** Ends the load that state names; noData tells whether it came back empty (no more to load). */
    @Override
    public void finish(ViewRefreshState state, boolean noData) {
        if (state == ViewRefreshState.LoadMore) {
            loading = false;
        } else {
            refreshing = false;
        }
        // Any finish, a refresh included, replaces the flag, so a refresh finished with noData
        // false allows loading more again.
        noMoreData = noData;
        headerView.setText("");
        footerView.setText("");
        View content = getContentView();
        // The child springs back only when neither a refresh nor a load is still open.
        if (content != null && !refreshing && !loading) {
            content.animate().translationY(0).setDuration(200).start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContentView();
        // During an open refresh or load, or with no child, events go straight through to the
        // child.
        if (content == null || refreshing || loading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // A new gesture clears the previous direction.
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A pull needs vertical travel beyond the slop and more vertical than horizontal
                // travel; once pullDirection is set the method returns true and this layout takes
                // the rest of the gesture.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                    // Down only when the child cannot scroll further up, i.e. sits at its top; up
                    // only at its end and while more data may exist.
                    if (dy > 0 && !content.canScrollVertically(-1)) {
                        pullDirection = 1;
                    } else if (dy < 0 && !content.canScrollVertically(1) && !noMoreData) {
                        pullDirection = -1;
                    }
                }
                break;
            default:
                break;
        }
        return pullDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContentView();
        if (content == null || pullDirection == 0) {
            return false;
        }
        // Half the finger distance since the down point, clamped to the pull direction, so moving
        // back past the start leaves the child at 0 rather than pulling the other way.
        float offset = (ev.getY() - downY) / 2;
        offset = pullDirection > 0 ? Math.max(0, offset) : Math.min(0, offset);
        // Example with triggerDistance 150: a finger 320 px down gives offset 160, past is true
        // and the header shows 松开刷新.
        boolean past = Math.abs(offset) >= triggerDistance;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(offset);
                if (pullDirection > 0) {
                    headerView.setText(past ? "松开刷新" : "下拉刷新");
                } else {
                    footerView.setText(past ? "松开加载更多" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // pullDirection is cleared before the listener runs so the next gesture starts
                // fresh.
                int direction = pullDirection;
                pullDirection = 0;
                // Released short of the trigger, cancelled, or no listener: spring back without
                // calling anything.
                if (!past || ev.getActionMasked() == MotionEvent.ACTION_CANCEL || listener == null) {
                    content.animate().translationY(0).setDuration(200).start();
                    return true;
                }
                // Holds the child open exactly one hint height away, so the hint stays visible
                // until finish.
                content.setTranslationY(direction * triggerDistance);
                if (direction > 0) {
                    refreshing = true;
                    headerView.setText("正在刷新...");
                    listener.onRefresh(this);
                } else {
                    loading = true;
                    footerView.setText("正在加载...");
                    listener.onLoadMore(this);
                }
                return true;
            default:
                // Other actions, such as extra pointers, are consumed without effect.
                return true;
        }
    }
}
