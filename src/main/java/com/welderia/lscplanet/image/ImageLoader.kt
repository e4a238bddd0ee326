/*
 * Wraps Glide requests for ImageView targets, each tied to the view's context. The avatar variants
 * apply CircleCropTransformation, and the image variants load the source unchanged.
 */
package com.welderia.lscplanet.image

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.RequestListener
import com.welderia.lscplanet.R

object ImageLoader {


    /**
     * Takes a nullable url; the personal_avatar placeholder shows while the request is pending.
     */
    fun loadUrl(url: String?, imageView: ImageView) {
        GlideApp.with(imageView.context)
                .load(url)
                .placeholder(R.mipmap.personal_avatar)
                .transform(CircleCropTransformation())
                .into(imageView)
    }

    fun loadResource(resId: Int, imageView: ImageView) {
        GlideApp.with(imageView.context)
                .load(resId)
                .placeholder(R.mipmap.personal_avatar)
                .transform(CircleCropTransformation())
                .into(imageView)
    }

    /**
     * Applies the same circle crop as loadUrl, but without a placeholder.
     */
    fun loadAvatar(avatar: String, view: ImageView) {
        GlideApp.with(view.context)
                .load(avatar)
                .transform(CircleCropTransformation())
                .into(view)
    }

    fun loadImage(imageUrl: String, view: ImageView) {
        GlideApp.with(view.context).load(imageUrl).into(view)
    }

    fun loadResourceImage(imageRes: Int, view: ImageView) {
        GlideApp.with(view.context).load(imageRes).into(view)
    }

    /**
     * The listener is called on load success or failure, and its return value decides whether
     * Glide still sets the result on the view.
     */
    fun loadWithListener(imageUrl: String, view: ImageView, listener: RequestListener<Drawable>) {
        GlideApp.with(view.context).load(imageUrl).listener(listener).into(view)
    }

}
