/*
 * Passes each ENERGY message from Processor to the SyncDataManager that all handlers share, which
 * adds it to the received energies.
 */
package au.com.valretor.tr.sync.message.process;

import au.com.valretor.tr.sync.SyncDataManager;
import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgEnergy;

class HandlerEnergy extends Handler<RecvMsg> {

    HandlerEnergy(SyncDataManager aData) {
        super(aData);
    }

    @Override
    void handle(RecvMsg aMsg) throws Exception {
        // A message tagged ENERGY that is not a RecvMsgEnergy makes this cast throw
        // ClassCastException.
        data.addRecvMsgEnergy((RecvMsgEnergy)aMsg);
    }

}
