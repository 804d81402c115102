/*
 * Reads device facts into plain values for a report: a connection-class code, the SIM operator
 * name, the first non-loopback IPv4 address of any interface, the model and release strings,
 * whether a package is installed and whether a charger is plugged in. The methods are static and
 * share no state, so they can be called in any order. getNetworkState, getOperatorName and
 * getOutNetIP catch every exception and fall back to 0 or an empty string; isAppInstalled catches
 * only the not-found case, and isCharging catches nothing.
 */
package com.pelsaro.and.liuliu.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device readings sent with the user's network report.
 */
public class GetDataUtil {

    /**
     * Codes returned by getNetworkState: 0 none, 1 Wi-Fi, 2 to 4 the mobile generation, 5 any
     * other connection or an unlisted mobile subtype.
     */
    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_2G = 2;
    private static final int NETWORK_3G = 3;
    private static final int NETWORK_4G = 4;
    private static final int NETWORK_MOBILE = 5;

    public static int getNetworkState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A missing connectivity service, no active network, or a network that is not yet
            // connected all report 0.
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            }
            // Any connected type other than Wi-Fi or mobile, such as Ethernet, is reported as 5
            // rather than by generation.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_MOBILE;
            }
            // Only mobile connections reach this switch, and the subtype picks the generation; for
            // example HSPA gives 3 and LTE gives 4, while unlisted subtypes fall to 5.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NETWORK_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NETWORK_4G;
                default:
                    return NETWORK_MOBILE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NETWORK_NONE;
    }

    /**
     * The SIM's operator name, or "" without a SIM.
     */
    public static String getOperatorName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // If no telephony service comes back, tm is null and the resulting exception is
            // caught, so the caller gets "".
            String name = tm.getSimOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The device's own first non-loopback IPv4 address, or "" when it has none. index is unused.
     */
    public static String getOutNetIP(Context context, int index) {
        try {
            // Interfaces and their addresses are walked in the order the platform lists them, and
            // the first non-loopback IPv4 address wins, so with several networks up the result
            // depends on that order.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * "1" when the package is installed, else "0".
     */
    public static String isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra package details; only the not-found exception is turned
            // into "0".
            context.getPackageManager().getPackageInfo(packageName, 0);
            return "1";
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /**
     * "1" while the device is on a charger, else "0".
     */
    public static String isCharging(Context context) {
        // A null receiver registers nothing and only returns the last sticky battery broadcast,
        // which can be null.
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // EXTRA_PLUGGED is 0 on battery and a non-zero source code for AC, USB or wireless power.
        return plugged != 0 ? "1" : "0";
    }
}
