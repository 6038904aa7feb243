/*
 * networksInRange asks the held WifiManager for a scan but counts the results it already holds,
 * because startScan returns without waiting.
 */
package com.example.scanner;

import android.net.wifi.WifiManager;

/** Counts the Wi-Fi networks in range. */
public class WifiScanner {
    private final WifiManager wifi;

    public WifiScanner(WifiManager wifi) {
        this.wifi = wifi;
    }

    public int networksInRange() {
        wifi.startScan();
        return wifi.getScanResults().size();
    }
}
