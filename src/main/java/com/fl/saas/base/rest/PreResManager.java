package com.fl.saas.base.rest;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 预下载资源：缓存目录 ydsaas/preRes/<dirName>
 */
public class PreResManager {

    public static List<String> getDirInAllFilePath(Context context, String dirName) {
        List<String> paths = new ArrayList<>();
        if (context == null) {
            return paths;
        }
        File[] files = new File(context.getCacheDir().getPath() + "/ydsaas/preRes/" + dirName).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }
}
