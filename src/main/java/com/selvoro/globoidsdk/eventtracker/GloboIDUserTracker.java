/*
 * Supplies the current user's identity to the horizon client through its callback. It looks up the
 * account user on an IO-scheduler thread. A found user yields the name "GLBID" with its id. A null
 * user or an error yields "glb_uid" with the anonymous UID. When no live context is available, no
 * lookup happens and the callback is never invoked.
 */
package com.selvoro.globoidsdk.eventtracker;

import android.content.Context;

import com.selvoro.globoidsdk.GloboIDSDK;
import com.selvoro.globoidsdk.model.GloboUser;
import com.selvoro.globoidsdk.service.AccountService;
import com.selvoro.globoidsdk.service.AnonymousUserService;
import com.selvoro.horizonclient.UserTracker;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.schedulers.Schedulers;

public class GloboIDUserTracker implements UserTracker {

    @Override
    public void getUser(@NotNull final Function2<? super String, ? super String, Unit> callback) {
        WeakReference<Context> contextRef = GloboIDSDK.getContextRef();
        if (contextRef != null && contextRef.get() != null) {
            // subscribeOn moves the lookup to the IO scheduler, so the callback may run on a
            // different thread from the caller.
            AccountService.getGloboUserFromAccount(contextRef.get())
                          .subscribeOn(Schedulers.io())
                          .subscribe(new Observer<GloboUser>() {
                              @Override
                              public void onCompleted() {
                              }

                              @Override
                              public void onError(Throwable e) {
                                  // On an error the callback still receives the anonymous id, so
                                  // the caller always gets an identity once the lookup has
                                  // started.
                                  callback.invoke("glb_uid", AnonymousUserService.getUID());
                                  e.printStackTrace();
                              }

                              @Override
                              public void onNext(GloboUser globoUser) {
                                  if (globoUser != null) {
                                      callback.invoke("GLBID", globoUser.getGlbId());
                                  }
                                  else {
                                      callback.invoke("glb_uid", AnonymousUserService.getUID());
                                  }
                              }
                          });
        }
    }
}
