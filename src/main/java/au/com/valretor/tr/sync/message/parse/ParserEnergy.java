/*
 * Parses ENERGY messages carrying an ID and Title into a RecvMsgEnergy, using ParserIdTitle's
 * shared pattern and un-escaping.
 */
package au.com.valretor.tr.sync.message.parse;

import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgEnergy;

class ParserEnergy extends ParserIdTitle {

    public ParserEnergy() {
        super(RecvMsg.Type.ENERGY, "Energy");
    }

    @Override
    RecvMsg newMsg(long id, String title) {
        return new RecvMsgEnergy(id, title);
    }
}
