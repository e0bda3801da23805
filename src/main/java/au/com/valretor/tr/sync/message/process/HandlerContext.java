/*
 * Passes each CONTEXT message from Processor to the SyncDataManager that all handlers share, which
 * adds it to the received contexts.
 */
package au.com.valretor.tr.sync.message.process;

import au.com.valretor.tr.sync.SyncDataManager;
import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgContext;

class HandlerContext extends Handler<RecvMsg> {

    HandlerContext(SyncDataManager aData) {
        super(aData);
    }

    @Override
    void handle(RecvMsg aMsg) throws Exception {
        // A message tagged CONTEXT that is not a RecvMsgContext makes this cast throw
        // ClassCastException.
        data.addRecvMsgContext((RecvMsgContext)aMsg);
    }

}
