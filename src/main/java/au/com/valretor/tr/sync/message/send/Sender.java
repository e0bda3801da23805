package au.com.valretor.tr.sync.message.send;

import au.com.valretor.tr.sync.socket.send.ISocketSender;

/**
 * Turns messages into their text and hands it to a socket sender, which frames it.
 */
public class Sender implements ISender {

    private final ISocketSender mSocketSender;

    public Sender(ISocketSender socketSender) {
        mSocketSender = socketSender;
    }

    @Override
    public void send(SendMsg msg) throws Exception {
        mSocketSender.send(msg.getText());
    }

}
