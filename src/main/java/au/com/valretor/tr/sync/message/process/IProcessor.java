package au.com.valretor.tr.sync.message.process;

import au.com.valretor.tr.sync.message.receive.RecvMsg;

/**
 * Applies a received message to the sync data.
 */
public interface IProcessor {

    void process(RecvMsg aRecvMsg) throws Exception;

}
