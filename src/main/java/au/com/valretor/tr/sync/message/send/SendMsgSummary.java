package au.com.valretor.tr.sync.message.send;

import au.com.valretor.tr.AppSettings;
import au.com.valretor.tr.sync.SyncDataManager;

/**
 * Tells the peer this app's data id (empty when it has none) and how many new thoughts, updated
 * actions, updated projects and changed references follow.
 */
public class SendMsgSummary extends SendMsg {

    private final String mDataID;
    private final int mThoughts;
    private final int mActions;
    private final int mProjects;
    private final int mReferences;

    public SendMsgSummary(SyncDataManager dataMgr) {
        super(Type.SUMMARY);
        mDataID = AppSettings.getDataID();
        mThoughts = dataMgr.getNbrNewThoughts();
        mActions = dataMgr.getNbrUpdActions();
        mProjects = dataMgr.getNbrUpdProjects();
        mReferences = dataMgr.getSndReferenceList().size();
    }

    @Override
    void appendFields(StringBuilder sb) {
        appendField(sb, "DataID", mDataID);
        appendField(sb, "Thoughts", mThoughts);
        appendField(sb, "Actions", mActions);
        appendField(sb, "Projects", mProjects);
        appendField(sb, "References", mReferences);
    }

}
