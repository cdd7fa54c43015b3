/*
 * Wraps another Window.Callback and forwards every window event to it unchanged, with one
 * exception: a back-key release is swallowed while the associated TemplateAd reports showing. When
 * the wrapped callback is null, boolean methods return false, methods returning a view or action
 * mode return null, and void methods do nothing, so the window treats the event as unhandled. The
 * only outside state read is templateAd.showing, checked on each back release, so blocking starts
 * and stops as that flag changes without replacing the wrapper.
 */
package com.zenvero.advista.mob.ad;

import android.os.Build;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.zenvero.advista.log.ALog;

import java.util.List;

class BackBlockingWindowCallback implements Window.Callback {

    /**
     * Ad whose showing flag decides whether back releases are consumed; it must be non-null
     * because dispatchKeyEvent reads it on every back release.
     */
    public final TemplateAd templateAd;

    /**
     * Delegate that receives all forwarded events; it may be null, in which case each override
     * falls back to its unhandled result.
     */
    public final Window.Callback callback;

    /**
     * Neither argument is checked here; a null templateAd only fails later, on the first back-key
     * release.
     */
    public BackBlockingWindowCallback(TemplateAd templateAd, Window.Callback callback) {
        this.templateAd = templateAd;
        this.callback = callback;
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        Window.Callback callback = this.callback;
        return callback != null && callback.dispatchGenericMotionEvent(motionEvent);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Only ACTION_UP of KEYCODE_BACK is intercepted, and only while showing is true; the
        // matching ACTION_DOWN and all other keys still reach the delegate. Returning true marks
        // the release as consumed, so the delegate never sees it and its back handling does not
        // run for this release.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP && this.templateAd.showing) {
            ALog.debug("ADVISTA", "ad is show, ignore backPressed");
            return true;
        }
        Window.Callback callback = this.callback;
        // Every other key event goes to the delegate, or is reported as unhandled when there is
        // none.
        return callback != null && callback.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        Window.Callback callback = this.callback;
        return callback != null && callback.dispatchKeyShortcutEvent(keyEvent);
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        Window.Callback callback = this.callback;
        return callback != null && callback.dispatchPopulateAccessibilityEvent(accessibilityEvent);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        Window.Callback callback = this.callback;
        return callback != null && callback.dispatchTouchEvent(motionEvent);
    }

    @Override
    public final boolean dispatchTrackballEvent(MotionEvent motionEvent) {
        Window.Callback callback = this.callback;
        return callback != null && callback.dispatchTrackballEvent(motionEvent);
    }

    @Override
    public final void onActionModeFinished(ActionMode actionMode) {
        Window.Callback callback = this.callback;
        if (callback != null) {
            callback.onActionModeFinished(actionMode);
        }
    }

    @Override
    public final void onActionModeStarted(ActionMode actionMode) {
        Window.Callback callback = this.callback;
        if (callback != null) {
            callback.onActionModeStarted(actionMode);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        Window.Callback callback = this.callback;
        if (callback != null) {
            callback.onAttachedToWindow();
        }
    }

    @Override
    public final void onContentChanged() {
        Window.Callback callback = this.callback;
        if (callback != null) {
            callback.onContentChanged();
        }
    }

    @Override
    public final boolean onCreatePanelMenu(int featureId, Menu menu) {
        Window.Callback callback = this.callback;
        return callback != null && callback.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public final View onCreatePanelView(int featureId) {
        Window.Callback callback = this.callback;
        if (callback != null) {
            return callback.onCreatePanelView(featureId);
        }
        // With no delegate there is no custom panel view, and null tells the window to use its
        // default panel.
        return null;
    }

    @Override
    public final void onDetachedFromWindow() {
        Window.Callback callback = this.callback;
        if (callback != null) {
            callback.onDetachedFromWindow();
        }
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem menuItem) {
        Window.Callback callback = this.callback;
        return callback != null && callback.onMenuItemSelected(featureId, menuItem);
    }

    @Override
    public final boolean onMenuOpened(int featureId, Menu menu) {
        Window.Callback callback = this.callback;
        return callback != null && callback.onMenuOpened(featureId, menu);
    }

    @Override
    public final void onPanelClosed(int featureId, Menu menu) {
        Window.Callback callback = this.callback;
        if (callback != null) {
            callback.onPanelClosed(featureId, menu);
        }
    }

    @Override
    public final void onPointerCaptureChanged(boolean hasCapture) {
        Window.Callback callback = this.callback;
        // Forwarded only on API 26 (O) and later, where onPointerCaptureChanged exists on
        // Window.Callback; on older releases the event is dropped.
        if (callback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            callback.onPointerCaptureChanged(hasCapture);
        }
    }

    @Override
    public final boolean onPreparePanel(int featureId, View view, Menu menu) {
        Window.Callback callback = this.callback;
        return callback != null && callback.onPreparePanel(featureId, view, menu);
    }

    @Override
    public final void onProvideKeyboardShortcuts(List list, Menu menu, int deviceId) {
        Window.Callback callback = this.callback;
        if (callback != null) {
            callback.onProvideKeyboardShortcuts(list, menu, deviceId);
        }
    }

    @Override
    public final boolean onSearchRequested() {
        Window.Callback callback = this.callback;
        return callback != null && callback.onSearchRequested();
    }

    @Override
    public final void onWindowAttributesChanged(WindowManager.LayoutParams layoutParams) {
        Window.Callback callback = this.callback;
        if (callback != null) {
            callback.onWindowAttributesChanged(layoutParams);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        Window.Callback callback = this.callback;
        if (callback != null) {
            callback.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        // The parameter is the ActionMode.Callback being started, while callback2 is the wrapped
        // window callback; returning null lets the window create the action mode itself.
        Window.Callback callback2 = this.callback;
        if (callback2 != null) {
            return callback2.onWindowStartingActionMode(callback);
        }
        return null;
    }

    /**
     * Same as the single-argument form, and also passes the action mode type through unchanged.
     */
    @Override
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        Window.Callback callback2 = this.callback;
        if (callback2 != null) {
            return callback2.onWindowStartingActionMode(callback, type);
        }
        return null;
    }

    /**
     * The SearchEvent overload mirrors onSearchRequested(): it returns false when there is no
     * delegate, meaning no search was started.
     */
    @Override
    public final boolean onSearchRequested(SearchEvent searchEvent) {
        Window.Callback callback = this.callback;
        return callback != null && callback.onSearchRequested(searchEvent);
    }
}
