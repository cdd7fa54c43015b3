package com.fl.saas.api.mixNative;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 自渲染广告绑定信息：可点击的View和行动按钮
 */
public class NativePrepareInfo {
    private Activity activity;
    private View ctaView;
    private final List<View> clickViews = new ArrayList<>();

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public View getCtaView() {
        return ctaView;
    }

    public void setCtaView(View ctaView) {
        this.ctaView = ctaView;
    }

    public List<View> getClickViews() {
        return clickViews;
    }

    public void setClickView(View... views) {
        clickViews.clear();
        clickViews.addAll(Arrays.asList(views));
    }
}
