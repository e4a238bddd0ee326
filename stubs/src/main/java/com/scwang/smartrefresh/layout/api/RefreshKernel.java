// Stand-in for SmartRefreshLayout's RefreshKernel: gives the refresh layout to its helpers.
package com.scwang.smartrefresh.layout.api;

/**
 * Only getRefreshLayout here, while the library's kernel also moves and animates the layout.
 */
public interface RefreshKernel {
    RefreshLayout getRefreshLayout();
}
