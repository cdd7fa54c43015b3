/*
 * Holds one static, process-wide map from string keys to long values.
 */
package com.seldenix.ssp.ad.cache;

import java.util.HashMap;
import java.util.Map;

public class TimestampCache {
    public static final Map<String, Long> timestamps = new HashMap<>();
}
