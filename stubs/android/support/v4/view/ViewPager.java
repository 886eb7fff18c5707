// Stand-in for the Android support library's ViewPager (android.support.v4.view.ViewPager): shows
// its adapter's pages side by side, one page wide each, scrolled to the current one; keeps the
// pages within the offscreen limit of the current one, follows a horizontal swipe and tells its
// listeners when the page changes.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPager extends ViewGroup {

    // The page change listener.
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        // 0 idle, 1 dragging
        void onPageScrollStateChanged(int state);
    }

    private static class Page {
        Object object;
        int position;
    }

    private PagerAdapter adapter;
    private final ArrayList<Page> pages = new ArrayList<>();
    private final ArrayList<OnPageChangeListener> listeners = new ArrayList<>();
    private int currentItem;
    private int offscreenPageLimit = 1;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            for (Page page : pages) {
                this.adapter.destroyItem(this, page.position, page.object);
            }
            this.adapter.finishUpdate(this);
            pages.clear();
        }
        this.adapter = adapter;
        currentItem = 0;
        scrollTo(0, 0);
        populateIfLaidOut();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (adapter != null) {
            item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        }
        boolean changed = item != currentItem;
        currentItem = item;
        populateIfLaidOut();
        // Jumps straight to the page; the support ViewPager scrolls there smoothly after its first
        // layout and reports the settling state (2) meanwhile.
        scrollTo(currentItem * getPageWidth(), 0);
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    public void setOffscreenPageLimit(int limit) {
        // Any value is kept, so 0 here keeps only the current page; the support ViewPager raises
        // any limit below 1 to 1.
        offscreenPageLimit = limit;
        populateIfLaidOut();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    // Before the first layout the pages are only made when the pager is measured, so that
    // setting the adapter, page and limit in a row makes each page once.
    private void populateIfLaidOut() {
        if (isLaidOut()) {
            populate();
        }
        requestLayout();
    }

    // Makes the pages within the offscreen limit of the current one and drops the others.
    private void populate() {
        if (adapter == null) {
            return;
        }
        int first = Math.max(0, currentItem - offscreenPageLimit);
        int last = Math.min(adapter.getCount() - 1, currentItem + offscreenPageLimit);
        for (int i = pages.size() - 1; i >= 0; i--) {
            Page page = pages.get(i);
            if (page.position < first || page.position > last) {
                adapter.destroyItem(this, page.position, page.object);
                pages.remove(i);
            }
        }
        for (int position = first; position <= last; position++) {
            if (pageAt(position) == null) {
                Page page = new Page();
                page.position = position;
                page.object = adapter.instantiateItem(this, position);
                pages.add(page);
            }
        }
        adapter.finishUpdate(this);
    }

    private Page pageAt(int position) {
        for (Page page : pages) {
            if (page.position == position) {
                return page;
            }
        }
        return null;
    }

    private Page pageOf(View child) {
        for (Page page : pages) {
            if (adapter.isViewFromObject(child, page.object)) {
                return page;
            }
        }
        return null;
    }

    private int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        populate();
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getPageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Page page = pageOf(child);
            if (page != null) {
                int left = getPaddingLeft() + page.position * width;
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());
            }
        }
        if (!dragging) {
            scrollTo(currentItem * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfSwiped(event);
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        int width = getPageWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfSwiped(event);
                if (dragging && width > 0) {
                    int x = (int) (currentItem * width - (event.getX() - downX));
                    x = Math.max(0, Math.min(x, (adapter.getCount() - 1) * width));
                    scrollTo(x, 0);
                    for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                        listener.onPageScrolled(x / width, (x % width) / (float) width, x % width);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            // A cancel is handled like a release and may change the page, whereas the support
            // ViewPager scrolls back to the current page on cancel.
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float dx = event.getX() - downX;
                    int target = currentItem;
                    // Only the drag distance picks the page, more than a third of a page width
                    // either way; the support ViewPager also weighs fling velocity.
                    if (dx < -width / 3f) {
                        target++;
                    } else if (dx > width / 3f) {
                        target--;
                    }
                    setCurrentItem(target);
                    for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                        listener.onPageScrolled(currentItem, 0f, 0);
                        // Goes straight to idle (0); the support ViewPager passes through settling
                        // (2) first.
                        listener.onPageScrollStateChanged(0);
                    }
                }
                return true;
        }
        return false;
    }

    // A horizontal move past the touch slop starts a drag.
    private void startDragIfSwiped(MotionEvent event) {
        float dx = Math.abs(event.getX() - downX);
        if (!dragging && dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
            dragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageScrollStateChanged(1);
            }
        }
    }
}
