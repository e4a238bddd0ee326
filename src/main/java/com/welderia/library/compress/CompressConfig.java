/*
 * Serializable holder for the image compression settings read by ImageCompressor. The settings are
 * the pixel limit on the longer side, the byte limit for the quality pass, and flags that switch
 * each pass on or off. Instances come from create() or Builder because the constructor is private,
 * and setMaxPixel returns this so calls can be chained.
 */
package com.welderia.library.compress;

import java.io.Serializable;

/**
 * 压缩配置
 * 1-设置像素压缩参数
 * 2-设置质量压缩参数
 * 3-设置文件压缩参数
 *
 */
public class CompressConfig implements Serializable {
    /**
     * Limit on the longer image side in pixels; ImageCompressor derives inSampleSize from it.
     */
    private int maxPixel = 1200;
    /**
     * Byte limit for the JPEG quality loop: 100 * 1024 = 102400 bytes.
     */
    private int maxSize = 100 * 1024;

    private boolean enablePixelCompress = true;
    private boolean enableQualityCompress = true;
    private boolean enableFileCompress = true;

    /**
     * Private, so every instance starts from the field defaults above through create() or Builder.
     */
    private CompressConfig() {
    }

    /**
     * 创建压缩配置
     * @return 压缩配置
     */
    public static CompressConfig create(){
        return new CompressConfig();
    }

    /**
     * 获取最大像素
     * @return 最大像素
     */
    public int getMaxPixel() {
        return maxPixel;
    }

    /**
     * 设置最大像素
     * @param maxPixel 最大像素
     */
    public CompressConfig setMaxPixel(int maxPixel) {
        this.maxPixel = maxPixel;
        return this;
    }

    /**
     * 获取最大体积
     * @return 最大体积
     */
    public int getMaxSize() {
        return maxSize;
    }

    /**
     * 是否支持像素压缩
     * @return true 支持 false 不支持
     */
    public boolean isEnablePixelCompress() {
        return enablePixelCompress;
    }

    /**
     * 是否支持质量压缩
     * @return true 支持 false 不支持
     */
    public boolean isEnableQualityCompress() {
        return enableQualityCompress;
    }

    /**
     * 压缩配置Builder
     */
    public static class Builder {
        /**
         * build() returns this same instance every time, so setMaxPixel on the builder after
         * build() still changes the config already handed out.
         */
        private CompressConfig config = new CompressConfig();
        public Builder setMaxPixel(int maxPixel){
            config.setMaxPixel(maxPixel);
            return this;
        }

        public CompressConfig build(){
            return config;
        }
    }
}
