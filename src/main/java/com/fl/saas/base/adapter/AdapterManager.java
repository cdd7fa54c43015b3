package com.fl.saas.base.adapter;

import android.os.Looper;

import com.fl.saas.base.annotation.Advertiser;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.LogcatUtil;

import java.util.ServiceLoader;

public class AdapterManager {
    public static void preInitAdapter() {
        Looper.myQueue().addIdleHandler(() -> {
            ServiceLoader<AdapterPreInitialize> impl = ServiceLoader.load(AdapterPreInitialize.class, DeviceUtil.getContext().getClassLoader());
            for (AdapterPreInitialize initialize : impl) {
                try {
                    Advertiser advertiser = initialize.getClass().getAnnotation(Advertiser.class);
                    if (advertiser != null) {
                        try {
                            Class[] adviewNames = advertiser.keyClass();
                            for (Class adviewName : adviewNames) {
                                if (adviewName != Object.class) {
                                    LogcatUtil.d(adviewName.toString());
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
            return false;
        });
    }
}
