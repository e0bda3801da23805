package au.com.valretor.tr.sync.message.send;

import au.com.valretor.tr.sync.SyncConstants;
import au.com.valretor.tr.sync.SyncUtils;

import java.util.Date;

/**
 * A message to the peer. Its text is the code followed by each field as name and value, all
 * ended by "|", for example "NEXTTOPIC|" or "HANDSHAKE|Version|2.1.0|". The NEXT* requests,
 * GOODBYE and CANCEL carry no fields; the subclasses add theirs.
 */
public class SendMsg {

    public final Type type;

    public enum Type {
        HANDSHAKE,
        SUMMARY,
        NEWTHOUGHT,
        UPDACTION,
        UPDPROJECT,
        REFERENCE,
        NEXTTOPIC,
        NEXTCONTEXT,
        NEXTTIME,
        NEXTENERGY,
        NEXTPRIORITY,
        NEXTACTION,
        NEXTPROJECT,
        NEXTREFERENCE,
        GOODBYE,
        CANCEL
    }

    public SendMsg(Type aType) {
        type = aType;
    }

    /**
     * The message text without its ETX, which the socket sender adds.
     */
    String getText() {
        StringBuilder sb = new StringBuilder(type.name()).append(SyncConstants.DELIM);
        appendFields(sb);
        return sb.toString();
    }

    /**
     * Appends this message's fields in their fixed order; a message without fields adds none.
     */
    void appendFields(StringBuilder sb) {
    }

    /**
     * Appends "Name|Value|". A null value is sent empty, and the value is escaped so that it
     * holds no raw "|" or ETX.
     */
    static void appendField(StringBuilder sb, String name, Object value) {
        sb.append(name).append(SyncConstants.DELIM);
        if (value != null) {
            sb.append(SyncUtils.escape(value.toString()));
        }
        sb.append(SyncConstants.DELIM);
    }

    /**
     * Epoch milliseconds as yyyyMMdd, or null for null.
     */
    static String formatDate(Long ms) {
        return ms == null ? null : SyncConstants.DF_DATE.format(new Date(ms));
    }

}
