// Stand-in for jingchen's PullToRefreshLayout, built on SwipyRefreshLayout: pulling from the top
// refreshes, pulling from the bottom loads more.
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.orangegangsters.github.swipyrefreshlayout.library.R;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

public class PullToRefreshLayout extends SwipyRefreshLayout {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    /** 'which' in the process listener. */
    public static final int REFRESH = 1;
    public static final int LOADMORE = 2;

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public interface OnPullProcessListener {
        void onStart(View v, int which);

        void onFinish(View v, int which, int result);
    }

    private OnPullListener pullListener;
    private OnPullProcessListener refreshProcessListener;
    private OnPullProcessListener loadmoreProcessListener;
    private View refreshView;
    private View loadmoreView;
    /** The spinner circle SwipyRefreshLayout adds as its first child. */
    private final View circleView;
    private boolean pullDownEnable;
    private boolean pullUpEnable;
    /** 0 when idle, else REFRESH or LOADMORE. */
    private int running;
    /** A SwipyRefreshLayout listener set on this layout (NoticeActivity uses one). */
    private OnRefreshListener refreshListener;
    private float downY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        circleView = getChildAt(0);
        // Both directions unless the XML names one.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipyRefreshLayout);
        boolean hasDirection = a.hasValue(R.styleable.SwipyRefreshLayout_srl_direction);
        a.recycle();
        if (!hasDirection) {
            setDirection(SwipyRefreshLayoutDirection.BOTH);
        }
        SwipyRefreshLayoutDirection direction = getDirection();
        pullDownEnable = direction != SwipyRefreshLayoutDirection.BOTTOM;
        pullUpEnable = direction != SwipyRefreshLayoutDirection.TOP;
    }

    /**
     * SwipyRefreshLayout would tell its listener only when its circle's animation ends; this
     * layout keeps the listener and tells it (and the pull listener) itself as soon as the finger
     * lets go of a pull that started refreshing.
     */
    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !wasRefreshing && isRefreshing()) {
            SwipyRefreshLayoutDirection direction = getDirection();
            if (direction == SwipyRefreshLayoutDirection.BOTH) {
                // 手指上移是从底部拉
                direction = ev.getY() < downY ? SwipyRefreshLayoutDirection.BOTTOM : SwipyRefreshLayoutDirection.TOP;
            }
            pulled(direction);
        }
        return handled;
    }

    private void pulled(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            start(LOADMORE, loadmoreView, loadmoreProcessListener);
            if (pullListener != null) {
                pullListener.onLoadMore(this);
            }
        } else {
            start(REFRESH, refreshView, refreshProcessListener);
            if (pullListener != null) {
                pullListener.onRefresh(this);
            }
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(direction);
        }
    }

    /** The content child from the XML (the list). */
    public View getPullableView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != circleView && child != refreshView && child != loadmoreView) {
                return child;
            }
        }
        return null;
    }

    public void setOnPullListener(OnPullListener listener) {
        pullListener = listener;
    }

    public void setPullDownEnable(boolean enable) {
        pullDownEnable = enable;
        updateDirection();
    }

    public void setPullUpEnable(boolean enable) {
        pullUpEnable = enable;
        updateDirection();
    }

    /**
     * Only the direction limits a pull here; jingchen's layout also asks the content, a Pullable,
     * through canPullDown and canPullUp.
     */
    private void updateDirection() {
        setEnabled(pullDownEnable || pullUpEnable);
        if (pullDownEnable && pullUpEnable) {
            setDirection(SwipyRefreshLayoutDirection.BOTH);
        } else if (pullDownEnable) {
            setDirection(SwipyRefreshLayoutDirection.TOP);
        } else if (pullUpEnable) {
            setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        }
    }

    /**
     * The spinner stops and the view hides at once, and the result reaches only the process
     * listener; jingchen's layout first shows the result on its header for a moment.
     */
    public void refreshFinish(int result) {
        finish(REFRESH, refreshView, refreshProcessListener, result);
    }

    public void loadmoreFinish(int result) {
        finish(LOADMORE, loadmoreView, loadmoreProcessListener, result);
    }

    public void setCustomRefreshView(View v) {
        refreshView = replaceCustomView(refreshView, v);
    }

    public void setCustomLoadmoreView(View v) {
        loadmoreView = replaceCustomView(loadmoreView, v);
    }

    public void setOnRefreshProcessListener(OnPullProcessListener listener) {
        refreshProcessListener = listener;
    }

    public void setOnLoadmoreProcessListener(OnPullProcessListener listener) {
        loadmoreProcessListener = listener;
    }

    /** The custom views are extra children after the list, hidden until their action runs. */
    private View replaceCustomView(View old, View v) {
        if (old != null) {
            removeView(old);
        }
        v.setVisibility(View.GONE);
        addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return v;
    }

    private void start(int which, View view, OnPullProcessListener listener) {
        running = which;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            listener.onStart(view, which);
        }
    }

    /** Only the action that is running is finished. */
    private void finish(int which, View view, OnPullProcessListener listener, int result) {
        if (running != which) {
            return;
        }
        running = 0;
        setRefreshing(false);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onFinish(view, which, result);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        if (refreshView != null) {
            measureChild(refreshView, widthSpec, heightSpec);
        }
        if (loadmoreView != null) {
            measureChild(loadmoreView, widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int left = getPaddingLeft();
        if (refreshView != null) {
            int top = getPaddingTop();
            refreshView.layout(left, top, left + refreshView.getMeasuredWidth(),
                    top + refreshView.getMeasuredHeight());
        }
        if (loadmoreView != null) {
            int bottom = getMeasuredHeight() - getPaddingBottom();
            loadmoreView.layout(left, bottom - loadmoreView.getMeasuredHeight(),
                    left + loadmoreView.getMeasuredWidth(), bottom);
        }
    }
}
