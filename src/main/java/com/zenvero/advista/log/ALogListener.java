package com.zenvero.advista.log;

/**
 * ALog 的日志监听
 */
public interface ALogListener {
    enum LOG_LEVEL {V, D, I, W, E}

    LOG_LEVEL getLogLevel();

    void onLog();

    void onException();
}
