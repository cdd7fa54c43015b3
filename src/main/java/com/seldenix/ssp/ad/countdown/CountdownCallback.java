/*
 * Declares an empty interface with no methods or constants.
 */
package com.seldenix.ssp.ad.countdown;

public interface CountdownCallback {
}
