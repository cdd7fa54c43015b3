package com.fl.saas.base.base.builder;

import android.content.Context;

import com.fl.saas.base.interfaces.AdViewSpreadListener;
import com.fl.saas.base.interfaces.SpreadLoadListener;

/**
 * 开屏广告的Builder基类
 */
@SuppressWarnings("unchecked")
public class InnerSpreadBuilder<T extends InnerSpreadBuilder<T>> extends InnerVideoBuilder<T> {

    private SpreadLoadListener spreadLoadListener;

    public InnerSpreadBuilder(Context context) {
        super(context);
    }

    public T setSpreadLoadListener(SpreadLoadListener spreadLoadListener) {
        this.spreadLoadListener = spreadLoadListener;
        return (T) this;
    }

    public T setSpreadListener(AdViewSpreadListener listener) {
        return setListener(listener);
    }

    public SpreadLoadListener getSpreadLoadListener() {
        return spreadLoadListener;
    }
}
