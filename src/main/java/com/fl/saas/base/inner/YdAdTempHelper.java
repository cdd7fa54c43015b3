package com.fl.saas.base.inner;

import com.fl.saas.base.interfaces.SpreadLoadListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 暂存待展示的热启动开屏广告, 以及展示它的YdSpreadActivity的关闭回调
 */
public class YdAdTempHelper {

    /**
     * Only one pending ad is held; setting a new one replaces the old one.
     */
    private SpreadLoadListener.SpreadAd spreadAd;
    /**
     * This is a plain HashMap with one listener per id; adding under an existing id replaces the
     * listener.
     */
    private final Map<String, SpreadActivityListener> spreadListeners = new HashMap<>();

    private YdAdTempHelper() {
    }

    public static YdAdTempHelper getInstance() {
        return Holder.INSTANCE;
    }

    public SpreadLoadListener.SpreadAd getSpreadAd() {
        return spreadAd;
    }

    public void setSpreadAd(SpreadLoadListener.SpreadAd spreadAd) {
        this.spreadAd = spreadAd;
    }

    public void addSpreadListener(String id, SpreadActivityListener listener) {
        spreadListeners.put(id, listener);
    }

    public void removeSpreadListener(String id) {
        spreadListeners.remove(id);
    }

    /**
     * 开屏广告关闭或失败时关闭展示它的页面
     */
    public void closeSpreadActivity(String id) {
        // Removing the listener before calling it means each registration closes its activity at
        // most once. An unknown id does nothing.
        SpreadActivityListener listener = spreadListeners.remove(id);
        if (listener != null) {
            listener.closeActivity();
        }
    }

    public interface SpreadActivityListener {
        void closeActivity();
    }

    /**
     * The holder class creates the instance on first use, and class initialisation makes that
     * thread-safe.
     */
    private static final class Holder {
        private static final YdAdTempHelper INSTANCE = new YdAdTempHelper();
    }
}
