package com.seldenix.ssp.ad.api.unifiedfeed;

public interface SAUnifiedFeedAdLoadListener {
    /**
     * 加载失败
     *
     * @param code    错误码
     * @param subCode 子错误码（001 请求失败/无填充，002 无数据）
     * @param message 错误信息
     */
    void onError(int code, String subCode, String message);
}
