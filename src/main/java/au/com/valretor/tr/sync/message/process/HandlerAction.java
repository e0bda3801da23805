/*
 * Passes each ACTION message from Processor to the SyncDataManager that all handlers share, which
 * adds it to the received actions.
 */
package au.com.valretor.tr.sync.message.process;

import au.com.valretor.tr.sync.SyncDataManager;
import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgAction;

class HandlerAction extends Handler<RecvMsg> {

    HandlerAction(SyncDataManager aData) {
        super(aData);
    }

    @Override
    void handle(RecvMsg aMsg) throws Exception {
        // A message tagged ACTION that is not a RecvMsgAction makes this cast throw
        // ClassCastException.
        data.addRecvMsgAction((RecvMsgAction)aMsg);
    }

}
