package com.talnobex.aliagainstcheatingId;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 设备启动标识和系统更新标识
 */
public class AliAgainstId {

    /** 本次开机的标识：/proc/sys/kernel/random/boot_id，读不到时为空 */
    public static String getBoot() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/sys/kernel/random/boot_id"))) {
            String bootId = reader.readLine();
            return bootId == null ? "" : bootId.trim();
        } catch (Throwable e) {
            return "";
        }
    }

    /** 系统更新的标识：系统构建时间，没有时为空 */
    public static String getUpdateV2() {
        return Build.TIME > 0 ? String.valueOf(Build.TIME) : "";
    }
}
