/*
 * Static entry point that turns screen, page, post and push-token activity into events and hands
 * them to HorizonBatchService on a background thread. start must run first: it installs an
 * EventTrackerRunner whose handler thread receives each registration after a short delay. Every
 * public helper builds a property map for its event type and funnels into register, which turns
 * the object into a URL string. getTrackedUser resolves whether events belong to the logged user
 * or an anonymous ID, and pushTokenEvent keeps the time of the last push-token request or receipt
 * in a static field.
 */
package com.selvoro.globoidsdk.eventtracker;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.selvoro.globoidsdk.GloboIDManager;
import com.selvoro.globoidsdk.GloboIDSDK;
import com.selvoro.globoidsdk.model.GloboUser;
import com.selvoro.globoidsdk.service.AnonymousUserService;
import com.selvoro.globoidsdk.util.Logger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

@Deprecated
public class EventTracker {

    /**
     * Product used when none is given: the fully qualified name of this class.
     */
    static final String DEFAULT_PRODUCT = EventTracker.class.getName();
    /**
     * Set by start; register refuses events while it is null.
     */
    private static EventTrackerRunner runner;
    /**
     * Epoch millis of the last REQUEST_NEW or RECEIVED_NEW push-token event, 0 until one occurs.
     */
    private static long lastPushTokenEventTime;

    public static void start() {
        start(new EventTrackerRunner());
    }

    /**
     * Replaces any earlier runner and starts the given one, so a caller can supply its own
     * EventTrackerRunner.
     */
    public static void start(EventTrackerRunner handler) {
        runner = handler;
        runner.start();
    }

