package com.zenvero.advista.net;

/**
 * HTTP 响应
 */
public class HTTPResponse {
    public boolean success;
    public String content;
    public int responseCode;
}
