package au.com.valretor.tr.sync.message.parse;

import au.com.valretor.tr.sync.message.receive.RecvMsg;

/**
 * Builds the messages that carry no fields (END, OK, FAILED, CANCEL, GOODBYE) from their type
 * alone.
 */
class ParserDefault {

    public ParserDefault() {
    }

    public RecvMsg getMsg(RecvMsg.Type type) {
        return new RecvMsg(type);
    }
}
