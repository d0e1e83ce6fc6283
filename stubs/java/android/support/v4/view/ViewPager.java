// Stand-in for the Android support library's ViewPager: shows one page at a time, a horizontal
// swipe moves to the next or previous page (no scrolling animation).
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    private int curItem;
    /** Object the adapter returned for curItem; null while no page is shown. */
    private Object curObject;
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };
    private final int touchSlop;
    private float downX, downY;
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
            this.adapter.unregisterDataSetObserver(observer);
            destroyCurrent();
        }
        this.adapter = adapter;
        curItem = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return curItem;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == curItem && curObject != null) {
            return;
        }
        boolean changed = item != curItem;
        destroyCurrent();
        curItem = item;
        populate();
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                // Listeners only ever hear onPageSelected here; this stub never calls
                // onPageScrolled or onPageScrollStateChanged, which the support library's
                // ViewPager calls while a page is dragged and settles.
                listener.onPageSelected(item);
            }
        }
    }

    /** Asks the adapter for the current page if it is not shown yet. */
    private void populate() {
        if (curObject == null && adapter != null && adapter.getCount() > 0) {
            // Only the current page is instantiated, whereas the support library's ViewPager also
            // builds the neighbouring pages (an offscreen limit of one by default).
            curObject = adapter.instantiateItem(this, curItem);
        }
        requestLayout();
    }

    private void destroyCurrent() {
        if (curObject != null) {
            Object object = curObject;
            curObject = null;
            adapter.destroyItem(this, curItem, object);
        }
    }

    private void dataSetChanged() {
        // Every data change destroys and rebuilds the current page without asking the adapter for
        // item positions, unlike the support library's ViewPager, which keeps pages its adapter
        // reports as unchanged.
        destroyCurrent();
        curItem = Math.max(0, Math.min(curItem, adapter.getCount() - 1));
        populate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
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
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (curObject != null && adapter.isViewFromObject(child, curObject)) {
                // 当前页铺满
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            } else {
                // Any other page is kept out of sight.
                child.layout(0, 0, 0, 0);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalDrag(ev)) {
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A swipe that ends over a clickable page is taken here, so the page does not
                // see it as a click.
                if (isHorizontalDrag(ev)) {
                    swipe(ev);
                    return true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isHorizontalDrag(ev)) {
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isHorizontalDrag(ev)) {
                    swipe(ev);
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return true;
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    private void startDrag() {
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /** Finger moved left: next page; moved right: previous page. */
    private void swipe(MotionEvent ev) {
        dragging = false;
        // The page turns as soon as the horizontal move passes the touch slop, whereas the support
        // library's ViewPager weighs fling velocity and drag distance before it turns a page.
        if (ev.getX() < downX) {
            setCurrentItem(curItem + 1);
        } else {
            setCurrentItem(curItem - 1);
        }
    }
}
