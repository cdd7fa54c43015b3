package com.zenvero.advista.entity;

import java.util.List;

/**
 * 竞价请求数据，由 AdRequest 组装并序列化
 */
public class BidRequestEntity {
    public String requestId;
    public String traceId;
    public MediaObject media;
    public DeviceObject device;
    public List<ImpressionObject> impressions;

    public static class MediaObject {
        public AppObject app;
        public String mediaId;
        public String mediaVersion;
    }

    public static class AppObject {
        public String appId;
        public String appName;
        public String packageName;
        public AcceptNetworkProtocol acceptedProtocol;
    }

    public static class DeviceObject {
        public DeviceType deviceType;
        public OsType osType;
        public String osVersion;
        public String model;
        public String brand;
        public String language;
        public String deviceName;
        public String ip;
        public String userAgent;
        public String manufacturer;
        public String hardwareVersion;
        public String timezone;
        public String softwareVersion;
        public String locale;
        public int screenWidth;
        public int screenHeight;
        public int screenDensity;
        public int orientation;
        public int batteryLevel;
        public DeviceIds ids;
        public List<String> installedApps;
        public GeoObject geo;
        public NetworkObject network;
    }

    public static class DeviceIds {
        public String imei;
        public String oaid;
        public String androidId;
        public String gaid;
        public String imsi;
        public String iccid;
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
        public String description;
        public SpaceScene scene;
        public BidType bidType;
        public List<Integer> imageUrls;
        public List<InteractionType> videoUrls;
        public List<AdStyle> clickUrls;
        public int width;
        public int height;
    }

    // 广告位类型，请求中使用 ordinal，素材类型中使用 value
    public enum SpaceScene {
        feeds(1), splash(2), interstitial(3), incentive(4);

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
