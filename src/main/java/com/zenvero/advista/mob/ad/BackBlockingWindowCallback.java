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

    public final TemplateAd templateAd;

    public final Window.Callback callback;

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
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP && this.templateAd.showing) {
            ALog.debug("ADVISTA", "ad is show, ignore backPressed");
            return true;
        }
        Window.Callback callback = this.callback;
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
    public final boolean onCreatePanelMenu(int i, Menu menu) {
        Window.Callback callback = this.callback;
        return callback != null && callback.onCreatePanelMenu(i, menu);
    }

    @Override
    public final View onCreatePanelView(int i) {
        Window.Callback callback = this.callback;
        if (callback != null) {
            return callback.onCreatePanelView(i);
        }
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
    public final boolean onMenuItemSelected(int i, MenuItem menuItem) {
        Window.Callback callback = this.callback;
        return callback != null && callback.onMenuItemSelected(i, menuItem);
    }

    @Override
    public final boolean onMenuOpened(int i, Menu menu) {
        Window.Callback callback = this.callback;
        return callback != null && callback.onMenuOpened(i, menu);
    }

    @Override
    public final void onPanelClosed(int i, Menu menu) {
        Window.Callback callback = this.callback;
        if (callback != null) {
            callback.onPanelClosed(i, menu);
        }
    }

    @Override
    public final void onPointerCaptureChanged(boolean z) {
        Window.Callback callback = this.callback;
        if (callback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            callback.onPointerCaptureChanged(z);
        }
    }

    @Override
    public final boolean onPreparePanel(int i, View view, Menu menu) {
        Window.Callback callback = this.callback;
        return callback != null && callback.onPreparePanel(i, view, menu);
    }

    @Override
    public final void onProvideKeyboardShortcuts(List list, Menu menu, int i) {
        Window.Callback callback = this.callback;
        if (callback != null) {
            callback.onProvideKeyboardShortcuts(list, menu, i);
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
    public final void onWindowFocusChanged(boolean z) {
        Window.Callback callback = this.callback;
        if (callback != null) {
            callback.onWindowFocusChanged(z);
        }
    }

    @Override
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        Window.Callback callback2 = this.callback;
        if (callback2 != null) {
            return callback2.onWindowStartingActionMode(callback);
        }
        return null;
    }

    @Override
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int i) {
        Window.Callback callback2 = this.callback;
        if (callback2 != null) {
            return callback2.onWindowStartingActionMode(callback, i);
        }
        return null;
    }

    @Override
    public final boolean onSearchRequested(SearchEvent searchEvent) {
        Window.Callback callback = this.callback;
        return callback != null && callback.onSearchRequested(searchEvent);
    }
}
