/*
 * An abstract adapter base for video-style ads that passes lifecycle events (load, show, click,
 * close, reward, completion) to whichever listener is registered. The listener may be a video,
 * interstitial or spread listener, and each kind has its own callback names. A private ready flag
 * is set when loading finishes and cleared when display starts or a show is requested. For a
 * spread listener, showAd displays nothing itself; it hands the builder's SpreadLoadListener a
 * handle whose show methods pick an Activity and call showVideoAd, which ends in the subclass's
 * showRewardVideo.
 */
package com.fl.saas.base.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;

import com.fl.saas.base.adapter.base.BuilderLoadAdapter;
import com.fl.saas.base.base.builder.InnerSpreadBuilder;
import com.fl.saas.base.base.builder.InnerVideoBuilder;
import com.fl.saas.base.interfaces.AdMaterial;
import com.fl.saas.base.interfaces.AdViewInterstitialListener;
import com.fl.saas.base.interfaces.AdViewListener;
import com.fl.saas.base.interfaces.AdViewSpreadListener;
import com.fl.saas.base.interfaces.AdViewVideoListener;
import com.fl.saas.base.interfaces.SpreadLoadListener;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.DeviceUtil;

@SuppressWarnings({"rawtypes", "WeakerAccess"})
public abstract class AdViewVideoAdapter extends BuilderLoadAdapter<InnerVideoBuilder<?>, AdViewVideoListener> {

    // Set by onLoadedEvent and cleared by onShowEvent and both showVideoAd overloads; the spread
    // handle's isAdReady reads it live, so the handle sees these changes.
    private boolean isVideoReady;

    public boolean isVideoReady() {
        return isVideoReady;
    }

    @CallSuper
    @Override
    public void onClickedEvent() {
        // The base class's click handling runs first, then the event goes out by listener type
        // with an empty string argument; a listener of none of the three types gets no callback.
        super.onClickedEvent();
        AdViewListener adViewListener = getEventListener();
        if (adViewListener instanceof AdViewVideoListener) {
            ((AdViewVideoListener) adViewListener).onAdClick("");
        } else if (adViewListener instanceof AdViewInterstitialListener) {
            ((AdViewInterstitialListener) adViewListener).onAdClick("");
        } else if (adViewListener instanceof AdViewSpreadListener) {
            ((AdViewSpreadListener) adViewListener).onAdClick("");
        }
    }

    @CallSuper
    protected void onClosedEvent() {
        AdViewListener adViewListener = getEventListener();
        if (adViewListener instanceof AdViewVideoListener) {
            ((AdViewVideoListener) adViewListener).onAdClose();
        } else if (adViewListener instanceof AdViewInterstitialListener) {
            ((AdViewInterstitialListener) adViewListener).onAdClosed();
        } else if (adViewListener instanceof AdViewSpreadListener) {
            ((AdViewSpreadListener) adViewListener).onAdClose();
        }
    }

    @CallSuper
    @Override
    public void onLoadedEvent() {
        // Set before calling the superclass so that anything the superclass triggers already sees
        // the ad as ready.
        isVideoReady = true;
        super.onLoadedEvent();
    }

    @CallSuper
    protected void onRewardEvent() {
        // The reward price is the source price if positive, otherwise the bid floor; e.g. price 0
        // with floor 5 reports 5. Only a video listener receives it.
        double price = getAdSource().price > 0 ? getAdSource().price : getAdSource().bidfloor;
        AdViewListener adViewListener = getEventListener();
        if (adViewListener instanceof AdViewVideoListener) {
            ((AdViewVideoListener) adViewListener).onVideoReward(price);
        }
    }

    @CallSuper
    @Override
    public void onShowEvent() {
        // Cleared before the superclass runs so the ad already reads as not ready while display
        // callbacks fire.
        isVideoReady = false;
        super.onShowEvent();
        AdViewListener adViewListener = getEventListener();
        if (adViewListener instanceof AdViewVideoListener) {
            ((AdViewVideoListener) adViewListener).onAdShow();
        } else if (adViewListener instanceof AdViewInterstitialListener) {
            ((AdViewInterstitialListener) adViewListener).onAdDisplay();
        } else if (adViewListener instanceof AdViewSpreadListener) {
            ((AdViewSpreadListener) adViewListener).onAdDisplay();
        }
    }

    @CallSuper
    protected void onVideoCompletedEvent() {
        AdViewListener adViewListener = getEventListener();
        if (adViewListener instanceof AdViewVideoListener) {
            ((AdViewVideoListener) adViewListener).onVideoCompleted();
        }
    }

    @CallSuper
    @Override
    public void showAd() {
        // After the base show step, a video listener gets onVideoPrepared and an interstitial
        // listener gets onAdReady; a spread listener instead receives a playable handle through
        // the builder.
        super.showAd();
        AdViewListener adViewListener = getEventListener();
        if (adViewListener instanceof AdViewVideoListener) {
            ((AdViewVideoListener) adViewListener).onVideoPrepared();
        } else if (adViewListener instanceof AdViewInterstitialListener) {
            ((AdViewInterstitialListener) adViewListener).onAdReady();
        } else if (adViewListener instanceof AdViewSpreadListener) {
            // The spread path needs an InnerSpreadBuilder holding a SpreadLoadListener; otherwise
            // the load fails with code 20405.
            Object builder = getBuilder();
            if (builder instanceof InnerSpreadBuilder) {
                SpreadLoadListener spreadLoadListener = ((InnerSpreadBuilder) builder).getSpreadLoadListener();
                if (spreadLoadListener != null) {
                    spreadLoadListener.onADLoaded(new SpreadLoadListener.SpreadAd() {
                        @Override
                        public int getEcpm() {
                            // Read when called, so the handle reports the source's current ECPM
                            // rather than a value captured at load.
                            return getAdSource().getECPM();
                        }

                        @Override
                        public boolean isAdReady() {
                            return isVideoReady;
                        }

                        @Override
                        public boolean isSpread() {
                            // The handle reports itself as not a spread ad even though it is
                            // delivered through the spread listener.
                            return false;
                        }

                        @Override
                        public void show(ViewGroup container) {
                            // Passing null sends this overload through the same Activity fallback
                            // as the two-argument form.
                            show(null, container);
                        }

                        @Override
                        public void show(Activity activity, ViewGroup container) {
                            // Fallback order: the given Activity, then the adapter's own Activity,
                            // then the top Activity from DeviceUtil.
                            if (activity == null) {
                                activity = getActivityOrNull();
                                if (activity == null) {
                                    activity = DeviceUtil.getTopActivity();
                                }
                            }
                            showVideoAd(activity);
                        }

                        @Override
                        public AdMaterial.AdMaterialData getAdMaterialData() {
                            // This handle offers no material data.
                            return null;
                        }
                    });
                } else {
                    onAdFailed(YdError.create(20405, "没有回调监听"));
                }
            } else {
                onAdFailed(YdError.create(20405, "Builder类型不匹配"));
            }
        }
    }

    /**
     * 展示视频
     */
    protected abstract void showRewardVideo();

    /**
     * 展示视频
     */
    public void showVideoAd() {
        // Readiness is cleared before the show is reported and the subclass is asked to play, so a
        // second check of isVideoReady returns false.
        isVideoReady = false;
        reportRequestShow();
        showRewardVideo();
    }

    public void showVideoAd(Activity activity) {
        // Same steps as the no-argument overload, but the Activity is first stored as the
        // adapter's context so the subclass shows against it.
        setContext(activity);
        isVideoReady = false;
        reportRequestShow();
        showRewardVideo();
    }
}
