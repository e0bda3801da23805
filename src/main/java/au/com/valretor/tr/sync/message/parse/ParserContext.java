/*
 * Parses CONTEXT messages carrying an ID and Title into a RecvMsgContext, using ParserIdTitle's
 * shared pattern and un-escaping.
 */
package au.com.valretor.tr.sync.message.parse;

import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgContext;

class ParserContext extends ParserIdTitle {

    public ParserContext() {
        super(RecvMsg.Type.CONTEXT, "Context");
    }

    @Override
    RecvMsg newMsg(long id, String title) {
        return new RecvMsgContext(id, title);
    }
}
