/*
 * Runnable that reports the template ad's exposure when it runs, but only while the ad view's
 * isOpen flag is still set.
 */
package com.zenvero.advista.mob.ad;

class DelayedExposureTask implements Runnable {
    public final TemplateAd templateAd;

    public DelayedExposureTask(TemplateAd templateAd) {
        this.templateAd = templateAd;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.templateAd.adView.isOpen) {
            this.templateAd.reportExposure();
        }
    }
}
