package au.com.valretor.tr.sync.message.send;

import au.com.valretor.tr.sync.SyncConstants;

/**
 * Opens the exchange with the sync version this app speaks.
 */
public class SendMsgHandshake extends SendMsg {

    private final String mVersion;

    public SendMsgHandshake(String version) {
        super(Type.HANDSHAKE);
        mVersion = version;
    }

    @Override
    void appendFields(StringBuilder sb) {
        appendField(sb, SyncConstants.FIELD_VERSION, mVersion);
    }

}
