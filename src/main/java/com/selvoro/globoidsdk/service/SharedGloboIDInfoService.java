/*
 * Stores and reads string key/value pairs shared between this app and other installed apps signed
 * with the same certificate. A write goes first to a local RemoteSharedGloboIDInfoService and then
 * to every matching remote service. A read returns the local value when it is non-empty and only
 * otherwise asks the remote services. withRemoteServices turns the START action into explicit
 * intents, keeps one Connector per component in a static map, binds each component once through
 * the application context, and lets Connector poll on a shared background handler until the
 * binding arrives. The same class is also the bound service, and it returns the binder built in
 * onCreate.
 */
package com.selvoro.globoidsdk.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.selvoro.globoidsdk.IRemoteSharedGloboIDInfoService;
import com.selvoro.globoidsdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedGloboIDInfoService extends Service {

    private static final String TAG = "SharedGloboIDInfo";

    /**
     * Together these bound the wait for a binding to 20 delays of 100 ms, which is about two
     * seconds, before the Connector reports null.
     */
    private static final int MAX_SERVICE_WAIT_ATTEMPTS = 20;
    private static final int SERVICE_WAIT_INTERVAL_MILLIS = 100;
    /**
     * Static and shared by all calls, so a component is bound at most once per process until its
     * entry is removed after a RemoteException.
     */
    private static final Map<ComponentName, Connector> connectors = new HashMap<>();
    /**
     * start() has to run inside the initializer, before getLooper(), because a HandlerThread that
     * was never started has no looper to return. Every retry in Connector.getService is posted to
     * this single background thread.
     */
    private static final Handler handler = new Handler(new HandlerThread(SharedGloboIDInfoService.class.getName()) {{
        start();
    }}.getLooper());

    private IRemoteSharedGloboIDInfoService.Stub binder;

    private static void logDebugWrapper(String logMessage) {
        Log.i("GloboID_SharedGloboID", logMessage);
    }

    /**
     * Each matching component gets its own Connector wait, so the callbacks can finish in any
     * order. index and size give the component's position in the resolved list, not the order in
     * which the callbacks complete. With no matching component, onError runs once and returns. A
     * component that is still unbound after the wait causes one onError for that component.
     */
    private static void withRemoteServices(Context context,
                                           OnServiceFoundCallback callback) {

        Intent intent = new Intent(
                "com.selvoro.globoidsdk.service.SharedGloboIDInfoService.START");

        List<Intent> implicitIntents =
                convertImplicitIntentToExplicitIntents(intent, context);
        final int implicitIntentsSize = implicitIntents.size();

        if (implicitIntentsSize == 0) {
            logDebugWrapper("withRemoteServices - callback.onError");
            callback.onError(new RemoteServiceNotFoundException());
            return;
        }

        for (int index = 0; index < implicitIntentsSize; index++) {

            logDebugWrapper(String.format("withRemoteServices - for index %s : %s - init", index, implicitIntentsSize));

            // The loop variables are copied into finals so the anonymous callback can capture
            // them.
            final int idx = index;
            final int size = implicitIntentsSize;

            Intent implicitIntent = implicitIntents.get(index);
            final ComponentName componentName = implicitIntent.getComponent();

            Connector connector = getConnectorForComponent(context, implicitIntent, componentName);
            connector.getService(new OnServiceCallback() {

                @Override
                public void onService(IRemoteSharedGloboIDInfoService service) {
                    logDebugWrapper(String.format("withRemoteServices - for index %s : %s - onService", idx, size));
                    if (service == null) {
                        callback.onError(new RemoteServiceNotFoundException());
                        logDebugWrapper(String.format("withRemoteServices - for index %s : %s - onService - callback.onError", idx, size));
                        return;
                    }

                    try {
                        callback.onServiceFound(service, idx, size);
                        logDebugWrapper(String.format("withRemoteServices - for index %s : %s - onService - callback.onServiceFound", idx, size));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        logDebugWrapper(String.format("withRemoteServices - for index %s : %s - onService - RuntimeException", idx, size));
                    } catch (RemoteException e) {
                        // Dropping the cached connector makes the next call create and bind a
                        // fresh Connector for this component.
                        connectors.remove(componentName);
                        logDebugWrapper(String.format("withRemoteServices - for index %s : %s - onService - RemoteException", idx, size));
                    }
                }
            });

        }
    }

    /**
     * Binding through the application context keeps the connection independent of the calling
     * Activity's lifecycle. BIND_AUTO_CREATE also starts the target service if it is not already
     * running.
     */
    @NonNull
    private static Connector getConnectorForComponent(Context context, Intent implicitIntent, ComponentName componentName) {
        Connector connector = connectors.get(componentName);
        if (connector == null) {
            connector = new Connector();
            connectors.put(componentName, connector);
            // The connector is put into the map before binding, so later calls reuse it even while
            // onServiceConnected has not yet arrived.
            context.getApplicationContext().bindService(implicitIntent, connector, BIND_AUTO_CREATE);
        }
        return connector;
    }

    /**
     * Resolves the action only on API level M and later. On older levels the list stays empty, so
     * callers always get RemoteServiceNotFoundException. Each kept result is a copy of the
     * implicit intent with its component set, and this app's own service is included because its
     * signature matches itself.
     */
    private static List<Intent> convertImplicitIntentToExplicitIntents(Intent implicitIntent, Context context) {

        PackageManager packageManager = context.getPackageManager();
        List resInfoList = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resInfoList = packageManager.queryIntentServices(
                    implicitIntent, PackageManager.MATCH_ALL
            );
        }

        List<Intent> explicitIntents = new ArrayList<>();

        // The list is raw because of the initial ArrayList, so each element is type-checked before
        // the cast.
        for (Object resInfoObj : resInfoList) {
            if (resInfoObj instanceof ResolveInfo) {

                ResolveInfo resolveInfo = (ResolveInfo) resInfoObj;

                // Skips entries that have no serviceInfo, and packages whose signing certificate
                // differs from the calling package's.
                if (resolveInfo.serviceInfo == null
                        || packageManager.checkSignatures(context.getPackageName(),
                        resolveInfo.serviceInfo.packageName) != PackageManager.SIGNATURE_MATCH) {
                    continue;
                }

                ComponentName name = new ComponentName(resolveInfo.serviceInfo.packageName,
                        resolveInfo.serviceInfo.name);

                Intent explicitIntent = new Intent(implicitIntent);

                explicitIntent.setComponent(name);

                explicitIntents.add(explicitIntent);

            }
        }

        return explicitIntents;
    }

    /**
     * The local write happens synchronously on the caller's thread. Remote writes happen later and
     * are fire-and-forget, because failures are only logged and nothing is reported back.
     */
    static void set(final Context context, final String key, final String value) {
        logDebugWrapper("set - init");
        getLocalService(context).set(key, value);
        withRemoteServices(context, new OnServiceFoundCallback() {
            @Override
            public void onServiceFound(IRemoteSharedGloboIDInfoService service, int index, int finalSize) throws RemoteException {
                service.set(key, value);
                logDebugWrapper("set - onServiceFound");
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, e.getMessage());
                logDebugWrapper("set - onError");
            }
        });
    }

    /**
     * A non-empty local value is delivered synchronously and no service is bound. Otherwise each
     * remote service holding a non-empty value calls onResult, so onResult can run once per such
     * service. Example with two services that both return empty: index 0 does nothing, and index 1
     * is the last index with the flag still false, so onError receives "No value found".
     */
    public static void get(Context context, final String key,
                           final OnValueFoundCallback callback) {
        logDebugWrapper("get - init");
        String value = getLocalService(context).get(key);
        if (!TextUtils.isEmpty(value)) {
            callback.onResult(value);
            logDebugWrapper("get - onResult");
            return;
        }

        // A one-element array lets the anonymous callback set a flag that is shared by all
        // services of this call.
        final boolean[] valueFoundWrapper = { false };

        withRemoteServices(context, new OnServiceFoundCallback() {

            @Override
            public void onServiceFound(IRemoteSharedGloboIDInfoService service, int index, int size)
                    throws RemoteException {
                String value = service.get(key);
                if (!TextUtils.isEmpty(value)) {
                    valueFoundWrapper[0] = true;
                    callback.onResult(value);
                    logDebugWrapper("get - OnServiceFound - onResult");
                } else {
                    boolean lastAttempt = index == (size - 1);
                    if (!valueFoundWrapper[0] && lastAttempt) {
                        callback.onError(new Exception("No value found"));
                        logDebugWrapper("get - OnServiceFound - No value found");
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
                logDebugWrapper("get - onError");
            }
        });
    }

    /**
     * Binding every matching service starts it through BIND_AUTO_CREATE. The callback only logs
     * each remote process id, and it logs a warning when no service is found.
     */
    public static void start(Context context) {
        withRemoteServices(context, new OnServiceFoundCallback() {
            @Override
            public void onServiceFound(IRemoteSharedGloboIDInfoService service, int index, int finalSize) throws RemoteException {
                int pid = service.getPid();
                Logger.log(SharedGloboIDInfoService.class, "Service " + pid + " started!");
            }

            @Override
            public void onError(Exception e) {
                Log.w(TAG, e.getMessage());
            }
        });
    }

    /**
     * A new instance is built on every call; nothing is cached.
     */
    private static RemoteSharedGloboIDInfoService getLocalService(Context context) {
        return new RemoteSharedGloboIDInfoService(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new RemoteSharedGloboIDInfoService(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private interface OnServiceFoundCallback {

        void onServiceFound(IRemoteSharedGloboIDInfoService service,
                            int index,
                            int size) throws RemoteException;

        void onError(Exception e);

    }

    private static class RemoteServiceNotFoundException extends Exception {
        RemoteServiceNotFoundException() {
            super("RemoteSharedGloboIDInfoService service not found");
        }
    }

    /**
     * Holds the binder proxy between onServiceConnected and onServiceDisconnected. getService
     * polls that field instead of queueing callbacks.
     */
    private static class Connector implements ServiceConnection {

        IRemoteSharedGloboIDInfoService boundService;

        @Override
        public void onServiceDisconnected(ComponentName name) {
            boundService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            boundService = IRemoteSharedGloboIDInfoService.Stub.asInterface(service);
        }

        void getService(final OnServiceCallback callback) {
            getService(callback, 0);
        }

        /**
         * When already bound, the callback runs at once on the caller's thread. Otherwise the
         * method reposts itself every 100 ms, and later attempts run on the handler thread.
         * Attempt 0 is immediate, and attempts 1 to 20 follow the delays; if attempt 20 still
         * finds no binding, the callback receives null.
         */
        private void getService(final OnServiceCallback callback, final int attempt) {
            if (boundService != null) {
                callback.onService(boundService);
                logDebugWrapper(String.format("getService - boundService != null - attempt %s", attempt + 1));
            } else {
                if (attempt < MAX_SERVICE_WAIT_ATTEMPTS) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getService(callback, attempt + 1);
                            logDebugWrapper(String.format("getService - run - attempt %s", attempt + 1));
                        }
                    }, SERVICE_WAIT_INTERVAL_MILLIS);
                    logDebugWrapper(String.format("getService - attempt < MAX_SERVICE_WAIT_ATTEMPTS - attempt %s", attempt + 1));
                } else {
                    callback.onService(null);
                    logDebugWrapper(String.format("getService - boundService is null - attempt %s", attempt + 1));
                }
            }
        }
    }

    interface OnServiceCallback {
        void onService(IRemoteSharedGloboIDInfoService service);
    }

    public interface OnValueFoundCallback {
        void onResult(String value);

        void onError(Exception e);
    }

}
