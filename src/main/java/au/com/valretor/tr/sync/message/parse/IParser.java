package au.com.valretor.tr.sync.message.parse;

import au.com.valretor.tr.sync.message.receive.RecvMsg;

/**
 * Turns one received message string (without its ETX) into a RecvMsg.
 */
public interface IParser {

    RecvMsg parse(String string) throws Exception;

}
