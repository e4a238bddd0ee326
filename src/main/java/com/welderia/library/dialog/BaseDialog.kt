/*
 * A showing flag guards both directions: showDialog adds the fragment only when neither the flag
 * nor isAdded is set, dismissDialog acts only while the flag is set, and onDismiss clears it
 * however the dialog closed.
 */
package com.welderia.library.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Parent of the app's dialogs: the subclass gives the layout and the theme. One instance may be
 * shown and dismissed again and again; a dismiss of a dialog that is not showing does nothing.
 */
abstract class BaseDialog : DialogFragment() {

    /**
     * Set before the add is committed, so a second showDialog in the gap before isAdded turns true
     * is ignored.
     */
    private var showing = false

    abstract fun getLayoutId(): Int

    abstract fun getThemeResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only before the dialog is built, so onCreate is where the
        // subclass's theme is applied.
        setStyle(DialogFragment.STYLE_NO_TITLE, getThemeResId())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    /**
     * The support library 28 Fragment has no requireView.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Dialog $this did not return a View")

    fun showDialog(fm: FragmentManager) {
        // Still added while its dismiss waits in the manager: a second add would fail there
        if (showing || isAdded) return
        showing = true
        fm.beginTransaction().add(this, javaClass.simpleName).commitAllowingStateLoss()
    }

    fun dismissDialog() {
        if (!showing) return
        showing = false
        dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // Also reached through a back press or an outside touch, so a dialog closed that way can
        // be shown again.
        showing = false
        super.onDismiss(dialog)
    }
}
