/*
 * Browses the local network over multicast DNS with JmDNS for services of SERVICE_TYPE. JmDNS is
 * bound to the device's current WiFi IPv4 address. Any services found are stored for
 * ConnectManager to read after joining this thread. A multicast lock is held during the search so
 * that the WiFi stack delivers multicast packets, and it is released on both the failure and the
 * success path.
 */
package au.com.valretor.tr.sync.connect;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import au.com.valretor.tr.App;

import java.io.IOException;
import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * This class finds WiFi services offering TR Desktop.
 * It uses the JmDNS library.
 */
final class WifiServicesFinder extends Thread {

    private static final String TAG = "WiFiServiceFinder";
    private static final String SERVICE_TYPE = "_valretor._tcp.local.";
    private static final long TIMEOUT_MS = 5000;
    private WifiManager.MulticastLock mLock;

    /**
     * Left null when nothing is found rather than set to an empty array, because ConnectManager
     * checks only for null.
     */
    private ServiceInfo[] mFoundServices;

    ServiceInfo[] getFoundServices() {
        return mFoundServices;
    }

    @Override
    public void run() {
        mFoundServices = null;

        obtainLock();

        JmDNS jmdns;
        try {
            WifiManager manager = (WifiManager) App.context().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            int address = info.getIpAddress();
            // getIpAddress gives the address as an int. This turns it into dotted text, which
            // getByName parses without a name lookup.
            String hostName = Formatter.formatIpAddress(address);
            InetAddress inetAddress = InetAddress.getByName(hostName);
            jmdns = JmDNS.create(inetAddress);
        } catch (IOException ioe) {
            Log.e(TAG, "Could not create JmDNS.", ioe);
            releaseLock();
            return;
        }

        // Blocks for up to 5 s while service responses are collected.
        ServiceInfo[] services = jmdns.list(SERVICE_TYPE, TIMEOUT_MS);
        if ((services != null) && (services.length > 0)) {
            mFoundServices = services;
        }

        // The lock is released before closing JmDNS, so it is freed even if close fails.
        releaseLock();

        try {
            jmdns.close();
        } catch (Exception ex) {
            Log.e(TAG, "Could not close JmDNS.", ex);
        }
    }

    private void obtainLock() {
        WifiManager wifi;
        wifi = (WifiManager)App.context().getSystemService(Context.WIFI_SERVICE);
        mLock = wifi.createMulticastLock("");
        // With reference counting, each acquire needs exactly one release. Each run calls
        // releaseLock once, on whichever path it takes.
        mLock.setReferenceCounted(true);
        mLock.acquire();
    }

    private void releaseLock() {
        if (mLock != null) {
            mLock.release();
        }
    }

}
