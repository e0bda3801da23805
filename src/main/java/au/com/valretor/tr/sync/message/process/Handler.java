package au.com.valretor.tr.sync.message.process;

import au.com.valretor.tr.sync.SyncDataManager;

/**
 * Hands one kind of received message to the sync data manager.
 */
abstract class Handler<T> {

    protected final SyncDataManager data;

    Handler(SyncDataManager aData) {
        data = aData;
    }

    abstract void handle(T aMsg) throws Exception;

}
