/*
 * Inflates one tab view per adapter page when a ViewPager is attached, and paints a sliding
 * indicator beneath the tabs as the pager scrolls. setCustomTabView, and setDistributeEvenly if
 * wanted, must be called before setViewPager, because the tabs are built from those settings then
 * and are not rebuilt later. A PageListener registered on the pager moves the indicator and passes
 * each callback on to the optional outside listener. TabStrip holds the tabs together with the
 * indicator's page and scroll offset, and draws the strip part of the way from the current tab
 * toward the next, in proportion to the scroll.
 */
package com.velberio.mapsforcoc.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal strip of tabs bound to a ViewPager: one tab per page, titled with the adapter's page
 * title, with a coloured strip under the selected tab. A tap on a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Implemented by a pager adapter whose tabs also show an icon.
     */
    public interface TabIconProvider {
        int getPageIconResId(int position);
    }

    /**
     * The scroll view's only direct child; every tab is added to it.
     */
    private final TabStrip tabStrip;
    /**
     * Nothing but setCustomTabView sets these ids, so they must be set before the tabs are built.
     */
    private int tabViewLayoutId;
    private int tabViewIconId;
    private int tabViewTextId;
    /**
     * When true, each tab gets width 0 and weight 1, so the tabs share the strip's width equally.
     */
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least the scroll view's width, which the evenly
        // weighted tabs need in order to divide that width.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * @param layoutResId the layout of one tab
     * @param iconViewId  the tab's icon view, or 0 for tabs with no icon
     * @param textViewId  the tab's title view
     */
    public void setCustomTabView(int layoutResId, int iconViewId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewIconId = iconViewId;
        tabViewTextId = textViewId;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * The pager's page changes reach this listener once setViewPager has run.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * The strip under the tab at position i takes colors[i % colors.length].
     */
    public void setSelectedIndicatorColors(int... colors) {
        // At least one colour is needed, because onDraw takes the tab position modulo the array
        // length.
        tabStrip.colors = colors;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Old tabs are removed first, so a second call does not append a duplicate set.
        tabStrip.removeAllViews();
        viewPager.addOnPageChangeListener(new PageListener());
        populateTabStrip();
    }

    private void populateTabStrip() {
        // The pager must have its adapter before this runs, since the adapter is used without a
        // null check.
        PagerAdapter adapter = viewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = inflater.inflate(tabViewLayoutId, tabStrip, false);
            ((TextView) tab.findViewById(tabViewTextId)).setText(adapter.getPageTitle(i));
            // An icon is set only when an icon view id was given and the adapter supplies icons;
            // otherwise the layout's icon view is left as inflated.
            if (tabViewIconId != 0 && adapter instanceof TabIconProvider) {
                ImageView icon = (ImageView) tab.findViewById(tabViewIconId);
                icon.setImageResource(((TabIconProvider) adapter).getPageIconResId(i));
            }
            if (distributeEvenly) {
                // The cast holds because inflate was given tabStrip, a LinearLayout, as the parent
                // from which the tab's layout params are generated.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                params.width = 0;
                params.weight = 1;
            }
            // Copied into a final local so each click listener keeps its own index; the third tab
            // always calls setCurrentItem(2).
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab);
        }
        // Places the indicator under the pager's current page at once, before any scroll callback
        // arrives.
        tabStrip.moveIndicator(viewPager.getCurrentItem(), 0f);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left and positionOffset the fraction scrolled toward the
            // next page, so the strip slides between the two tabs.
            tabStrip.moveIndicator(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A zero offset snaps the strip fully under the selected tab.
            tabStrip.moveIndicator(position, 0f);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Holds the tabs and draws the selected tab's strip along its bottom edge.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        /**
         * 3 dp converted to pixels and truncated; at density 2.0 this is 6 px.
         */
        private final int thickness;
        /**
         * White until setSelectedIndicatorColors replaces it.
         */
        private int[] colors = {0xFFFFFFFF};
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; this turns it on so the indicator gets
            // painted.
            setWillNotDraw(false);
            thickness = (int) (3 * context.getResources().getDisplayMetrics().density);
        }

        void moveIndicator(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            // With no tab at this index, for example before any tabs are added, nothing is drawn.
            if (tab == null) {
                return;
            }
            int left = tab.getLeft();
            int right = tab.getRight();
            View next = getChildAt(position + 1);
            // Both edges move toward the next tab's edges: with this tab at 0–100 and the next at
            // 100–250, an offset of 0.5 gives left 50 and right 175.
            if (offset > 0f && next != null) {
                left += (int) (offset * (next.getLeft() - left));
                right += (int) (offset * (next.getRight() - right));
            }
            // The colour follows the tab index modulo the palette size, so with two colours tab 3
            // uses colors[1].
            paint.setColor(colors[position % colors.length]);
            // The rectangle covers the bottom thickness pixels of the strip.
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
