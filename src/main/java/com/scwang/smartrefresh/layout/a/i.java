package com.scwang.smartrefresh.layout.a;

import android.view.ViewGroup;

/**
 * 刷新组件接口
 */
public interface i {

    i c(boolean enabled);

    i c(int ... colors);

    i d(float dp);

    i f(boolean enabled);

    i g(boolean enabled);

    ViewGroup getLayout();

    i h(boolean enabled);

    boolean h();
}
