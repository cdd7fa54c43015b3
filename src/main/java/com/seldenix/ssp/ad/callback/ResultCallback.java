package com.seldenix.ssp.ad.callback;

/**
 * 广告请求结果回调，结果为 Object
 */
public interface ResultCallback extends com.seldenix.ssp.ad.network.ResultCallback<Object> {
}
