package com.cn.tc.client.nethospital.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class UniversalImageLoader {

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Loading threads run two steps below normal priority, disk cache files are named by the MD5
     * of the url, and queued tasks run last-in-first-out, so the image asked for most recently
     * loads before older ones.
     */
    public void init(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        imageLoader.init(config);
    }

    public static UniversalImageLoader mImageLoader;

    /**
     * Creates the wrapper on the first call and returns that same wrapper on every later call.
     */
    public static UniversalImageLoader getInstance() {
        if (mImageLoader == null) {
            mImageLoader = new UniversalImageLoader();
        }
        return mImageLoader;
    }

    public UniversalImageLoader() {
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()//
                .cacheInMemory(true)//
                .cacheOnDisc(true)//
                .considerExifParams(true)//
                .bitmapConfig(Bitmap.Config.RGB_565)//
                .build();
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void clearMemoryCache() {
        imageLoader.clearMemoryCache();
    }

    public void clearAllCache() {
        imageLoader.clearMemoryCache();
        imageLoader.clearDiscCache();
    }

    /**
     * Example: null, "" and "DEFAULT_AVATAR" are rejected, so the ImageView keeps whatever it
     * showed before.
     */
    public boolean isValidUrl(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl) || imageUrl.equals("DEFAULT_AVATAR"))
            return false;
        else
            return true;
    }

    public void displayImage(String url, ImageView iv) {
        if (!isValidUrl(url)) {
            return;
        }
        if (!url.startsWith("http")) {
            imageLoader.displayImage("file://" + url, iv, options);
        } else {
            imageLoader.displayImage(url, iv, options);
        }
    }

    /**
     * The routing matches the plain overload; the caller's listener receives the library's loading
     * callbacks.
     */
    public void displayImage(String url, ImageView iv, ImageLoadingListener animateFirstListener) {
        if (!isValidUrl(url)) {
            return;
        }
        if (!url.startsWith("http")) {
            imageLoader.displayImage("file://" + url, iv, options, animateFirstListener);
        } else {
            imageLoader.displayImage(url, iv, options, animateFirstListener);
        }
    }

    public void displayImage(String url, ImageView iv, SimpleImageLoadingListener l) {
        if (!isValidUrl(url)) {
            return;
        }
        if (!url.startsWith("http")) {
            imageLoader.displayImage("file://" + url, iv, options, l);
        } else {
            imageLoader.displayImage(url, iv, options, l);
        }
    }

    /**
     * The progress bar is shown when loading starts and hidden on completion. On failure, both the
     * bar and the image view are hidden.
     */
    public void displayImage(String url, final ImageView iv, final ProgressBar progressBar) {
        if (!isValidUrl(url)) {
            return;
        }
        SimpleImageLoadingListener l = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                progressBar.setVisibility(View.GONE);
                iv.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                progressBar.setVisibility(View.VISIBLE);
            }
        };
        // For local paths, l and the progress listener are not passed, so the bar's visibility and
        // progress are left as they were.
        if (!url.startsWith("http")) {
            imageLoader.displayImage("file://" + url, iv, options);
        } else {
            imageLoader.displayImage(url, iv, options, l, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Example: 512 of 2048 gives round(25.0) = 25, so the bar is expected to have
                    // a maximum of 100.
                    int progress = Math.round(100.0f * current / total);
                    progressBar.setProgress(progress);
                }
            });
        }
    }

    /**
     * Tries the memory cache first, then decodes the disk cache file when the memory copy is
     * absent or recycled. It returns null when neither cache holds the uri, and nothing is fetched
     * from the network.
     */
    public Bitmap getBitmapFromSd(String uri) {
        boolean inMemory = false;
        Bitmap bmp = null;
        /* 先从内存里面加载  */
        bmp = imageLoader.getMemoryCache().get(uri);
        if (bmp != null) {
            inMemory = true;
        }
        // isRecycled is reached only when inMemory is true, so it never runs on a null bitmap.
        if (!inMemory || bmp.isRecycled()) {
            File imageFile = imageLoader.getDiscCache().get(uri);
            if (imageFile != null && imageFile.exists()) {
                bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            } else {
                bmp = null;
            }
        }
        return bmp;
    }

}
