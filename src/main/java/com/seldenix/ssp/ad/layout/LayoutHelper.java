package com.seldenix.ssp.ad.layout;

import android.view.View;
import android.view.ViewGroup;

public class LayoutHelper {
    // 按顺序添加三个子View
    public static void arrange(ViewGroup parent, View first, View second, View third) {
        parent.addView(first);
        parent.addView(second);
        parent.addView(third);
    }
}
