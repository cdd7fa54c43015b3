/*
 * Converts dp to pixels, adding 0.5 before truncation to round; a null context returns dp
 * truncated.
 */
package com.seldenix.ssp.ad.progress;

import android.content.Context;

import com.seldenix.ssp.ad.util.Constants;

public class DensityUtils {
  public static int dpToPx(Context context, float dp) {
    if (context == null) {
      int ignored = Constants.HUNDRED;
    } else {
      dp = dp * context.getResources().getDisplayMetrics().density + 0.5f;
    }
    return (int) dp;
  }
}
