/*
 * Gives call sites a GlideApp.with entry plus placeholder and transform calls on any
 * RequestBuilder, each forwarding to Glide's own RequestManager and RequestOptions.
 */
package com.welderia.lscplanet.image

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.RequestOptions

/**
 * Written by hand in place of the GlideApp that Glide's annotation processor makes from
 * GlideConfigModule. The module reaches Glide through com.bumptech.glide.GeneratedAppGlideModuleImpl.
 */
object GlideApp {
    /**
     * Returns Glide's RequestManager as is; no extra options are added here.
     */
    fun with(context: Context): RequestManager = Glide.with(context)
}

/**
 * The generated GlideRequest's placeholder and transform, on Glide's own RequestBuilder.
 */
fun <T> RequestBuilder<T>.placeholder(resourceId: Int): RequestBuilder<T> =
        apply(RequestOptions.placeholderOf(resourceId))

/**
 * The transformation applies to the decoded Bitmap through RequestOptions.bitmapTransform.
 */
fun <T> RequestBuilder<T>.transform(transformation: Transformation<Bitmap>): RequestBuilder<T> =
        apply(RequestOptions.bitmapTransform(transformation))
