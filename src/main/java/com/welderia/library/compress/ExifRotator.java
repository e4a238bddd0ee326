/*
 * Reads a JPEG's EXIF orientation and, for the 90, 180 and 270 degree cases, decodes the image,
 * rotates it and saves it as a new JPEG from FileUtils.createImageFilePath. Images needing no
 * rotation come back under their original path. correctOrientation returns null when the image
 * cannot be decoded. ImageCompressor calls it first so later passes work on upright pixels.
 */
package com.welderia.library.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片方向矫正
 *
 */
public class ExifRotator {

    /**
     * Returns a fresh instance each time; the class holds no state, so instances are
     * interchangeable.
     */
    public static ExifRotator getInstance(){
        return new ExifRotator();
    }

    private ExifRotator(){}

    /**
     * 矫正图片方向
     * @param context 上下文对象
     * @param srcPath 图片原始路径
     * @return 图片矫正后的保存路径
     */
    public String correctOrientation(Context context, String srcPath){
        //如果角度不为0,则根据矫正角度将图片旋转
        int degree = readExifRotation(srcPath);
        // A zero angle, including unreadable EXIF data, skips decoding entirely and the source
        // path is returned unchanged.
        if(degree != 0){
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
            // Null here means the file could not be decoded, and callers receive null rather than
            // a path.
            if (bitmap == null) {
                return null;
            }

            bitmap = rotateBitmap(bitmap, degree);
            if (bitmap == null) {
                return null;
            }

            // The rotated copy always goes to a new randomly named file, so the source file is
            // never overwritten.
            String path = FileUtils.createImageFilePath(context);
            try (FileOutputStream outputStream = new FileOutputStream(new File(path))) {
                // Quality 100 keeps the rotated copy as close to the source as JPEG allows; size
                // reduction is left to ImageCompressor.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                return path;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
            }
        }
        // Also reached when writing the rotated copy fails, so the caller then gets the unrotated
        // original path.
        return srcPath;
    }

    /**
     * 获取角度
     * @param filePath 文件路径
     * @return 旋转角度
     */
    private int readExifRotation(String filePath) {
        // 获取图片的旋转角度
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations map to an angle; any other orientation value,
            // including mirrored ones, leaves degree at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                {
                    degree = 90;
                }
                break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                {
                    degree = 180;
                }
                break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                {
                    degree = 270;
                }
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 根据角度旋转位图
     * @param bitmap 位图
     * @param degree 旋转角度
     * @return 旋转后新的位图
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Bitmap rotatedBitmap = null;
        Matrix m = new Matrix();
        m.postRotate(degree);
        try{
            // The filter flag requests smooth sampling; if memory runs out the catch keeps
            // rotatedBitmap null.
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }catch (OutOfMemoryError error){
            error.printStackTrace();
        }
        // Falls back to the unrotated input so callers always get a usable bitmap.
        if (rotatedBitmap == null){
            rotatedBitmap = bitmap;
        }
        //旋转生成了新位图时，回收原位图
        if (bitmap != rotatedBitmap) {
            bitmap.recycle();
        }

        return rotatedBitmap;
    }
}
