package com.zenvero.advista.sdk;

import android.content.Context;

import com.zenvero.advista.entity.BaseEntity;
import com.zenvero.advista.util.SysInfoUtils;

/**
 * Continues initialization once the IPv4 lookup has finished, whether or not it succeeded.
 */
class Ipv4InitCallback implements SysInfoUtils.Ipv4Callback {
    private final Context     context;
    private final BaseEntity  entity;
    private final InitListener listener;
    private final AdvistaSdk sdk;

    /**
     * The reply is applied unchanged. The lookup's outcome is not passed to applyInitData.
     */
    Ipv4InitCallback(AdvistaSdk sdk,
                     Context ctx, AdConfig config, BaseEntity response, InitListener callback) {
        this.sdk = sdk;
        context = ctx;
        entity = response;
        listener = callback;
    }

    @Override
    public void onSuccess() {
        apply();
    }

    @Override
    public void onFailure() {
        apply();
    }

    // A reply that cannot be applied (one that was no JSON has no pipe data) fails the init, as in handleInitResponse
    private void apply() {
        try {
            sdk.applyInitData(context, entity, listener);
        } catch (Exception e) {
            AdvistaSdk.failInitResponse(context, listener, e);
        }
    }
}
