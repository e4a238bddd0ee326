/*
 * Wraps support-library FragmentManager transactions. showHide adds or reveals one fragment and
 * hides others, and the two replace methods swap what a container holds. The remaining methods
 * read and pop the back stack. Each transaction method builds and commits its own transaction, so
 * calls do not depend on each other.
 */
package com.welderia.library.crypto

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

object Fragments {

    /**
     * 显示 [showFragment]，并隐藏 [fragment]（为空时隐藏其它所有Fragment）
     */
    fun <T : Fragment> showHide(manager: FragmentManager?, containerId: Int,
                                showFragment: T, fragment: T?) {
        if (manager == null) return
        // 要显示的Fragment和要隐藏的Fragment相同则不处理
        if (showFragment === fragment) return
        val transaction = manager.beginTransaction()
        // showFragment is added, tagged with its class name, only when the manager does not
        // already hold it, so the same instance is never added twice.
        if (manager.fragments != null && manager.fragments.contains(showFragment)) {
            transaction.show(showFragment)
        } else {
            transaction.add(containerId, showFragment, showFragment.javaClass.name).show(showFragment)
        }
        // 隐藏传入的Fragment or 其它显示的Fragment
        if (fragment != null) {
            transaction.hide(fragment)
        } else {
            // When there is no fragment to hide, every other non-null fragment the manager holds
            // is hidden in the same transaction, so only showFragment stays visible.
            manager.fragments.filter { it != null && it != showFragment }
                    .map { transaction.hide(it) }
        }
        // Allowing state loss lets the switch happen even after the host's state was saved, though
        // the change may then be lost on restore.
        transaction.commitAllowingStateLoss()
    }

    /**
     * 替换一个Fragment
     * @param fragmentManager Fragment管理器
     * @param containerId 布局Id
     * @param replaceFragment 新的Fragment
     */
    fun <T : Fragment> replace(fragmentManager: FragmentManager, containerId: Int, replaceFragment: T) {
        fragmentManager.beginTransaction()
                .replace(containerId, replaceFragment)
                .commit()
    }

    /**
     * 替换一个Fragment且加入回退栈
     * @param fragmentManager Fragment管理器
     * @param containerId 布局Id
     * @param replaceFragment 新的Fragment
     */
    fun <T : Fragment> replaceWithBackStack(fragmentManager: FragmentManager, containerId: Int,
                                            replaceFragment: T) {
        // The class name becomes the back-stack entry name, and popping returns the container to
        // its previous fragment.
        fragmentManager.beginTransaction()
                .replace(containerId, replaceFragment)
                .addToBackStack(replaceFragment.javaClass.name)
                .commit()
    }

    /**
     * 获取Fragment回退栈深度
     * @param fragmentManager Fragment管理器
     */
    fun getBackStackCount(fragmentManager: FragmentManager): Int {
        return fragmentManager.backStackEntryCount
    }

    /**
     * 出栈一个Fragment
     * @param fragmentManager Fragment管理器
     */
    fun popBackStack(fragmentManager: FragmentManager) {
        fragmentManager.popBackStack()
    }
}
