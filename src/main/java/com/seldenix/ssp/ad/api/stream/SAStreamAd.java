package com.seldenix.ssp.ad.api.stream;

import android.view.View;

public interface SAStreamAd {
    void destroy();

    View getStreamView();

    void setStreamAdInteractionListener(SAStreamAdInteractionListener listener);
}
