package com.zenvero.advista.log;

/**
 * 日志参数取值
 */
public class LogParams {
    public enum ClickScene {
        USER_CLICK("1"), USER_SHAKE("2");

        public final String value;

        ClickScene(String value) {
            this.value = value;
        }
    }
}
