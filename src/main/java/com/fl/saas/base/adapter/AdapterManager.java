/*
 * Finds ad-network adapters through Java service registration. preInitAdapter runs each registered
 * AdapterPreInitialize once the calling thread's message queue goes idle. loadAdapter scans the
 * class names registered for AdapterAPI and instantiates the first BuilderLoadAdapter whose
 * Advertiser annotation matches the requested advertiser id and key class. Exceptions are printed
 * and swallowed, and loadAdapter returns null when nothing matches.
 */
package com.fl.saas.base.adapter;

import android.os.Looper;

import com.fl.saas.base.adapter.base.BuilderLoadAdapter;
import com.fl.saas.base.annotation.Advertiser;
import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.common.util.SPILoader;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.LogcatUtil;

import java.util.Arrays;
import java.util.ServiceLoader;

public class AdapterManager {
    public static void preInitAdapter() {
        // Looper.myQueue needs the calling thread to have a Looper; the handler runs when that
        // queue next idles.
        Looper.myQueue().addIdleHandler(() -> {
            ServiceLoader<AdapterPreInitialize> impl = ServiceLoader.load(AdapterPreInitialize.class, DeviceUtil.getContext().getClassLoader());
            for (AdapterPreInitialize initialize : impl) {
                // Each initializer has its own try, so one failing preInit does not stop the rest.
                try {
                    Advertiser advertiser = initialize.getClass().getAnnotation(Advertiser.class);
                    if (advertiser != null) {
                        try {
                            // Key classes other than Object are only logged; annotated or not,
                            // preInit is called the same way.
                            Class[] keyClasses = advertiser.keyClass();
                            for (Class keyClass : keyClasses) {
                                if (keyClass != Object.class) {
                                    LogcatUtil.d(keyClass.toString());
                                }
                            }
                            initialize.preInit(DeviceUtil.getContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        initialize.preInit(DeviceUtil.getContext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning false removes the idle handler, so the pre-initialization pass runs only
            // once.
            return false;
        });
    }

    /**
     * 按广告商ID和广告类(YdSpread, YdInterstitial...)创建登记在META-INF/services/com.fl.saas.base.base.AdapterAPI的adapter
     */
    public static BuilderLoadAdapter<?, ?> loadAdapter(Class<?> keyClass, int advId) {
        try {
            // Names are scanned in the order returned, and the first match wins.
            for (String s : SPILoader.loadSPINames(AdapterManager.class.getClassLoader(), AdapterAPI.class)) {
                Class<?> adapterClass = Class.forName(s);
                Advertiser advertiser = adapterClass.getAnnotation(Advertiser.class);
                if (advertiser == null || !BuilderLoadAdapter.class.isAssignableFrom(adapterClass)) {
                    continue;
                }
                // A value of -1 means the custom id is used; e.g. value -1 and custom 7 match
                // advId 7.
                int id = advertiser.value() == -1 ? advertiser.custom() : advertiser.value();
                if (id == advId && Arrays.asList(advertiser.keyClass()).contains(keyClass)) {
                    // Needs a public no-argument constructor. An exception here or in
                    // Class.forName leaves the loop, so the scan ends and null is returned.
                    return (BuilderLoadAdapter<?, ?>) adapterClass.getConstructor().newInstance();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
