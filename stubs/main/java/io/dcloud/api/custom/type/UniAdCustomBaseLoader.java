/*
 * STAND-IN: io.dcloud.api.custom.type.UniAdCustomBaseLoader of the uni-app (DCloud) host, which can't be had here.
 * The base of every loader the adapter hands out: the host loads and shows through it, tells it
 * whether it bids and how the bid ended; the loader's callbacks go on to the listener the host registered.
 */
package io.dcloud.api.custom.type;

import android.app.Activity;

import io.dcloud.api.custom.UniAdHostListener;
import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;

import java.util.List;

public abstract class UniAdCustomBaseLoader {
    private UniAdHostListener hostListener;
    private int bidType;
    private int bidPrice;

    public abstract void load(Activity activity, UniAdSlot slot);

    public abstract boolean isReady();

    public abstract void destroy();

    public abstract void show(Object container);

    /** Host side: who hears this loader's callbacks. */
    public void setHostListener(UniAdHostListener listener) {
        hostListener = listener;
    }

    /** Host side: 1 when the host lets this loader bid. */
    public void setBidType(int bidType) {
        this.bidType = bidType;
    }

    public int getBidType() {
        return bidType;
    }

    public void setBidPrice(int price) {
        bidPrice = price;
    }

    /** Host side: the price the loader bid, in fen. */
    public int getBidPrice() {
        return bidPrice;
    }

    public void onBidSuccess(int winnerPrice, int secondPrice) {
    }

    public void onBidFail(int winnerPrice, int errorCode) {
    }

    public void onLoadSuccess() {
        tell("loadSuccess", null);
    }

    public void onLoadSuccess(List<? extends UniAdCustomNativeAd> ads) {
        tell("loadSuccess", ads);
    }

    public void onLoadFail(int code, String msg) {
        tell("loadFail", code + ":" + msg);
    }

    public void onAdShow() {
        tell("show", null);
    }

    public void onAdClicked() {
        tell("click", null);
    }

    public void onAdClosed() {
        tell("close", null);
    }

    public void onAdPlayEnd() {
        tell("playEnd", null);
    }

    protected void tell(String event, Object value) {
        if (hostListener != null) hostListener.on(event, value);
    }
}
