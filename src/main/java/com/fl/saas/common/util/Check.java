package com.fl.saas.common.util;

import java.util.Collection;

public class Check {

    /**
     * 集合中第一个非空元素
     */
    public static <T> T findFirstNonNull(Collection<? extends T> collection) {
        if (collection == null) {
            return null;
        }
        for (T t : collection) {
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
