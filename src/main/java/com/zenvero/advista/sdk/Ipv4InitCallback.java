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

    Ipv4InitCallback(AdvistaSdk sdk,
                     Context ctx, AdConfig config, BaseEntity response, InitListener callback) {
        this.sdk = sdk;
        context = ctx;
        entity = response;
        listener = callback;
    }

    @Override
    public void onSuccess() {
        sdk.applyInitData(context, entity, listener);
    }

    @Override
    public void onFailure() {
        sdk.applyInitData(context, entity, listener);
    }
}
