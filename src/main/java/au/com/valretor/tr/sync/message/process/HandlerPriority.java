/*
 * Passes each PRIORITY message from Processor to the SyncDataManager that all handlers share,
 * which adds it to the received priorities.
 */
package au.com.valretor.tr.sync.message.process;

import au.com.valretor.tr.sync.SyncDataManager;
import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgPriority;

class HandlerPriority extends Handler<RecvMsg> {

    HandlerPriority(SyncDataManager aData) {
        super(aData);
    }

    @Override
    void handle(RecvMsg aMsg) throws Exception {
        // A message tagged PRIORITY that is not a RecvMsgPriority makes this cast throw
        // ClassCastException.
        data.addRecvMsgPriority((RecvMsgPriority)aMsg);
    }

}
