/* Stand-in for Google Cast (play-services-cast-framework, not served by any registry): no cast device is ever found. */
package com.google.android.gms.cast;

/** An item of a receiver's queue (only named by the app). */
public class MediaQueueItem {
}
