package com.zenvero.advista.mob.view;

/**
 * 广告视图的交互回调，模板广告与自渲染广告各自实现需要的方法
 */
public interface ViewListener {
    default void onTouchDown(int x, int y) {
    }

    default void onTouchUp(int x, int y) {
    }

    default void onAdClick() {
    }

    default void onSensorChanged() {
    }

    default void onContainerSmall() {
    }

    default void onAdComplete() {
    }

    default void onClick() {
    }

    default void onShake() {
    }

    default void onRelease() {
    }
}
