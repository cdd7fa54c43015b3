package com.fl.saas.common.util.feature;

public interface Consumer<T> {
    void accept(T t);
}
