/*
 * Parses TIME messages carrying an ID and Title into a RecvMsgTime, using ParserIdTitle's shared
 * pattern and un-escaping.
 */
package au.com.valretor.tr.sync.message.parse;

import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgTime;

class ParserTime extends ParserIdTitle {

    public ParserTime() {
        super(RecvMsg.Type.TIME, "Time");
    }

    @Override
    RecvMsg newMsg(long id, String title) {
        return new RecvMsgTime(id, title);
    }
}
