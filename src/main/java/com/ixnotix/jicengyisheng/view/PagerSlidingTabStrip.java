/*
 * A horizontally scrolling row of text tabs kept in step with a ViewPager. setViewPager builds one
 * TextView per adapter page from getPageTitle and registers pageListener. Scroll events store a
 * position and offset that onDraw uses to slide the indicator between tabs. A selection restyles
 * the tabs through updateTabs and scrolls the chosen tab toward the centre. Style setters store
 * their value and then either restyle the tabs or just redraw, so they work before or after
 * setViewPager.
 */
package com.ixnotix.jicengyisheng.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的选项卡：每页一个标题（取自适配器的 getPageTitle），点击切换页面，
 * 当前页的标题换色换字号，下面画指示条、底线和分隔线。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * The only child of this scroll view, holding the tabs in page order, so child i is page i.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * The page at the left of the current scroll, with currentOffset giving how far (0 to 1) the
     * pager has moved toward the next page; onDraw reads both.
     */
    private int currentPosition;
    private float currentOffset;

    private int textSize;
    private int selectedTextSize;
    private int textColor = Color.DKGRAY;
    private int selectedTextColor = Color.BLACK;
    private int indicatorColor = Color.BLACK;
    private int indicatorHeight;
    private int underlineColor = 0x1A000000;
    private int underlineHeight;
    private int dividerColor = 0x1A000000;
    /**
     * Kept at 1 px or more so that dividers stay visible on low-density screens.
     */
    private final int dividerWidth;
    private int tabPadding;
    private int tabHeight = LinearLayout.LayoutParams.MATCH_PARENT;
    private int tabWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
    private boolean shouldExpand;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the container stretch to the full width when the tabs are fewer than fit, which
        // expanded tabs need in order to share the row.
        setFillViewport(true);
        // Views that hold children skip onDraw unless this flag is cleared, and the indicator is
        // drawn in onDraw.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and turned into px here: at density 2, text is 28 px, the
        // indicator 6, the underline 2 and the padding 16.
        textSize = (int) (14 * density);
        selectedTextSize = textSize;
        indicatorHeight = (int) (3 * density);
        underlineHeight = (int) (1 * density);
        dividerWidth = Math.max(1, (int) density);
        tabPadding = (int) (8 * density);
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // The offset is reset so the indicator sits exactly under the selected tab until the
            // next scroll event.
            currentOffset = 0;
            updateTabs();
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Centres the tab: in a 1080 px strip, a tab at left 900 and 200 wide gives 900 −
                // 440 = 460.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        }
    };

    /** 按 pager 的适配器建标题；可再次调用（换了适配器或标题时） */
    public void setViewPager(ViewPager pager) {
        // Detaching from the previous pager keeps it from still driving this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        currentPosition = pager.getCurrentItem();
        pager.addOnPageChangeListener(pageListener);
        tabsContainer.removeAllViews();
        // The pager must already have its adapter. The count and titles are read only here, so a
        // change of pages needs another call.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only changes the pager's page; styling and scrolling then follow
                    // from onPageSelected.
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Selection follows the pager's current item, so the styling matches the page actually
            // chosen even while a swipe is under way.
            boolean selected = pager != null && i == pager.getCurrentItem();
            // With shouldExpand each tab gets width 0 and weight 1, so four tabs in a 1080 px row
            // are 270 px each; otherwise tabWidth and tabHeight apply.
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(tabWidth, tabHeight));
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? selectedTextSize : textSize);
            tab.setTextColor(selected ? selectedTextColor : textColor);
            tab.setSelected(selected);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        // Before setViewPager there are no tabs, and nothing is drawn.
        if (tab == null) {
            return;
        }
        int height = getHeight();
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Interpolates between tabs: halfway from a tab spanning 0–200 to one spanning 200–500,
        // left becomes 100 and right 350.
        if (next != null && currentOffset > 0) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(dividerColor);
        // Dividers sit at every tab's right edge except the last, over the middle half of the
        // height.
        for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
            int x = tabsContainer.getChildAt(i).getRight();
            canvas.drawRect(x, height / 4, x + dividerWidth, height * 3 / 4, paint);
        }
    }

    /** 字号，单位 px */
    public void setTextSize(int textSizePx) {
        // Applied to the existing tabs at once; before setViewPager there are none, and the value
        // is used when the tabs are built.
        textSize = textSizePx;
        updateTabs();
    }

    /** 选中页标题的字号，单位 px */
    public void setSelectedTextSize(int textSizePx) {
        selectedTextSize = textSizePx;
        updateTabs();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabs();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabs();
    }

    public void setSelectedTextColorResource(int resId) {
        setSelectedTextColor(getResources().getColor(resId));
    }

    public void setIndicatorColor(int color) {
        // The indicator, underline and divider values are read only in onDraw, so invalidate is
        // enough for these setters.
        indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int heightPx) {
        indicatorHeight = heightPx;
        invalidate();
    }

    public void setUnderlineHeight(int heightPx) {
        underlineHeight = heightPx;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    /** 每个标题左右的内边距，单位 px */
    public void setTabPaddingLeftRight(int paddingPx) {
        tabPadding = paddingPx;
        updateTabs();
    }

    /** 每个标题的高和宽，单位 px */
    public void setTextHeightWidth(int heightPx, int widthPx) {
        // These apply only while shouldExpand is false.
        tabHeight = heightPx;
        tabWidth = widthPx;
        updateTabs();
    }

    /** true：标题平分整行宽度 */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabs();
    }
}
