/*
 * Tabs are plain TextViews rebuilt by createTabs whenever setupWithViewPager runs or the pager's
 * adapter changes; updateTabs then reapplies layout, padding, size and colors to every tab, and
 * every setter calls it so styles reach tabs already built. selectedPosition is the state shared
 * with the pager: its page-change callback updates it and onDraw paints the indicator under that
 * child. Tapping a tab only asks the pager to turn, and the highlight follows through the pager's
 * callback.
 */
package com.ixtalor.sdk.core.widget.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;

/**
 * A row of text tabs bound to a {@link ViewPager}: one tab per page, titled by the page adapter.
 * Tapping a tab turns the pager, and a turned page selects its tab. The selected tab is drawn in
 * the selected color with an indicator line under its text (or under the whole tab when the
 * indicator is full width).
 */
public class TabLayout extends LinearLayout {

    /**
     * MODE_FIXED is the only mode constant; any other value makes tabs wrap their text from the
     * start of the row.
     */
    public static final int MODE_FIXED = 1;
    private static final int GRAVITY_FILL = 0;
    public static final int GRAVITY_CENTER = 1;

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 2dp converted to pixels: the indicator's thickness along the bottom edge.
     */
    private final int indicatorHeight;
    /**
     * True: the indicator spans the whole tab; false: only its text width.
     */
    private boolean indicatorFullWidth = true;
    private int tabMode = MODE_FIXED;
    private int tabGravity = GRAVITY_FILL;
    /**
     * Stored in pixels; the default is 14sp converted at construction.
     */
    private float tabTextSize;
    private int tabPaddingStart;
    private int tabPaddingEnd;
    private int normalColor = 0xFF666666;
    private int selectedColor = Color.BLACK;
    private int selectedPosition;
    private ViewPager viewPager;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A ViewGroup skips onDraw by default; this turns it on so the indicator is painted.
        setWillNotDraw(false);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        tabTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    public void setTabIndicatorFullWidth(boolean fullWidth) {
        indicatorFullWidth = fullWidth;
        invalidate();
    }

    public void setTabMode(int mode) {
        tabMode = mode;
        updateTabs();
    }

    public void setTabGravity(int gravity) {
        tabGravity = gravity;
        updateTabs();
    }

    /** Text size in pixels. */
    public void setTabTextSize(float px) {
        tabTextSize = px;
        updateTabs();
    }

    public void setTabPaddingStart(int px) {
        tabPaddingStart = px;
        updateTabs();
    }

    public void setTabPaddingEnd(int px) {
        tabPaddingEnd = px;
        updateTabs();
    }

    public void setTabTextColors(int normal, int selected) {
        normalColor = normal;
        selectedColor = selected;
        updateTabs();
    }

    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fired only when the page actually changes, since ViewPager.setCurrentItem checks
                // that.
                selectedPosition = position;
                updateTabs();
            }
        });
        pager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(ViewPager viewPager, FragmentPageAdapter adapter) {
                // Called after ViewPager.setAdapter has reset the current page to 0, so the new
                // tabs start at the first page.
                createTabs(adapter);
            }
        });
        createTabs(pager.getAdapter());
    }

    private void createTabs(FragmentPageAdapter adapter) {
        removeAllViews();
        // Needs viewPager assigned first, which setupWithViewPager does before calling here.
        selectedPosition = viewPager.getCurrentItem();
        // A null adapter leaves an empty row.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Smooth turn; the highlight changes when the pager reports the new page, not
                    // here.
                    viewPager.setCurrentItem(position, true);
                }
            });
            addView(tab);
        }
        updateTabs();
    }

    private void updateTabs() {
        // Fixed tabs fill the row in equal parts, or sit in the middle at their own width; scrollable
        // tabs keep their own width from the start of the row.
        boolean fill = tabMode == MODE_FIXED && tabGravity == GRAVITY_FILL;
        setGravity(tabMode == MODE_FIXED && tabGravity == GRAVITY_CENTER ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // Fill: width 0 and weight 1 so tabs share the row equally; otherwise each tab wraps
            // its text.
            tab.setLayoutParams(new LayoutParams(fill ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, fill ? 1 : 0));
            tab.setPaddingRelative(tabPaddingStart, 0, tabPaddingEnd, 0);
            // Size in px, matching setTabTextSize.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            tab.setTextColor(i == selectedPosition ? selectedColor : normalColor);
            tab.setSelected(i == selectedPosition);
        }
        // Redraws so the indicator moves to the new selection.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null for an out-of-range position, e.g. with no tabs, and then
        // nothing is drawn.
        View tab = getChildAt(selectedPosition);
        if (tab == null) {
            return;
        }
        int left = tab.getLeft();
        int right = tab.getRight();
        if (!indicatorFullWidth) {
            // Measured with the tab's own paint so the current text size applies; example: a tab
            // from 0 to 300 with text 100 wide gives center 150 and an indicator from 100 to 200.
            float textWidth = ((TextView) tab).getPaint().measureText(((TextView) tab).getText().toString());
            int center = (left + right) / 2;
            left = (int) (center - textWidth / 2);
            right = (int) (center + textWidth / 2);
        }
        indicatorPaint.setColor(selectedColor);
        // Drawn across the bottom indicatorHeight pixels of this layout, in the selected text
        // color.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
