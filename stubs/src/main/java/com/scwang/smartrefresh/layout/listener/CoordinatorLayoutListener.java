// Stand-in for SmartRefreshLayout's CoordinatorLayoutListener: told whether a CoordinatorLayout content is at its top (refresh) or bottom (load more).
package com.scwang.smartrefresh.layout.listener;

public interface CoordinatorLayoutListener {
    void onCoordinatorUpdate(boolean enableRefresh, boolean enableLoadMore);
}
