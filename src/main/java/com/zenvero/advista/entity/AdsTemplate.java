package com.zenvero.advista.entity;

/**
 * 广告模板相关的取值
 */
public class AdsTemplate {

    public enum MaterialType {
        IMAGE(1), VIDEO(2), IMAGE_AND_VIDEO(3);

        public final int value;

        MaterialType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // 点击后的关闭行为
    public enum SplashBehavior {
        PAUSE_COUNT_DOWN(0), CLOSE_NONE(1), COUNT_DOWN_CONTINUE(2);

        public final int value;

        SplashBehavior(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ScreenArea {
        FULL_SCREEN(0), HALF_SCREEN(1);

        public final int value;

        ScreenArea(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ShakeType {
        NONE(0), SHAKE(1);

        public final int value;

        ShakeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum RenderType {
        TEMPLATE(1), SELF_RENDER(2);

        public final int value;

        RenderType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
