/*
 * A placeholder Service that stands in for the service class named in the intent's
 * "target_service" extra. On the first bind or start command, it loads that class and attaches it
 * by reflection, using ImportantVariables' attach method and framework objects. It then calls the
 * real service's onCreate and forwards onBind, onStartCommand, onUnbind and onDestroy to it.
 * onCreate fetches the ServiceProvider by reflection, and onDestroy uses it to free the slot tied
 * to the real service's class name. The eight empty nested subclasses give distinct component
 * classes that share this logic.
 */
package com.netease.ntunisdk.unifix_hotfix_library.mffix.stub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.netease.ntunisdk.unifix_hotfix_library.mffix.utils.ImportantVariables;
import com.netease.ntunisdk.unifix_hotfix_library.mffix.utils.ServiceProvider;
import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

import java.lang.reflect.Method;

public class StubService extends Service {
    private static final String TAG = "StubService";

    /**
     * Empty subclasses: each one is its own component class with the same forwarding logic, so
     * each can host a different real service.
     */
    public static class StubService0 extends StubService {}

    public static class StubService1 extends StubService {}

    public static class StubService2 extends StubService {}

    public static class StubService3 extends StubService {}

    public static class StubService4 extends StubService {}

    public static class StubService5 extends StubService {}

    public static class StubService6 extends StubService {}

    public static class StubService7 extends StubService {}

    /**
     * The real service this stub drives. It stays null until createRealService succeeds and
     * remains null when creation fails, so every later onBind or onStartCommand tries again.
     */
    private Service realService;

    private String targetServiceName;


    /**
     * Set in onCreate by reflection; onDestroy uses it to release the slot held under the real
     * service's class name.
     */
    private ServiceProvider serviceProvider;


    /**
     * Instantiates class serviceClassName with its no-arg constructor, attaches it with
     * componentClassName as the class name, and calls onCreate. Returns null when attaching or
     * creating fails, so callers never get a service that was never attached.
     */
    public Service createRealService(String serviceClassName, String componentClassName) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        LogUtil.i("StubService", "real createRealService");
        // The target class needs an accessible no-arg constructor. Loading and instantiation
        // errors are thrown to the caller, not caught by the block below.
        Service service = (Service) Class.forName(serviceClassName).newInstance();
        boolean created = false;
        try {
            // ImportantVariables is found by name and getInstance is invoked statically with this
            // stub's class loader. The first such call in the process fixes the loader that the
            // singleton uses.
            ImportantVariables importantVariables = (ImportantVariables) Class.forName("com.netease.ntunisdk.unifix_hotfix_library.mffix.utils.ImportantVariables")
                    .getDeclaredMethod("getInstance", ClassLoader.class).invoke(null, getClassLoader());
            if (importantVariables != null) {
                // attach gives the bare instance its context, the ActivityThread, a component
                // name, the application-thread token, the Application and the activity manager,
                // all before onCreate. The component name passed is the stub's own class, taken
                // from the intent.
                importantVariables.attach.invoke(service, getApplicationContext(), importantVariables.sCurrentActivityThread, componentClassName, importantVariables.token, getApplication(), importantVariables.iActivityManager);
                service.onCreate();
                created = true;
            } else {
                LogUtil.e("StubService", "instance is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("StubService", "createRealService exception " + e.getMessage());
        }
        if (!created) {
            LogUtil.e("StubService", "createRealService failed ");
            return null;
        }
        return service;
    }


    /**
     * Reads the target class from the "target_service" extra and builds the real service. Without
     * that extra it returns quietly and realService stays null. An empty value throws.
     * Class-loading errors are logged and leave realService unchanged.
     */
    public void createRealService(Intent intent) throws Exception {
        LogUtil.i("StubService", "createRealService");
        if (intent == null || !intent.hasExtra("target_service")) {
            return;
        }
        this.targetServiceName = intent.getStringExtra("target_service");
        if (TextUtils.isEmpty(this.targetServiceName)) {
            throw new Exception("fail to create target service which is null");
        }
        try {
            this.realService = createRealService(this.targetServiceName, intent.getComponent().getClassName());
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            e.printStackTrace();
            LogUtil.i("StubService", "createRealService Exception: " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i("StubService", "onBind");
        if (this.realService == null) {
            try {
                createRealService(intent);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("StubService", " onBind " + e.getMessage());
            }
        }
        Service service = this.realService;
        if (service == null) {
            return null;
        }
        return service.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The class is looked up without initializing it, through this service's class loader.
            // getServiceProvider is static, hence invoke(null). Any failure is only printed and
            // leaves serviceProvider null.
            Class<?> clsForName = Class.forName("com.netease.ntunisdk.unifix_hotfix_library.mffix.utils.ServiceProvider", false, getClassLoader());
            Method declaredMethod = clsForName.getDeclaredMethod("getServiceProvider");
            declaredMethod.setAccessible(true);
            this.serviceProvider = (ServiceProvider) declaredMethod.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.i("StubService", "onDestroy");
        // The real service is destroyed first, then its slot is freed by class name, and only then
        // is the stub itself destroyed.
        if (this.realService != null) {
            this.realService.onDestroy();
            this.serviceProvider.removeRelativeTag(this.realService.getClass().getName());
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i("StubService", "onStartCommand");
        if (this.realService == null) {
            try {
                createRealService(intent);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("StubService", " onStartCommand " + e.getMessage());
                return Service.START_STICKY;
            }
        }
        if (this.realService != null) {
            this.realService.onStartCommand(intent, flags, startId);
        }
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.i("StubService", "onUnbind");
        Service service = this.realService;
        if (service != null) {
            return service.onUnbind(intent);
        }
        return super.onUnbind(intent);
    }
}
