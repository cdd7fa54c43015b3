package com.fl.saas.common.util;

public class CommConstant {

    /**
     * 日志标签：前缀-类名@hash
     */
    public static String getObjTag(String prefix, Object o) {
        if (o == null) {
            return prefix;
        }
        return prefix + "-" + o.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(o));
    }
}
