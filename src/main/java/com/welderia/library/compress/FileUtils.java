/*
 * Picks an app folder, either a package-named directory on external storage when it is mounted or
 * the internal cache directory. Under that folder it creates an image subfolder and builds unique
 * .jpg paths in it. createImageFilePath only returns a path; the file itself is created by whoever
 * writes to it.
 */
package com.welderia.library.compress;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.UUID;

/**
 * 文件工具类
 * 1.创建应用目录
 * 2.创建图片目录
 * 3.创建图片路径
 *
 */
public class FileUtils {

    /**
     * 获取应用文件夹
     * @param context 上下文对象
     * @return
     */
    public static File getAppDir(Context context) {
        File appDir;
        // External storage is used only in the MEDIA_MOUNTED state; any other state falls back to
        // internal cache.
        if (isSdCardMounted()) {
            String appDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getPackageName() +"/";
            appDir = new File(appDirPath);
        } else {
            // The cache directory is private to the app and may be cleared by the system.
            appDir = context.getCacheDir();
        }
        if(!appDir.exists()){
            appDir.mkdirs();
        }
        return appDir;
    }

    /**
     * 检查SD卡
     * @return
     */
    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    /**
     * 获取图片目录
     * @param context 上下文对象
     * @return
     */
    public static File getImageDir(Context context) {
        // The leading slash in the child name still resolves to a subdirectory of the app folder,
        // for example <appDir>/image.
        File file = new File(getAppDir(context), "/image/");
        if(!file.exists()){
            file.mkdirs();
        }
        return file;
    }

    /**
     * 创建图片文件路径
     * @param context 上下文对象
     * @return
     */
    public static String createImageFilePath(Context context){
        // A random UUID name means repeated calls never reuse a path, for example
        // <appDir>/image/<uuid>.jpg.
        return getImageDir(context).getAbsolutePath()
                + File.separator
                + UUID.randomUUID()
                + ".jpg";
    }
}
