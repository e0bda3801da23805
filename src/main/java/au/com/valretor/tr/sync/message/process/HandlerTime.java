/*
 * Passes each TIME message from Processor to the SyncDataManager that all handlers share, which
 * adds it to the received times.
 */
package au.com.valretor.tr.sync.message.process;

import au.com.valretor.tr.sync.SyncDataManager;
import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgTime;

class HandlerTime extends Handler<RecvMsg> {

    HandlerTime(SyncDataManager aData) {
        super(aData);
    }

    @Override
    void handle(RecvMsg aMsg) throws Exception {
        // A message tagged TIME that is not a RecvMsgTime makes this cast throw
        // ClassCastException.
        data.addRecvMsgTime((RecvMsgTime)aMsg);
    }

}
