package com.fl.saas.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声明adapter对应的广告商
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Advertiser {

    /**
     * 广告商ID
     */
    int value() default -1;

    /**
     * value 为 -1 时使用的自定义广告商ID
     */
    int custom() default -1;

    /**
     * adapter服务的广告类(YdSpread, YdInterstitial...)
     */
    Class<?>[] keyClass() default {Object.class};
}
