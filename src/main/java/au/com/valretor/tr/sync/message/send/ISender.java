package au.com.valretor.tr.sync.message.send;

/**
 * Sends a message to the peer.
 */
public interface ISender {

    void send(SendMsg msg) throws Exception;

}
