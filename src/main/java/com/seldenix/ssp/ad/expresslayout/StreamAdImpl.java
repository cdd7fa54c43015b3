/*
 * Stream ad object that holds the view to display and the interaction listener set by the caller;
 * its ad type code is "1" and destroy releases nothing.
 */
package com.seldenix.ssp.ad.expresslayout;

import android.view.View;

import com.seldenix.ssp.ad.api.stream.SAStreamAd;
import com.seldenix.ssp.ad.api.stream.SAStreamAdInteractionListener;
import com.seldenix.ssp.ad.base.BaseAd;

public class StreamAdImpl extends BaseAd implements SAStreamAd {
    public SAStreamAdInteractionListener interactionListener = null;

    /**
     * Stays null until it is assigned directly, so getStreamView may return null.
     */
    public View streamView = null;

    @Override
    public void destroy() {

    }

    @Override
    public String getAdType() {
        return "1";
    }

    @Override
    public View getStreamView() {
        return streamView;
    }

    @Override
    public void setStreamAdInteractionListener(SAStreamAdInteractionListener listener) {
        interactionListener = listener;
    }
}
