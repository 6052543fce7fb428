// Stand-in for xUtils3's org.xutils.image.ImageOptions: how x.image().bind shows a picture.
// Written for this project from the app's calls; the real library isn't served by Maven Central.
package org.xutils.image;

import android.widget.ImageView;

/**
 * Only these five settings are kept; xUtils3's ImageOptions also has size, crop, circular and
 * other settings.
 */
public class ImageOptions {

    private ImageView.ScaleType imageScaleType;
    private int loadingDrawableId;
    private int failureDrawableId;
    private boolean fadeIn;
    private int radius;

    private ImageOptions() {
    }

    /** 图片到达后设置的缩放方式；null 表示不改 ImageView 的 */
    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    /** 加载中显示的图，0 表示没有 */
    public int getLoadingDrawableId() {
        return loadingDrawableId;
    }

    /** 加载失败显示的图，0 表示没有 */
    public int getFailureDrawableId() {
        return failureDrawableId;
    }

    public boolean isFadeIn() {
        return fadeIn;
    }

    /** 圆角半径（像素） */
    public int getRadius() {
        return radius;
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setImageScaleType(ImageView.ScaleType imageScaleType) {
            options.imageScaleType = imageScaleType;
            return this;
        }

        public Builder setLoadingDrawableId(int loadingDrawableId) {
            options.loadingDrawableId = loadingDrawableId;
            return this;
        }

        public Builder setFailureDrawableId(int failureDrawableId) {
            options.failureDrawableId = failureDrawableId;
            return this;
        }

        /** 这里总是显示静态图（GIF 只显示第一帧） */
        public Builder setIgnoreGif(boolean ignoreGif) {
            return this;
        }

        public Builder setFadeIn(boolean fadeIn) {
            options.fadeIn = fadeIn;
            return this;
        }

        public Builder setRadius(int radius) {
            options.radius = radius;
            return this;
        }

        public ImageOptions build() {
            ImageOptions o = new ImageOptions();
            o.imageScaleType = options.imageScaleType;
            o.loadingDrawableId = options.loadingDrawableId;
            o.failureDrawableId = options.failureDrawableId;
            o.fadeIn = options.fadeIn;
            o.radius = options.radius;
            return o;
        }
    }
}
