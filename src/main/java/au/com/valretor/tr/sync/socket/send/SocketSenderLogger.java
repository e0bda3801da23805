/*
 * Wraps another ISocketSender and writes each outgoing string to the Android debug log before
 * handing it on.
 */
package au.com.valretor.tr.sync.socket.send;

import android.util.Log;

/**
 * Logs each message before the wrapped sender sends it.
 */
public class SocketSenderLogger implements ISocketSender {

    private static final String TAG = "SocketSender";

    private final ISocketSender mSender;

    public SocketSenderLogger(ISocketSender sender) {
        mSender = sender;
    }

    @Override
    public void send(String msg) throws Exception {
        // Logging comes first, so a message is logged even when the wrapped send then fails.
        Log.d(TAG, "send: " + msg);
        mSender.send(msg);
    }

}
