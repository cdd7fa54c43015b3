package com.fl.saas.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声明竞价处理类对应的广告商
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BiddingHandler {

    /**
     * 广告商ID
     */
    int value();

    /**
     * 共用此竞价处理的adapter(按其@Advertiser的广告商ID注册)
     */
    Class<?>[] extend() default {};
}
