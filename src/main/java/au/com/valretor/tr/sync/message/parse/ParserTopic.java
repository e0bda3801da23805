/*
 * Parses TOPIC messages carrying an ID and Title into a RecvMsgTopic, using ParserIdTitle's shared
 * pattern and un-escaping.
 */
package au.com.valretor.tr.sync.message.parse;

import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgTopic;

class ParserTopic extends ParserIdTitle {

    public ParserTopic() {
        super(RecvMsg.Type.TOPIC, "Topic");
    }

    @Override
    RecvMsg newMsg(long id, String title) {
        return new RecvMsgTopic(id, title);
    }
}
