/*
 * The three static helpers work independently: one checks whether the active network is Wi-Fi, one
 * reads the address that Wi-Fi reports, and one walks every network interface. Callers choose
 * between the last two.
 */
package com.ixnotix.weijiguancha.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 本机 IP: Wi-Fi 下取 Wi-Fi 地址, 否则取网卡上第一个非回环的 IPv4 地址
 */
public class IPUtils {

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no active network at all.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getLocalIpAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The address comes as an int with the first octet in the lowest byte, so it is read from
        // the low byte up: 0x0101A8C0 becomes 192.168.1.1.
        int ip = wm.getConnectionInfo().getIpAddress();
        // The shifts are arithmetic, but & 0xff keeps each octet within 0..255.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    public static String getIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Loopback and IPv6 addresses are skipped. The first match in the system's
                    // listing order wins, so on a device with several interfaces the choice
                    // follows that order.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // An empty string means nothing matched or the interfaces could not be listed.
        return "";
    }
}
