/*
 * Copies the eight item counts and the data ID from a SUMMARY message into the SyncDataManager
 * that all handlers share. Processor calls it for each SUMMARY message, so a later summary
 * overwrites every value an earlier one set.
 */
package au.com.valretor.tr.sync.message.process;

import au.com.valretor.tr.sync.SyncDataManager;
import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgSummary;

class HandlerSummary extends Handler<RecvMsg> {

  HandlerSummary(SyncDataManager aData) {
    super(aData);
  }

  @Override
  void handle(RecvMsg aMsg) throws Exception {
    // A message tagged SUMMARY that is not a RecvMsgSummary makes this cast throw
    // ClassCastException.
    RecvMsgSummary summary = (RecvMsgSummary)aMsg;
    data.setNbrActions(summary.nActions);
    data.setNbrProjects(summary.nProjects);
    data.setNbrContexts(summary.nContexts);
    data.setNbrEnergies(summary.nEnergies);
    data.setNbrPriorities(summary.nPriorities);
    data.setNbrReferences(summary.nReferences);
    data.setNbrTimes(summary.nTimes);
    data.setNbrTopics(summary.nTopics);
    data.setDataID(summary.dataID);
  }

}
