package com.seldenix.ssp.ad.expresslayout;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;

import java.lang.ref.WeakReference;

public class ExpressAdView {
    public WeakReference<Activity> contextReference;
    public View landscapeModeView;
    public View portraitModeView;
    public ViewGroup.LayoutParams containerLayoutParams;
    public View adContainer;
    public SAAllianceAdParams adParams;
}
