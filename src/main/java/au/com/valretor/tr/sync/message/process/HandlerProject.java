/*
 * Passes each PROJECT message from Processor to the SyncDataManager that all handlers share, which
 * adds it to the received projects.
 */
package au.com.valretor.tr.sync.message.process;

import au.com.valretor.tr.sync.SyncDataManager;
import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgProject;

class HandlerProject extends Handler<RecvMsg> {

    HandlerProject(SyncDataManager aData) {
        super(aData);
    }

    @Override
    void handle(RecvMsg aMsg) throws Exception {
        // A message tagged PROJECT that is not a RecvMsgProject makes this cast throw
        // ClassCastException.
        data.addRecvMsgProject((RecvMsgProject)aMsg);
    }

}
