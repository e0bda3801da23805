/*
 * Parses PRIORITY messages carrying an ID and Title into a RecvMsgPriority, using ParserIdTitle's
 * shared pattern and un-escaping.
 */
package au.com.valretor.tr.sync.message.parse;

import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgPriority;

class ParserPriority extends ParserIdTitle {

    public ParserPriority() {
        super(RecvMsg.Type.PRIORITY, "Priority");
    }

    @Override
    RecvMsg newMsg(long id, String title) {
        return new RecvMsgPriority(id, title);
    }
}
