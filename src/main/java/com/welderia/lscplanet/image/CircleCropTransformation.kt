/*
 * A Glide transformation that crops a bitmap to a centered square and paints that square as a
 * circle onto a new square bitmap. The output's side length is the source's shorter side; the
 * requested outWidth and outHeight are ignored.
 */
package com.welderia.lscplanet.image

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

class CircleCropTransformation : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {
        return cropToCircle(pool, toTransform)
    }

    private fun cropToCircle(pool: BitmapPool, bitmap : Bitmap?): Bitmap? {
        if (bitmap == null) {
            return null
        }
        val size = Math.min(bitmap.width, bitmap.height)
        // For a 300×200 bitmap, size is 200, x is 50 and y is 0, which keeps the middle 200×200.
        val x = (bitmap.width - size) / 2
        val y = (bitmap.height - size) / 2

        val squared = Bitmap.createBitmap(bitmap, x, y, size, size)
        // Reuses a pooled bitmap of the same size when one is available.
        var result: Bitmap? = pool.get(size, size, Bitmap.Config.ARGB_8888)

        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        }

        // 位图变椭圆形即圆形
        val canvas = Canvas(result)
        val paint = Paint()
        paint.shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        // Center and radius are both half the side, so a 200-pixel square gives a circle of radius
        // 100 at (100, 100) that touches all four edges.
        val r = size / 2f
        canvas.drawCircle(r, r, r, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {

    }


}
