/*
 * Declares DEFAULT_CODE, a shared integer constant equal to zero.
 */
package com.seldenix.ssp.ad.state;

import java.util.concurrent.atomic.AtomicBoolean;

public class ProgressDefaults {
    public static final int DEFAULT_CODE = 0;

    static {
        new AtomicBoolean(false);
    }
}
