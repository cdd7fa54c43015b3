/*
 * A singleton HTTP client built on HttpUtils that sends fixed SDK and API version headers with
 * each request. It also serializes request objects into AES-encrypted JSON strings.
 */
package com.fl.saas.common.rest;

import com.fl.saas.config.http.HttpUtils;
import com.fl.saas.config.utils.AesUtils;
import com.fl.saas.config.utils.LogcatUtil;
import com.fl.saas.config.utils.json.Yson;

import java.util.HashMap;
import java.util.Map;

public class AdHttpUtils extends HttpUtils {

    private static volatile AdHttpUtils instance;

    /**
     * A lazily created singleton. The volatile field plus the re-check inside the lock ensures
     * only one instance is created across threads.
     */
    public static AdHttpUtils getInstance() {
        if (instance == null) {
            synchronized (AdHttpUtils.class) {
                if (instance == null) {
                    instance = new AdHttpUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 请求数据AES加密以及转堆Json字符串
     */
    public static String reqObjToStr(Object reqObj) {
        // The object is serialized with Yson and then encrypted, so the logged string is
        // ciphertext, not readable JSON.
        String reqStr = new Yson().toJson(reqObj);
        reqStr = AesUtils.encrypt(reqStr);
        LogcatUtil.d("YdSDK_REQ", reqStr);
        return reqStr;
    }

    /**
     * A new map is built on each call, so a caller changing the returned headers does not affect
     * later requests.
     */
    @Override public Map<String, String> getHeaders() {
        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("sdkVersion", "2.8.9");
        headersMap.put("apiVersion", "4.4");
        headersMap.put("sdkVersionCode", "28907");
        return headersMap;
    }

}
