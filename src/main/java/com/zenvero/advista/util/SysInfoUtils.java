package com.zenvero.advista.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.net.HttpUtil;
import com.zenvero.advista.oaid.DeviceIdentifier;
import com.zenvero.advista.ut.Constant;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设备与系统信息
 */
public class SysInfoUtils {

    public enum ConnectType {
        UNKNOWN(0), ETHERNET(1), WIFI(2), CELLULAR_UNKNOWN(3), CELLULAR_2G(4), CELLULAR_3G(5), CELLULAR_4G(6), CELLULAR_5G(7);

        public final int value;

        ConnectType(int value) {
            this.value = value;
        }
    }

    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(String.format("%02X:", b));
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("SysInfoUtils", e);
        }
        return "";
    }

    /**
     * 最近一次定位，"纬度,经度"
     */
    public static String getLocation(Context context) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return "";
            }
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    return location.getLatitude() + "," + location.getLongitude();
                }
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("SysInfoUtils", e);
        }
        return "";
    }

    /**
     * 运营商：1 移动，2 联通，3 电信，0 未知
     */
    public static String getCarrierType(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm != null ? tm.getSimOperator() : "";
            if (TextUtils.isEmpty(operator)) {
                return "0";
            }
            switch (operator) {
                case "46000":
                case "46002":
                case "46004":
                case "46007":
                case "46008":
                    return "1";
                case "46001":
                case "46006":
                case "46009":
                    return "2";
                case "46003":
                case "46005":
                case "46011":
                    return "3";
                default:
                    return "0";
            }
        } catch (Exception e) {
            return "0";
        }
    }

    public static ConnectType getConnectType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm != null ? cm.getActiveNetwork() : null;
            NetworkCapabilities capabilities = network != null ? cm.getNetworkCapabilities(network) : null;
            if (capabilities == null) {
                return ConnectType.UNKNOWN;
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return ConnectType.ETHERNET;
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return ConnectType.WIFI;
            }
            if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return ConnectType.UNKNOWN;
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return ConnectType.CELLULAR_UNKNOWN;
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getDataNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return ConnectType.CELLULAR_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return ConnectType.CELLULAR_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return ConnectType.CELLULAR_4G;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return ConnectType.CELLULAR_5G;
                default:
                    return ConnectType.CELLULAR_UNKNOWN;
            }
        } catch (Exception e) {
            return ConnectType.UNKNOWN;
        }
    }

    public static List<String> getNonSystemPackages(PackageManager pm) {
        List<String> packages = new ArrayList<>();
        try {
            for (PackageInfo info : pm.getInstalledPackages(0)) {
                if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    packages.add(info.packageName);
                }
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("SysInfoUtils", e);
        }
        return packages;
    }

    /**
     * 已安装的配对应用
     */
    public static ArrayList<String> getWhitelistedPackages(PackageManager pm) {
        ArrayList<String> packages = new ArrayList<>();
        try {
            for (PackageInfo info : pm.getInstalledPackages(0)) {
                if (Constant.pairPackageNames.contains(info.packageName)) {
                    packages.add(info.packageName);
                }
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("SysInfoUtils", e);
        }
        return packages;
    }

    public static long getTotalDiskSize() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            return statFs.getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getAvailableDiskSize() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            return statFs.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getDeviceName(Context context) {
        try {
            String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        } catch (Exception ignored) {
        }
        return android.os.Build.MODEL != null ? android.os.Build.MODEL : "";
    }

    public static double getScreenDiagonalInches(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = dm.widthPixels / (double) dm.xdpi;
        double y = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    public static boolean isAppInForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
            if (processes == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("SysInfoUtils", e);
        }
        return false;
    }

    /**
     * 查询公网 IPv4 并保存，无论成败都会回调
     */
    public static void fetchIpv4(final Ipv4Callback callback) {
        try {
            HttpUtil.GetRequestBuilder builder = new HttpUtil.GetRequestBuilder(Constant.IP_URL);
            builder.successCallback = response -> {
                String ip = response != null ? response.trim() : "";
                if (TextUtils.isEmpty(ip)) {
                    callback.onFailure();
                    return;
                }
                DeviceUtils.saveValue("ip", ip);
                callback.onSuccess();
            };
            builder.failureCallback = (code, msg) -> callback.onFailure();
            builder.execute();
        } catch (Exception e) {
            LogUtils.reportErrorAsync("SysInfoUtils", e);
            callback.onFailure();
        }
    }

    /**
     * 获取 OAID 并保存，无论成败都会回调
     */
    public static void fetchOaid(Context context, final OaidCallback callback) {
        try {
            String oaid = DeviceIdentifier.getOAID(context);
            if (!TextUtils.isEmpty(oaid)) {
                DeviceUtils.saveValue("oaid", oaid);
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("SysInfoUtils", e);
            callback.onFailure();
        }
    }

    public interface Ipv4Callback {
        void onSuccess();

        void onFailure();
    }

    public interface OaidCallback {
        void onSuccess();

        void onFailure();
    }
}
