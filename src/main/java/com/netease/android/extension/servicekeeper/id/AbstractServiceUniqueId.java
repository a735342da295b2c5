/*
 * Base for service ids: equality, hashing and the string form all combine the subclass's
 * getUniqueIdType with the name, so two separately built ids of one type and name act as one key.
 */
package com.netease.android.extension.servicekeeper.id;

import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.servicekeeper.keeper.IServiceKeeper;

import java.util.UUID;

/**
 * An id is its type plus its name; an id made without a name gets a random one, so it only equals
 * itself.
 */
public abstract class AbstractServiceUniqueId<ServiceKeeper extends IServiceKeeper> implements IServiceUniqueId<ServiceKeeper> {
    private final String name;

    public AbstractServiceUniqueId() {
        this(UUID.randomUUID().toString());
    }

    public AbstractServiceUniqueId(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rather than a class match, so ids of different subclasses count as equal when
        // their type and name match.
        if (!(o instanceof AbstractServiceUniqueId)) {
            return false;
        }
        AbstractServiceUniqueId<?> that = (AbstractServiceUniqueId<?>) o;
        // Types are compared by identity and names through ObjectExt.equals; two ids of one type,
        // both named "a", are equal even as separate objects.
        return getUniqueIdType() == that.getUniqueIdType() && ObjectExt.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two parts equals compares, so equal ids always land in the same hash
        // bucket.
        return ObjectExt.hash(getUniqueIdType(), name);
    }

    @Override
    public String toString() {
        // Prints type, a colon, then the name; a name "cfg" shows as its type followed by ":cfg".
        return getUniqueIdType() + ":" + name;
    }
}
