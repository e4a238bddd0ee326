/*
 * Converts between file paths and Uris for photos: createImageUri gives the Uri a camera writes
 * into, and getPath maps a chosen image's Uri back to a path, or to null.
 */
package com.welderia.library.compress;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 图片工具类
 * 1.由文件路径创建交给相机的Uri
 * 2.由相册返回的Uri取得文件路径
 *
 */
public class ImageUtils {

    /**
     * 创建图片Uri，7.0起经FileProvider共享
     * @param context 上下文对象
     * @param path 文件路径
     * @return 图片Uri
     */
    public static Uri createImageUri(Context context, String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider", so a FileProvider with
            // exactly that authority and a path covering the file must be declared, or
            // getUriForFile throws IllegalArgumentException.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * 获取Uri对应的文件路径
     * @param context 上下文对象
     * @param uri 图片Uri
     * @return 文件路径，取不到时为null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme is queried for the DATA column; null comes back when the provider
        // returns no cursor or no rows.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