    /**
     * Resolves on an RxJava io thread and calls back on an io thread: a logged-in user yields a
     * Logged TrackedUser with the glbId, otherwise an Anonymous one with the UID from
     * AnonymousUserService.
     */
    public static void getTrackedUser(final TrakedUserCallback callback) {
        Observable.create(new Observable.OnSubscribe<TrackedUser>() {
            @Override
            public void call(Subscriber<? super TrackedUser> subscriber) {
                try {
                    GloboUser user = GloboIDManager.getInstance().getLoggedUser();

                    if (user != null) {
                        subscriber.onNext(new TrackedUser(TrackedUser.Provider.Logged, user.getGlbId()));
                    } else {
                        String anonymousId = AnonymousUserService.getUID();
                        subscriber.onNext(new TrackedUser(TrackedUser.Provider.Anonymous, anonymousId));
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    // Exceptions from the lookup reach the callback directly, without passing
                    // through the subscriber.
                    callback.onError(e);
                } finally {
                    subscriber.unsubscribe();
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(new Subscriber<TrackedUser>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Throwables from the Rx chain are wrapped so the callback receives an Exception.
                callback.onError(new Exception(e));
            }

            @Override
            public void onNext(TrackedUser user) {
                callback.onComplete(user);
            }
        });
    }

    public static void register(
            final Operation operation,
            final String product,
            final Object object) {

        register(operation, product, object, new HashMap<String, String>());
    }

    public static void register(
            final Operation operation,
            final String product,
            final Object object,
            final Map<String, String> properties) {

        if (runner == null) {
            throw new IllegalStateException(
                    "EventTracker must be started before event registration. Run: EventTracker.start()");
        }

        final String objURL = object instanceof String ? (String) object :
                "mobileapp://" + object.getClass().toString().replace("class ", "");

        // The registration runs on the runner's handler thread after its delay, so this method
        // returns at once and failures are only logged there.
        runner.run(new Runnable() {
            @Override
            public void run() {
                try {
                    HorizonBatchService.register(objURL, operation.getValue(), product, properties);
                } catch (Throwable e) {
                    Logger.error(EventTracker.class, "Error registering <" + operation.getValue() + "> for: " + objURL);
                    e.printStackTrace();
                }
            }
        });
    }

    public static void pageview(
            String product,
            Object object,
            Map<String, String> properties) {

        register(Operation.PAGEVIEW, product, object, properties);
    }

    public static void pageview(String product, Object object) {

        register(Operation.PAGEVIEW, product, object, new HashMap<String, String>());
    }

    public static void pageview(Object object) {

        register(Operation.PAGEVIEW, DEFAULT_PRODUCT, object, new HashMap<String, String>());
    }

    public static void screenview(
            String product,
            Object object,
            final String action,
            final String referrer,
            Map<String, String> properties) {
        // A null map is treated as empty so the fixed keys below can still be added.
        if (properties == null) {
            properties = new HashMap<>();
        }

        // Copies the caller's properties, then the initializer puts the fixed keys, so a caller
        // entry named action, referrer, platform, version or sdkappid is replaced.
        Map<String, String> eventProperties = new HashMap<String, String>(properties) {
            {
                put("sdkappid", GloboIDSDK.getAppID());
                put("action", action);
                put("platform", "Android");
                put("version", Build.VERSION.SDK_INT + " - " + Build.VERSION.RELEASE);
                put("referrer", referrer);
            }
        };

        register(Operation.SCREENVIEW, product, object, eventProperties);
    }

    public static void screenview(
            String product,
            String objectURI,
            String action,
            String referrer,
            Map<String, String> properties) {

        // The cast selects the Object overload; without it this call would resolve to this same
        // method and recurse.
        screenview(product, (Object)objectURI, action, referrer, properties);
    }

    public static void postview (
            String product,
            Object object,
            final String postType,
            final String feedType,
            final String postId,
            final String postURL,
            final int positionOfPostInFeed,
            final long timeViewingFeedInMilliseconds,
            final long timeViewingPostInMilliseconds,
            final boolean postContainsResumo,
            final boolean postContainsPhoto,
            Map<String, String> properties) {

        if (properties == null) {
            properties = new HashMap<>();
        }

        // Numbers and flags become strings: position 3, 1500 ms in the feed and a photo give "3",
        // "1500" and "true".
        Map<String, String> eventProperties = new HashMap<String, String>(properties) {
            {
                put("device_group", "unavailable");
                put("feed-type", feedType);
                put("post-id", postId);
                put("post-type", postType);
                put("post-url", postURL);
                put("post-position", String.valueOf(positionOfPostInFeed));
                put("feed-view-ms", String.valueOf(timeViewingFeedInMilliseconds));
                put("post-view-ms", String.valueOf(timeViewingPostInMilliseconds));
                put("post-has-resumo", String.valueOf(postContainsResumo));
                put("post-has-photo", String.valueOf(postContainsPhoto));
            }
        };

        register(Operation.POSTVIEW, product, object, eventProperties);
    }

    public static void postclick(
            String product,
            Object object,
            final String postType,
            final String feedType,
            final String postId,
            final String postURL,
            final int positionOfPostInFeed,
            final boolean postContainsResumo,
            final boolean postContainsPhoto,
            Map<String, String> properties
    ) {
        if (properties == null) {
            properties = new HashMap<>();
        }

        // Same keys as postview minus the two viewing times; fixed keys again replace caller
        // entries with the same name.
        Map<String, String> eventProperties = new HashMap<String, String>(properties) {
            {
                put("device_group", "unavailable");
                put("feed-type", feedType);
                put("post-id", postId);
                put("post-type", postType);
                put("post-url", postURL);
                put("post-position", String.valueOf(positionOfPostInFeed));
                put("post-has-resumo", String.valueOf(postContainsResumo));
                put("post-has-photo", String.valueOf(postContainsPhoto));
            }
        };

        register(Operation.POSTCLICK, product, object, eventProperties);
    }

    public static void pushTokenEvent(PushTokenEventType eventtype, Object objectURI, final int attempt) {
        pushTokenEvent(eventtype, objectURI, attempt, false);
    }

    public static void pushTokenEvent(final PushTokenEventType type,
                                      Object objectURI,
                                      final int attempt,
                                      final boolean lastAttempt) {

        // A request is only timestamped and sends no event; its time becomes the start of the next
        // measurement.
        if (type == PushTokenEventType.REQUEST_NEW) {
            lastPushTokenEventTime = getCurrentTimeMillis();
            return;
        }

        Map<String, String> properties = new HashMap<String, String>() {
            {
                // Computed as the map is built, before the reset below: a request at 10000 ms
                // followed by a receipt at 12500 ms sends "2500", and with no prior timestamp the
                // value is 0.
                long time = lastPushTokenEventTime != 0 ? getCurrentTimeMillis() - lastPushTokenEventTime : 0;

                put("sdkappid", GloboIDSDK.getAppID());
                put("platform", "Android");
                put("version", Build.VERSION.SDK_INT + " - " + Build.VERSION.RELEASE);
                put("eventtype", type.getValue());
                put("eventtimemillis", String.valueOf(time));
                put("attempt", String.valueOf(attempt));
                put("last_attempt", String.valueOf(lastAttempt));
            }
        };

        // A receipt restarts the clock, so a following event is timed from the receipt rather than
        // the request.
        if (type == PushTokenEventType.RECEIVED_NEW) {
            lastPushTokenEventTime = getCurrentTimeMillis();
        }

        // With no object the app ID becomes the object, which register uses unchanged as the URL
        // since it is a String.
        objectURI = objectURI == null ? GloboIDSDK.getAppID() : objectURI;

        register(Operation.PUSHTOKENEVENT, DEFAULT_PRODUCT, objectURI, properties);
    }

    public static void setHorizonURL(String horizonURL) {
        HorizonBatchService.setHorizonURL(horizonURL);
    }

    private static long getCurrentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Operation names sent with each event; constants without an explicit string use their own
     * name.
     */
    public enum Operation {
        PAGEVIEW("horizon-pageview"),
        POSTVIEW("post-view"),
        POSTCLICK("post-click"),
        SCREENVIEW,
        PUSHTOKENEVENT,
        TRACK;

        private String value;

        Operation() {
            this.value = name();
        }

        Operation(String value) {
            this.value = value;
        }

        /**
         * Lowercased on every read: SCREENVIEW gives "screenview" and PAGEVIEW gives
         * "horizon-pageview".
         */
        public String getValue() {
            return value.toLowerCase();
        }
    }

    /**
     * Push-token lifecycle kinds, sent as the eventtype property with their case kept.
     */
    public enum PushTokenEventType {

        REQUEST_NEW("requestNew"),
        REUSE("reuse"),
        RECEIVED_NEW("receivedNew"),
        REQUEST_TIMEOUT("requestTimeout");

        private final String value;

        PushTokenEventType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Runs registrations on one background looper thread, each posted with a fixed 100 ms delay.
     */
    static class EventTrackerRunner {

        private Handler handler;
        /**
         * Static, so each start call overwrites the thread reference shared by all runners, while
         * the handler belongs to this instance.
         */
        private static HandlerThread handlerThread;
        private int delayMillis = 100;

        /**
         * start must have run first, since the handler is created there.
         */
        public void run(Runnable runnable) {
            handler.postDelayed(runnable, delayMillis);
        }

        public void start() {
            handlerThread = new HandlerThread(EventTracker.class.getName());
            handlerThread.start();

            handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * Receives the result of getTrackedUser, called on an RxJava io thread.
     */
    public interface TrakedUserCallback {
        void onComplete(TrackedUser params);
        void onError(Exception ex);
    }
}
