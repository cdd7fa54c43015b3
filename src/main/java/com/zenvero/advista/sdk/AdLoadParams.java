package com.zenvero.advista.sdk;

/**
 * 广告加载参数
 */
public class AdLoadParams {
    // 广告位id
    public String sposId;
    public String userId;
    public String extraInfo;
    // 广告尺寸（dp），-1 MATCH_PARENT，-2 WRAP_CONTENT
    public int width = -1;
    public int height = -2;
    // 加载超时（毫秒）
    public int loadTimeOut;
    public boolean isMute = true;
    public boolean isShakeButton = true;

    public static class Builder {
        private final AdLoadParams params = new AdLoadParams();

        public Builder setSposId(String sposId) {
            params.sposId = sposId;
            return this;
        }

        public Builder setUserId(String userId) {
            params.userId = userId;
            return this;
        }

        public Builder setExtraInfo(String extraInfo) {
            params.extraInfo = extraInfo;
            return this;
        }

        public Builder setSize(int width, int height) {
            params.width = width;
            params.height = height;
            return this;
        }

        public Builder setLoadTimeOut(int loadTimeOut) {
            params.loadTimeOut = loadTimeOut;
            return this;
        }

        public Builder setMute(boolean mute) {
            params.isMute = mute;
            return this;
        }

        public Builder setShakeButton(boolean shakeButton) {
            params.isShakeButton = shakeButton;
            return this;
        }

        public AdLoadParams build() {
            return params;
        }
    }
}
