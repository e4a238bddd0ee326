package com.welderia.lscplanet.base

import com.welderia.library.lazy.SupportLazyFragment
import com.welderia.lscplanet.widget.dialog.LoadingDialog

abstract class LazyLoadFragment : SupportLazyFragment() {

    /**
     * The dialog is built on the first hideProgress or showProgress call. A fragment that never
     * uses either never creates one.
     */
    private val loadingDialogLazy = lazy {
        LoadingDialog()
    }

    override fun hideProgress() {
        loadingDialog.dismissDialog()
    }

    override fun showProgress() {
        // Shown through childFragmentManager, so it belongs to this fragment.
        loadingDialog.showDialog(childFragmentManager)
    }

    private val loadingDialog: LoadingDialog
        get() = loadingDialogLazy.value

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
