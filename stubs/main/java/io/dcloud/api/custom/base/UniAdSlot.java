/*
 * STAND-IN: io.dcloud.api.custom.base.UniAdSlot of the uni-app (DCloud) host, which can't be had here.
 * The ad slot the host asks a loader for: slot id, size in px, user id and extra data.
 */
package io.dcloud.api.custom.base;

public class UniAdSlot {
    private final String slotId;
    private final int width;
    private final int height;
    private String userId;
    private String extra;

    public UniAdSlot(String slotId, int width, int height) {
        this.slotId = slotId;
        this.width = width;
        this.height = height;
    }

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

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
