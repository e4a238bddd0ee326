/*
 * Builds a form-data multipart body from text fields plus at most one image file.
 */
package com.welderia.library.net

import android.text.TextUtils

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object MultipartBodyBuilder {
    @JvmStatic
    fun buildMultipartBody(map: Map<String, String>?, fileKey: String, imagePath: String): RequestBody {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        if (map != null) {
            // Fields are added in the map's iteration order, and a null map adds no text fields.
            for ((key, value) in map) {
                builder.addFormDataPart(key, value)
            }
        }
        // An empty path skips the file part, and fileKey is then unused.
        if (!TextUtils.isEmpty(imagePath)) {
            val file = File(imagePath)
            builder.addFormDataPart(fileKey, file.name, RequestBody.create(MediaType.parse("image/*"), file))
        }
        return builder.build()
    }
}
