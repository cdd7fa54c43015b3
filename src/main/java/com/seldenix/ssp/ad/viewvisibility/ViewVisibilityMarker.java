package com.seldenix.ssp.ad.viewvisibility;

/**
 * 标记接口，不声明任何方法
 */
public interface ViewVisibilityMarker {}
