/*
 * A service whose sync method turns Wi-Fi on, disables the given saved network and returns the
 * IMEI, the device serial and the entry count of backup.zip joined into one string.
 */
package com.example.sample;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import java.io.IOException;
import java.util.zip.ZipFile;

public class SyncService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    String sync(WifiManager wifi, TelephonyManager phone, int networkId) throws IOException {
        wifi.setWifiEnabled(true);
        wifi.disableNetwork(networkId);
        // The relative name resolves against the working directory, and try-with-resources closes
        // the archive even when getImei or getSerial throws.
        try (ZipFile backup = new ZipFile("backup.zip")) {
            return phone.getImei() + Build.getSerial() + backup.size();
        }
    }
}
