/*
 * Adds chainable setters to the adapter view holder. Each setter looks up a child view by id,
 * fills it through ImageLoader or a styled span, and returns the holder itself.
 */
package com.welderia.lscplanet.base

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.image.ImageLoader

class LSViewHolder(view: View) : BaseViewHolder(view) {

    /**
     * Goes through loadUrl, so the image is circle-cropped and shows the avatar placeholder while
     * loading.
     */
    fun setAvatar(viewId: Int, avatar: String): LSViewHolder{
        val imageView = getView<ImageView>(viewId)
        ImageLoader.loadUrl(avatar, imageView)
        return this
    }

    fun setAvatarRes(viewId: Int, avatarRes: Int): LSViewHolder{
        val imageView = getView<ImageView>(viewId)
        ImageLoader.loadResource(avatarRes, imageView)
        return this
    }

    /**
     * Loads the image unchanged, with no placeholder and no crop.
     */
    fun setImage(viewId: Int, imageUrl: String): LSViewHolder{
        val imageView = getView<ImageView>(viewId)
        ImageLoader.loadImage(imageUrl, imageView)
        return this
    }

    fun setImageRes(viewId: Int, imageRes: Int): LSViewHolder{
        val imageView = getView<ImageView>(viewId)
        ImageLoader.loadResourceImage(imageRes, imageView)
        return this
    }

    /**
     * The characters from start to end get the given colour and size through
     * AppUtils.colorSizeSpan.
     */
    fun setStyledText(viewId: Int, text: CharSequence, start: Int, end: Int, color: Int, size: Int): LSViewHolder{
        val view = getView<TextView>(viewId)
        view.text = AppUtils.colorSizeSpan(text, start, end, color, size)
        return this

    }

}
