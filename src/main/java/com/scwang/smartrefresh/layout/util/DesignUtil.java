/*
 * Links a refresh layout to the header bars inside a CoordinatorLayout: checkCoordinatorLayout
 * turns off the layout's nested scrolling, and wrapperCoordinatorLayout hangs an offset listener
 * on each AppBarLayout child, so every offset change reaches the CoordinatorLayoutListener as two
 * flags.
 */
package com.scwang.smartrefresh.layout.util;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.CoordinatorLayoutListener;

public class DesignUtil {

    //为CoordinatorLayout中的AppBarLayout绑定偏移监听
    public static void checkCoordinatorLayout(View view, final RefreshKernel kernel, CoordinatorLayoutListener listener) {
        // Any Throwable from the check or the wiring is swallowed, so the caller never sees a
        // failure here.
        try {
            if (view instanceof CoordinatorLayout) {
                kernel.getRefreshLayout().setEnableNestedScroll(false);
                wrapperCoordinatorLayout((ViewGroup) view, kernel.getRefreshLayout(), listener);
            }
        } catch (Throwable e) {
            //ignore
        }
    }

    private static void wrapperCoordinatorLayout(ViewGroup group, final RefreshLayout refreshLayout, final CoordinatorLayoutListener listener) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child instanceof AppBarLayout) {
                ((AppBarLayout) child).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
            {
                            @Override
                            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                                // The offset runs from 0, with the bar fully shown, down to
                                // -totalScrollRange: with range 300 and offset -300, 300 + -300 =
                                // 0, so the second flag then depends on load more being enabled,
                                // while the first flag holds only at 0.
                                listener.onCoordinatorUpdate(offset >= 0, refreshLayout.isEnableLoadMore() && appBarLayout.getTotalScrollRange() + offset <= 0);
                            }
                        });
            }
        }
    }

}
