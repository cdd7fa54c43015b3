package com.zenvero.advista.mob.ad;

class TemplateAdClosure2 implements Runnable {
    public final TemplateAd templateAd;

    public TemplateAdClosure2(TemplateAd templateAd) {
        this.templateAd = templateAd;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.templateAd.adView.isOpen) {
            this.templateAd.reportExposure();
        }
    }
}
