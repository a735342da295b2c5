/*
 * Typed id for an observable service whose events are Emit values. The type parameter ties the id,
 * its subscribers and the sent values together at compile time.
 */
package com.netease.android.extension.servicekeeper.service.observable;

import com.netease.android.extension.servicekeeper.id.AbstractServiceUniqueId;
import com.netease.android.extension.servicekeeper.id.ServiceUniqueIdType;

public class ObservableServiceUniqueId<Emit> extends AbstractServiceUniqueId<IObservableServiceKeeper> {

    public ObservableServiceUniqueId() {
        super();
    }

    public ObservableServiceUniqueId(String record) {
        super(record);
    }

    /**
     * Reports OBSERVABLE_SERVICE_UNIQUE_ID, which has no entry in MessageController's handler
     * table.
     */
    @Override
    public ServiceUniqueIdType getUniqueIdType() {
        return ServiceUniqueIdType.OBSERVABLE_SERVICE_UNIQUE_ID;
    }

}
