/*
 * Keeps a registry of service ticks in a concurrent map keyed by the unique id each tick reports.
 * register adds a tick and rejects a second tick with an equal id. The obtain methods read the map
 * by id, either throwing or returning null when nothing is found, or scan it by name. unregister
 * removes by id, and destroy empties the map. Lookups by id depend on the id type's equals and
 * hashCode.
 */
package com.netease.android.extension.servicekeeper.keeper;

import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;
import com.netease.android.extension.servicekeeper.service.IServiceTick;
import com.netease.android.extension.util.ELog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractServiceKeeper<
        ServiceUniqueId extends IServiceUniqueId,
        ServiceTick extends IServiceTick
        > implements IServiceKeeper<ServiceUniqueId, ServiceTick> {


    private IServiceKeeperController serviceKeeperController;
    /**
     * Shared by every lookup and by register and unregister; ConcurrentHashMap's atomic
     * putIfAbsent means that when two registrations of equal ids race, only one succeeds.
     */
    private ConcurrentHashMap<ServiceUniqueId, ServiceTick> services = new ConcurrentHashMap<ServiceUniqueId, ServiceTick>();

    @Override
    public void initialize() {
    }

    @Override
    public void injectServiceKeeperController(IServiceKeeperController serviceKeeperController) {
        this.serviceKeeperController = serviceKeeperController;
    }

    @Override
    public ServiceTick obtainService(ServiceUniqueId serviceUniqueId) throws SDKServiceKeeperException {
        return getServiceOrThrow(serviceUniqueId, "obtainService");
    }

    /**
     * The exception message names the concrete keeper class, the calling method and the id; a null
     * id reaches ConcurrentHashMap.get, which throws NullPointerException.
     */
    protected ServiceTick getServiceOrThrow(ServiceUniqueId serviceUniqueId, String methodName) throws SDKServiceKeeperException {
        ServiceTick serviceTick = services.get(serviceUniqueId);
        if (serviceTick == null) {
            throw new SDKServiceKeeperException(
                    "[" + this.getClass().getSimpleName()
                            + "]" + methodName + " error: "
                            + "can not found serviceTick uniqueId " + serviceUniqueId + "!"
            );
        }
        return serviceTick;
    }

    @Override
    public ServiceTick obtainServiceOrNull(ServiceUniqueId serviceUniqueId) {
        return getServiceOrNull(serviceUniqueId);
    }

    protected ServiceTick getServiceOrNull(ServiceUniqueId serviceUniqueId) {
        return services.get(serviceUniqueId);
    }

    @Override
    public ServiceTick obtainServiceOrNull(String serviceUniqueIdName) {
        return getServiceOrNull(serviceUniqueIdName);
    }

    /**
     * Linear scan comparing each id's getName with the given name; the first match in the map's
     * iteration order is returned, so with two ids sharing a name the result is not fixed, and no
     * match gives null.
     */
    protected ServiceTick getServiceOrNull(String serviceUniqueIdName) {
        for (Map.Entry<ServiceUniqueId, ServiceTick> entry : services.entrySet()) {
            if (ObjectExt.isEquals(entry.getKey().getName(), serviceUniqueIdName)) {
                return entry.getValue();
            }
        }
        return null;
    }


    @Override
    public ServiceTick register(ServiceTick serviceTick)
            throws SDKServiceKeeperException {
        IServiceUniqueId serviceUniqueId = serviceTick.getUniqueId();
        // On a clash putIfAbsent keeps the existing entry, so the first registration wins, the new
        // tick is not stored, and the non-null result triggers the exception.
        ServiceTick repeat = services.putIfAbsent((ServiceUniqueId) serviceUniqueId, serviceTick);
        if (repeat != null) {
            throw new SDKServiceKeeperException(
                    "[" + this.getClass().getSimpleName()
                            + "]Error: "
                            + "Duplicate services uniqueId named " + serviceUniqueId + " to register !");
        }
        if (ELog.showLog()) {
            ELog.i("[" + this.getClass().getSimpleName() + "]---> register"
                    + ", service uniqueId: " + serviceUniqueId
                    + ", service: " + serviceTick.getClass().getSimpleName());
        }
        return serviceTick;
    }


    @Override
    public ServiceTick unregister(ServiceTick serviceTick) throws SDKServiceKeeperException {
        // Removal goes by id, so any tick whose id equals a registered one's removes that entry,
        // even if it is a different instance.
        ServiceUniqueId uniqueId = (ServiceUniqueId) serviceTick.getUniqueId();
        return unregister(uniqueId);
    }

    @Override
    public ServiceTick unregister(ServiceUniqueId uniqueId) throws SDKServiceKeeperException {
        // An unknown id returns null without throwing or logging.
        IServiceTick remove = services.remove(uniqueId);
        if (remove != null && ELog.showLog()) {
            ELog.i("[ServiceKeeper]---> unregister"
                    + ", service uniqueId: " + uniqueId
                    + ", service: " + remove.getClass().getSimpleName());
        }
        return (ServiceTick)remove;
    }

    @Override
    public void destroy() {
        services.clear();
    }

}
