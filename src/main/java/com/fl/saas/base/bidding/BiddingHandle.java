package com.fl.saas.base.bidding;

import android.content.Context;

import com.fl.saas.common.saas.bean.AdSource;

public interface BiddingHandle extends Bidding {

    /**
     * 获取广告商的竞价token, 写入adSource.token
     */
    void handleBiddingSource(Context context, AdSource adSource);
}
