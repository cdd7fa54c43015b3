package com.zenvero.advista.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.zenvero.advista.entity.BidResponseEntity;
import com.zenvero.advista.mob.ad.AdDataProxy;
import com.zenvero.advista.mob.data.AdDataCache;
import com.zenvero.advista.sdk.AdvistaServerTest;
import com.zenvero.advista.util.image.AdImageUtil;
import com.zenvero.advista.util.image.CacheImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class ImageLoadTest extends AdvistaServerTest {
    /**
     * This holds a Bitmap on a successful load, or the strings "failed" or "ready".
     */
    private final Object[] heard = new Object[1];

    @Test
    public void aServedPngIsLoadedAndShown() throws Exception {
        // The w and h query values set the served image's size, which is checked as 64×36.
        load(server.url("/advista/image.png?w=64&h=36"));
        await(() -> heard[0] != null);

        Bitmap bitmap = (Bitmap) heard[0];
        assertEquals(64, bitmap.getWidth());
        assertEquals(36, bitmap.getHeight());
        ImageView image = new ImageView(app);
        AdImageUtil.showScaledImage(bitmap, image, new ImageView(app));
        assertSame(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
        // This view was never laid out, so the bitmap is shown as it is with FIT_CENTER.
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());
    }

    @Test
    public void aMissingImageFails() throws Exception {
        load(server.url("/advista/no-image.png"));
        await(() -> heard[0] != null);

        assertEquals("failed", heard[0]);
    }

    @Test
    public void aPortraitImageFillsAWideBannerCropped() {
        ImageView banner = new ImageView(app);
        // layout gives the view its 640×360 size without a window, which the scaling reads.
        banner.layout(0, 0, 640, 360);
        AdImageUtil.showScaledImage(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888), banner, new ImageView(app));

        Bitmap shown = ((BitmapDrawable) banner.getDrawable()).getBitmap();
        // The shown bitmap takes the banner's 640×360, not the source's 360×640.
        assertEquals(640, shown.getWidth());
        assertEquals(360, shown.getHeight());
    }

    @Test
    public void anAdWhoseImageFailsStillFinishesLoading() throws Exception {
        // The main image 404s while the logo loads, and the ready callback must fire anyway.
        AdDataCache cache = cache("{\"slotData\":{\"materialType\":1},\"ads\":[{\"material\":{\"images\":[{\"url\":\""
                + server.url("/advista/no-image.png") + "\"}]},\"logoInfo\":{\"logoImage\":{\"url\":\""
                + server.url("/advista/image.png?w=40&h=20") + "\"}}}]}");

        await(() -> heard[0] != null);
        assertNull(cache.getImageBitmap());
        assertEquals(40, cache.getLogoBitmap().getWidth());
    }

    @Test
    public void anAdWhoseVideoFailsToPrepareStillFinishesLoading() throws Exception {
        // the player never gets ready on its own; the address fails as an unreachable one does
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, -1));
        AdDataCache cache = cache("{\"slotData\":{\"materialType\":2},\"ads\":[{\"material\":{\"videos\":[{\"coverUrl\":\""
                + server.url("/advista/image.png?w=64&h=36") + "\",\"video\":{\"url\":\"" + server.url("/advista/gone.mp4") + "\"}}]}}]}");
        // The cover is waited for first, so the error lands after the cover is set and mediaPlayer
        // exists.
        await(() -> cache.getVideoBitmap() != null);

        shadowOf(cache.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
        await(() -> heard[0] != null);
        // The cover survives the failed video.
        assertEquals(64, cache.getVideoBitmap().getWidth());
    }

    /** An ad's media cache for the given bid reply, loading; {@link #heard} gets "ready" when it is done. */
    private AdDataCache cache(String bid) {
        AdDataCache cache = new AdDataCache(app, new AdDataProxy(app, new Gson().fromJson(bid, BidResponseEntity.class)),
                () -> heard[0] = "ready");
        cache.load();
        return cache;
    }

    private void load(String url) {
        new CacheImageLoader(app, new CacheImageLoader.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                heard[0] = bitmap;
            }

            @Override
            public void onLoadFailed() {
                heard[0] = "failed";
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }
}
