/*
 * Builds device and app profile JSON objects from identifiers, hardware details, locale, clock
 * readings and optional installed-app lists. Most getters look in the static in-memory cache
 * first, then in PreferenceUtils, and only then query the system; saveValue writes a non-empty
 * result to both stores so later calls skip the lookup. Several identifiers are gated by Constant
 * flags: when a flag is off, only the matching stored "custom_" value is returned.
 * getDeviceInfoJsonDetail assembles the full payload and getDeviceInfo a shorter one. The
 * appListType argument selects no app list, installed packages that appear in
 * Constant.pairPackageNames, or every non-system package.
 */
package com.zenvero.advista.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import androidx.core.content.ContextCompat;

import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.oaid.DeviceID;
import com.zenvero.advista.oaid.DeviceIdentifier;
import com.zenvero.advista.ut.Constant;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {
    /**
     * In-memory store shared by every getter for the life of the process; missing keys read as ""
     * through getCached, and only non-empty values are ever written into it by saveValue and
     * putCache.
     */
    public static final HashMap<String, String> cache = new HashMap<>();
    // Lookups of an identifier that came back empty, each identifier with its own count
    public static int imeiRetryCount = 0;
    public static int androidIdRetryCount = 0;
    public static int macRetryCount = 0;
    /**
     * Result of the first successful getPairAppList scan, returned unchanged by later calls.
     */
    public static ArrayList<String> matchedApps = new ArrayList<>();
    /**
     * Set once the pair list has been scanned, so an empty result is not rescanned.
     */
    public static boolean appListLoaded = false;

    /**
     * Same payload as the no-argument detail overload: appListType 0 adds no app list.
     */
    public static JSONObject getDeviceInfoJson(Context context) {

        return getDeviceInfoJsonDetail(context, 0);
    }

    public static JSONObject getDeviceInfoJsonDetail(Context context) {

        return getDeviceInfoJsonDetail(context, 0);
    }

    /**
     * Type 2 adds "appList" with every non-system package when Constant.IS_CAN_GET_APP_LIST allows
     * it.
     */
    public static JSONObject getDeviceInfoJsonWithAllAppList(Context context) {

        return getDeviceInfoJsonDetail(context, 2);
    }
    /**
     * Type 1 adds "pairAppList" with only the installed packages listed in
     * Constant.pairPackageNames.
     */
    public static JSONObject getDeviceInfoJsonWithPairAppList(Context context) {

        return getDeviceInfoJsonDetail(context, 1);
    }

    /**
     * Sent as "lgId" in the detailed payload; nothing in this class assigns it.
     */
    public static String logId = "";

    /**
     * Epoch milliseconds sent as "ltime"; the payload also sends the time elapsed since it as
     * "oltime".
     */
    public static long lastTime = 0;

    /**
     * Looks in the cache, then in preferences, and otherwise records the current epoch
     * milliseconds. Because the value is persisted, the first call after a fresh install fixes it
     * and later processes read it back.
     */
    public static String getInstallTime() {
        String installTime = getCached("installTime");
        if (TextUtils.isEmpty(installTime)) {
            Object obj = PreferenceUtils.getValue("installTime", null);
            installTime = obj != null ? obj.toString() : null;
            if (TextUtils.isEmpty(installTime)) {
                installTime = System.currentTimeMillis() + "";
                saveValue("installTime", installTime);
                return installTime;
            }else{
                cache.put("installTime", installTime);
            }
        }
        return installTime;
    }

    /**
     * Uses the same cache, then preferences, then current-time sequence as getInstallTime, but
     * under its own key "onetime".
     */
    public static String getOneTime() {
        String onetime = getCached("onetime");
        if (TextUtils.isEmpty(onetime)) {
            Object obj = PreferenceUtils.getValue("onetime", null);
            onetime = obj != null ? obj.toString() : null;
            if (TextUtils.isEmpty(onetime)) {
                onetime = System.currentTimeMillis() + "";
                saveValue("onetime", onetime);
                return onetime;
            }else{
                cache.put("onetime", onetime);
            }
        }
        return onetime;
    }

    public static String getMac(Context context) {
        // With MAC collection disabled, only a stored custom_mac is returned; a value read from
        // preferences on this path is not copied into the cache.
        if (!Constant.IS_CAN_GET_MAC) {
            String custom_mac = getCached("custom_mac");
            if (TextUtils.isEmpty(custom_mac)) {
                  custom_mac = (String) PreferenceUtils.getValue("custom_mac", "");
                  if (TextUtils.isEmpty(custom_mac)) {
                      return "";
                  }else{
                      return custom_mac;
                  }
            }else{
                return custom_mac;
            }
        }

        String mac = getCached("mac");
        if (TextUtils.isEmpty(mac)) {
            // requireNonNull throws if PreferenceUtils returns null despite the "" default,
            // instead of passing null on.
            mac = Objects.requireNonNull(PreferenceUtils.getValue("mac", "")).toString();
            if (TextUtils.isEmpty(mac)) {
                // The counter is static and only rises, so a process makes at most three hardware
                // lookups; after that an empty MAC is returned at once until the process restarts.
                if (macRetryCount >= 3) {
                    return "";
                }else{
                    macRetryCount++;
                }
                mac = SysInfoUtils.getMacAddress();
                // saveValue ignores null or empty results, so a failed lookup leaves nothing
                // stored and the next call spends another attempt.
                saveValue("mac", mac);
            }
        }
        return mac != null ? mac : "";
    }




    /**
     * Returns "1" when the stored install_date equals today's date in the default time zone, and
     * "0" on any other day. The first call ever stores today and returns "1", so a device counts
     * as new only on the calendar day of its first call.
     */
    public static String isNew() {
        try {
            String storedDate = getCached("install_date");
            if (TextUtils.isEmpty(storedDate)) {
                storedDate =  (String) PreferenceUtils.getValue("install_date", "");
            }
            long currentTime = System.currentTimeMillis();
            String currentDate;
            try {
                // Pattern yyyy-MM-dd keeps only the day, so every call on the same local day
                // compares equal.
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                currentDate = sdf.format(new Date(currentTime));
            } catch (Exception e) {
                currentDate = "";
            }
            if (TextUtils.isEmpty(storedDate)) {
                // If formatting failed, currentDate is "" and saveValue stores nothing, so the
                // next call takes this first-call branch again.
                saveValue("install_date", currentDate);
                return "1";
            } else {
                return storedDate.equals(currentDate) ? "1" : "0";
            }
        } catch (Exception e) {
            // Any failure, such as a preference value that is not a String, reports the device as
            // not new.
            e.printStackTrace();
            return "0";
        }
    }

    public static String getMake() {
        return Build.MANUFACTURER;
    }

    /**
     * With OAID collection enabled, the value is only read from the cache or preferences and never
     * fetched here, so "" comes back until something stores an "oaid" entry.
     */
    public static String getOaid() {
        String oaid = "";
        if (!Constant.IS_CAN_GET_OAID) {
            String custom_oaid = getCached("custom_oaid");
            if (TextUtils.isEmpty(custom_oaid)) {
                custom_oaid = (String) PreferenceUtils.getValue("custom_oaid", "");
                if (TextUtils.isEmpty(custom_oaid)) {
                    return "";
                }else{
                    return custom_oaid;
                }
            }else{
                return custom_oaid;
            }
        }
        String ret = getCached("oaid");
        if (!TextUtils.isEmpty(ret)) {
            return ret;
        }
        oaid = "" + PreferenceUtils.getValue("oaid", "");
        // Only non-empty values are cached, so an empty result is looked up in preferences again
        // on the next call.
        if (!TextUtils.isEmpty(oaid)) {
            cache.put("oaid", oaid);
        }
        return oaid;
    }

    /**
     * Reads a stored "ip" entry through the cache and then preferences; "" when neither holds one.
     */
    public static String getIp() {
        String ip = getStoredValue("ip");
        if (!TextUtils.isEmpty(ip)) {
            return ip;
        }
        ip =  (String) PreferenceUtils.getValue("ip","");
        return TextUtils.isEmpty(ip) ? "" : ip;
    }

    public static String getGeo(Context context) {
        String geo = "";
        // With geo collection disabled, only a stored custom_geo is returned, from the cache first
        // and then preferences.
        if (!Constant.IS_CAN_GET_GEO) {
            geo = getCached("custom_geo");
            if (TextUtils.isEmpty(geo)) {
                geo = (String) PreferenceUtils.getValue("custom_geo", "");
                return TextUtils.isEmpty(geo) ? "" : geo;
            }else{
                return geo;
            }
        }


        // The enabled path checks only the in-memory cache and not preferences, so each new
        // process asks SysInfoUtils for the location once before reusing it.
        geo = getCached("geo");
        if (TextUtils.isEmpty(geo)) {
            geo = SysInfoUtils.getLocation(context);
            if (!TextUtils.isEmpty(geo)) {
                saveValue("geo", geo);
            }
        }
        return geo;
    }

    /**
     * Formats the display size as width*height in pixels, for example "1080*2340", and persists
     * it. Because DisplayMetrics follows the current orientation, a first call made in landscape
     * stores the pair the other way round, for example "2340*1080".
     */
    public static String getResolution(Context context) {
        String resolution = getCached("resolution");
        if (TextUtils.isEmpty(resolution)) {
            resolution = Objects.requireNonNull(PreferenceUtils.getValue("resolution", "")).toString();
            if (TextUtils.isEmpty(resolution)) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                String widthPixels = displayMetrics.widthPixels + "";
                String heightPixels = displayMetrics.heightPixels + "";
                resolution = widthPixels + "*" + heightPixels;
                saveValue("resolution", resolution);
            }
        }
        return resolution;
    }

    /**
     * The default WebView user agent is persisted after the first call, so later processes reuse
     * it instead of querying WebSettings again.
     */
    public static String getUserAgent(Context context) {
        String ua = "";
        ua = getCached("ua");
        if (TextUtils.isEmpty(ua)) {
            ua = Objects.requireNonNull(PreferenceUtils.getValue("ua", "")).toString();
            if (TextUtils.isEmpty(ua)) {
                ua = WebSettings.getDefaultUserAgent(context);
                saveValue("ua", ua);
            }
        }
        return ua;
    }

    // The identifier is computed once and shared through DeviceIdentifier
    public static String getCookieId(Context context) {
        // Double-checked locking ensures DeviceID.a runs at most once across threads while
        // DeviceIdentifier.b is unset.
        if (DeviceIdentifier.b == null) {
            synchronized (DeviceIdentifier.class) {
                if (DeviceIdentifier.b == null) {
                    DeviceIdentifier.b = DeviceID.a(context);
                }
            }
        }
        // A null result is replaced by "", so later calls return "" without calling DeviceID.a
        // again.
        if (DeviceIdentifier.b == null) {
            DeviceIdentifier.b = "";
        }
        return DeviceIdentifier.b;
    }

    /**
     * When IMEI collection is disabled, a stored custom_imei is returned. From API 26 on, "" is
     * always returned; below that the IMEI is read through the cache, then preferences, then
     * TelephonyManager, with at most three system attempts per process.
     */
    public static String getImei(Context context) {
        String imei = "";
        if (!Constant.IS_CAN_GET_IMEI) {
            imei = getCached("custom_imei");
            if (TextUtils.isEmpty(imei)) {
                imei = (String) PreferenceUtils.getValue("custom_imei", "");
                return TextUtils.isEmpty(imei) ? "" : imei;
            }
            return imei;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return "";
        }
        imei = getCached("imei");
        if (TextUtils.isEmpty(imei)) {
            imei = Objects.requireNonNull(PreferenceUtils.getValue("imei", "")).toString();
            if (TextUtils.isEmpty(imei)) {
                // Shared static budget: the fourth call that still finds nothing returns ""
                // without touching TelephonyManager.
                if (imeiRetryCount >= 3) {
                    return "";
                }else{
                    imeiRetryCount++;
                }
                String ret = "";
                // Without READ_PHONE_STATE, neither system query runs, and an empty IMEI is saved,
                // which saveValue ignores.
                int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    try {
                        ret = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    } catch (Exception e) {
                        ret = "";
                    }
                    // Blank values and strings made only of zeros, such as "000000000000000", are
                    // treated as no IMEI.
                    if (ret == null || ret.trim().length() == 0 || ret.matches("0+")) {
                        ret = "";
                    }
                }
                imei = ret != null ? ret : "";
                if (TextUtils.isEmpty(imei)) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        try {
                            // Reflection asks for the IMEI of slot 0 and slot 1; any failure here
                            // leaves imei as "".
                            Method m = tm.getClass().getMethod("getImei", int.class);
                            String imei0 = (String) m.invoke(tm, 0);
                            String imei1 = (String) m.invoke(tm, 1);
                            // With slot 1 empty, slot 0 is used. With both present, the smaller by
                            // String.compareTo wins: slot 0 "9" and slot 1 "3" give "3". With only
                            // slot 1 present, the result is "".
                            if (TextUtils.isEmpty(imei1)) {
                                imei = imei0 != null ? imei0 : "";
                            } else if (!TextUtils.isEmpty(imei0)) {
                                imei = imei0.compareTo(imei1) > 0 ? imei1 : imei0;
                                if (imei == null) {
                                    imei = "";
                                }
                            } else {
                                imei = "";
                            }
                        } catch (Exception e) {
                            imei = "";
                        }
                    }
                }
                saveValue("imei", imei);
                return imei;
            }
        }
        return imei;
    }

    /**
     * When collection is disabled, a stored custom_android_id is returned. Otherwise the value
     * comes from the cache, then preferences, then Settings.Secure, with the same three-attempt
     * static limit as getImei.
     */
    public static String getAndroidId(Context context) {
        if (!Constant.IS_CAN_GET_ANDROID_ID) {
            String custom_android_id = getCached("custom_android_id");
            if (TextUtils.isEmpty(custom_android_id)) {
                custom_android_id = (String) PreferenceUtils.getValue("custom_android_id", "");
                return TextUtils.isEmpty(custom_android_id) ? "" : custom_android_id;
            }else{
                return custom_android_id;
            }
        }
        String androidid = getCached("androidid");
        if (TextUtils.isEmpty(androidid)) {
            androidid = Objects.requireNonNull(PreferenceUtils.getValue("androidid", "")).toString();
            if (TextUtils.isEmpty(androidid)) {
                if (androidIdRetryCount >= 3) {
                    return "";
                }else{
                    androidIdRetryCount++;
                }
                androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                saveValue("androidid", androidid);
            }
        }
        return androidid;
    }

    private static String getOs() {
        return "Android";
    }

    private static String getOsv() {
        return Build.VERSION.RELEASE  != null ? Build.VERSION.RELEASE : "";
    }

    /**
     * Build.TIME is the firmware build time in epoch milliseconds, sent as a decimal string.
     */
    private static String getOsUpdateTime() {
        return Build.TIME + "";
    }

    private static String getModel() {
        return  Build.MODEL != null ? Build.MODEL : "";
    }

    private static String getBrand() {
        return  Build.BRAND != null ? Build.BRAND : "";
    }

    /**
     * Screen size classes LARGE and above, such as XLARGE, give "5"; smaller ones give "4".
     */
    private static String getDeviceType(Context context) {

        int screenLayout = context.getResources().getConfiguration().screenLayout;
        if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return "5";
        } else {
            return "4";
        }
    }

    /**
     * The carrier comes from SysInfoUtils once and is then read from the cache or preferences.
     */
    private static String getCarrierType(Context context) {
        String carrierType = getCached("carrier");
        if (TextUtils.isEmpty(carrierType)) {
            carrierType = Objects.requireNonNull(PreferenceUtils.getValue("carrier", "")).toString();
            if (TextUtils.isEmpty(carrierType)) {
                carrierType = SysInfoUtils.getCarrierType(context);
                saveValue("carrier", carrierType);
            }
        }
        return carrierType;
    }



    /**
     * Fills the full payload field by field through putIfNotEmpty, so keys with empty values are
     * left out. Getters are called twice per field, once for the null check and once for the
     * value, and each call goes through the caches. Any exception stops filling, is reported
     * through LogUtils, and the partly filled object is still returned.
     */
    public static JSONObject getDeviceInfoJsonDetail(Context context,int appListType) {
        JSONObject deviceInfo = new JSONObject();
        try {
            putIfNotEmpty(deviceInfo, "cookieId", getCookieId(context) != null ? getCookieId(context) : "");
            putIfNotEmpty(deviceInfo, "installTime", getInstallTime() != null ? getInstallTime() : "");
            putIfNotEmpty(deviceInfo, "oneTime", getOneTime() != null ? getOneTime() : "");
            putIfNotEmpty(deviceInfo, "isNew", isNew() != null ? isNew() : "");
            putIfNotEmpty(deviceInfo, "oaId", getOaid() != null ? getOaid() : "");
            // oaid_md5 is added only when an OAID exists, using Format.md5Hex of the same value
            // sent as oaId.
            if (!TextUtils.isEmpty(getOaid())) {
                putIfNotEmpty(deviceInfo, "oaid_md5", Format.md5Hex(getOaid()));
            }
            putIfNotEmpty(deviceInfo, "imei", getImei(context) != null ? getImei(context) : "");
            if (!TextUtils.isEmpty(getImei(context))) {
                putIfNotEmpty(deviceInfo, "imei_md5", Format.md5Hex(getImei(context)));
            }
            putIfNotEmpty(deviceInfo, "androidId", getAndroidId(context) != null ? getAndroidId(context) : "");
            putIfNotEmpty(deviceInfo, "mac", getMac(context) != null ? getMac(context) : "");
            // These read only the in-memory cache; the custom_ keys are put again further down
            // from getStoredValue, and JSONObject.put replaces the earlier entry whenever that
            // later value is non-empty.
            putIfNotEmpty(deviceInfo, "custom_geo", getCached("custom_geo"));
            putIfNotEmpty(deviceInfo, "custom_mac", getCached("custom_mac"));
            putIfNotEmpty(deviceInfo, "custom_imei", getCached("custom_imei"));
            putIfNotEmpty(deviceInfo, "custom_oaid", getCached("custom_oaid"));
            putIfNotEmpty(deviceInfo, "custom_android_id", getCached("custom_android_id"));
            putIfNotEmpty(deviceInfo, "make", getMake() != null ? getMake() : "");
            putIfNotEmpty(deviceInfo, "brand", getBrand() != null ? getBrand() : "");
            putIfNotEmpty(deviceInfo, "model", getModel() != null ? getModel() : "");
            putIfNotEmpty(deviceInfo, "platform", getOs());
            putIfNotEmpty(deviceInfo, "os", getOs());
            putIfNotEmpty(deviceInfo, "osv", getOsv() != null ? getOsv() : "");
            putIfNotEmpty(deviceInfo, "ua", getUserAgent(context) != null ? getUserAgent(context) : "");
            putIfNotEmpty(deviceInfo, "carrier", getCarrierType(context) != null ? getCarrierType(context) : "");
            putIfNotEmpty(deviceInfo, "ip", getIp() != null ? getIp() : "");
            putIfNotEmpty(deviceInfo, "geo", getGeo(context) != null ? getGeo(context) : "");
            putIfNotEmpty(deviceInfo, "resolution", getResolution(context) != null ? getResolution(context) : "");
            // The connection type is sent as its numeric value field, turned into a string.
            putIfNotEmpty(deviceInfo, "connectionType", SysInfoUtils.getConnectType(context).value + "");

            putIfNotEmpty(deviceInfo, "ltime", lastTime+ "");
            // Milliseconds since lastTime; while lastTime is still 0 this equals the current epoch
            // time.
            putIfNotEmpty(deviceInfo, "oltime", (System.currentTimeMillis() - lastTime)+ "");
            putIfNotEmpty(deviceInfo, "lgId", logId+ "");

                 // Time zone id; java.time is available from API 26
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                     putIfNotEmpty(deviceInfo, "timezone", TimeZone.getDefault().toZoneId() != null ? TimeZone.getDefault().toZoneId().getId() : "");
                 } else {
                     putIfNotEmpty(deviceInfo, "timezone", TimeZone.getDefault().getID() != null ? TimeZone.getDefault().getID() : "");
                 }

            // appListType 0, or any value other than 1 and 2, adds no app list; both list types
            // also need Constant.IS_CAN_GET_APP_LIST.
            if (Constant.IS_CAN_GET_APP_LIST && appListType == 1) {

                putIfNotEmpty(deviceInfo, "pairAppList", TextUtils.join(",", getPairAppList(context)));
            }else if (Constant.IS_CAN_GET_APP_LIST && appListType == 2) {
                // The full package list is computed once, joined with commas, and persisted, so
                // packages installed later are not picked up while a stored list exists.
                String appList = cache.get("app_list");
                if (TextUtils.isEmpty(appList)) {
                    appList = Objects.requireNonNull(PreferenceUtils.getValue("app_list", "")).toString();
                    if (TextUtils.isEmpty(appList)) {
                        appList = TextUtils.join(",", SysInfoUtils.getNonSystemPackages(context.getPackageManager()));
                        saveValue("app_list", appList);
                    }
                }
                putIfNotEmpty(deviceInfo, "appList", appList);
            }

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeISO = telephonyManager != null ? telephonyManager.getNetworkCountryIso() : "";
            if (countryCodeISO != null) {
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                countryCodeISO = telephonyManager != null ? telephonyManager.getNetworkCountryIso() : "";
            }
            putIfNotEmpty(deviceInfo, "countrycode", countryCodeISO != null ? countryCodeISO : "");
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            putIfNotEmpty(deviceInfo, "language", language != null ? language : "");
            String fullLanguage = locale.toString();
            putIfNotEmpty(deviceInfo, "fullLanguage", fullLanguage != null ? fullLanguage : "");

            // Nanoseconds since boot, including deep sleep, taken at the moment the payload is
            // built.
            putIfNotEmpty(deviceInfo, "birthTime", SystemClock.elapsedRealtimeNanos() + "");

            putIfNotEmpty(deviceInfo, "bootMark", getBootMark() != null ? getBootMark() : "");

            // Estimates the boot moment in epoch milliseconds: with now at 1,000,000 ms and
            // 400,000 ms since boot, bootTime is 600,000.
            long bootTimestamp = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            putIfNotEmpty(deviceInfo, "bootTime", bootTimestamp + "");

            putIfNotEmpty(deviceInfo, "osUpdateTime", getOsUpdateTime());
            putIfNotEmpty(deviceInfo, "startUpTime", SystemClock.elapsedRealtime() + "");
            putIfNotEmpty(deviceInfo, "updatemark", getUpdateMark() + "");
            putIfNotEmpty(deviceInfo, "appstore_version", getAppStoreVersion(context) + "");
            putIfNotEmpty(deviceInfo, "orientation", context.getResources().getConfiguration().orientation + "");
            Runtime runtime = Runtime.getRuntime();
            // Runtime.totalMemory is the heap the Java runtime currently holds, not the device's
            // physical RAM.
            long totalMemory = runtime.totalMemory();
            putIfNotEmpty(deviceInfo, "memory", totalMemory + "");

            putIfNotEmpty(deviceInfo, "disk", SysInfoUtils.getTotalDiskSize() + "");
            putIfNotEmpty(deviceInfo, "deviceType", getDeviceType(context));
            // concat("") throws a NullPointerException if getDeviceName returns null, which ends
            // the payload at this field.
            putIfNotEmpty(deviceInfo, "deviceName", SysInfoUtils.getDeviceName(context).concat(""));

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float density = displayMetrics.density;
            putIfNotEmpty(deviceInfo, "density", density + "");


            putIfNotEmpty(deviceInfo, "hwsversion", getHmsVersion(context) + "");

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            putIfNotEmpty(deviceInfo, "dpi", dm.densityDpi + "");

            putIfNotEmpty(deviceInfo, "ppi", SysInfoUtils.getScreenDiagonalInches(context) + "");

            putIfNotEmpty(deviceInfo, "ver", getAppVersion(context) + "");
            // The SDK version is a fixed literal here and in getDeviceInfo; both must be changed
            // together.
            putIfNotEmpty(deviceInfo, "sdkver", "1.8.3");


            // replacePackage and tagCode are read from the same "app_package" entry.
            putIfNotEmpty(deviceInfo, "replacePackage", getStoredValue("app_package") + "");
            putIfNotEmpty(deviceInfo, "apppackage", context.getPackageName() + "");

            putIfNotEmpty(deviceInfo, "appid", getCached("appid") + "");
            putIfNotEmpty(deviceInfo, "itime", Utils.formatTimestamp(System.currentTimeMillis()) + "");
            //clickScene
            putIfNotEmpty(deviceInfo, "click_scene", getCached("click_scene") + "");
            putIfNotEmpty(deviceInfo, "isDestroy", getCached("isDestroy") + "");

            putIfNotEmpty(deviceInfo, "tagCode", getStoredValue("app_package") + "");
            putIfNotEmpty(deviceInfo, "tagVer", getStoredValue("ver") + "");
            putIfNotEmpty(deviceInfo, "tagName", getStoredValue("app_name") + "");

            putIfNotEmpty(deviceInfo, "custom_imei", getStoredValue("custom_imei") + "");
            putIfNotEmpty(deviceInfo, "custom_android_id", getStoredValue("custom_android_id") + "");
            putIfNotEmpty(deviceInfo, "custom_oaid", getStoredValue("custom_oaid") + "");
            putIfNotEmpty(deviceInfo, "custom_mac", getStoredValue("custom_mac") + "");

            // Defaults to "5000" when no splashLoadTimeout is stored; getStoredValue is called
            // twice, once for the test and once for the value.
            putIfNotEmpty(deviceInfo, "splashLoadTimeout", getStoredValue("splashLoadTimeout").isEmpty() ? "5000" : getStoredValue("splashLoadTimeout"));




        } catch (Exception e) {
            // The exception is reported asynchronously and then swallowed, so callers always
            // receive an object, possibly with only the fields filled before the failure.
            LogUtils.reportErrorAsync( "DeviceUtils", e);

        }
        return deviceInfo;
    }

    /**
     * Maps a lower-cased Build.MANUFACTURER to the package name of that maker's app store. A new
     * map is built on every call, and oneplus and realme share one package.
     */
    public static HashMap<String, String> getAppStoreMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("huawei", "com.huawei.appmarket");
        map.put("xiaomi", "com.xiaomi.market");
        map.put("oppo", "com.oppo.market");
        map.put("vivo", "com.bbk.appstore");
        map.put("samsung", "com.sec.android.app.samsungapps");
        map.put("oneplus", "com.heytap.market");
        map.put("meizu", "com.meizu.mstore");
        map.put("realme", "com.heytap.market");
        return map;
    }

    /**
     * Looks up the installed version of the manufacturer's app store. An unknown manufacturer
     * returns "" without caching. A missing store package caches nothing, because putCache skips
     * empty values, so it is looked up again on the next call. Results go only into memory, not
     * preferences.
     */
    public static String getAppStoreVersion(Context context) {
        String appStoreVersion = getStoredValue("appstore_version");
        try {

            if (TextUtils.isEmpty(appStoreVersion)) {
                // trim and Locale.ROOT keep the lookup key stable regardless of padding or the
                // device locale, for example "HUAWEI " becomes "huawei".
                String deviceManufacturer = Build.MANUFACTURER.trim().toLowerCase(Locale.ROOT);
                String storeKey = getAppStoreMap().get(deviceManufacturer);
                if (storeKey == null) {
                    return "";
                }
                try {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(storeKey, 0);
                    appStoreVersion = packageInfo.versionName;

                } catch (PackageManager.NameNotFoundException e) {
                    appStoreVersion = "";
                }

                putCache("appstore_version", appStoreVersion);
            }
        }catch (Exception ignored){

        }
        return appStoreVersion;
    }

    /**
     * Reads a cached or persisted HMS version first. Only on Huawei or Honor devices is the
     * com.huawei.hms package queried; a found version is persisted, while a missing package
     * returns "" and is queried again next time.
     */
    public static String getHmsVersion(Context context) {
        String ret = "";
        ret = cache.get("hms_version");
        try {
            if (!TextUtils.isEmpty(ret)) {
                return ret;
            }
            ret = (String) PreferenceUtils.getValue("hms_version", "");
            if (!TextUtils.isEmpty(ret)) {
                return ret;
            }
            if (Build.MANUFACTURER.toLowerCase().contains("huawei") || Build.MANUFACTURER.toLowerCase().contains("honor")) {
                try {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo("com.huawei.hms", 0);
                    ret = packageInfo.versionName;
                    saveValue("hms_version", ret);
                    return ret;
                } catch (PackageManager.NameNotFoundException e) {
                    return "";
                }
            } else {
                ret = "";
            }
        }catch (Exception ignored){
        }
        return ret;
    }

    /**
     * Reads a stored boot_mark, otherwise asks the native method and caches the result in memory
     * only. An UnsatisfiedLinkError, thrown when the native library is not loaded, is caught
     * together with ordinary exceptions and gives "".
     */
    public static String getBootMark() {
        String bootmark = getStoredValue("boot_mark");
        if (TextUtils.isEmpty(bootmark)) {
            try {
                bootmark = getNativeBootMark();
                putCache("boot_mark", bootmark);
            } catch (Exception | UnsatisfiedLinkError e) {
                bootmark = "";
            }
        }
        return bootmark;
    }

    /**
     * Same pattern as getBootMark, using update_mark and getNativeUpdateMark.
     */
    public static String getUpdateMark() {
        String updatemark = getStoredValue("update_mark");
        if (TextUtils.isEmpty(updatemark)) {
            try {
                updatemark = getNativeUpdateMark();
                putCache("update_mark", updatemark);
            } catch (Exception | UnsatisfiedLinkError e) {
                updatemark = "";
            }
        }
        return updatemark;
    }
    private static native String getNativeBootMark();

    private static native String getNativeUpdateMark();
    /**
     * Builds a shorter payload made of identifiers, OS and device basics, app version and the
     * optional app list, with the same appListType meanings and the same error handling as
     * getDeviceInfoJsonDetail.
     */
    public static JSONObject getDeviceInfo(Context context, int appListType) {
        JSONObject deviceInfo = new JSONObject();
        try {
            putIfNotEmpty(deviceInfo, "cookieId", getCookieId(context) != null ? getCookieId(context) : "");
            putIfNotEmpty(deviceInfo, "oaId", getOaid() != null ? getOaid() : "");
            if (!TextUtils.isEmpty(getOaid())) {
                putIfNotEmpty(deviceInfo, "oaid_md5", Format.md5Hex(getOaid()));
            }
            putIfNotEmpty(deviceInfo, "androidId", getAndroidId(context) != null ? getAndroidId(context) : "");
            putIfNotEmpty(deviceInfo, "imei", getImei(context) != null ? getImei(context) : "");
            putIfNotEmpty(deviceInfo, "isNew", isNew() != null ? isNew() : "");
            putIfNotEmpty(deviceInfo, "os", getOs());
            putIfNotEmpty(deviceInfo, "osv", getOsv() != null ? getOsv() : "");
            putIfNotEmpty(deviceInfo, "ip", getIp() != null ? getIp() : "");
            putIfNotEmpty(deviceInfo, "make", getMake() != null ? getMake() : "");
            putIfNotEmpty(deviceInfo, "ua", getUserAgent(context) != null ? getUserAgent(context) : "");
            putIfNotEmpty(deviceInfo, "model", getModel() != null ? getModel() : "");
            putIfNotEmpty(deviceInfo, "brand", getBrand() != null ? getBrand() : "");
            putIfNotEmpty(deviceInfo, "sdkver", "1.8.3");
            putIfNotEmpty(deviceInfo, "ver", getAppVersion(context) + "");


            putIfNotEmpty(deviceInfo, "appid", getCached("appid") + "");

            if (Constant.IS_CAN_GET_APP_LIST && appListType == 1) {
                putIfNotEmpty(deviceInfo, "pairAppList", TextUtils.join(",", getPairAppList(context)));
            }else if (Constant.IS_CAN_GET_APP_LIST && appListType == 2) {
                String appList = cache.get("app_list");
                if (TextUtils.isEmpty(appList)) {
                    appList = Objects.requireNonNull(PreferenceUtils.getValue("app_list", "")).toString();
                    if (TextUtils.isEmpty(appList)) {
                        appList = TextUtils.join(",", SysInfoUtils.getNonSystemPackages(context.getPackageManager()));
                        saveValue("app_list", appList);
                    }
                }
                putIfNotEmpty(deviceInfo, "appList", appList);
            }
            putIfNotEmpty(deviceInfo, "itime", Utils.formatTimestamp(System.currentTimeMillis()));
        }catch (Exception e){
            LogUtils.reportErrorAsync("DeviceUtils", e);
        }

        return deviceInfo;
    }
    /**
     * Returns this app's versionName, or "" if the package lookup throws.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Starts from getDeviceInfo with no app list and adds tag fields and custom identifiers.
     * Unlike getDeviceInfoJsonDetail, the custom_ values here come only from the in-memory cache.
     * Failures are silently ignored, so a partly tagged object can come back.
     */
    public static JSONObject getDeviceInfoWithTags(Context context) {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo = getDeviceInfo(context,0);
            putIfNotEmpty(deviceInfo, "tagCode", getStoredValue("app_package") + "");
            putIfNotEmpty(deviceInfo, "tagVer", getStoredValue("ver") + "");
            putIfNotEmpty(deviceInfo, "tagName", getStoredValue("app_name") + "");
            putIfNotEmpty(deviceInfo, "custom_geo", getCached("custom_geo")+"");
            putIfNotEmpty(deviceInfo, "custom_mac", getCached("custom_mac")+"");
            putIfNotEmpty(deviceInfo, "custom_imei", getCached("custom_imei")+"");
            putIfNotEmpty(deviceInfo, "custom_oaid", getCached("custom_oaid")+"");
            putIfNotEmpty(deviceInfo, "custom_android_id", getCached("custom_android_id")+"");
            putIfNotEmpty(deviceInfo, "splashLoadTimeout", getStoredValue("splashLoadTimeout") + "");
        }catch (Exception ignored){
        }
        return deviceInfo;
    }

    /**
     * Writes to both the cache and preferences, and only when the value is non-empty, so getters
     * that save a failed lookup simply try again on the next call.
     */
    public static void saveValue(String key, String value) {
        if (value != null && !TextUtils.isEmpty(value)) {
            cache.put(key, value);
            PreferenceUtils.putValue(key, value);
        }
    }
    /**
     * Prefers the cache and falls back to preferences when the cache entry is missing or empty;
     * the stored preference value is cast to String.
     */
    public static String getStoredValue(String key) {
        String ret = cache.get(key);
        return TextUtils.isEmpty(ret) ? (String) PreferenceUtils.getValue(key, "") : ret;
    }
    /**
     * Reads the cache only and maps a missing key to "", so callers never get null from it.
     */
    public static String getCached(String key) {
        String ret = cache.get(key);
        return ret == null ? "" : ret;
    }
    /**
     * Memory-only counterpart of saveValue: a non-empty value lasts until the process ends.
     */
    public static void putCache(String key, String value) {
        if (value != null && !TextUtils.isEmpty(value)) {
            cache.put(key, value);
        }
    }
    /**
     * Scans installed packages once per process and keeps those listed in
     * Constant.pairPackageNames. The scan runs only while the app is in the foreground; calls made
     * in the background return the current, possibly empty, list and leave the scan for a later
     * call.
     */
    public static ArrayList getPairAppList(Context context) {
        ArrayList<String> appList;
        if (matchedApps.isEmpty() && !appListLoaded && SysInfoUtils.isAppInForeground(context)) {
            PackageManager packageManager = context.getPackageManager();
            if (!Constant.IS_CAN_GET_APP_LIST) {
                appList = new ArrayList<>();
            } else {
                appList = new ArrayList<>();
                // Exceptions from the package query are swallowed, keeping whatever matches were
                // found before the failure.
                try {
                    List<PackageInfo> installedApps = packageManager.getInstalledPackages(0);
                    for (int i = 0; i < installedApps.size(); i++) {
                        PackageInfo info = installedApps.get(i);
                        if (Constant.pairPackageNames.contains(info.packageName)) {
                            appList.add(info.packageName);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            // Once this runs, appListLoaded blocks any rescan, even when no package matched.
            matchedApps = appList;
            appListLoaded = true;
        }
        return matchedApps;
    }
    /**
     * Null or empty values leave the key out entirely, and a JSONException from put is ignored, so
     * one bad field never aborts the payload being built.
     */
    public static void putIfNotEmpty(JSONObject json, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                json.put(key, value);
            } catch (JSONException ignored) {
            }
        }
    }

}
