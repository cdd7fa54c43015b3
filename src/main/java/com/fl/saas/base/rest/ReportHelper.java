package com.fl.saas.base.rest;

import com.fl.saas.common.rest.AdHttpUtils;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.http.HttpCallbackStringListener;
import com.fl.saas.config.utils.AesUtils;
import com.fl.saas.config.utils.LogcatUtil;

import org.json.JSONObject;

/**
 * 广告事件上报
 */
public class ReportHelper {

    private static final String TAG = "YdSDK-Report";

    /**
     * 上报地址
     */
    public static String REPORT_URL = "https://tracker.example/log/report";

    public static ReportHelper getInstance() {
        return Holder.INSTANCE;
    }

    private ReportHelper() {
    }

    /**
     * 广告事件上报: request_show, show, click
     */
    public void reportEvent(AdSource adSource, String event) {
        try {
            report(create(adSource, event));
        } catch (Exception e) {
            LogcatUtil.e(TAG, "reportEvent error:" + e.getMessage());
        }
    }

    /**
     * deeplink 唤起效果上报
     *
     * @param status   "1": 离开应用(唤起成功), "0": 未离开
     * @param duration 离开应用的时长(ms)
     */
    public void reportDpEffect(AdSource adSource, String status, long duration) {
        try {
            JSONObject jsonObject = create(adSource, "dp_effect");
            jsonObject.put("status", status);
            jsonObject.put("duration", duration);
            report(jsonObject);
        } catch (Exception e) {
            LogcatUtil.e(TAG, "reportDpEffect error:" + e.getMessage());
        }
    }

    private JSONObject create(AdSource adSource, String event) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("event", event);
        jsonObject.put("req_id", adSource.req_id);
        jsonObject.put("place_id", adSource.place_id);
        jsonObject.put("adv_id", adSource.adv_id);
        jsonObject.put("tagid", adSource.tagid);
        jsonObject.put("group_id", adSource.group_id);
        jsonObject.put("test_id", adSource.test_id);
        jsonObject.put("track_id", adSource.track_id);
        return jsonObject;
    }

    private void report(JSONObject jsonObject) {
        AdHttpUtils.getInstance().doPost(REPORT_URL, AesUtils.encrypt(jsonObject.toString()), new HttpCallbackStringListener() {
            @Override
            public void onSuccess(String result) {
                LogcatUtil.d(TAG, "report success:" + jsonObject.optString("event"));
            }

            @Override
            public void onError(Exception e) {
                LogcatUtil.e(TAG, "report error:" + e.getMessage());
            }

            @Override
            public void onJump(String url) {

            }
        });
    }

    private static final class Holder {
        private static final ReportHelper INSTANCE = new ReportHelper();
    }
}
