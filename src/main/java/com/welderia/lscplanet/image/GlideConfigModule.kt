/*
 * Configures the app-wide Glide instance: a fixed-size memory cache, an extra loader for String
 * models, and no scanning of the manifest for modules.
 */
package com.welderia.lscplanet.image

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

@GlideModule
class GlideConfigModule : AppGlideModule(){

    /**
     * The cache evicts least recently used resources once it holds 10485760 bytes.
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // 10MB 内存缓存
        builder.setMemoryCache(LruResourceCache(10485760L))
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // append places this factory after the String-to-InputStream loaders already registered,
        // so those are tried first.
        registry.append(String::class.java, InputStream::class.java, StringStreamLoader.Factory())
    }

    /**
     * With this off, Glide skips looking for GlideModule entries in the manifest.
     */
    override fun isManifestParsingEnabled(): Boolean = false

}
