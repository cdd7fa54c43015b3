package com.zenvero.advista.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞价响应数据
 */
public class BidResponseEntity {
    /**
     * AdDataModel reports a non-zero code as a load error, with msg as the message, even when ads
     * are present.
     */
    public int code;
    public String msg;
    public String bidId;
    public SlotDataBean slotData;
    /**
     * The empty-list initialiser only covers an absent key. An explicit "ads": null makes Gson
     * store null, which AdDataModel resets to an empty list.
     */
    public List<AdsBean> ads = new ArrayList<>();
    public BudgetDataBean budget;

    /**
     * This is null when the response has no budget.
     */
    public static class BudgetDataBean {
        // 广告缓存有效时长（小时）
        public int hours;
    }

    public static class SlotDataBean {
        public String slotId;
        public int materialType;
        public int renderType;
        public long expireTime;
        public boolean isDestroy;
        public int clickArea;
        public int groupFilterId;
        public int dpEvent;
        public int shakeType;
        public boolean useDefaultShakeParams;
        public boolean rotationAlgorithm;
        public double shakeAcceleration;
        public double shakeTime;
        public double shakeRotationAngle;
        public boolean showCountdown;
        public int countdownSeconds;
        public int screenArea;
        public int splashCloseBehavior;
        public int popupCloseBehavior;
        public String rewardName;
        public int rewardAmount;
        public int rewardVerifyMode;
        public double videoRewardTime;
        public double imageRewardTime;
    }

    public static class AdsBean {
        public double price;
        public MaterialBean material;
        public LogoInfoBean logoInfo;
        public BtnInteractionInfoBean btnInteractionInfo;
        public TracksBean tracks;

        public static class MaterialBean {
            public int materialType;
            public String materialId;
            public String title;
            public String description;
            /**
             * images and videos have no initialiser, so they are null when absent.
             */
            public List<ImagesBean> images;
            public List<VideosBean> videos;

            public static class ImagesBean {
                public String url;
                public int width;
                public int height;
            }

            public static class VideosBean {
                public String coverUrl;
                public VideoBean video;
            }

            public static class VideoBean {
                public String url;
            }
        }

        public static class LogoInfoBean {
            public String text;
            public LogoImageBean logoImage;

            public static class LogoImageBean {
                public String url;
            }
        }

        public static class BtnInteractionInfoBean {
            // 2 落地页/深度链接，3 网页
            public int type;
            public int ldpType;
            public String landingPageUrl;
            public String webUrl;
            public String deeplink;
        }

        public static class TracksBean {
            /**
             * An absent key leaves an empty list, and a null value leaves null. enqueue skips null
             * lists.
             */
            public List<String> impUrls = new ArrayList<>();
            public List<String> clickUrls = new ArrayList<>();
            public List<String> videoUrls = new ArrayList<>();
            public List<String> deepLinkSuccessUrls = new ArrayList<>();
            public List<String> deepLinkFailUrls = new ArrayList<>();
        }
    }
}
