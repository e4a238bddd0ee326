package com.scwang.smartrefresh.layout.d;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.h;
import com.scwang.smartrefresh.layout.api.i;

public class c {

    //为CoordinatorLayout中的AppBarLayout绑定偏移监听
    public static void a(View view, final h refreshLayout, com.scwang.smartrefresh.layout.c.a_2 listener) {
        try {
            if (view instanceof CoordinatorLayout) {
                refreshLayout.a().c(false);
                a((ViewGroup) view, refreshLayout.a(), listener);
            }
        } catch (Throwable e) {
            //ignore
        }
    }

    private static void a(ViewGroup group, final i refreshKernel, final com.scwang.smartrefresh.layout.c.a_2 listener) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child instanceof AppBarLayout) {
                ((AppBarLayout) child).a(new AppBarLayout.OnOffsetChangedListener()
            {
                            @Override
                            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                                listener.a(offset >= 0, refreshKernel.h() && appBarLayout.getTotalScrollRange() + offset <= 0);
                            }
                        });
            }
        }
    }

}
