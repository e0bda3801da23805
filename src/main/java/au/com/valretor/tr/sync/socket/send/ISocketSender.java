package au.com.valretor.tr.sync.socket.send;

/**
 * Sends one whole message string at a time.
 */
public interface ISocketSender {

    /**
     * Sends the message, which is given without its ETX.
     */
    void send(String msg) throws Exception;

}
