package com.zenvero.advista.net;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Android 7.0 及以下使用的 SSLSocketFactory
 */
public class TLSSocketFactory {

    public static SSLSocketFactory defaultFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    /**
     * getInstance and create both return the platform default factory; no other factory is built
     * here.
     */
    public static SSLSocketFactory getInstance() {
        return defaultFactory();
    }

    public static SSLSocketFactory create() {
        return defaultFactory();
    }
}
