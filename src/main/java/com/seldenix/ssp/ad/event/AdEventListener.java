package com.seldenix.ssp.ad.event;

public interface AdEventListener {
}
