package com.seldenix.ssp.ad.device;

public class DeviceMetrics {
    // 设备性能评分，超过4500时才做高斯模糊
    public static int performanceScore = 0;
}
