package com.netease.ntunisdk.unifix_hotfix_library.mffix.utils;

/**
 * Hands out the stub service slots that stand in for services new in a patch.
 */
public class ServiceProvider extends ComponentProvider {
    public static final String TYPE = "service";
    private static ServiceProvider sServiceProvider;

    public ServiceProvider() {
        sServiceProvider = this;
    }

    /** The provider of the current patch, for the stub services. */
    static ServiceProvider getServiceProvider() {
        return sServiceProvider;
    }

    @Override
    public String getComponentClass(String mode, int index) {
        if (index == -1) {
            return null;
        }
        return "com.netease.ntunisdk.unifix_hotfix_library.mffix.stub.StubService$StubService" + index;
    }
}
