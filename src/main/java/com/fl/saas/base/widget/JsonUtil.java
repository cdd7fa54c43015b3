package com.fl.saas.base.widget;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtil {

    public static Map<String, Object> jsonObjectToMap(String json) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObject.opt(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
