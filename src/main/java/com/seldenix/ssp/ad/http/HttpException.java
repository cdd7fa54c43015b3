package com.seldenix.ssp.ad.http;

/**
 * 网络请求异常，携带错误码
 */
public class HttpException extends Exception {
    public final int errorCode;

    public HttpException(int errorCode) {
        super(messageOf(errorCode));
        this.errorCode = errorCode;
    }

    public HttpException(int errorCode, Throwable cause) {
        super(messageOf(errorCode), cause);
        this.errorCode = errorCode;
    }

    public HttpException(String url, int errorCode, int httpCode) {
        super(messageOf(errorCode) + " (" + httpCode + ") " + url);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public static String messageOf(int errorCode) {
        switch (errorCode) {
            case 404:
                return "请求地址不存在";
            case 408:
                return "请求超时";
            case 500:
                return "网络不可用";
            case 501:
                return "网络异常";
            case 502:
                return "服务器错误";
            case 801:
                return "请求已取消";
            case 8899:
                return "网络请求失败";
            default:
                return "请求失败";
        }
    }
}
