/*
 * STAND-IN: com.talnobex.common.bean.WMAdSlot of the ad network's SDK, which can't be had here.
 * What an ad load asks for: the slot id, the size, and for reward videos the user and his extra data.
 */
package com.talnobex.common.bean;

public class WMAdSlot {
    private String slotId;
    private boolean muted;
    private int width;
    private int height;
    private int orientation;
    private String userId;
    private String rewardExt;

    public String getSlotId() {
        return slotId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getUserId() {
        return userId;
    }

    public String getRewardExt() {
        return rewardExt;
    }

    public static class Builder {
        private final WMAdSlot slot = new WMAdSlot();

        public Builder setSlotId(String slotId) {
            slot.slotId = slotId;
            return this;
        }

        public Builder setMuted(boolean muted) {
            slot.muted = muted;
            return this;
        }

        public Builder setAdSize(int width, int height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public Builder setUserId(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder setRewardExt(String rewardExt) {
            slot.rewardExt = rewardExt;
            return this;
        }

        public WMAdSlot builder() {
            return slot;
        }
    }
}
