/*
 * Binder stub that exposes a private SharedPreferences file as a string key-value store to clients
 * of the IRemoteSharedGloboIDInfoService interface, along with the hosting process id.
 */
package com.selvoro.globoidsdk.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.selvoro.globoidsdk.IRemoteSharedGloboIDInfoService;
import com.selvoro.globoidsdk.util.Validate;

class RemoteSharedGloboIDInfoService extends IRemoteSharedGloboIDInfoService.Stub {

    private static final String STORED_INFO_KEY = "globoid-stored-info";
    private final SharedPreferences prefs;

    RemoteSharedGloboIDInfoService(@NonNull Context context) {
        Validate.assertNotNull(context, "context");
        prefs = context.getSharedPreferences(STORED_INFO_KEY, Context.MODE_PRIVATE);
    }

    @Override
    public int getPid() throws RemoteException {
        return android.os.Process.myPid();
    }

    @Override
    public String get(String key) {
        // Returns null for a key that was never set.
        return prefs.getString(key, null);
    }

    @Override
    public void set(String key, String value) {
        SharedPreferences.Editor edit = prefs.edit();
        // apply writes to disk asynchronously, so set returns before the value is persisted,
        // though a following get in this process already sees it.
        edit.putString(key, value).apply();
    }
}
