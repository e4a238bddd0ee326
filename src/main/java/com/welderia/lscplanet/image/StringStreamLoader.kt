/*
 * Lets Glide load a String address: handles filters by scheme, and buildLoadData wraps the String
 * in a GlideUrl and passes it, with size and options unchanged, to the GlideUrl loader that
 * Factory takes from Glide's registry.
 */
package com.welderia.lscplanet.image

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream

/**
 * Loads an http(s) address given as a String: the stream comes from Glide's GlideUrl loader.
 */
class StringStreamLoader(private val urlLoader: ModelLoader<GlideUrl, InputStream>) : ModelLoader<String, InputStream> {

    override fun buildLoadData(model: String, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream>? =
            urlLoader.buildLoadData(GlideUrl(model), width, height, options)

    override fun handles(model: String): Boolean =
            model.startsWith("http://") || model.startsWith("https://")

    class Factory : ModelLoaderFactory<String, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, InputStream> =
                StringStreamLoader(multiFactory.build(GlideUrl::class.java, InputStream::class.java))

        override fun teardown() {
        }
    }
}
