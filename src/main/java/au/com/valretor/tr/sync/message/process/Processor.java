/*
 * Routes each received message to the handler for its type, and every handler writes into the one
 * SyncDataManager passed to the constructor. The constructor builds the type-to-handler table
 * once; process then looks up one handler for each message and calls it.
 */
package au.com.valretor.tr.sync.message.process;

import au.com.valretor.tr.sync.SyncDataManager;
import au.com.valretor.tr.sync.exception.ProcessException;
import au.com.valretor.tr.sync.message.receive.RecvMsg;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class Processor implements IProcessor {

    private final static String MSG_NO_HANDLER = "No handler found for received message code: ";
    /**
     * Holds nine of the fifteen types; HANDSHAKE, END, OK, FAILED, CANCEL and GOODBYE have no
     * entry.
     */
    private final Map<RecvMsg.Type, Handler<RecvMsg>> handlerMap;

    public Processor(SyncDataManager aData) {
        EnumMap<RecvMsg.Type, Handler<RecvMsg>> map;
        map = new EnumMap<RecvMsg.Type, Handler<RecvMsg>>(RecvMsg.Type.class);
        map.put(RecvMsg.Type.SUMMARY, new HandlerSummary(aData));
        map.put(RecvMsg.Type.ACTION, new HandlerAction(aData));
        map.put(RecvMsg.Type.PROJECT, new HandlerProject(aData));
        map.put(RecvMsg.Type.TOPIC, new HandlerTopic(aData));
        map.put(RecvMsg.Type.CONTEXT, new HandlerContext(aData));
        map.put(RecvMsg.Type.ENERGY, new HandlerEnergy(aData));
        map.put(RecvMsg.Type.PRIORITY, new HandlerPriority(aData));
        map.put(RecvMsg.Type.TIME, new HandlerTime(aData));
        map.put(RecvMsg.Type.REFERENCE, new HandlerReference(aData));
        // The read-only wrapper keeps the table from changing after construction.
        handlerMap = Collections.unmodifiableMap(map);
    }

    @Override
    public void process(RecvMsg aRecvMsg) throws Exception {
        if (aRecvMsg == null) {
            throw new ProcessException("Message to process is null.");
        }
        Handler<RecvMsg> handler = handlerMap.get(aRecvMsg.type);
        // A type with no entry, such as OK, ends in a ProcessException that names its code.
        if (handler == null) {
            throw new ProcessException(MSG_NO_HANDLER + aRecvMsg.type.toCode());
        }
        // Any exception from the handler, including a failed cast, reaches the caller unchanged.
        handler.handle(aRecvMsg);
    }

}
