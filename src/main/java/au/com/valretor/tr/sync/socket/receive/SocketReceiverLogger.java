/*
 * Wraps another ISocketReceiver and writes each string it returns to the Android debug log before
 * passing it on.
 */
package au.com.valretor.tr.sync.socket.receive;

import android.util.Log;

/**
 * Logs each message that the wrapped receiver returns.
 */
public class SocketReceiverLogger implements ISocketReceiver {

    private static final String TAG = "SocketReceiver";

    private final ISocketReceiver mReceiver;

    public SocketReceiverLogger(ISocketReceiver receiver) {
        mReceiver = receiver;
    }

    @Override
    public String recv() throws Exception {
        // A read that throws propagates before logging, so failed reads leave no log line.
        String msg = mReceiver.recv();
        Log.d(TAG, "recv: " + msg);
        return msg;
    }

}
