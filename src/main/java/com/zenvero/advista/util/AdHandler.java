/*
 * Drops every message once the Context it was built with has been garbage-collected. Otherwise it
 * defers to Handler's default handleMessage, which does nothing by itself.
 */
package com.zenvero.advista.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AdHandler extends Handler {

    public final WeakReference contextRef;

    public AdHandler(Context context) {
        super();
        contextRef = new WeakReference(context);
    }

    @Override
    public final void handleMessage(Message msg) {
        final Context context = (Context) contextRef.get();
        if (context == null) {
            return;
        }
        super.handleMessage(msg);
    }
}
