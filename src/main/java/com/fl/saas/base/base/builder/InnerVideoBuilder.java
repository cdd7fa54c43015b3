package com.fl.saas.base.base.builder;

import android.content.Context;

import com.fl.saas.base.interfaces.AdViewListener;

/**
 * 广告请求的Builder基类
 */
@SuppressWarnings("unchecked")
public class InnerVideoBuilder<T extends InnerVideoBuilder<T>> {

    private final Context context;
    private String key;
    private boolean isHot;
    private AdViewListener listener;

    public InnerVideoBuilder(Context context) {
        this.context = context;
    }

    public T setKey(String key) {
        this.key = key;
        return (T) this;
    }

    public T setIsHot(boolean isHot) {
        this.isHot = isHot;
        return (T) this;
    }

    protected T setListener(AdViewListener listener) {
        this.listener = listener;
        return (T) this;
    }

    public Context getContext() {
        return context;
    }

    public String getKey() {
        return key;
    }

    public boolean isHot() {
        return isHot;
    }

    public AdViewListener getListener() {
        return listener;
    }
}
