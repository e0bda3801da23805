package au.com.valretor.tr.sync.socket.send;

import au.com.valretor.tr.sync.SyncConstants;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Writes messages to a socket as UTF-8 text ended by SyncConstants.ETX. A message whose text is
 * longer than SyncConstants.MAX_MSG_SIZE bytes is refused, as the receiving side would refuse it.
 */
public class SocketSender implements ISocketSender {

    private final OutputStream mOutput;

    public SocketSender(Socket socket) throws IOException {
        mOutput = new BufferedOutputStream(socket.getOutputStream());
    }

    @Override
    public void send(String msg) throws Exception {
        byte[] bytes = msg.getBytes(SyncConstants.ENCODING);
        if (bytes.length > SyncConstants.MAX_MSG_SIZE) {
            throw new IOException("Message to send is longer than "
                    + SyncConstants.MAX_MSG_SIZE + " bytes.");
        }
        mOutput.write(bytes);
        mOutput.write(SyncConstants.ETX.getBytes(SyncConstants.ENCODING));
        mOutput.flush();
    }

}
