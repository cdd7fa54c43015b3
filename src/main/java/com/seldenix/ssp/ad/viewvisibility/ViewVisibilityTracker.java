/*
 * Measures what percentage of a view lies inside the screen and reports it as the view tree
 * scrolls. ScrollListener, once registered on the view's ViewTreeObserver, recomputes the ratio on
 * each scroll change and passes it to callback, skipping views with no visible part. The view,
 * callback and scrollListener fields are shared and must be set before scrolling starts.
 * unregisterScrollListener removes the listener from the same view's observer.
 */
package com.seldenix.ssp.ad.viewvisibility;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 提供 {@link View} 可见比例计算功能
 *
 * 描述：监听View的滚动变化，计算View的可见比例并进行回调
 */
public class ViewVisibilityTracker {
    /**
     * 被监听的View对象
     */
    public View view;

    public VisibilityCallback callback;

    public ScrollListener scrollListener;

    /**
     * 计算并返回View在屏幕范围内的可见比例（百分比），获取不到可见区域时返回-1
     */
    public float getVisibleRatio(View view) {
        int totalWidth = view.getWidth();
        int totalHeight = view.getHeight();

        Rect visibleRect = new Rect();
        boolean getGlobalVisibleRectSuccess = view.getGlobalVisibleRect(visibleRect);

        if (!getGlobalVisibleRectSuccess) {
            return -1.0f;
        }

        // The edges are copied out first because visibleRect is reused and overwritten by
        // getWindowVisibleDisplayFrame below.
        int viewTop = visibleRect.top;
        int viewBottom = visibleRect.bottom;
        int viewLeft = visibleRect.left;
        int viewRight = visibleRect.right;

        int screenHeight = 0;
        int screenWidth = 0;
        Point point = new Point();
        view.getRootView().getWindowVisibleDisplayFrame(visibleRect);
        DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
        point.set(displayMetrics.widthPixels, displayMetrics.heightPixels);

        screenWidth = point.x;
        screenHeight = point.y;

        // Clamps the global rect to the screen. For example, a 100 by 200 view with top -50 and
        // bottom 150 on a 1080 by 1920 screen leaves 100 by 150 visible: 15000 of 20000 pixels, so
        // the ratio is 75.
        int visibleWidth = Math.min(viewRight, screenWidth) - Math.max(viewLeft, 0);
        int visibleHeight = Math.min(viewBottom, screenHeight) - Math.max(viewTop, 0);

        visibleWidth = Math.max(0, visibleWidth);
        visibleHeight = Math.max(0, visibleHeight);

        int visibleArea = visibleHeight * visibleWidth;
        int totalArea = totalWidth * totalHeight;

        // For a zero-size view the float division yields NaN or Infinity rather than throwing.
        return visibleArea / (float) totalArea * 100.0f;
    }

    public class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {

        @Override
        public void onScrollChanged() {
            // 这方法中如果View有滚动，就通知回调执行方法进行回调
            float ratio =  getVisibleRatio(view);
            // -1 means no part of the view is visible, so no callback is made.
            if (ratio == -1.0f) {
                return;
            }
            callback.onVisibleRatioChanged(ratio);
        }
    }

    /**
     * View视图可见的回调
     */
    public interface VisibilityCallback {

        void onVisibleRatioChanged(float visibleRatio);
    }

    public void unregisterScrollListener() {
        view.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }
}
