/*
 * Contract the refresh container offers to helpers; DesignUtil calls setEnableNestedScroll and
 * isEnableLoadMore on it.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

/**
 * 刷新组件接口
 */
public interface RefreshLayout {

    RefreshLayout setEnableNestedScroll(boolean enabled);

    RefreshLayout setPrimaryColors(int ... colors);

    ViewGroup getLayout();

    boolean isEnableLoadMore();
}
