/*
 * Persists one RemoteSettings object per service id as a Java-serialized file in the app's private
 * files directory, stamped with its creation time. Reads treat an entry older than one hour as
 * absent, and RemoteSettingsService relies on that to decide when to refetch.
 */
package com.selvoro.globoidsdk.service;

import android.content.Context;

import com.selvoro.globoidsdk.model.RemoteSettings;
import com.selvoro.globoidsdk.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;

class RemoteSettingsStore {

    /**
     * One hour; an entry exactly this old still counts as fresh, because isExpired uses a strict
     * before.
     */
    private static final int CACHE_EXPIRY_IN_SEC = 60 * 60;
    private final Context context;

    RemoteSettingsStore(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the stored entry is expired or when its class cannot be resolved during
     * deserialization. A missing file makes openFileInput throw FileNotFoundException, which
     * callers treat as a miss.
     */
    public RemoteSettings get(String serviceId) throws IOException {
        // The file name embeds the service id, so each service id maps to its own file.
        String filename = serviceId + "-remote-settings.bkp";
        FileInputStream fin = context.openFileInput(filename);
        RemoteSettings settings = null;
        ObjectInputStream objData = new ObjectInputStream(fin);

        try {
            Cached payload = (Cached) objData.readObject();

            if (payload.isExpired()) {
                return null;
            }

            Logger.log(RemoteSettings.class, "Getting cached remote settings");
            settings = payload.getRemoteSettings();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            objData.close();
            fin.close();
        }

        return settings;
    }

    public void put(String serviceId, RemoteSettings data) throws IOException {
        Cached payload = new Cached(data);

        String filename = serviceId + "-remote-settings.bkp";
        File file = new File(context.getFilesDir(), filename);
        // openFileOutput below overwrites any previous entry and replaces the old timestamp with
        // the current time.
        if (!file.exists()) {
            file.createNewFile();
        }

        FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
        ObjectOutputStream objData = new ObjectOutputStream(fos);
        objData.writeObject(payload);
        objData.close();
        fos.close();
    }

    /**
     * Serialized wrapper that pairs the settings with the moment they were cached.
     */
    private static class Cached implements Serializable {
        private RemoteSettings remoteSettings;
        private final Calendar createdAt;

        private Cached(RemoteSettings remoteSettings) {
            this(remoteSettings, Calendar.getInstance());
        }

        private Cached(RemoteSettings remoteSettings, Calendar createdAt) {
            this.remoteSettings = remoteSettings;
            this.createdAt = createdAt;
        }

        RemoteSettings getRemoteSettings() {
            return remoteSettings;
        }

        /**
         * Adds the expiry to a clone so createdAt is left unchanged; for example, an entry created
         * at 10:00:00 is fresh through 11:00:00 and expired at any later instant.
         */
        boolean isExpired() {
            Calendar now = Calendar.getInstance();
            Calendar expiry = (Calendar) createdAt.clone();
            expiry.add(Calendar.SECOND, CACHE_EXPIRY_IN_SEC);

            return expiry.before(now);
        }
    }
}
