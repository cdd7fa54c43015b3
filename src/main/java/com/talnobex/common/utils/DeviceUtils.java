/*
 * Collects device, SIM, network and screen properties for the rest of the program, mostly as
 * static getters that take a Context where a system service or resource is needed. Most getters
 * follow one pattern: on first call they query the platform, store the result in a public static
 * field and set an is-checked flag or sentinel; later calls return that field without asking the
 * platform again. Failures are caught as Throwable and logged, so callers get an empty string,
 * zero, -1, 99 or a stale cached value instead of an exception. The operator lookups share the
 * operatorValue field, so getOperator should run before getOperatorType.
 */
package com.talnobex.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.talnobex.aliagainstcheatingId.AliAgainstId;
import com.wm.uniad.StringDecoder;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceUtils {

    /**
     * Each flag records that its getter has already run once. The getter sets it even when the
     * lookup threw, so a failed result is cached and never retried for the life of the process.
     */
    public static boolean isCheckedImsi, isCheckedAndroidId, isCheckedMeid, isCheckedMacAddress, isCheckedDeviceModel, isCheckedDeviceVendor;
    /**
     * Cached results of the matching getters. All start empty except meid, which has no
     * initializer and stays null until getMEID runs.
     */
    public static String macAddress = "", androidId = "", imsi = "", meid, deviceModel = "", deviceVendor = "";
    /**
     * The value -1 means not computed yet; getDeviceType replaces it with 1 or 2, and it stays -1
     * if the lookup throws.
     */
    public static int deviceType = -1;
    /**
     * Any value of zero or below means not computed; getDeviceDensity keeps querying the display
     * metrics while the field stays at or below zero.
     */
    public static float deviceDensity = 0.0f;

    /**
     * Returns the SIM subscriber id, caching it in imsi on first call and returning the cached
     * value on every later call.
     */
    public static String getIMSI(Context context) {
        if (!isCheckedImsi) {
            DebugLog.common_debug(StringDecoder.decode("ep!hfuJNTJ>>>>?"));
            long time = Utils.getElapsedRealTime();
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(StringDecoder.decode("qipof"));
                // Without the phone-state permission this platform call throws SecurityException;
                // the catch below then leaves imsi at its earlier value, which is the empty string
                // on a first call.
                imsi = telephonyManager.getSubscriberId();
                if (imsi == null) {
                    imsi = "";
                }
            } catch (Throwable e) {
                DebugLog.common_w(StringDecoder.decode("hfuJNTJ!gbjm!") + e);
            }
            // Elapsed time around the platform query; a warning is logged only when it exceeds 10,
            // so slow lookups show up in the log.
            long costTime = Utils.getElapsedRealTime() - time;
            if (costTime > 10L) {
                DebugLog.common_w(StringDecoder.decode("hfuJNTJ!") + costTime + StringDecoder.decode("!nt"));
            }
            // Set outside the try, so a thrown lookup is also treated as checked and the empty
            // result is kept.
            isCheckedImsi = true;
        } else {
            DebugLog.common_debug(StringDecoder.decode("hfuJNTJ!dbdif!wbmje-jntj"), imsi);
        }
        return imsi;
    }

    /**
     * Resolves a device identifier in two steps: TelephonyManager.getDeviceId first, then a
     * Settings.Secure lookup under a decoded key when that gives nothing. The result is cached in
     * meid.
     */
    public static String getMEID(Context context) {
        if (!isCheckedMeid) {
            DebugLog.common_debug(StringDecoder.decode("ep!hfuNFJE>>>>?"));
            long time = Utils.getElapsedRealTime();
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(StringDecoder.decode("qipof"));
                // The inner try keeps a throwing getDeviceId from skipping the Settings.Secure
                // fallback below.
                try {
                    meid = telephonyManager.getDeviceId();
                } catch (Throwable e) {
                    DebugLog.common_w(StringDecoder.decode("hfuNFJE!gbjm!") + e);
                }
                // TextUtils.isEmpty is true for both null and the empty string, so either result
                // from getDeviceId triggers the fallback.
                if (TextUtils.isEmpty(meid)) {
                    meid = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), StringDecoder.decode("boespje`je"));
                }
                // Normalizes a null fallback to the empty string so callers never see null after a
                // successful pass.
                if (meid == null) {
                    meid = "";
                }
            } catch (Throwable e) {
                DebugLog.common_w(StringDecoder.decode("hfuNFJE!gbjm!") + e);
            }
            long costTime = Utils.getElapsedRealTime() - time;
            if (costTime > 10L) {
                DebugLog.common_w(StringDecoder.decode("hfuNFJE!") + costTime + StringDecoder.decode("!nt"));
            }
            isCheckedMeid = true;
        } else {
            DebugLog.common_debug(StringDecoder.decode("hfuNFJE!dbdif!wbmje-nfje"), meid);
        }
        return meid;
    }

    /**
     * Reads a Settings.Secure string under a decoded key through the caller's content resolver,
     * caching it in androidId and turning null into the empty string.
     */
    public static String getAndroidId(Context context) {
        if (!isCheckedAndroidId) {
            DebugLog.common_debug(StringDecoder.decode("ep!hfuBoespjeJe>>>>?"));
            long time = Utils.getElapsedRealTime();
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), StringDecoder.decode("boespje`je"));
                if (androidId == null) {
                    androidId = "";
                }
            } catch (Throwable e) {
                DebugLog.common_w(StringDecoder.decode("hfuBoespjeJe!gbjm!") + e);
            }
            long costTime = Utils.getElapsedRealTime() - time;
            if (costTime > 10L) {
                DebugLog.common_w(StringDecoder.decode("hfuBoespjeJe!") + costTime + StringDecoder.decode("!nt"));
            }
            isCheckedAndroidId = true;
        } else {
            DebugLog.common_debug(StringDecoder.decode("hfuBoespjeJe!dbdif!wbmje-boespjeJe"), androidId);
        }
        return androidId;
    }

    /**
     * Not cached: each call asks ConstantInfo whether the boot id may be used, and returns the
     * empty string when it may not or when AliAgainstId.getBoot throws.
     */
    public static String getBootMark() {
        try {
            if (ConstantInfo.isCanUseBootId()) {
                return AliAgainstId.getBoot();
            }
            DebugLog.common_w(StringDecoder.decode("hfuCppuNbsl!qfsnjttjpo!efojfe"));
            return "";
        } catch (Throwable e) {
            DebugLog.common_w(StringDecoder.decode("hfuCppuNbsl!gbjm!") + e);
            return "";
        }
    }

    /**
     * Unlike getBootMark, there is no ConstantInfo check here; any Throwable from
     * AliAgainstId.getUpdateV2 becomes the empty string.
     */
    @Deprecated
    public static String getUpdateMark() {
        try {
            return AliAgainstId.getUpdateV2();
        } catch (Throwable e) {
            DebugLog.common_w(StringDecoder.decode("hfuVqebufNbsl!gbjm!") + e);
            return "";
        }
    }

    /**
     * Caches the hardware address of one named network interface. When that lookup gives nothing
     * it stores a fixed decoded fallback instead; getMacAddressByDefault is not consulted on this
     * path.
     */
    public static String getMacAddress(Context context) {
        if (!isCheckedMacAddress) {
            DebugLog.common_debug(StringDecoder.decode("ep!hfuNbdBeesftt>>>>>>?"));
            try {
                long time = Utils.getElapsedRealTime();
                macAddress = getMacAddressByInterface();
                if (TextUtils.isEmpty(macAddress)) {
                    // With this fallback the cached value is non-empty whenever the try completes,
                    // so callers cannot tell a real address from the fallback by emptiness alone.
                    macAddress = StringDecoder.decode("131111111111");
                }
                long costTime = Utils.getElapsedRealTime() - time;
                if (costTime > 10L) {
                    DebugLog.common_w(StringDecoder.decode("hfuNbdBeesftt!") + costTime + StringDecoder.decode("!nt"));
                }
            } catch (Throwable e) {
                DebugLog.common_w(StringDecoder.decode("hfuNbdBeesftt!gbjm!") + e);
            }
            isCheckedMacAddress = true;
        } else {
            DebugLog.common_debug(StringDecoder.decode("hfuNbdBeesftt!dbdif!wbmje-nbdBeesftt"), macAddress);
        }
        return macAddress;
    }

    /**
     * Scans every network interface and uses the first one whose name matches a decoded name,
     * ignoring case. It returns the empty string when no interface matches, when the match has no
     * hardware address or when enumeration throws.
     */
    public static String getMacAddressByInterface() {
        try {
            // If getNetworkInterfaces returns null, Collections.list throws, and the catch below
            // turns that into the empty string.
            List<NetworkInterface> interfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaceList) {
                if (nif.getName().equalsIgnoreCase(StringDecoder.decode("xmbo1"))) {
                    byte[] mac = nif.getHardwareAddress();
                    if (mac == null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        // Each byte of the address goes through one decoded format string and the
                        // pieces are appended in order, so a 6-byte address yields 6 formatted
                        // pieces.
                        buf.append(String.format(StringDecoder.decode("&13Y;"), aMac));
                    }
                    if (buf.length() > 0) {
                        // Removes the final character of the joined text; the length check avoids
                        // deleteCharAt(-1) when the address has zero bytes.
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (Throwable e) {
            DebugLog.common_w(StringDecoder.decode("hfuNbdBeesfttCzJoufsgbdf!gbjm!") + e);
        }
        return "";
    }

    /**
     * Asks WifiManager for the address only when the permission check passes. It strips one
     * decoded character from the address, upper-cases it and returns the empty string on any
     * failure or null step.
     */
    @SuppressLint("MissingPermission")
    public static String getMacAddressByDefault(Context context) {
        try {
            if (PermissionUtils.checkPermission(context, StringDecoder.decode("boespje/qfsnjttjpo/BDDFTT`XJGJ`TUBUF"))) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(StringDecoder.decode("xjgj"));
                // getConnectionInfo is called again for each check and for the return value, and
                // every call must be non-null for the address to be read.
                if (wifiManager != null && wifiManager.getConnectionInfo() != null && wifiManager.getConnectionInfo().getMacAddress() != null) {
                    return wifiManager.getConnectionInfo().getMacAddress().replace(StringDecoder.decode(";"), "").toUpperCase();
                }
            }
        } catch (Throwable e) {
            DebugLog.common_w(StringDecoder.decode("hfuNbdBeesfttCzEfgbvmu!gbjm!") + e);
        }
        return "";
    }

    /**
     * Maps the SIM operator code to 1, 2 or 3 by prefix groups, and to 99 when the code is empty,
     * matches no group or the lookup throws.
     */
    public static int getOperatorType(Context context) {
        long time = Utils.getElapsedRealTime();
        int operatorType = 99;
        try {
            String operator;
            // Reuses the code that getOperator saved, so when getOperator has run first no
            // TelephonyManager call is made; otherwise the SIM operator is read directly.
            if (!TextUtils.isEmpty(DeviceUtils.operatorValue)) {
                operator = DeviceUtils.operatorValue;
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(StringDecoder.decode("qipof"));
                operator = telephonyManager.getSimOperator();
            }
            if (!TextUtils.isEmpty(operator)) {
                // The checks use startsWith, so a longer code also matches its group. The groups
                // are tested in order, so the first group that matches wins.
                if (operator.startsWith(StringDecoder.decode("57111")) || operator.startsWith(StringDecoder.decode("57113")) || operator.startsWith(StringDecoder.decode("57118")) || operator.startsWith(StringDecoder.decode("57115"))) {
                    operatorType = 1;
                } else if (operator.startsWith(StringDecoder.decode("57112")) || operator.startsWith(StringDecoder.decode("57117")) || operator.startsWith(StringDecoder.decode("5711:"))) {
                    operatorType = 3;
                } else if (operator.startsWith(StringDecoder.decode("57114")) || operator.startsWith(StringDecoder.decode("57116")) || operator.startsWith(StringDecoder.decode("57122"))) {
                    operatorType = 2;
                }
            }
        } catch (Throwable e) {
            DebugLog.common_w(StringDecoder.decode("hfuPqfsbupsUzqf!gbjm!") + e);
        }
        long costTime = Utils.getElapsedRealTime() - time;
        if (costTime > 10L) {
            DebugLog.common_w(StringDecoder.decode("hfuPqfsbupsUzqf!") + costTime + StringDecoder.decode("!nt"));
        }
        return operatorType;
    }

    public static String operatorValue = "";

    /**
     * Stores the first five characters of the SIM operator code in operatorValue and returns that
     * field. For example, "123456" stores and returns "12345".
     */
    public static String getOperator(Context context) {
        long time = Utils.getElapsedRealTime();
        String operator;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(StringDecoder.decode("qipof"));
            operator = telephonyManager.getSimOperator();
            // When the code is empty or shorter than five characters the field is left alone, so
            // the method returns whatever an earlier call stored, or the empty string on a first
            // call.
            if (!TextUtils.isEmpty(operator)) {
                if (operator.length() >= 5) {
                    operatorValue = operator.substring(0, 5);
                }
            }
        } catch (Throwable e) {
            DebugLog.common_w(StringDecoder.decode("hfuPqfsbups!gbjm!") + e);
        }
        long costTime = Utils.getElapsedRealTime() - time;
        if (costTime > 10L) {
            DebugLog.common_w(StringDecoder.decode("hfuPqfsbups!") + costTime + StringDecoder.decode("!nt"));
        }
        return operatorValue;
    }

    /**
     * Returns the first three characters of the SIM operator code. For example, "12345" gives
     * "123". The result is empty when the permission is missing, the code is shorter than five
     * characters or the lookup throws.
     */
    public static String getMcc(Context context) {
        long time = Utils.getElapsedRealTime();
        String mcc = "";
        try {
            if (PermissionUtils.checkPermission(context, StringDecoder.decode("boespje/qfsnjttjpo/BDDFTT`OFUXPSL`TUBUF"))) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(StringDecoder.decode("qipof"));
                String operator = telephonyManager.getSimOperator();
                if (!TextUtils.isEmpty(operator)) {
                    if (operator.length() >= 5) {
                        mcc = operator.substring(0, 3);
                    }
                }
            }
        } catch (Throwable e) {
            DebugLog.common_w(StringDecoder.decode("hfuNdd!gbjm!") + e);
        }
        long costTime = Utils.getElapsedRealTime() - time;
        if (costTime > 10L) {
            DebugLog.common_w(StringDecoder.decode("hfuNdd!") + costTime + StringDecoder.decode("!nt"));
        }
        return mcc;
    }

    /**
     * Returns characters 3 and 4 of the SIM operator code, so the result always has two
     * characters: "12345" gives "45", and "123456" also gives "45".
     */
    public static String getMnc(Context context) {
        long time = Utils.getElapsedRealTime();
        String mnc = "";
        try {
            if (PermissionUtils.checkPermission(context, StringDecoder.decode("boespje/qfsnjttjpo/BDDFTT`OFUXPSL`TUBUF"))) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(StringDecoder.decode("qipof"));
                String operator = telephonyManager.getSimOperator();
                if (!TextUtils.isEmpty(operator)) {
                    if (operator.length() >= 5) {
                        mnc = operator.substring(3, 5);
                    }
                }
            }
        } catch (Throwable e) {
            DebugLog.common_w(StringDecoder.decode("hfuNod!gbjm!") + e);
        }
        long costTime = Utils.getElapsedRealTime() - time;
        if (costTime > 10L) {
            DebugLog.common_w(StringDecoder.decode("hfuNod!") + costTime + StringDecoder.decode("!nt"));
        }
        return mnc;
    }

    /**
     * Classifies the active connection: 100 for one Wi-Fi type name, and 2, 3 or 4 for mobile
     * generations. It returns 0 when the permission is missing, the type is unknown or nothing is
     * active.
     */
    public static int getConnectType(Context context) {
        long time = Utils.getElapsedRealTime();
        int connectType = 0;// 0: unknown; 2/3/4: mobile network generation; 100: wifi
        try {
            String netType = "";
            if (PermissionUtils.checkPermission(context, StringDecoder.decode("boespje/qfsnjttjpo/BDDFTT`OFUXPSL`TUBUF"))) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.decode("dpoofdujwjuz"));
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null) {
                    netType = activeNetInfo.getTypeName();
                }
            }
            // The type name is compared with two decoded spellings for each branch, and any other
            // name, including the empty string when there is no permission or active network,
            // leaves connectType at 0.
            if (netType.equals(StringDecoder.decode("NPCJMF")) || netType.equals(StringDecoder.decode("npcjmf"))) {
                // A mobile connection gets a generation only when ConstantInfo allows phone-state
                // use and the phone-state permission is granted; otherwise the result stays 0.
                if (ConstantInfo.isCanUsePhoneState()) {
                    if (PermissionUtils.checkPermission(context, StringDecoder.decode("boespje/qfsnjttjpo/SFBE`QIPOF`TUBUF"))) {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(StringDecoder.decode("qipof"));
                        int networkType = telephonyManager.getNetworkType();
                        // The case labels are the numeric TelephonyManager network-type constants.
                        // Code 20 and any value not listed fall through to default and leave
                        // connectType at 0.
                        switch (networkType) {
                            case 1: // android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:    // ~ 100 kbps
                            case 2: // android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:    // ~ 50-100 kbps
                            case 4: // android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:    // ~ 14-64 kbps
                            case 7: // android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT:    // ~ 50-100 kbps
                            case 11: // android.telephony.TelephonyManager.NETWORK_TYPE_IDEN:    // ~ 25 kbps
                            case 16://android.telephony.TelephonyManager.NETWORK_TYPE_GSM:
                                connectType = 2;
                                break;
                            case 3: // android.telephony.TelephonyManager.NETWORK_TYPE_UMTS:
                            case 8: // android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA:    // ~ 2-14 Mbps
                            case 9: // android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA:    // ~ 1-23 Mbps
                            case 10: // android.telephony.TelephonyManager.NETWORK_TYPE_HSPA:    // ~ 700-1700 kbps
                            case 5: // android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0:     // ~ 400-1000 kbps
                            case 6: // android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A:     // ~ 600-1400 kbps
                            case 12: // android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B:     // ~ 5 Mbps
                            case 14: // android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD:     // ~ 1-2 Mbps
                            case 15: // android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP:     // ~ 10-20 Mbps
                                connectType = 3;
                                break;
                            case 13: // android.telephony.TelephonyManager.NETWORK_TYPE_LTE:     // ~ 10+ Mbps
                                connectType = 4;
                                break;
                            case 20://android.telephony.TelephonyManager.NETWORK_TYPE_NR
                            default:
                                break;
                        }
                    }
                } else {
                    DebugLog.common_w(StringDecoder.decode("hfuDpoofduUzqf!qfsnjttjpo!efojfe"));
                }
            } else if (netType.equals(StringDecoder.decode("XJGJ")) || netType.equals(StringDecoder.decode("xjgj"))) {
                // Wi-Fi gets a fixed value far above the mobile generation numbers, so it cannot
                // be confused with them.
                connectType = 100;
            }
        } catch (Throwable e) {
            DebugLog.common_w(StringDecoder.decode("hfuDpoofduUzqf!gbjm!") + e);
        }
        long costTime = Utils.getElapsedRealTime() - time;
        if (costTime > 10L) {
            DebugLog.common_w(StringDecoder.decode("hfuDpoofduUzqf!") + costTime + StringDecoder.decode("nt"));
        }
        return connectType;
    }

    /**
     * Returns DisplayMetrics.widthPixels of the context's resources, or 0 if reading them throws.
     */
    public static int getWindowWidth(Context context) {
        int width = 0;
        try {
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            width = dm.widthPixels;
        } catch (Throwable e) {
            DebugLog.common_w(StringDecoder.decode("hfuXjoepxXjeui!gbjm!") + e);
        }
        return width;
    }

    /**
     * Converts pixel width to density-independent units using the cached density. For example,
     * 1080 px at density 3.0 gives 1080 / 3.0 + 0.5 = 360.5.
     */
    public static float getWindowWidthDp(Context context) {
        float density = getDeviceDensity(context);
        float widthDp = 0.0f;
        if (density > 0) {
            // The added 0.5f is kept in the float result; nothing here rounds or truncates it.
            widthDp = getWindowWidth(context) / density + 0.5f;
        } else {
            // When the density is not known (zero or below), the pixel width is used as if the
            // density were 1.0, so 720 px gives 720.5.
            widthDp = getWindowWidth(context) / 1.0f + 0.5f;
        }
        return widthDp;
    }

    /**
     * Returns DisplayMetrics.heightPixels of the context's resources, or 0 if reading them throws.
     */
    public static int getWindowHeight(Context context) {
        int height = 0;
        try {
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            height = dm.heightPixels;
        } catch (Throwable e) {
            DebugLog.common_w(StringDecoder.decode("hfuXjoepxIfjhiu!fssps-") + e);
        }
        return height;

    }

    /**
     * Same conversion as getWindowWidthDp for height. For example, 2400 px at density 2.5 gives
     * 960.5, and with no known density the pixel height plus 0.5.
     */
    public static float getWindowHeightDp(Context context) {
        float density = getDeviceDensity(context);
        float heightDp = 0.0f;
        if (density > 0) {
            heightDp = getWindowHeight(context) / density + 0.5f;
        } else {
            heightDp = getWindowHeight(context) / 1.0f + 0.5f;
        }
        return heightDp;
    }

    /**
     * Returns 1 for landscape, 2 otherwise.
     */
    public static int getDeviceOrientation(Context context) {
        // The default of 2 is also returned when reading the configuration throws, and for every
        // orientation value other than landscape.
        int Orientation = 2;
        try {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Orientation = 1;
            }
        } catch (Throwable e) {
            DebugLog.common_w(StringDecoder.decode("hfuEfwjdfPsjfoubujpo!gbjm!") + e);
        }
        return Orientation;
    }

    /**
     * Cached resolution with the shorter side first, whatever the orientation; the empty string
     * means not computed.
     */
    public static String deviceResolutionHW = "";
    /**
     * Cached resolution as width then height, as measured on the first call; the empty string
     * means not computed.
     */
    public static String deviceResolutionWH = "";

    /**
     * With isWH true it returns width, separator, height as measured. Otherwise it puts the
     * shorter side first. Each form is built once and then served from its cache, so later
     * orientation changes do not update it.
     */
    public static String getDeviceResolution(Context context, boolean isWH) {
        String resolution = "";
        try {
            if (isWH) {
                // Emptiness is the cache test, so a failed first lookup, which leaves the field
                // empty, is retried on the next call.
                if (TextUtils.isEmpty(deviceResolutionWH)) {
                    DebugLog.common_debug(StringDecoder.decode("ep!hfuEfwjdfSftpmvujpo.efwjdfSftpmvujpoXI>>>>>?"));
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    deviceResolutionWH = concatString(dm.widthPixels, StringDecoder.decode("y"), dm.heightPixels);
                } else {
                    DebugLog.common_debug(StringDecoder.decode("hfuEfwjdfSftpmvujpo!dbdif!wbmje-efwjdfSftpmvujpoXI"), deviceResolutionWH);
                }
                resolution = deviceResolutionWH;
            } else {
                if (TextUtils.isEmpty(deviceResolutionHW)) {
                    DebugLog.common_debug(StringDecoder.decode("ep!hfuEfwjdfSftpmvujpo.efwjdfSftpmvujpoIX>>>>>?"));
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    // For a 2400 by 1080 landscape display the height, 1080, comes first, giving
                    // 1080, separator, 2400. A square display also takes this branch.
                    if (dm.widthPixels >= dm.heightPixels) {
                        deviceResolutionHW = concatString(dm.heightPixels, StringDecoder.decode("y"), dm.widthPixels);
                    } else {
                        deviceResolutionHW = concatString(dm.widthPixels, StringDecoder.decode("y"), dm.heightPixels);
                    }
                } else {
                    DebugLog.common_debug(StringDecoder.decode("hfuEfwjdfSftpmvujpo!dbdif!wbmje-efwjdfSftpmvujpoIX"), deviceResolutionHW);
                }
                resolution = deviceResolutionHW;
            }
        } catch (Throwable e) {
            DebugLog.common_w(StringDecoder.decode("hfuSftpmvujpo!fssps;") + e);
        }
        return resolution;
    }

    /**
     * Returns 2 for large screens and above (tablets), 1 otherwise.
     */
    public static int getDeviceType(Context context) {
        // Only the -1 sentinel triggers a lookup; after that the stored 1 or 2 is returned without
        // reading the configuration again.
        if (deviceType == -1) {
            DebugLog.common_debug(StringDecoder.decode("ep!hfuEfwjdfUzqf>>>>>?"));
            try {
                // Masks the screen-size bits and compares them with SCREENLAYOUT_SIZE_LARGE. Large
                // (3) and xlarge (4) give 2, while small (1), normal (2) and undefined (0) give 1.
                if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    deviceType = 2;
                } else {
                    deviceType = 1;
                }
            } catch (Throwable e) {
                DebugLog.common_w(StringDecoder.decode("hfuEfwjdfUzqf!fssps;") + e);
            }
        } else {
            DebugLog.common_debug(StringDecoder.decode("hfuEfwjdfUzqf!dbdif!wbmje-efwjdfUzqf"), "" + deviceType);
        }
        return deviceType;
    }

    public static float getDeviceDensity(Context context) {
        // A failed or zero read leaves the field at zero or below, so the next call tries again
        // instead of caching the failure.
        if (deviceDensity <= 0) {
            DebugLog.common_debug(StringDecoder.decode("ep!hfuEfwjdfEfotjuz>>>>>?"));
            try {
                deviceDensity = context.getResources().getDisplayMetrics().density;
            } catch (Throwable e) {
                DebugLog.common_debug(StringDecoder.decode("hfuEfotjuz!gbjm!") + e);
            }
        } else {
            DebugLog.common_debug(StringDecoder.decode("hfuEfwjdfEfotjuz!dbdif!wbmje-efwjdfEfotjuz"), deviceDensity + "");
        }
        return deviceDensity;
    }

    /**
     * Is-checked flags for the Build-field getters below; like the others, each is set even when
     * reading the field throws.
     */
    public static boolean isCheckedDeviceManufacturer, isCheckedDeviceDisplay, isCheckedDeviceFingerprint, isCheckedDeviceHardware, isCheckedDeviceBoard;
    /**
     * Cached Build values; each starts empty and is filled on the first call of its getter.
     */
    public static String deviceManufacturer = "", deviceDisplay = "", deviceFingerprint = "", deviceHardware = "", deviceBoard = "";

    /**
     * Caches Build.MANUFACTURER on first call and returns the cached string afterwards.
     */
    public static String getDeviceManufacturer() {
        if (!isCheckedDeviceManufacturer) {
            DebugLog.common_debug(StringDecoder.decode("ep!hfuEfwjdfNbovgbduvsfs>>>>>?"));
            try {
                deviceManufacturer = Build.MANUFACTURER;
            } catch (Throwable e) {
                DebugLog.common_w(StringDecoder.decode("hfuEfwjdfNbovgbduvsfs!gbjm-") + e);
            }
            isCheckedDeviceManufacturer = true;
        } else {
            DebugLog.common_debug(StringDecoder.decode("hfuEfwjdfNbovgbduvsfs!dbdif!wbmje-efwjdfGjohfsqsjou"), deviceManufacturer);
        }
        return deviceManufacturer;
    }

    /**
     * Caches Build.MODEL after re-encoding it: the string is turned into bytes with one decoded
     * charset name and read back with another. A failure, such as an unsupported charset, leaves
     * the model empty and still marks it checked.
     */
    public static String getDeviceModel() {
        if (!isCheckedDeviceModel) {
            DebugLog.common_debug(StringDecoder.decode("ep!hfuEfwjdfNpefm>>>>>?"));
            try {
                deviceModel = new String(Build.MODEL.getBytes(StringDecoder.decode("hcl")), StringDecoder.decode("vug.9"));
            } catch (Throwable e) {
                DebugLog.common_w(StringDecoder.decode("hfuEfwjdfNpefm!gbjm-") + e);
            }
            isCheckedDeviceModel = true;
        } else {
            DebugLog.common_debug(StringDecoder.decode("hfuEfwjdfNpefm!dbdif!wbmje-efwjdfNpefm"), deviceModel);
        }
        return deviceModel;
    }

    /**
     * Caches Build.DISPLAY on first call, with the same check-once rule as the other Build
     * getters.
     */
    public static String getDeviceDisplay() {
        if (!isCheckedDeviceDisplay) {
            DebugLog.common_debug(StringDecoder.decode("ep!hfuEfwjdfEjtqmbz>>>>>?"));
            try {
                deviceDisplay = Build.DISPLAY;
            } catch (Throwable e) {
                DebugLog.common_w(StringDecoder.decode("hfuEfwjdfEjtqmbz!gbjm-") + e);
            }
            isCheckedDeviceDisplay = true;
        } else {
            DebugLog.common_debug(StringDecoder.decode("hfuEfwjdfEjtqmbz!dbdif!wbmje-efwjdfEjtqmbz"), deviceDisplay);
        }
        return deviceDisplay;
    }

    /**
     * Caches Build.BRAND after the same two-charset byte round trip as getDeviceModel; a failure
     * leaves deviceVendor empty and marks it checked.
     */
    public static String getDeviceVendor() {
        if (!isCheckedDeviceVendor) {
            DebugLog.common_debug(StringDecoder.decode("ep!hfuEfwjdfWfoeps>>>>>?"));
            try {
                deviceVendor = new String(Build.BRAND.getBytes(StringDecoder.decode("hcl")), StringDecoder.decode("vug.9"));
            } catch (Throwable e) {
                DebugLog.common_w(StringDecoder.decode("hfuEfwjdfWfoeps!gbjm-") + e);
            }
            isCheckedDeviceVendor = true;
        } else {
            DebugLog.common_debug(StringDecoder.decode("hfuEfwjdfWfoeps!dbdif!wbmje-efwjdfWfoeps"), deviceVendor);
        }
        return deviceVendor;
    }

    /**
     * Caches Build.FINGERPRINT on first call and returns the stored value on later calls.
     */
    public static String getDeviceFingerprint() {
        if (!isCheckedDeviceFingerprint) {
            DebugLog.common_debug(StringDecoder.decode("ep!hfuEfwjdfGjohfsqsjou>>>>>?"));
            try {
                deviceFingerprint = Build.FINGERPRINT;
            } catch (Throwable e) {
                DebugLog.common_w(StringDecoder.decode("hfuEfwjdfGjohfsqsjou!gbjm-") + e);
            }
            isCheckedDeviceFingerprint = true;
        } else {
            DebugLog.common_debug(StringDecoder.decode("hfuEfwjdfGjohfsqsjou!dbdif!wbmje-efwjdfGjohfsqsjou"), deviceFingerprint);
        }
        return deviceFingerprint;
    }

    /**
     * Caches Build.HARDWARE on first call and returns the stored value on later calls.
     */
    public static String getDeviceHardware() {
        if (!isCheckedDeviceHardware) {
            DebugLog.common_debug(StringDecoder.decode("ep!hfuEfwjdfIbsexbsf>>>>>?"));
            try {
                deviceHardware = Build.HARDWARE;
            } catch (Throwable e) {
                DebugLog.common_w(StringDecoder.decode("hfuEfwjdfIbsexbsf!gbjm-") + e);
            }
            isCheckedDeviceHardware = true;
        } else {
            DebugLog.common_debug(StringDecoder.decode("hfuEfwjdfIbsexbsf!dbdif!wbmje-efwjdfIbsexbsf"), deviceHardware);
        }
        return deviceHardware;
    }

    /**
     * Caches Build.BOARD on first call and returns the stored value on later calls.
     */
    public static String getDeviceBoard() {
        if (!isCheckedDeviceBoard) {
            DebugLog.common_debug(StringDecoder.decode("ep!hfuEfwjdfCpbse>>>>>?"));
            try {
                deviceBoard = Build.BOARD;
            } catch (Throwable e) {
                DebugLog.common_w(StringDecoder.decode("hfuEfwjdfCpbse!gbjm-") + e);
            }
            isCheckedDeviceBoard = true;
        } else {
            DebugLog.common_debug(StringDecoder.decode("hfuEfwjdfCpbse!dbdif!wbmje-efwjdfCpbse"), deviceBoard);
        }
        return deviceBoard;
    }

    /**
     * Appends every argument in order through StringBuffer.append(Object), so a null argument
     * becomes the text "null". For example, (1080, "x", 2400) gives "1080x2400". It returns the
     * empty string if appending throws.
     */
    public static String concatString(Object... args) {
        try {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < args.length; i++) {
                buffer.append(args[i]);
            }
            return buffer.toString();
        } catch (Throwable e) {
            // Adding args to the log text appends the array's own toString, not its elements.
            DebugLog.common_w(StringDecoder.decode("dpodbuTusjoh!fssps-") + args + StringDecoder.decode("-") + e);
        }
        return "";
    }

    public static final String EMPTY_STRING = null;
}
