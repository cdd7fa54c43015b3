/*
 * Runs a falling-item animation on a transparent TextureView. Once the surface is available, run()
 * is submitted to a thread pool and loops about every 16 ms: it clears the canvas, draws each
 * RainItem rotated about its center, and moves it down by its speed unless it is being clicked.
 * addItem adds new items only after every current one has fallen past 1.25 times its bitmap
 * height, up to 15, using at most two bitmaps decoded from the "RainRed" files. When every item
 * has passed the bottom edge, stop() runs. The volatile flags are shared between the UI thread and
 * the animation thread, and isRunning keeps a second run() from starting while one is active.
 */
package com.fl.saas.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.fl.saas.base.rest.PreResManager;
import com.fl.saas.common.util.ImageUtils;
import com.fl.saas.common.util.ListUtils;
import com.fl.saas.common.util.RandomUtils;
import com.fl.saas.common.util.ViewHelper;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.FileHelper;
import com.fl.saas.config.utils.net.ThreadPoolManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class RainTextureView extends TextureView implements Runnable {

    /**
     * One falling sprite with its bitmap, rotation in degrees, per-frame speed in pixels and
     * top-left position; clickStatus goes from NON_CLICK to CLICK_START on a hit, and only
     * setClickEnd moves it on to CLICK_END.
     */
    static class RainItem {
        public static final int NON_CLICK = 0;
        public static final int CLICK_START = 1;
        public static final int CLICK_END = 2;
        /**
         * One dp in pixels, so fall speeds scale with screen density.
         */
        private static final int PX = DeviceUtil.dip2px(1.0f);
        private int clickStatus = NON_CLICK;
        Bitmap bitmap;
        private int rotate; //旋转角度
        private int speed;//view移动速度
        private int startX;
        private int startY;

        /**
         * Returns null for an empty list or a null pick, and startX is left at 0 for the caller to
         * set; the retry loop only runs with two or more bitmaps, so with a single bitmap
         * consecutive items share it.
         */
        public static RainItem create(List<Bitmap> bitmaps, RainItem lastRainItem) {
            if (bitmaps == null || bitmaps.isEmpty()) {
                return null;
            }
            RainItem item = new RainItem();
            //随机创建雨滴
            Bitmap bitmap = createRandomBitmap(bitmaps);
            if (bitmap == null) {
                return null;
            }
            if (null != lastRainItem) {
                //保证不能连续两个雨滴相同
                while (null != lastRainItem.bitmap
                        && bitmaps.size() > 1
                        && lastRainItem.bitmap == bitmap) {
                    bitmap = createRandomBitmap(bitmaps);
                }
            }
            item.bitmap = bitmap;
            //根据比例生成两种速度
            if (RandomUtils.getRandomInt(10) >= 8) {
                item.speed = RandomUtils.getRandomInt((int) (PX * 3.5), (int) (PX * 4.5));
            } else {
                item.speed = RandomUtils.getRandomInt((int) (PX * 2.8), (int) (PX * 3.5));
            }
            // The tilt lies between -45 and 45 degrees, and startY 0 puts the item's top edge at
            // the canvas top.
            item.setRotate(RandomUtils.getRandomInt(-45, 45));
            item.setStartY(0);
            return item;
        }

        public static Bitmap createRandomBitmap(List<Bitmap> bitmaps) {
            if (bitmaps == null || bitmaps.isEmpty()) {
                return null;
            }
            int index = RandomUtils.getRandomInt(bitmaps.size());
            return bitmaps.get(index);
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getHeight() {
            if (bitmap == null) {
                return 0;
            }
            return bitmap.getHeight();
        }

        public int getRotate() {
            return rotate;
        }

        public int getSpeed() {
            return speed;
        }

        public int getStartX() {
            return startX;
        }

        public int getStartY() {
            return startY;
        }

        public int getWidth() {
            if (bitmap == null) {
                return 0;
            }
            return bitmap.getWidth();
        }

        /**
         * run() stops advancing an item while this is true, so a clicked item hangs in place until
         * setClickEnd.
         */
        public boolean isClicking() {
            return clickStatus == CLICK_START;
        }

        /**
         * Only a clicking item moves to CLICK_END, after which it falls again; an item never
         * clicked stays NON_CLICK.
         */
        public void setClickEnd() {
            if (clickStatus == CLICK_START) {
                clickStatus = CLICK_END;
            }
        }

        public void setClickStart() {
            clickStatus = CLICK_START;
        }

        public void setRotate(int rotate) {
            this.rotate = rotate;
        }

        public RainItem setSpeed(int speed) {
            this.speed = speed;
            return this;
        }

        public void setStartX(int startX) {
            this.startX = startX;
        }

        public void setStartY(int startY) {
            this.startY = startY;
        }
    }

    public interface OnStatusListener{
        void onStop();
    }
    /**
     * MAX_ICON_COUNT caps how many distinct bitmaps are decoded, while maxCount caps mRainItems;
     * items are never removed from that list, so after 15 no more are added.
     */
    private static final int MAX_ICON_COUNT = 2;
    private final int maxCount = 15;//设置红包个数
    /**
     * A copy-on-write list lets the UI thread's hit tests iterate while the animation thread
     * appends.
     */
    private final CopyOnWriteArrayList<RainItem> mRainItems = new CopyOnWriteArrayList<>();
    private final List<Bitmap> mBitmaps = new ArrayList<>();
    private Paint paint;
    private Matrix mMatrix;
    private OnStatusListener mStatusListener;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Cleared when the surface is destroyed, which ends the drawing loop.
     */
    private volatile boolean isRunnable = true;//动画线程是否可继续运行
    /**
     * Set by stop() and never cleared here, so a finished view does not start again.
     */
    private volatile boolean isFinish = false;//是否停止控制动画线程
    private volatile boolean isPause = false;//是否暂停控制动画线程
    private final AtomicBoolean isRunning = new AtomicBoolean(false);//动画线程是否正在运行
    /**
     * Taken from the first locked canvas; until then the width is 0 for x placement.
     */
    private int mCanvasHeight;
    private int mCanvasWidth;
    private boolean saveClickItem = true;//点中雨滴时是否将其标记为点击状态
    private boolean isAutoRemove = false;

    public RainTextureView(Context context) {
        super(context);
        init();
    }

    public RainTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RainTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Spacing rule: with an 80 px bitmap, the newest item must reach startY 100 before another is
     * added. A second draw of 8 or more adds a partner beside the first item.
     */
    private void addItem() {
        if (mRainItems.size() < maxCount) {
            //所有雨滴都移动超过自身bitmap高度的1.25倍，再次添加
            for (RainItem rainItem : mRainItems) {
                //最后一个移动的距离到了bitmap高度的1.25，开始创建好一个
                //为了避免太快，滑出去一段距离再添加
                if (rainItem.startY < rainItem.getBitmap().getHeight() * 1.25) {
                    return;
                }
            }
            // Bitmaps are decoded lazily here, on the animation thread.
            if (mBitmaps.isEmpty()) {
                initBitmaps();
            }
            RainItem oneRainItem = createOneItem();
            if (oneRainItem == null) {
                return;
            }
            mRainItems.add(oneRainItem);
            if (RandomUtils.getRandomInt(10) >= 8) {//两倍一起
                RainItem two = createTwoItem(oneRainItem);
                if (two == null) {
                    return;
                }
                mRainItems.add(two);
            }

        }
    }

    /**
     * Hit test against each item's unrotated bounding box, so the tilt is ignored; the first match
     * in list order wins, and with saveClickItem set it is frozen.
     */
    private boolean checkInRect(float x, float y) {
        Log.d("Falling", "checkInRect");
        int size = mRainItems.size();
        for (int i = 0; i < size; i++) {
            RainItem rainItem = mRainItems.get(i);
            int width = rainItem.getWidth();
            int height = rainItem.getHeight();
            Rect rect = new Rect(rainItem.getStartX(), rainItem.getStartY(), rainItem.getStartX() + width, rainItem.getStartY() + height);
            if (rect.contains(Math.round(x), Math.round(y))) {
                if (saveClickItem) {
                    rainItem.setClickStart();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The x position is chosen relative to the previous item's x, with 0 used for an empty list,
     * so consecutive items land apart horizontally.
     */
    private RainItem createOneItem() {
        RainItem rainItem = RainItem.create(mBitmaps, ListUtils.getLastElement(mRainItems));
        if (rainItem == null) {
            return null;
        }
        int beforeX;
        if (!mRainItems.isEmpty()) {
            RainItem lastItem = mRainItems.get(mRainItems.size() - 1);
            beforeX = lastItem.getStartX();
        } else {
            beforeX = 0;
        }
        rainItem.setStartX(getStartX(beforeX, rainItem.getWidth()));
        return rainItem;
    }

    /**
     * Places the partner item to the side of the item it accompanies.
     */
    private RainItem createTwoItem(RainItem oneRainItem) {
        RainItem rainItem = RainItem.create(mBitmaps, ListUtils.getLastElement(mRainItems));
        if (oneRainItem == null) {
            return null;
        }
        int beforeX = oneRainItem.getStartX();
        rainItem.setStartX(getStartX(beforeX, rainItem.getWidth()));
        return rainItem;
    }

    /**
     * Picks a random side of beforeX. For canvas width 1080, width 200 and beforeX 300: the right
     * branch gives a value between 500 and 880, the left branch one between 0 and 100.
     */
    private int getStartX(int beforeX, int width) {
        int startX;
        if (RandomUtils.getRandomBoolean()) {
            if (beforeX + width < mCanvasWidth - width) {
                startX = RandomUtils.getRandomInt(beforeX + width, mCanvasWidth - width);
            } else {
                startX = RandomUtils.getRandomInt(0, beforeX - width);
            }
        } else {
            if (beforeX > width) {
                startX = RandomUtils.getRandomInt(0, beforeX - width);
            } else {
                startX = RandomUtils.getRandomInt(beforeX + width, mCanvasWidth - width);
            }
        }
        return startX;
    }

    /**
     * The surface callback stores the texture and starts drawing only when the view is neither
     * finished nor paused.
     */
    private void init() {
        setOpaque(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        mMatrix = new Matrix();
        this.setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                if (!isFinish && !isPause){
                    isRunnable = true;
                    mSurfaceTexture = surfaceTexture;
                    startRun();
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Clearing isRunnable ends the loop; returning true lets the system release the
                // texture.
                isRunnable = false;
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * Picks random paths without repeats until two bitmaps are loaded or the list runs out.
     * RGB_565 uses half the memory of ARGB_8888 but has no alpha, and images are scaled to at most
     * 82 dp. Files that fail to decode or scale are deleted.
     */
    private void initBitmaps() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int maxSizePx = DeviceUtil.dip2px(82.0f);
        List<String> list = PreResManager.getDirInAllFilePath(getContext(), "RainRed");
        while (!list.isEmpty() && mBitmaps.size() < MAX_ICON_COUNT){
            int index = RandomUtils.getRandomInt(list.size());
            String s = list.get(index);
            Bitmap bitmap = BitmapFactory.decodeFile(s,options);
            Bitmap scale = ImageUtils.scaleBitmapMaxSize(bitmap, maxSizePx);
            if (scale != null){
                mBitmaps.add(scale);
            }else {
                try {
                    FileHelper.deleteFile(new File(s));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            list.remove(index);
        }
    }

    private void startRun(){
        if (!isFinish && !isPause){
            // Duplicate submissions are harmless because run() returns at once while another run
            // is active.
            ThreadPoolManager.getInstance().addTask(this);
        }
    }

    public boolean hasClickItem() {
        for (RainItem rainItem : mRainItems) {
            if (rainItem.isClicking()) {
                return true;
            }
        }
        return false;
    }

    public boolean isClickItem(float x, float y) {
        return checkInRect(x, y);
    }

    /**
     * The loop keeps spinning but skips frames, so items stay where they are until start().
     */
    public void pause() {
        isPause = true;
    }

    /**
     * 主要逻辑代码，通过TextureView每隔16毫秒绘制图形
     */
    @Override
    public void run() {
        // Exits when there is no surface yet, or when another thread already holds isRunning.
        if (mSurfaceTexture == null || !isRunning.compareAndSet(false, true)) {
            return;
        }
        Surface surface = new Surface(mSurfaceTexture);
        long now = System.currentTimeMillis();
        Canvas canvas = null;
        while (isRunnable && !isFinish) {
            // Frame pacing: a frame is drawn only once 16 ms have passed since the last one, and
            // none while paused.
            if (System.currentTimeMillis() - now < 16 || isPause) {
                continue;
            }
            now = System.currentTimeMillis();
            boolean isAll = true;
            //绘画全部显示
            try {
                canvas = surface.lockCanvas(null);
                if (mCanvasHeight == 0) {
                    mCanvasHeight = canvas.getHeight();
                    mCanvasWidth = canvas.getWidth();
                }
                // CLEAR erases the previous frame so the view stays see-through between sprites.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }catch (Exception e){
                break;
            }

            for (int i = 0; i < mRainItems.size(); i++) {
                RainItem rainItem = mRainItems.get(i);
                // Only items whose top is still at or above the bottom edge are drawn; if none
                // are, isAll stays true.
                if (rainItem.getStartY() <= mCanvasHeight) {
                    isAll = false;
                    // Rotates about the bitmap center, then moves to the item's position; an 80x80
                    // bitmap turns about (40,40) before the offset is applied.
                    mMatrix.setRotate(rainItem.getRotate(), rainItem.getWidth() / 2f, rainItem.getHeight() / 2f);
                    mMatrix.postTranslate(rainItem.getStartX(), rainItem.getStartY());
                    canvas.drawBitmap(rainItem.getBitmap(), mMatrix, paint);
                    if (!rainItem.isClicking()) {
                        rainItem.setStartY(rainItem.getStartY() + rainItem.getSpeed());
                    }
                }
            }
            // Posting is skipped once the surface has been destroyed.
            if (isRunnable) {
                try {
                    surface.unlockCanvasAndPost(canvas);
                    canvas = null;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Ends only when items exist and all are off-screen, so the empty list at startup does
            // not stop the animation.
            if (isAll && !mRainItems.isEmpty()){
                stop();
                break;
            }
            // Items added here are first drawn on the next frame, at startY 0.
            addItem();
        }
        // A final cleared frame keeps the last sprites from staying visible after the loop ends,
        // unless the surface is gone.
        if (isRunnable) {
            try {
                if (canvas == null) {
                    canvas = surface.lockCanvas(null);
                }
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                surface.unlockCanvasAndPost(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Releasing the Surface and resetting isRunning lets a later start() run a fresh loop.
        surface.release();
        isRunning.set(false);


    }

    /**
     * Makes stop() post removal from the parent to the UI thread.
     */
    public RainTextureView setAutoRemove(){
        isAutoRemove = true;
        return this;
    }

    public RainTextureView setOnStatusListener(OnStatusListener listener){
        mStatusListener = listener;
        return this;
    }

    //点中雨滴时是否将其标记为点击状态
    public void setSaveClickItem(boolean saveClickItem) {
        this.saveClickItem = saveClickItem;
    }

    //启动图层
    public void start(){
        // Clearing isPause alone resumes a loop that is still running; resubmitting starts a new
        // one if the earlier loop has exited.
        isPause = false;
        startRun();
    }

    //停止动画
    public void stop() {
        // When called from run(), this executes on the animation thread, so onStop runs there too;
        // only the removal is posted to the UI thread.
        isFinish = true;
        if (isAutoRemove){
            post(()-> ViewHelper.removeParent(RainTextureView.this));
        }
        if (mStatusListener != null){
            mStatusListener.onStop();
        }
    }

}
