/*
 * Finds the phone's own address on its hotspot network, and that network's broadcast address, by
 * walking the system's network interfaces. getSelfIpAddress picks the address. getBroadcast looks
 * up the same interface again and reads the broadcast for exactly that address.
 * isHotSpotNetworkAvailable is only a null check on the first lookup, and both lookups return null
 * instead of throwing when the interfaces cannot be read.
 */
package com.norridor.fvhd.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Finds the phone's WiFi hotspot network: the first up, non-loopback interface named like wlan*,
 * swlan* or ap*, and its IPv4 address.
 */
public class DAWiFiHotSpotUtil {

    /**
     * @return the IPv4 address of the hotspot interface, or null when there is none
     */
    public static InetAddress getSelfIpAddress() {
        try {
            // Interfaces are tried in the order the system lists them and the first match wins, so
            // when two interfaces match, the earlier one is used.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = networkInterface.getName();
                // The prefix test is a plain startsWith, so any name that begins with wlan, swlan
                // or ap passes, for example ap0 or wlan1.
                if (!networkInterface.isUp() || networkInterface.isLoopback()
                        || !(name.startsWith("wlan") || name.startsWith("swlan") || name.startsWith("ap"))) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped; an interface with no IPv4 address lets the
                    // search go on to the next interface.
                    if (address instanceof Inet4Address) {
                        return address;
                    }
                }
            }
        } catch (SocketException e) {
            // An unreadable interface list ends the search and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return the broadcast address of the interface that holds the given address, or null
     */
    public static InetAddress getBroadcast(InetAddress address) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);
            if (networkInterface != null) {
                for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                    if (address.equals(interfaceAddress.getAddress())) {
                        return interfaceAddress.getBroadcast();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isHotSpotNetworkAvailable(Context context) {
        // True exactly when getSelfIpAddress finds an address, so every call does a full interface
        // scan.
        return getSelfIpAddress() != null;
    }
}
