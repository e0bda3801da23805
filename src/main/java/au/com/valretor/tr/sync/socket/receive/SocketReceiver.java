package au.com.valretor.tr.sync.socket.receive;

import au.com.valretor.tr.sync.SyncConstants;
import au.com.valretor.tr.sync.exception.ReceiveException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Reads messages from a socket. Each message is UTF-8 text ended by SyncConstants.ETX, and its
 * text may be at most SyncConstants.MAX_MSG_SIZE bytes.
 */
public class SocketReceiver implements ISocketReceiver {

    private static final int ETX = SyncConstants.ETX.charAt(0);

    private final InputStream mInput;

    public SocketReceiver(Socket socket) throws IOException {
        mInput = new BufferedInputStream(socket.getInputStream());
    }

    /**
     * In UTF-8 the ETX byte occurs only as ETX itself, so the bytes can be split before decoding.
     */
    @Override
    public String recv() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = mInput.read()) != ETX) {
            if (b < 0) {
                throw new ReceiveException("The connection was closed before the message ended.");
            }
            if (bytes.size() >= SyncConstants.MAX_MSG_SIZE) {
                throw new ReceiveException("Received message is longer than "
                        + SyncConstants.MAX_MSG_SIZE + " bytes.");
            }
            bytes.write(b);
        }
        return bytes.toString(SyncConstants.ENCODING);
    }

}
