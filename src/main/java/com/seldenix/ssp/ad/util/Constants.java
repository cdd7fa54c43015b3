package com.seldenix.ssp.ad.util;

public class Constants {
    /**
     * Every user reads this one value, so changing it changes all of them.
     */
    public static final int HUNDRED = 100;
}
