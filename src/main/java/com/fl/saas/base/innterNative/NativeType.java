package com.fl.saas.base.innterNative;

/**
 * 原生广告素材类型
 */
public enum NativeType {
    None,
    Image,
    Video
}
