/*
 * Passes each TOPIC message from Processor to the SyncDataManager that all handlers share, which
 * adds it to the received topics.
 */
package au.com.valretor.tr.sync.message.process;

import au.com.valretor.tr.sync.SyncDataManager;
import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgTopic;

class HandlerTopic extends Handler<RecvMsg> {

    HandlerTopic(SyncDataManager aData) {
        super(aData);
    }

    @Override
    void handle(RecvMsg aMsg) throws Exception {
        // A message tagged TOPIC that is not a RecvMsgTopic makes this cast throw
        // ClassCastException.
        data.addRecvMsgTopic((RecvMsgTopic)aMsg);
    }

}
