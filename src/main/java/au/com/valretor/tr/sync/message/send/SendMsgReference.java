package au.com.valretor.tr.sync.message.send;

import au.com.valretor.tr.model.Reference;

/**
 * A reference inserted, updated or deleted on the phone, with its change as a one-letter code.
 */
public class SendMsgReference extends SendMsg {

    public final Reference reference;

    public SendMsgReference(Reference aReference) {
        super(Type.REFERENCE);
        reference = aReference;
    }

    /**
     * "D" when deleted, else "I" when inserted (an insert later updated is still new to the
     * peer), else "U". Only dirty references are sent, so "U" means updated.
     */
    public String getChange() {
        if (reference.isDeleted()) {
            return "D";
        }
        return reference.isInserted() ? "I" : "U";
    }

    @Override
    void appendFields(StringBuilder sb) {
        appendField(sb, "ID", reference.id);
        appendField(sb, "TopicID", reference.topicId);
        appendField(sb, "Title", reference.title);
        appendField(sb, "Notes", reference.notes);
        appendField(sb, "Change", getChange());
    }

}
