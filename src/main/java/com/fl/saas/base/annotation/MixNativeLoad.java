package com.fl.saas.base.annotation;

import com.fl.saas.base.innterNative.NativeStyle;
import com.fl.saas.base.innterNative.NativeType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记MixNativeHandler中按广告样式和类型加载广告的方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MixNativeLoad {

    NativeStyle style() default NativeStyle.NONE;

    NativeType type() default NativeType.None;
}
