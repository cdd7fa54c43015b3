/*
 * Finishes SDK init once the OAID fetch ends: success and failure both call finishInit with the
 * context and listener given at construction, so the init outcome does not depend on the fetch
 * result.
 */
package com.zenvero.advista.sdk;

import android.content.Context;

import com.zenvero.advista.util.SysInfoUtils;

class OaidInitCallback implements SysInfoUtils.OaidCallback {
    private final InitListener listener;
    private final Context      context;
    private final AdvistaSdk   sdk;

    OaidInitCallback(AdvistaSdk sdk, Context ctx, InitListener callback) {
        this.sdk = sdk;
        context = ctx;
        listener = callback;
    }

    @Override
    public void onSuccess() {
        sdk.finishInit(context, listener);
    }

    @Override
    public void onFailure() {
        sdk.finishInit(context, listener);
    }
}
