/*
 * Runs an image through up to three steps: EXIF rotation via ExifRotator, optional downsampling by
 * inSampleSize, and an optional JPEG quality loop that lowers quality until the output fits the
 * configured byte limit. The quality loop runs on a new thread. Its outcome reaches the
 * CompressListener through a Handler on the thread that built the compressor. After release(),
 * pending and later callbacks through that Handler are dropped.
 */
package com.welderia.library.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 图片压缩器
 * 1.支持通过配置进行压缩 如:最大像素 最大体积... 各异配置 按需配置
 * 2.支持像素压缩
 * 3.支持质量压缩
 * 4.支持体积压缩
 *
 */
public class ImageCompressor {
    private Context context;
    private CompressConfig config;
    /**
     * new Handler() binds to the constructing thread's Looper, so the compressor must be built on
     * a thread that has one, and listener callbacks run on that thread.
     */
    private Handler handler = new Handler();

    public ImageCompressor(Context context) {
        this(context, null);
    }

    public ImageCompressor(Context context, CompressConfig config) {
        this.context = context;
        // A null config falls back to the defaults from CompressConfig.create().
        this.config = config == null ? CompressConfig.create() : config;
    }

    /**
     * 开始压缩
     * @param filePath 文件路径
     * @param listener 压缩监听器
     */
    public void compress(String filePath, CompressListener listener){
        try {
            //矫正图片角度
            String correctedPath = ExifRotator.getInstance().correctOrientation(context, filePath);
            //尺寸压缩
            if (config.isEnablePixelCompress()) {
                // correctedPath is null when ExifRotator could not decode the file, which
                // decodeAndCompress reports as an error.
                decodeAndCompress(correctedPath, listener);
            } else {
                //质量压缩
                compressBitmapAsync(BitmapFactory.decodeFile(correctedPath), correctedPath, listener);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (listener != null){
                listener.onError(filePath,String.format("compress failed:,%s", e.toString()));
            }
        }
    }

    /**
     * 尺寸压缩完成后进行大小压缩并保存
     * @param bitmap 位图对象
     * @param filePath 文件路径
     * @param listener 压缩监听器
     */
    private void compressBitmapAsync(final Bitmap bitmap, final String filePath, final CompressListener listener){
        if(bitmap == null){
            dispatchCallback(false,filePath,"bitmap is null",listener);
            return;
        }
        // Encoding and file writing happen on a new thread; results come back through
        // dispatchCallback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);

                // Each pass re-encodes at 5 points lower, for example 100, 95, 90, and so on,
                // until the bytes fit maxSize. If they never fit, the loop stops after the quality
                // 5 encode, which is at most 20 encodes in all.
                while (os.toByteArray().length > config.getMaxSize()) {
                    //清空流
                    os.reset();
                    //每次质量降低5,最低为5
                    quality -= 5;
                    if(quality <= 5){
                        quality = 5;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                    if (quality == 5) {
                        break;
                    }
                }

                try {
                    File file = new File(FileUtils.createImageFilePath(context));
                    try (FileOutputStream outputStream = new FileOutputStream(file)) {
                        outputStream.write(os.toByteArray());
                        outputStream.flush();
                    }
                    // Success reports the new compressed file path; the error branch reports the
                    // input path instead.
                    dispatchCallback(true,file.getPath(),null,listener);
                } catch (Exception e) {
                    dispatchCallback(false,filePath,"compress failed",listener);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 解码对象尺寸后进行压缩
     * @param filePath 文件路径
     * @param listener 压缩监听器
     * @throws FileNotFoundException 文件未找到异常
     */
    private void decodeAndCompress(String filePath, CompressListener listener) throws FileNotFoundException{
        // Null comes from ExifRotator failing to decode the source; the error is reported with an
        // empty path.
        if(filePath == null){
            dispatchCallback(false,"","file is not exit",listener);
            return;
        }

        BitmapFactory.Options pixelOption = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight; no pixels are allocated.
        pixelOption.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, pixelOption);
        pixelOption.inJustDecodeBounds = false;
        int width = pixelOption.outWidth;
        int height = pixelOption.outHeight;

        //尺寸压缩倍数,值越大，图片尺寸越小
        pixelOption.inSampleSize = 1;

        // For example, 4000x3000 with maxPixel 1200 takes the width branch: 1 + (int) (4000 /
        // 1200) = 4, so the decoder subsamples to about 1000x750. Square images also take the
        // width branch.
        float maxPixel = config.getMaxPixel();
        //根据最大像素和图片大小计算出缩放比例
        if (width >= height) {
            if (width > maxPixel) {
                pixelOption.inSampleSize += (int) (pixelOption.outWidth / maxPixel);
            }
        } else {
            if (height > maxPixel) {
                pixelOption.inSampleSize += (int) (pixelOption.outHeight / maxPixel);
            }
        }

        pixelOption.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, pixelOption);
        //压缩好比例大小后再进行质量压缩
        if (config.isEnableQualityCompress()) {
            compressBitmapAsync(bitmap,filePath, listener);
        } else {
            // Without the quality pass the bitmap is written at quality 100 on the calling thread,
            // and onSuccess is called directly rather than posted through the handler.
            File file = new File(FileUtils.createImageFilePath(context));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
            listener.onSuccess(file.getPath());
        }
    }

    /**
     * Posts the outcome to the handler's thread; with no handler after release(), or with no
     * listener, the result is silently dropped.
     */
    private void dispatchCallback(final boolean isSuccess, final String filePath, final String message, final CompressListener listener){
        // release() may clear the field on the main thread while a worker thread is here
        final Handler handler = this.handler;
        if (handler != null && listener != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(isSuccess){
                        listener.onSuccess(filePath);
                    }else{
                        listener.onError(filePath, message);
                    }
                }
            });
        }
    }

    /**
     * 取消并释放
     */
    public void release(){
        // Removes every pending callback and clears the field, so results still in flight are
        // never delivered after this call.
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 压缩监听器
     */
    public interface CompressListener {
        /**
         * 返回压缩结果
         * @param filePath 文件路径
         */
        void onSuccess(String filePath);

        /**
         * 返回压缩错误
         * @param filePath 文件路径
         * @param message 错误信息
         */
        void onError(String filePath, String message);
    }
}
