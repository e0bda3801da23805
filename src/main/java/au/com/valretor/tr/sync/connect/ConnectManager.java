/*
 * Finds a ready sync connection on its own thread and reports it to listeners. It starts a USB
 * socket finder and a WiFi service finder as the user's preferences allow, so both search at once.
 * It then waits on USB first and WiFi second. Exactly one property change event fires per run: the
 * socket under PROP_SOCKET, the services array under PROP_SERVICES, or true under PROP_NOT_FOUND.
 * Listeners must be added before start(), and they are called on this thread.
 */
package au.com.valretor.tr.sync.connect;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import au.com.valretor.tr.App;
import au.com.valretor.tr.sync.WiFiHelper;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.Socket;

import javax.jmdns.ServiceInfo;

/**
 * This class manages the finding of a ready to sync connection.
 * A connection could be either USB or WiFi.
 * If an incoming USB connection is found, that is the preferred connection.
 * If no incoming USB connection is found, a WiFi connection is searched for.
 */
public final class ConnectManager extends Thread {

    private static final String TAG = "ConnectManager";
    /**
     * These are event names: listeners tell the three outcomes apart by getPropertyName().
     */
    public static final String PROP_SOCKET = "found.usb.socket";
    public static final String PROP_SERVICES = "found.wifi.services";
    public static final String PROP_NOT_FOUND = "not.found";
    // property change support
    private final PropertyChangeSupport mPcs = new PropertyChangeSupport(this);
    /**
     * Each finder stays null when its transport is off, and the null checks after the starts rely
     * on that.
     */
    private WifiServicesFinder mWifiThread;
    private UsbSocketFinder mUsbThread;

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        mPcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        mPcs.removePropertyChangeListener(listener);
    }

    @Override
    public void run() {
        Log.d(TAG, "run()");

        Socket socket;
        ServiceInfo[] services;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.context());
        // Both preferences default to false, so with nothing set no finder starts and the run goes
        // straight to not-found.
        boolean usb = prefs.getBoolean("pref_sync_via_usb", false);
        boolean wifi = prefs.getBoolean("pref_sync_via_wifi", false);

        if (usb) {
            mUsbThread = new UsbSocketFinder();
            mUsbThread.start();
        }
        // WiFi is searched only while the device is actually connected to WiFi.
        if (wifi && WiFiHelper.isWiFiConnected()) {
            mWifiThread = new WifiServicesFinder();
            mWifiThread.start();
        }

        if (mUsbThread != null)
        {
            try {
                // Waits at most 5 s. A socket accepted after the wait ends is not seen here.
                mUsbThread.join(5000);
            } catch (InterruptedException ex) {
                Log.d(TAG, "TIMEOUT on join USB connection finder thread.");
            }
            socket = mUsbThread.getFoundSocket();
            if (socket != null) {
                Log.d(TAG, "USB connection found.");
                // USB takes priority: once a socket is found, any WiFi result is ignored and the
                // WiFi thread is not waited on.
                mPcs.firePropertyChange(PROP_SOCKET, null, socket);
                return;
            }
        }
        if (mWifiThread != null) {
            try {
                // Up to 10 s more, counted after the USB wait, so the WiFi search may have had
                // that extra time too.
                mWifiThread.join(10000);
            } catch (InterruptedException ex) {
                Log.d(TAG, "TIMEOUT on join WiFi connection finder thread.");
            }
            services = mWifiThread.getFoundServices();
            if (services != null) {
                Log.d(TAG, "WiFi sync services found.");
                mPcs.firePropertyChange(PROP_SERVICES, null, services);
                return;
            }
        }
        // Reached when neither transport is enabled or neither finder produced a result.
        mPcs.firePropertyChange(PROP_NOT_FOUND, null, true);
        Log.d(TAG, "No connection found.");
    }

}
