package com.selravan.sstar.util.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A subclass of {@link ImageWorker} that loads and resizes images from
 * resources, files or URLs.
 */
@SuppressWarnings("deprecation")
public class ImageFetcher extends ImageWorker {
    private static final String TAG = "ImageFetcher";
    /**
     * These timeouts apply to both connections of every URL load. They are static and mutable, so
     * changing them affects every fetcher.
     */
    public static int MAX_CONNECTION_TIMEOUT = 300 * 1000;
    public static int MAX_DOWNLOAD_TIMEOUT = 30 * 1000;
    protected int mImageWidth;
    protected int mImageHeight;

    /**
     * Initialize providing a target image width and height.
     * 
     * @param context
     * @param imageWidth
     * @param imageHeight
     */
    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context);
        setImageSize(imageWidth, imageHeight);
    }

    /**
     * Initialize providing a single target image size (used for both width and
     * height);
     * 
     * @param context
     * @param imageSize
     */
    public ImageFetcher(Context context, int imageSize) {
        super(context);
        setImageSize(imageSize);
    }

    /**
     * Set the target image width and height.
     * 
     * @param width
     * @param height
     */
    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    /**
     * Set the target image size (width and height will be the same).
     * 
     * @param size
     */
    public void setImageSize(int size) {
        setImageSize(size, size);
    }

    /**
     * The main process method, which will be called by the ImageWorker in the
     * AsyncTask background
     * 
     * @param imageTask
     * @param data
     *            The data to load the bitmap from: a resource, a file or an
     *            http URL
     * @return The loaded and resized bitmap
     */
    @Override
    protected Bitmap processBitmap(WeakReference<AsyncTask<?, ?, ?>> imageTask, PersonalizeImageParam data) {
        // With resizing off, the requested size stays Integer.MAX_VALUE, so calculateInSampleSize
        // returns 1 and the image decodes at full size.
        int imageWidth = Integer.MAX_VALUE;
        int imageHeight = Integer.MAX_VALUE;

        if (data.mEnabledResizer) {
            // A per-request size is used only when both sides are positive; otherwise the
            // fetcher-wide size applies.
            if (data.mWidth > 0 && data.mHeight > 0) {
                imageWidth = data.mWidth;
                imageHeight = data.mHeight;
            } else {
                imageWidth = mImageWidth;
                imageHeight = mImageHeight;
            }
        }
        // type 0: resource, type 2: file, otherwise URL
        return data.mType == 0 ? decodeSampledBitmapFromResource(
                imageTask, mResources, data.getID(), imageWidth, imageHeight, getImageCache()) : data.mType == 2 ? decodeSampledBitmapFromFile(
                imageTask, data.getIDStr(), imageWidth, imageHeight, getImageCache()) : decodeSampledBitmapFromURL(
                imageTask, data.getIDStr(), imageWidth, imageHeight, getImageCache());

    }

    /**
     * Decode and sample down a bitmap from a URL to the requested width and
     * height.
     * 
     * @param imageTask
     * @param url
     *            The URL of the image to decode
     * @param reqWidth
     *            The requested width of the resulting bitmap
     * @param reqHeight
     *            The requested height of the resulting bitmap
     * @param cache
     *            ImageCache used to find candidate bitmaps for reuse with
     *            inBitmap
     * @return A bitmap sampled down from the original with the same aspect
     *         ratio and dimensions that are equal to or greater than the
     *         requested width and height
     */
    private Bitmap decodeSampledBitmapFromURL(WeakReference<AsyncTask<?, ?, ?>> imageTask, String url, int reqWidth,
            int reqHeight, ImageCache cache) {
        // Two connections are needed because the bounds-only decode consumes the first stream,
        // which cannot be read again for the real decode.
        HttpURLConnection connectionHeand = null;
        HttpURLConnection connectionContent = null;
        try {
            URL requestURLHead = new URL(url);
            URL requestURLContent = new URL(url);
            // ///每次解析都要建立一次HttpURLConnection连接
            connectionHeand = (HttpURLConnection) requestURLHead.openConnection();

            // 连接超时
            connectionHeand.setConnectTimeout(MAX_CONNECTION_TIMEOUT);

            // 读取超时
            connectionHeand.setReadTimeout(MAX_DOWNLOAD_TIMEOUT);

            connectionHeand.setDoOutput(false);
            connectionHeand.setDoInput(true);

            // Do not allow caching
            connectionHeand.setUseCaches(false);
            connectionHeand.setInstanceFollowRedirects(true);

            // Cancellation is checked between steps. A task that has already been collected, where
            // get() returns null, does not stop the load.
            if (null != imageTask.get() && imageTask.get().isCancelled()) {
                return null;
            }

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // 此处直接用InputStream
            BitmapFactory.decodeStream((InputStream) connectionHeand.getContent(), null, options);
            // Disconnected and nulled here so finally does not disconnect it again. On an early
            // return or exception, finally closes it instead.
            if (null != connectionHeand) {
                connectionHeand.disconnect();
                connectionHeand = null;
            }
            if (null != imageTask.get() && imageTask.get().isCancelled()) {
                return null;
            }

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Try to use inBitmap
            addInBitmapOptions(options, cache);

            if (null != imageTask.get() && imageTask.get().isCancelled()) {
                return null;
            }
            // ///每次解析都要建立一次HttpURLConnection连接
            connectionContent = (HttpURLConnection) requestURLContent.openConnection();

            // 连接超时
            connectionContent.setConnectTimeout(MAX_CONNECTION_TIMEOUT);

            // 读取超时
            connectionContent.setReadTimeout(MAX_DOWNLOAD_TIMEOUT);

            connectionContent.setDoOutput(false);
            connectionContent.setDoInput(true);

            // Do not allow caching
            connectionContent.setUseCaches(false);
            connectionContent.setInstanceFollowRedirects(true);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            // Both requests go to the same URL, and the sample size comes from the first response.
            return BitmapFactory.decodeStream((InputStream) connectionContent.getContent(), null, options);
        } catch (Throwable e) {
            // Any Throwable, including an OutOfMemoryError while decoding, yields null instead of
            // propagating.
            return null;
        } finally {
            try {
                if (null != connectionHeand) {
                    connectionHeand.disconnect();
                }
                if (null != connectionContent) {
                    connectionContent.disconnect();
                }
            } catch (Throwable e) {

            }
        }
    }

    /**
     * Decode and sample down a bitmap from a resource to the requested width
     * and height.
     * 
     * @param imageTask
     * @param res
     *            The resources object containing the image data
     * @param resId
     *            The resource id of the image data
     * @param reqWidth
     *            The requested width of the resulting bitmap
     * @param reqHeight
     *            The requested height of the resulting bitmap
     * @param cache
     *            ImageCache used to find candidate bitmaps for reuse with
     *            inBitmap
     * @return A bitmap sampled down from the original with the same aspect
     *         ratio and dimensions that are equal to or greater than the
     *         requested width and height
     */
    public static Bitmap decodeSampledBitmapFromResource(WeakReference<AsyncTask<?, ?, ?>> imageTask, Resources res,
            int resId, int reqWidth, int reqHeight, ImageCache cache) {
        // Same two-pass scheme as the URL path, but both passes simply read the resource again.
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);

            if (null != imageTask.get() && imageTask.get().isCancelled()) {
                return null;
            }

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Try to use inBitmap
            addInBitmapOptions(options, cache);

            if (null != imageTask.get() && imageTask.get().isCancelled()) {
                return null;
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Decode and sample down a bitmap from a file to the requested width and
     * height.
     * 
     * @param imageTask
     * @param filename
     *            The full path of the file to decode
     * @param reqWidth
     *            The requested width of the resulting bitmap
     * @param reqHeight
     *            The requested height of the resulting bitmap
     * @param cache
     *            ImageCache used to find candidate bitmaps for reuse with
     *            inBitmap
     * @return A bitmap sampled down from the original with the same aspect
     *         ratio and dimensions that are equal to or greater than the
     *         requested width and height
     */
    public static Bitmap decodeSampledBitmapFromFile(WeakReference<AsyncTask<?, ?, ?>> imageTask, String filename,
            int reqWidth, int reqHeight, ImageCache cache) {
        // Same two-pass scheme, reading the file twice. A file that cannot be decoded leaves
        // bounds of -1 and gives a null bitmap.
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, options);

            if (null != imageTask.get() && imageTask.get().isCancelled()) {
                return null;
            }

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Try to use inBitmap
            addInBitmapOptions(options, cache);

            if (null != imageTask.get() && imageTask.get().isCancelled()) {
                return null;
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(filename, options);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Decode and sample down a bitmap from a file input stream to the requested
     * width and height.
     * 
     * @param fileDescriptor
     *            The file descriptor to read from
     * @param reqWidth
     *            The requested width of the resulting bitmap
     * @param reqHeight
     *            The requested height of the resulting bitmap
     * @param cache
     *            ImageCache used to find candidate bitmaps for reuse with
     *            inBitmap
     * @return A bitmap sampled down from the original with the same aspect
     *         ratio and dimensions that are equal to or greater than the
     *         requested width and height
     */
    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight,
            ImageCache cache) {
        // Unlike the other decoders this one takes no task, so it has no cancellation checks.
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            // Try to use inBitmap
            addInBitmapOptions(options, cache);

            return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        } catch (Throwable e) {
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void addInBitmapOptions(BitmapFactory.Options options, ImageCache cache) {
        // inBitmap only works with mutable bitmaps so force the decoder to
        // return mutable bitmaps.
        options.inMutable = true;

        // inMutable is set even when cache is null or has no match, so every bitmap decoded after
        // this call is mutable.
        if (cache != null) {
            // Try and find a bitmap to use for inBitmap
            Bitmap inBitmap = cache.getBitmapFromReusableSet(options);

            if (inBitmap != null) {
                options.inBitmap = inBitmap;
            }
        }
    }

    /**
     * Calculate an inSampleSize for use in a
     * {@link BitmapFactory.Options} object when decoding
     * bitmaps using the decode* methods from
     * {@link BitmapFactory}. This implementation calculates
     * the closest inSampleSize that is a power of 2 and will result in the
     * final decoded bitmap having a width and height equal
     * to or larger than the requested width and height.
     * 
     * @param options
     *            An options object with out* params
     *            already populated (run through a decode*
     *            method with inJustDecodeBounds==true
     * @param reqWidth
     *            The requested width of the resulting
     *            bitmap
     * @param reqHeight
     *            The requested height of the resulting
     *            bitmap
     * @return The value to be used for inSampleSize
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // When the bounds pass failed and both sizes are -1, this test fails and 1 is returned.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory. So we should be more
            // aggressive with sample down the image (=larger inSampleSize).

            long totalPixels = (width * height) / (inSampleSize);

            // Anything more than 2x the requested pixels we'll sample down
            // further
            final long totalReqPixelsCap = (reqWidth * reqHeight) * 2;

            // Example: 800x600 requested at 400x300 leaves the first loop at 1. Then 480,000
            // pixels exceed the 240,000 cap, so the size becomes 2.
            while (totalPixels > totalReqPixelsCap) {
                inSampleSize *= 2;
                totalPixels /= 2;
            }
        }
        // The result is always a power of 2 and at least 1.
        return inSampleSize;
    }
}
