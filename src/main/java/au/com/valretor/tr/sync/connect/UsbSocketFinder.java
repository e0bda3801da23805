package au.com.valretor.tr.sync.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import au.com.valretor.tr.App;
import au.com.valretor.tr.sync.SyncConstants;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * This class attempts to establish an incoming USB connection from the TR Desktop application.
 * This class is used by ConnectManager.
 */
final class UsbSocketFinder extends Thread {

    private static final String TAG = "UsbSocketFinder";
    private static final int TIMEOUT_MS = 5000;
    private Socket mSocket;

    /**
     * Gets the found socket.
     * @return Found Socket.
     */
    Socket getFoundSocket() {
        return mSocket;
    }

    /**
     * Listens for a single incoming connection and gives up after TIMEOUT_MS. The accepted socket
     * is handed to the caller through getFoundSocket and is not closed here.
     */
    @Override
    public void run() {
        // Reset so that a repeated run never reports an earlier socket.
        mSocket = null;

        Socket socket = null;
        ServerSocket server = null;

        try {
            server = new ServerSocket(getPort());
            server.setSoTimeout(TIMEOUT_MS);
            socket = server.accept();
        } catch (SocketTimeoutException ste) {
            Log.d(TAG, "USB: Connection attempt has timed out.", ste);
        } catch (IOException ioe) {
            Log.e(TAG, "USB: IOException." + ioe);
        } finally {
            // Closing the listening socket stops further connections but leaves an already
            // accepted socket open.
            close(server);
        }

        if (socket == null) {
            Log.d(TAG, "USB: Not Connected!");
        } else {
            Log.d(TAG, "USB: Connected!");
            mSocket = socket;
        }
    }

    /**
     * Get the configured USB port number.
     * @return Port number.
     */
    private int getPort() {
        Context context = App.context();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String portStr = prefs.getString("pref_sync_usb_port", "");
        int port;
        try {
             port = Integer.parseInt(portStr);
            // Only the dynamic/private range 49152-65535 is accepted. A missing, non-numeric or
            // out-of-range value falls back to the default port, e.g. "8080" gives 64642.
            if (port < 49152 || port > 65535) port = SyncConstants.DEF_SYNC_USB_PORT;
        } catch (NumberFormatException nfe) {
            port = SyncConstants.DEF_SYNC_USB_PORT;
        }
        return port;
    }

    /**
     * Close the provided server socket.
     * @param serverSocket The server socket.
     */
    private void close(ServerSocket serverSocket) {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ioe) {
                Log.e(TAG, "USB: Cannot close server socket." + ioe);
            }
        }
    }

}
