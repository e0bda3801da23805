package au.com.valretor.tr.sync.socket.receive;

/**
 * Receives one whole message string at a time.
 */
public interface ISocketReceiver {

    /**
     * Blocks until the next message has arrived and returns it without its ETX.
     */
    String recv() throws Exception;

}
