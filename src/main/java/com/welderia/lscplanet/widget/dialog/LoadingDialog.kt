/*
 * Shows a looping GIF as a busy indicator that the back key cannot close. onActivityCreated loads
 * the animation into the view, and onCreateDialog attaches a key listener that consumes back
 * presses, so the back key leaves the dialog open.
 */
package com.welderia.lscplanet.widget.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import com.welderia.library.dialog.BaseDialog
import com.welderia.lscplanet.R
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class LoadingDialog : BaseDialog() {

    private lateinit var gifImageView: GifImageView


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        gifImageView = requireView().findViewById(R.id.gifImageView)
        // If the GIF fails to load, the error is dropped and the dialog still shows with an empty
        // view.
        try {
            val gifFromResource = GifDrawable(resources, R.drawable.loading)
            // A loop count of 0 makes the GIF repeat without end.
            gifFromResource.setLoopCount(0)
            gifImageView.setImageDrawable(gifFromResource)
        } catch (e: Exception) {
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnKeyListener(BackKeyListener)
        return dialog
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_layout_loading
    }

    override fun getThemeResId(): Int {
        return R.style.DialogTheme
    }

    // Consumes the back key so the loading dialog cannot be dismissed by it
    private object BackKeyListener : DialogInterface.OnKeyListener {

        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }
}
