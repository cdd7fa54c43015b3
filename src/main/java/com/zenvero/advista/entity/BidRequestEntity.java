package com.zenvero.advista.entity;

import java.util.List;

/**
 * 竞价请求数据，由 AdRequest 组装并序列化
 */
public class BidRequestEntity {
    public String apiVersion;
    public String requestId;
    public MediaObject media;
    public DeviceObject device;
    /**
     * Field names are the keys used when this entity is serialized, so renaming a field changes
     * the request.
     */
    public List<ImpressionObject> impressions;

    public static class MediaObject {
        public AppObject app;
        public String mediaId;
        public String sdkVersion;
    }

    public static class AppObject {
        public String packageName;
        public String appVersion;
        public String appName;
        public AcceptNetworkProtocol acceptedProtocol;
    }

    public static class DeviceObject {
        public DeviceType deviceType;
        public OsType osType;
        public String osVersion;
        public String model;
        public String brand;
        public String hmsVersion;
        public String appStoreVersion;
        public String userAgent;
        public String bootMark;
        public String updateMark;
        public String birthTime;
        public String updateTime;
        public String bootTime;
        public String language;
        public int screenWidth;
        public int screenHeight;
        public int systemDiskSize;
        public int systemAvailableSize;
        public int systemMemorySize;
        public DeviceIds ids;
        public List<String> installedApps;
        public GeoObject geo;
        public NetworkObject network;
    }

    public static class DeviceIds {
        public String imei;
        public String imeiMd5;
        public String androidId;
        public String androidIdMd5;
        public String oaid;
        public String oaidMd5;
    }

    public static class GeoObject {
        public double latitude;
        public double longitude;
    }

    public static class NetworkObject {
        public int connectType;
        public int carrierType;
        public String ip;
    }

    public static class ImpressionObject {
        public String placementId;
        public String query;
        public SpaceScene scene;
        public BidType bidType;
        public List<Integer> offsets;
        public List<InteractionType> supportInteraction;
        public List<AdStyle> supportAdStyle;
        public int width;
        public int height;
    }

    // 广告位类型，请求中使用 ordinal，素材类型中使用 value
    public enum SpaceScene {
        /**
         * The ordinal and the value differ. splash has ordinal 1 but value 2, and incentive has
         * ordinal 3 but value 4. Reordering the constants changes what requests send.
         */
        feeds(1), splash(2), interstitial(3), incentive(4);

        /**
         * Each constant's value is fixed in its constructor call, so it does not depend on
         * declaration order.
         */
        public final int value;

        SpaceScene(int value) {
            this.value = value;
        }
    }

    public enum AcceptNetworkProtocol {all, https}

    public enum DeviceType {mobile, pad}

    public enum OsType {android}

    public enum BidType {cpm}

    public enum InteractionType {deeplink, landing_url}

    public enum AdStyle {any_image, any_video}
}
