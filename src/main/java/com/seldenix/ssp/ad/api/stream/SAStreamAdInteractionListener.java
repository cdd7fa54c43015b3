package com.seldenix.ssp.ad.api.stream;

public interface SAStreamAdInteractionListener {
}
