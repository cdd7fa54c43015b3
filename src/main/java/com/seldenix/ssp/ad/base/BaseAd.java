package com.seldenix.ssp.ad.base;

public abstract class BaseAd {
    public abstract String getAdType();
}
