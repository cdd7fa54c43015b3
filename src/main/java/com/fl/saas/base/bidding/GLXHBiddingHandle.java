package com.fl.saas.base.bidding;

import android.content.Context;

import com.fl.saas.common.saas.bean.AdSource;

public interface GLXHBiddingHandle extends Bidding {

    /**
     * 先缓存广告, 缓存完成后回调
     */
    void handleBiddingSource(Context context, AdSource adSource, CacheCallback callback);

    interface CacheCallback {
        void onCacheReady(Object ad);
    }
}
