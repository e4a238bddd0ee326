// Stand-in for SmartRefreshLayout: a FrameLayout that calls its OnRefreshListener when its content is pulled down from the top, or on autoRefresh(); no header animation, no load more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.listener.CoordinatorLayoutListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DesignUtil;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout, RefreshKernel, CoordinatorLayoutListener {

    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private ScrollBoundaryDecider scrollBoundaryDecider;
    // Set from a CoordinatorLayout content's AppBarLayout offset
    private boolean coordinatorEnableRefresh = true;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            DesignUtil.checkCoordinatorLayout(getChildAt(0), this, this);
        }
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setScrollBoundaryDecider(ScrollBoundaryDecider boundary) {
        scrollBoundaryDecider = boundary;
        return this;
    }

    /** Triggers a refresh: the listener is called at once. */
    public boolean autoRefresh() {
        // No refreshing state is entered and no header animates here, so each call reaches the
        // listener again, while the library refreshes only from its idle state and calls the
        // listener later.
        if (refreshListener == null) {
            return false;
        }
        refreshListener.onRefresh(this);
        return true;
    }

    private boolean canRefresh() {
        if (getChildCount() == 0) {
            return false;
        }
        View content = getChildAt(0);
        if (scrollBoundaryDecider != null) {
            return scrollBoundaryDecider.canRefresh(content);
        }
        return coordinatorEnableRefresh && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > touchSlop && canRefresh();
    }

    // Reached by a pull the content did not take: a release below the start refreshes
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getY() - downY > touchSlop && canRefresh()) {
            autoRefresh();
        }
        return true;
    }

    @Override
    public RefreshLayout setEnableNestedScroll(boolean enabled) {
        setNestedScrollingEnabled(enabled);
        return this;
    }

    @Override
    public RefreshLayout setPrimaryColors(int... colors) {
        // Only the first color is used, as the background, while the library hands the colors to
        // its header and footer.
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        return this;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public boolean isEnableLoadMore() {
        return false;
    }

    @Override
    public RefreshLayout getRefreshLayout() {
        return this;
    }

    @Override
    public void onCoordinatorUpdate(boolean enableRefresh, boolean enableLoadMore) {
        coordinatorEnableRefresh = enableRefresh;
    }
}
