/*
 * Downloads and holds the images and the video player that one ad needs, then tells a listener on
 * the main thread when everything it waits for has either arrived or failed. loadAll asks the
 * proxy which of image, logo and video cover to fetch and whether to prepare a MediaPlayer. Each
 * finished or failed download, and each player prepare or error, calls notifyIfReady, which checks
 * the bitmaps map and the prepared and videoFailed flags. The map also records which loads have
 * finished, and a key with a null value marks a failed download. release cancels loaders, recycles
 * bitmaps and drops the player and context.
 */
package com.zenvero.advista.mob.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenvero.advista.entity.BidResponseEntity;
import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.mob.ad.AdDataProxy;
import com.zenvero.advista.mob.ad.AdDataUtil;
import com.zenvero.advista.util.ImageUtils;
import com.zenvero.advista.util.Utils;
import com.zenvero.advista.util.image.CacheImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class AdDataCache implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Listener calls are posted through this main-looper handler, so onResourceReady runs on the
     * main thread whichever thread finished the load.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by url. The presence of a key, not a non-null value, is what notifyIfReady treats as
     * "finished".
     */
    public HashMap<String, Bitmap> bitmaps = new HashMap<>();


    /**
     * When this reference is empty, loadImage skips loading and notifyIfReady reports nothing.
     */
    public WeakReference<Context> contextRef;
    public AdDataProxy proxy;
    public AdDataCacheListener listener;
    public String imageUrl;
    public String logoUrl;
    public String videoCoverUrl;
    public boolean muted;
    public MediaPlayer mediaPlayer;


    /**
     * prepared is set by onPrepared, and videoFailed by an error before preparing. notified makes
     * notifyIfReady post to the listener at most once.
     */
    public boolean prepared = false;
    public boolean videoFailed = false;
    public boolean notified = false;
    /**
     * Kept so that release can cancel downloads still running.
     */
    public ArrayList<CacheImageLoader> loaders = new ArrayList<>();

    public AdDataCache(Context context, AdDataProxy proxy, AdDataCacheListener listener) {
        contextRef = new WeakReference<>(context);
        this.proxy = proxy;
        this.listener = listener;
    }

    /**
     * Put the bitmap in to the cache.
     *
     * @param cache    the cache.
     * @param imageUrl image url.
     * @param bitmap   bitmap.
     */
    public static void putBitmap(AdDataCache cache, String imageUrl, Bitmap bitmap) {
        try {
            if (cache.bitmaps == null || bitmap == null || bitmap.isRecycled()) {
                return;
            }
            // Storing a second bitmap under the same url recycles the first, so a bitmap a caller
            // got earlier from a getter may become recycled.
            Bitmap oldBitmap = cache.bitmaps.get(imageUrl);
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
            cache.bitmaps.put(imageUrl, bitmap);
            // Each stored bitmap may be the last one readiness was waiting for.
            cache.notifyIfReady();
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AdDataCache", e);
        }
    }

    /**
     * Release all resources.
     */
    public final void release() {
        try {
            if (loaders != null) {
                for (CacheImageLoader loader : loaders) {
                    if (loader != null) {
                        loader.cancel(true);
                    }
                }
                loaders.clear();
                // After release the lists, map, context and proxy are gone, so release is meant to
                // be the last call on this cache.
                loaders = null;
            }
            if (bitmaps != null) {
                for (Bitmap bitmap : bitmaps.values()) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                bitmaps.clear();
                bitmaps = null;
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            contextRef.clear();
            contextRef = null;
            proxy = null;
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AdDataCache", e);
        }
    }

    /**
     * Get the image bitmap.
     *
     * @return image bitmap
     */
    public final Bitmap getImageBitmap() {
        try {
            if (!TextUtils.isEmpty(imageUrl) && bitmaps != null) {
                return bitmaps.get(imageUrl);
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AdDataCache", e);
        }
        return null;
    }

    /**
     * Get the logo bitmap.
     *
     * @return logo bitmap
     */
    public final Bitmap getLogoBitmap() {
        try {
            if (!TextUtils.isEmpty(logoUrl) && bitmaps != null) {
                return bitmaps.get(logoUrl);
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AdDataCache", e);
        }
        return null;
    }

    /**
     * Get the video bitmap.
     *
     * @return video bitmap
     */
    public final Bitmap getVideoBitmap() {
        try {
            if (!TextUtils.isEmpty(videoCoverUrl) && bitmaps != null) {
                return bitmaps.get(videoCoverUrl);
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AdDataCache", e);
        }
        return null;
    }

    /**
     * Create and prepare the MediaPlayer for video.
     */
    public final void prepareVideo() {
        try {
            // Only one player per cache, so a repeated call does nothing.
            if (mediaPlayer != null) {
                return;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            if (muted) {
                mediaPlayer.setVolume(0, 0);
            }
            mediaPlayer.setDataSource(proxy.getVideoUrl());
            // prepareAsync returns at once, and the result arrives later through onPrepared or
            // onError.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AdDataCache", e);
            // A setup failure is routed through onError so readiness does not wait for a player
            // that will never prepare. mediaPlayer may still be null here.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Start loading all data.
     */
    public final void loadAll() {
        try {
            boolean hasResource = false;
            // The plain image is loaded only for non-video material, because video ads show their
            // cover instead.
            if (!proxy.hasVideoMaterial() && proxy.hasImageMaterial()) {
                String imageUrl = proxy.getImageUrl();
                // A url already in the map is skipped, including one stored as a failed null.
                if (!bitmaps.containsKey(imageUrl) && !TextUtils.isEmpty(imageUrl)) {
                    hasResource = true;
                    this.imageUrl = imageUrl;
                    loadImage(0, imageUrl);
                }
            }
            BidResponseEntity responseEntity = proxy.responseEntity;
            if (AdDataUtil.hasValidAds(responseEntity)
                    && responseEntity.ads.get(0).logoInfo != null && !proxy.isFeedsScene()) {
                String logoImageUrl = proxy.getLogoImageUrl();
                if (!bitmaps.containsKey(logoImageUrl) && !TextUtils.isEmpty(logoImageUrl)) {
                    hasResource = true;
                    this.logoUrl = logoImageUrl;
                    // The logo gets 16 dp rounded corners, and the other images get none.
                    loadImage(16, logoImageUrl);
                }
            }
            if (proxy.hasVideoMaterial()) {
                // Video counts as a resource even without a cover url, because the player still
                // has to prepare.
                hasResource = true;
                String videoCoverUrl = proxy.getVideoCoverUrl();
                if (!TextUtils.isEmpty(videoCoverUrl)) {
                    this.videoCoverUrl = videoCoverUrl;
                    loadImage(0, videoCoverUrl);
                }
                prepareVideo();
            }
            // With nothing to wait for, the listener is told directly, posted so that it fires
            // after loadAll has returned.
            if (!hasResource) {
                handler.post(() -> {
                    if (listener != null) {
                        listener.onResourceReady();
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AdDataCache", e);
        }
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        notifyIfReady();
    }

    /**
     * A video that cannot be prepared no longer holds the load up: the ad goes on with its cover image.
     * Errors after preparing keep the player's own handling.
     */
    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (prepared) {
            return false;
        }
        videoFailed = true;
        notifyIfReady();
        return true;
    }


    /**
     * Load image from url by the loader.
     *
     * @param radius   The corner radius in dp, 0 for none.
     * @param imageUrl The image url.
     */
    public final void loadImage(int radius, String imageUrl) {
        Context context = contextRef.get();
        if (context == null) {
            // With no context nothing is loaded, but readiness is still rechecked.
            notifyIfReady();
            return;
        }
        try {
            CacheImageLoader loader = new CacheImageLoader(context, new CacheImageLoader.ImageLoadListener() {
                @Override
                public void onImageLoaded(final Bitmap bitmap) {

                    try {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            Context context = contextRef.get();
                            if (context != null) {
                                if (radius > 0) {
                                    // Converts dp to pixels with rounding. For example, 16 dp at
                                    // density 2.75 gives 44 + 0.5, which truncates to 44 px.
                                    int roundPixels = (int) (radius * context.getResources().getDisplayMetrics().density + 0.5f);
                                    putBitmap(AdDataCache.this, imageUrl, ImageUtils.roundCorners(bitmap, roundPixels));
                                } else {
                                    putBitmap(AdDataCache.this, imageUrl, bitmap);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An error while rounding or storing the bitmap is treated like a failed
                        // download.
                        onLoadFailed();
                    }
                }

                // A failed image is kept as a null bitmap, so that readiness no longer waits for it
                @Override
                public void onLoadFailed() {
                    if (bitmaps != null) {
                        bitmaps.put(imageUrl, null);
                    }
                    notifyIfReady();
                }
            });
            // The loader is stored before it starts, so release can cancel it.
            loaders.add(loader);
            loader.execute(imageUrl);
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AdDataCache", e);
            notifyIfReady();
        }
    }


    /**
     * Notify listener if all resource is ready.
     */
    public final void notifyIfReady() {
        try {
            Context context = contextRef.get();
            // After release, or once the context is gone, nothing is reported.
            if (context == null || bitmaps == null) {
                return;
            }
            boolean isImageReady = true;
            boolean isVideoReady = true;
            boolean isLogoReady = true;
            if (proxy.hasVideoMaterial()) {
                if (!TextUtils.isEmpty(videoCoverUrl)) {
                    // With a cover url, the video also waits for that url's key to be present,
                    // whether loaded or failed. Without a cover url, only the player state
                    // matters.
                    isVideoReady = bitmaps.containsKey(videoCoverUrl);
                }
                // For example, if the cover has loaded but the player is still preparing, this
                // returns, and the later onPrepared call completes the check.
                if ((!prepared && !videoFailed) || !isVideoReady) {
                    return;
                }
            } else if (proxy.hasImageMaterial()) {
                isImageReady = bitmaps.containsKey(imageUrl);
            }

            // The logo counts only if loadAll chose to load it, which is when logoUrl was set.
            if (!TextUtils.isEmpty(logoUrl) && !proxy.isFeedsScene()) {
                isLogoReady = bitmaps.containsKey(logoUrl);
            }
            // Video readiness was already enforced by the early return above, so only the image
            // and logo are left to check.
            if (isImageReady && isLogoReady && !notified) {
                notified = true;
                handler.post(() -> listener.onResourceReady());
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AdDataCache", e);
            Context context = contextRef.get();
            if (context != null) {
                // Besides the async error report, a stage report with a stack summary is sent when
                // a context is available.
                LogUtils.reportStage(context, 6, 2, 2,
                        Utils.getStackTraceSummary(e));
            }
        }
    }


    /**
     * Same as loadAll.
     */
    public final void load() {
        loadAll();
    }

    /**
     * Same as loadAll, under another name.
     */
    public final void preload() {
        loadAll();
    }

    /**
     * Same as release.
     */
    public final void clear() {
        release();
    }

    /**
     * Returns the video cover bitmap, like getVideoCoverBitmap.
     */
    public final Bitmap getCoverBitmap() {
        return getVideoBitmap();
    }

    public final Bitmap getVideoCoverBitmap() {
        return getVideoBitmap();
    }

    /**
     * Called on the main thread, either through the handler after every awaited resource has
     * finished or failed, or when there is nothing to load.
     */
    public interface AdDataCacheListener {
        void onResourceReady();
    }
}
