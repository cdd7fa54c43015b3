package com.zenvero.advista.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zenvero.advista.sdk.AdvistaServerTest;
import com.zenvero.advista.util.image.AdImageUtil;
import com.zenvero.advista.util.image.CacheImageLoader;

import org.junit.Test;

public class ImageLoadTest extends AdvistaServerTest {
    private final Object[] heard = new Object[1];

    @Test
    public void aServedPngIsLoadedAndShown() throws Exception {
        load(server.url("/advista/image.png?w=64&h=36"));
        await(() -> heard[0] != null);

        Bitmap bitmap = (Bitmap) heard[0];
        assertEquals(64, bitmap.getWidth());
        assertEquals(36, bitmap.getHeight());
        ImageView image = new ImageView(app);
        AdImageUtil.showScaledImage(bitmap, image, new ImageView(app));
        assertSame(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());
    }

    @Test
    public void aMissingImageFails() throws Exception {
        load(server.url("/advista/no-image.png"));
        await(() -> heard[0] != null);

        assertEquals("failed", heard[0]);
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
