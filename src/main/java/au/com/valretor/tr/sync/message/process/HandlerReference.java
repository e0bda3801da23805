/*
 * Passes each REFERENCE message from Processor to the SyncDataManager that all handlers share,
 * which adds it to the received references.
 */
package au.com.valretor.tr.sync.message.process;

import au.com.valretor.tr.sync.SyncDataManager;
import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgReference;

class HandlerReference extends Handler<RecvMsg> {

    HandlerReference(SyncDataManager aData) {
        super(aData);
    }

    @Override
    void handle(RecvMsg aMsg) throws Exception {
        // A message tagged REFERENCE that is not a RecvMsgReference makes this cast throw
        // ClassCastException.
        data.addRecvMsgReference((RecvMsgReference)aMsg);
    }

}
