package au.com.valretor.tr.sync.message.receive;

/**
 * Receives the next message from the peer.
 */
public interface IReceiver {

    /**
     * Returns the next message, which must be of one of the expected types; any other type
     * throws an exception whose message tells the user what went wrong.
     */
    RecvMsg recv(RecvMsg.Type... expected) throws Exception;

}
