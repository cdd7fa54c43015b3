package com.zenvero.advista.log;

/**
 * 一条待上报的日志
 */
public class LogBean {
    public long _id;
    public String content;
}
