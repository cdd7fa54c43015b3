/*
 * Builds the JSON bodies the SDK sends. buildAppParams returns a flat object of app id, package,
 * device identifiers, IPv4, user agent and model. buildBidRequest gathers app, device, network and
 * impression data into a BidRequestEntity and passes it to toJson, which writes it out under
 * snake_case keys. Most inputs come from static helpers and static caches in DeviceUtils and
 * SysInfoUtils, and buildBidRequest also writes back to them: the geo cache and the matched app
 * list. Enum fields travel as their ordinal, so the declaration order of the BidRequestEntity
 * enums is part of the wire format.
 */
package com.zenvero.advista.mob.ad;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenvero.advista.entity.BidRequestEntity;
import com.zenvero.advista.log.ALog;
import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.ut.Constant;
import com.zenvero.advista.util.DeviceUtils;
import com.zenvero.advista.util.Format;
import com.zenvero.advista.util.PreferenceUtils;
import com.zenvero.advista.util.SysInfoUtils;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdRequest {

    /**
     * Each MD5 key carries the hex digest of its identifier, or an empty string when that
     * identifier is empty or null, so on success both hash keys are present. An identifier key
     * itself is dropped when its helper returns null, because JSONObject.put with a null value
     * removes the mapping.
     */
    public static JSONObject buildAppParams(Application application, String appId) {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", appId);
            json.put("package", application.getPackageName());
            json.put("imei", DeviceUtils.getImei(application));
            if(!TextUtils.isEmpty(DeviceUtils.getImei(application))){
                json.put("imei_md5", Format.md5Hex(DeviceUtils.getImei(application)));
            }else{
                json.put("imei_md5","");
            }
            json.put("android_id", DeviceUtils.getAndroidId(application));
            json.put("oaid", DeviceUtils.getOaid());
            if(!TextUtils.isEmpty(DeviceUtils.getOaid())){
                json.put("oaid_md5", Format.md5Hex(DeviceUtils.getOaid()));
            }else{
                json.put("oaid_md5","");
            }
            json.put("ipv4", DeviceUtils.getIp());
            json.put("ua", DeviceUtils.getUserAgent(application));
            json.put("model", Build.MODEL);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.reportErrorAsync("AdRequest", e);
        }
        return json;
    }

    /**
     * adReqId becomes request_id and placementId becomes the impression's space_id. adWidth and
     * adHeight are in dp and matter only for the feeds scene, where a value of zero or less falls
     * back to the screen size in pixels.
     */
    public static JSONObject buildBidRequest(Context context, String adReqId, String placementId,
                                             BidRequestEntity.SpaceScene spaceScene, int adWidth, int adHeight) {
        BidRequestEntity bidRequest = new BidRequestEntity();
        bidRequest.apiVersion = "2";
        bidRequest.requestId = adReqId;
        // Build MediaObject with an embedded AppObject
        BidRequestEntity.MediaObject mediaObject = new BidRequestEntity.MediaObject();
        BidRequestEntity.AppObject appObject = new BidRequestEntity.AppObject();
        String appPackage = null;
        // When replaceAppInfo is set, package, version and name all come from stored values.
        // Otherwise package and version are read from this app's own PackageInfo and only the name
        // is stored, and a failed lookup leaves the field null, so toJson drops that key.
        if(Constant.replaceAppInfo){
            appObject.packageName = DeviceUtils.getStoredValue("app_package");
            appObject.appVersion = DeviceUtils.getStoredValue("ver");
            appObject.appName = DeviceUtils.getStoredValue("app_name");
        }else {
            try {
                appPackage = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            appObject.packageName = appPackage;

            String versionName = null;
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            appObject.appVersion = versionName;

            appObject.appName = DeviceUtils.getStoredValue("local_app_name");
        }
        BidRequestEntity.AcceptNetworkProtocol acceptedProtocols;
        try {
            // The cleartext flag picks the protocol: apps allowed cleartext traffic report all,
            // the rest report https, and a failed lookup of our own package falls back to all.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0) {
                acceptedProtocols = BidRequestEntity.AcceptNetworkProtocol.all;
            } else {
                acceptedProtocols = BidRequestEntity.AcceptNetworkProtocol.https;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            acceptedProtocols = BidRequestEntity.AcceptNetworkProtocol.all;
        }

        appObject.acceptedProtocol = acceptedProtocols;
        mediaObject.app = appObject;

        bidRequest.media = mediaObject;
        // app_id in the request comes from the DeviceUtils cache, not from any parameter of this
        // method.
        mediaObject.mediaId = DeviceUtils.cache.get("appid");
        mediaObject.sdkVersion = "1.8.3";
        // Build DeviceObject
        BidRequestEntity.DeviceObject deviceObject = new BidRequestEntity.DeviceObject();
        // SCREENLAYOUT_SIZE_MASK isolates the size bucket, so large and xlarge both compare at or
        // above SIZE_LARGE and are reported as pad, while small and normal are reported as mobile.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        deviceObject.deviceType = (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? BidRequestEntity.DeviceType.pad : BidRequestEntity.DeviceType.mobile;
        deviceObject.osType = BidRequestEntity.OsType.android;
        deviceObject.osVersion = Build.VERSION.RELEASE;
        deviceObject.model = Build.MODEL;
        deviceObject.brand = Build.BRAND;
        deviceObject.hmsVersion = DeviceUtils.getHmsVersion(context);
        deviceObject.appStoreVersion = DeviceUtils.getAppVersion(context);
        // widthPixels and heightPixels follow the current orientation, so a device held in
        // landscape reports its longer side as the width.
        deviceObject.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        deviceObject.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Build DeviceIds
        deviceObject.ids = new BidRequestEntity.DeviceIds();
        // Each hash is computed only when its identifier is non-empty, otherwise the Md5 field
        // stays unset. toJson writes the hashes under the same non-empty checks.
        deviceObject.ids.imei = DeviceUtils.getImei(context);
        if(!TextUtils.isEmpty(DeviceUtils.getImei(context))){
            deviceObject.ids.imeiMd5 = Format.md5Hex(deviceObject.ids.imei);
        }
        deviceObject.ids.androidId = DeviceUtils.getAndroidId(context);
        if(!TextUtils.isEmpty(DeviceUtils.getAndroidId(context))){
            deviceObject.ids.androidIdMd5 = Format.md5Hex(deviceObject.ids.androidId);
        }
        deviceObject.ids.oaid = DeviceUtils.getOaid();
        if(!TextUtils.isEmpty(DeviceUtils.getOaid())){
            deviceObject.ids.oaidMd5 = Format.md5Hex(deviceObject.ids.oaid);
        }
        // No fetch happens once appListLoaded is true. A call made with the app in the background
        // sends the current, possibly empty, list and leaves the fetch to a later call. A
        // foreground fetch sets the flag even if it finds nothing, so an empty result is never
        // retried here.
        if(Constant.IS_CAN_GET_APP_LIST){
            if (DeviceUtils.matchedApps.isEmpty() && !DeviceUtils.appListLoaded && SysInfoUtils.isAppInForeground(context)) {
                DeviceUtils.matchedApps = SysInfoUtils.getWhitelistedPackages(context.getPackageManager());
                DeviceUtils.appListLoaded = true;
            }
            deviceObject.installedApps = DeviceUtils.matchedApps;
        }

        // getGeo only gates whether a geo block is attempted; its value is not parsed.
        if(!TextUtils.isEmpty(DeviceUtils.getGeo(context))) {
            BidRequestEntity.GeoObject geoObject = null;
            try {
                String geoStr = "";
                // Sources are tried in order: custom_geo (first the in-memory cache, then
                // preferences) unless ignoreCustomGeo is set, then the cached geo, then a fresh
                // SysInfoUtils location that is also saved for later requests. A value counts only
                // if it contains a comma, and "lat,lng" splits into latitude then longitude, so
                // "31.2,121.5" gives 31.2 and 121.5.
                if (!Constant.ignoreCustomGeo) {
                    geoStr = DeviceUtils.getCached("custom_geo");
                    if (TextUtils.isEmpty(geoStr)) {
                        geoStr = (String) PreferenceUtils.getValue("custom_geo", "");
                        if (TextUtils.isEmpty(geoStr)) geoStr = "";
                    }
                }

                if (TextUtils.isEmpty(geoStr) || !geoStr.contains(",")) {
                    String cachedLoc = DeviceUtils.cache.get("geo");
                    // A cached value without a comma ends with no geo and no fresh lookup, because
                    // the lookup runs only when the cache entry is null.
                    if (cachedLoc == null) {
                        String loc = SysInfoUtils.getLocation(context);
                        if (!TextUtils.isEmpty(loc)) {
                            DeviceUtils.saveValue("geo", loc);
                            if (loc.contains(",")) {
                                String[] tempLoc = loc.split(",");
                                geoObject = new BidRequestEntity.GeoObject();
                                // Extra comma-separated parts are ignored. "31.2," splits into one
                                // part, so the index error is caught below and geo ends up null.
                                geoObject.latitude = Double.parseDouble(tempLoc[0]);
                                geoObject.longitude = Double.parseDouble(tempLoc[1]);
                            }
                        }

                    } else if (cachedLoc.contains(",")) {
                        String[] parts = cachedLoc.split(",");
                        geoObject = new BidRequestEntity.GeoObject();
                        geoObject.latitude = Double.parseDouble(parts[0]);
                        geoObject.longitude = Double.parseDouble(parts[1]);
                    }
                } else {
                    String[] parts = geoStr.split(",");
                    geoObject = new BidRequestEntity.GeoObject();
                    geoObject.latitude = Double.parseDouble(parts[0]);
                    geoObject.longitude = Double.parseDouble(parts[1]);
                }
            } catch (Exception e) {
                // Any parse failure discards the partly filled object, so a half-set geo is never
                // attached.
                geoObject = null;
                LogUtils.reportErrorAsync("DeviceUtils", e);
            }
            deviceObject.geo = geoObject;
        }

        deviceObject.userAgent = DeviceUtils.getUserAgent(context);
        // Build NetworkObject
        BidRequestEntity.NetworkObject networkObject = new BidRequestEntity.NetworkObject();
        networkObject.connectType = SysInfoUtils.getConnectType(context).value;
        // The carrier string must be a decimal integer: parseInt throws NumberFormatException
        // otherwise, and no catch in this method covers this line.
        networkObject.carrierType = Integer.parseInt(SysInfoUtils.getCarrierType(context));

        // IPv4
        networkObject.ip = DeviceUtils.getIp();
        List<String> ipv6Addresses = new ArrayList<>();

        try {
            // Interfaces that are down or loopback are skipped. A SocketException or any other
            // failure is only logged and does not stop the request from being built.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface nif = interfaces.nextElement();
                if (!nif.isUp() || nif.isLoopback()) continue;

                for (InterfaceAddress ia : nif.getInterfaceAddresses()) {
                    InetAddress addr = ia.getAddress();
                    if (addr instanceof Inet6Address) {
                        String ipAddr = addr.getHostAddress();
                        ipv6Addresses.add(ipAddr); // 保存全部 IPv6
                    }
                }
            }

            if (!ipv6Addresses.isEmpty()) {
                String primaryIpv6 = ipv6Addresses.get(0);
            }

        } catch (SocketException e) {
            ALog.logException("ADVISTA", "Error getting IPv6 addresses", e);
        } catch (Exception e) {
            ALog.logException("ADVISTA", "Unexpected error getting IPv6 addresses", e);
        }

        deviceObject.network = networkObject;
        // Set remaining fields
        deviceObject.systemDiskSize = (int) (SysInfoUtils.getTotalDiskSize() / 1024);
        deviceObject.systemAvailableSize = (int) (SysInfoUtils.getAvailableDiskSize() / 1024);
        deviceObject.systemMemorySize = (int) (Runtime.getRuntime().totalMemory() / 1024);
        deviceObject.bootMark = DeviceUtils.getBootMark();
        deviceObject.updateMark = DeviceUtils.getUpdateMark();
        // birthTime is nanoseconds since boot and updateTime is the OS build time in epoch
        // milliseconds; both are sent as strings.
        deviceObject.birthTime = SystemClock.elapsedRealtimeNanos() + "";
        deviceObject.updateTime = Build.TIME + "";
        // Wall-clock time minus time since boot gives the boot moment in epoch milliseconds:
        // 1,700,000 now minus 500,000 elapsed gives 1,200,000.
        deviceObject.bootTime = (System.currentTimeMillis() - SystemClock.elapsedRealtime()) + "";
        deviceObject.language = Locale.getDefault().getLanguage();

        bidRequest.device = deviceObject;
        // Build ImpressionObject
        BidRequestEntity.ImpressionObject impressionObject = new BidRequestEntity.ImpressionObject();
        impressionObject.placementId = placementId;
        impressionObject.scene = spaceScene;
        impressionObject.query = "";
        impressionObject.bidType = BidRequestEntity.BidType.cpm;
        // Every request advertises one offset of 0, deeplink and landing-page interactions, and
        // image and video styles.
        impressionObject.offsets = Collections.singletonList(0);
        impressionObject.supportInteraction = Arrays.asList(BidRequestEntity.InteractionType.deeplink, BidRequestEntity.InteractionType.landing_url);
        impressionObject.supportAdStyle = Arrays.asList(BidRequestEntity.AdStyle.any_image, BidRequestEntity.AdStyle.any_video);

        if (spaceScene == BidRequestEntity.SpaceScene.feeds) {
            // Convert dp to pixels if width > 0, otherwise use screen width
            if (adWidth > 0) {
                // This converts dp to pixels, rounded to nearest because the cast truncates after
                // adding 0.5: 105 dp at density 2.75 is 288.75, plus 0.5 is 289.25, which gives
                // 289.
                impressionObject.width = (int) (adWidth * context.getResources().getDisplayMetrics().density + 0.5f);
            } else {
                impressionObject.width = deviceObject.screenWidth;
            }

            // Convert dp to pixels if height > 0, otherwise use screen height
            if (adHeight > 0) {
                impressionObject.height = (int) (adHeight * context.getResources().getDisplayMetrics().density + 0.5f);
            } else {
                impressionObject.height = deviceObject.screenHeight;
            }
        } else {
            // For splash, interstitial, etc., always use screen size
            impressionObject.width = deviceObject.screenWidth;
            impressionObject.height = deviceObject.screenHeight;
        }

        // A single impression per request
        bidRequest.impressions = Collections.singletonList(impressionObject);

        // toJson needs a fully populated entity, since it dereferences media, app, device, ids,
        // network and impressions without null checks.
        return toJson(bidRequest);
    }

    /**
     * Every enum is written as ordinal(), so reordering a BidRequestEntity enum changes the
     * numbers sent. Putting a null value removes the key, so unset strings are simply absent from
     * the output.
     */
    public static JSONObject toJson(BidRequestEntity bidRequest) {
        JSONObject json = new JSONObject();
        try {
            // Add apiVersion and requestId to the root level
            json.put("api_version", bidRequest.apiVersion);
            json.put("request_id", bidRequest.requestId);
            // Serialize MediaObject
            JSONObject mediaJson = new JSONObject();

            JSONObject appJson = new JSONObject();
            appJson.put("package_name", bidRequest.media.app.packageName);
            appJson.put("app_version", bidRequest.media.app.appVersion);
            appJson.put("app_name", bidRequest.media.app.appName);
            appJson.put("accept_network_protocol", bidRequest.media.app.acceptedProtocol.ordinal());
            mediaJson.put("app", appJson);

            mediaJson.put("app_id", bidRequest.media.mediaId);
            mediaJson.put("sdk_version", bidRequest.media.sdkVersion);
            json.put("media", mediaJson);
            // Serialize DeviceObject
            JSONObject deviceJson = new JSONObject();
            deviceJson.put("device_type", bidRequest.device.deviceType.ordinal());
            deviceJson.put("os_type", bidRequest.device.osType.ordinal());
            deviceJson.put("os_version", bidRequest.device.osVersion);
            deviceJson.put("model", bidRequest.device.model);
            deviceJson.put("brand", bidRequest.device.brand);
            deviceJson.put("hms_version", bidRequest.device.hmsVersion);
            deviceJson.put("appStore_version", bidRequest.device.appStoreVersion);
            deviceJson.put("screen_width", bidRequest.device.screenWidth);
            deviceJson.put("screen_height", bidRequest.device.screenHeight);
            if (bidRequest.device.installedApps != null) {
                JSONArray appsArray = new JSONArray();
                for (String pkg : bidRequest.device.installedApps) {
                    appsArray.put(pkg);
                }
                deviceJson.put("installed_packages", appsArray);
            }
            if (bidRequest.device.geo != null) {
                JSONObject geoJson = new JSONObject();
                geoJson.put("lat", bidRequest.device.geo.latitude);
                geoJson.put("lng", bidRequest.device.geo.longitude);
                deviceJson.put("geo", geoJson);
            }
            deviceJson.put("user_agent", bidRequest.device.userAgent);

            JSONObject devIdJson = new JSONObject();
            // imei and its hash are written only together and only when imei is non-empty.
            // android_id and oaid are always put, which drops them when null, and their hashes
            // follow the same non-empty checks used when they were computed.
            if(!TextUtils.isEmpty(bidRequest.device.ids.imei)) {
                devIdJson.put("imei", bidRequest.device.ids.imei);
                devIdJson.put("imei_md5", bidRequest.device.ids.imeiMd5);
            }
            devIdJson.put("android_id", bidRequest.device.ids.androidId);
            if(!TextUtils.isEmpty(bidRequest.device.ids.androidId)) {
                devIdJson.put("android_id_md5", bidRequest.device.ids.androidIdMd5);
            }
            devIdJson.put("oaid", bidRequest.device.ids.oaid);
            if(!TextUtils.isEmpty(bidRequest.device.ids.oaid)) {
                devIdJson.put("oaid_md5", bidRequest.device.ids.oaidMd5);
            }
            deviceJson.put("device_ids", devIdJson);


            JSONObject networkJson = new JSONObject();
            networkJson.put("connect_type", bidRequest.device.network.connectType);
            networkJson.put("carrier", bidRequest.device.network.carrierType);
            // The network block carries only the IPv4 address, alongside connection type and
            // carrier.
            networkJson.put("ipv4", bidRequest.device.network.ip);
            deviceJson.put("network", networkJson);

            deviceJson.put("system_disk_size", bidRequest.device.systemDiskSize);
            deviceJson.put("system_available_size", bidRequest.device.systemAvailableSize);
            deviceJson.put("system_memory_size", bidRequest.device.systemMemorySize);
            deviceJson.put("boot_mark", bidRequest.device.bootMark);
            deviceJson.put("update_mark", bidRequest.device.updateMark);
            deviceJson.put("birth_time", bidRequest.device.birthTime);
            deviceJson.put("update_time", bidRequest.device.updateTime);
            deviceJson.put("boot_time", bidRequest.device.bootTime);
            deviceJson.put("language", bidRequest.device.language);
            json.put("device", deviceJson);
            // Serialize ImpressionObject
            JSONArray impressionsArray = new JSONArray();
            for (BidRequestEntity.ImpressionObject impression : bidRequest.impressions) {
                JSONObject impressionJson = new JSONObject();
                impressionJson.put("space_id", impression.placementId);
                impressionJson.put("space_scene", impression.scene.ordinal());
                impressionJson.put("query", impression.query);
                impressionJson.put("bid_type", impression.bidType.ordinal());
                // Both bid floors are sent as 0 for every impression.
                impressionJson.put("cpm_bid_floor", 0);
                impressionJson.put("cpc_bid_floor", 0);
                JSONArray offsetsArray = new JSONArray();

                for (Integer offset : impression.offsets) {
                    offsetsArray.put(offset);
                }
                impressionJson.put("offsets", offsetsArray);
                // Serialize support_interaction (array of InteractionType)
                JSONArray interactionsArray = new JSONArray();
                for (BidRequestEntity.InteractionType v : impression.supportInteraction) {
                    interactionsArray.put(v.ordinal());
                }
                impressionJson.put("support_interaction", interactionsArray);

                // Serialize support_ad_style (array of AdStyle)
                JSONArray adStylesArray = new JSONArray();
                for (BidRequestEntity.AdStyle c : impression.supportAdStyle) {
                    adStylesArray.put(c.ordinal());
                }
                impressionJson.put("support_ad_style", adStylesArray);

                // w and h are the pixel sizes chosen in buildBidRequest.
                impressionJson.put("w", impression.width);
                impressionJson.put("h", impression.height);
                impressionsArray.put(impressionJson);
            }
            json.put("impressions", impressionsArray);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.reportErrorAsync("AdRequest", e);
        }
        return json;
    }
}
