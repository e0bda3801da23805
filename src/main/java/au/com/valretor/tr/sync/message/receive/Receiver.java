/*
 * Reads one string from the socket receiver, parses it, and returns it only if its type is among
 * those the caller expects.
 */
package au.com.valretor.tr.sync.message.receive;

import au.com.valretor.tr.sync.exception.ReceiveException;
import au.com.valretor.tr.sync.message.parse.Parser;
import au.com.valretor.tr.sync.socket.receive.ISocketReceiver;

import java.util.Arrays;

/**
 * Reads message strings from a socket receiver and parses them into messages.
 */
public class Receiver implements IReceiver {

    private final ISocketReceiver mSocketReceiver;
    private final Parser mParser = new Parser();

    public Receiver(ISocketReceiver socketReceiver) {
        mSocketReceiver = socketReceiver;
    }

    @Override
    public RecvMsg recv(RecvMsg.Type... expected) throws Exception {
        // Exceptions from the socket read or from the parser propagate unchanged.
        RecvMsg msg = mParser.parse(mSocketReceiver.recv());
        // If no expected types are given, this loop never returns, so every message ends in an
        // exception.
        for (RecvMsg.Type type : expected) {
            if (msg.type == type) {
                return msg;
            }
        }
        // CANCEL and FAILED from the peer get their own messages for the user. Any other unwanted
        // type gets a message naming its code and the expected types.
        switch (msg.type) {
            case CANCEL:
                throw new ReceiveException("The sync was cancelled on the desktop.");
            case FAILED:
                throw new ReceiveException("The sync failed on the desktop.");
            default:
                throw new ReceiveException("Unexpected message received: " + msg.type.toCode()
                        + ", expected: " + Arrays.toString(expected));
        }
    }

}
