package au.com.valretor.tr.sync.message.send;

import au.com.valretor.tr.model.Thought;

/**
 * A thought collected on the phone. It has no id on the peer yet, so none is sent.
 */
public class SendMsgNewThought extends SendMsg {

    public final Thought thought;

    public SendMsgNewThought(Thought aThought) {
        super(Type.NEWTHOUGHT);
        thought = aThought;
    }

    @Override
    void appendFields(StringBuilder sb) {
        appendField(sb, "Title", thought.title);
        appendField(sb, "Notes", thought.notes);
        appendField(sb, "TopicID", thought.topicId);
    }

}
