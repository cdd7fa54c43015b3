package com.seldenix.ssp.ad.bean;

/**
 * 摇一摇触发阈值
 */
public class Shake {
    // 去除重力后的加速度阈值（m/s²）
    public double acceleration = 12;
    // 超过阈值的次数
    public int count = 2;
}
