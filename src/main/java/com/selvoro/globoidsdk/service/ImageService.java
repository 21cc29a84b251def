/*
 * Downloads an image through the URL's protocol handler and decodes it into a Bitmap, exposed as
 * an Observable, so nothing is fetched until subscription.
 */
package com.selvoro.globoidsdk.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import rx.Observable;
import rx.Subscriber;

public class ImageService {

    public ImageService() {
    }

    /**
     * Emits the decoded Bitmap and completes. BitmapFactory.decodeStream returns null when the
     * bytes are not a decodable image, and that null is emitted as is; a malformed URL or a read
     * failure arrives as an IOException through onError.
     */
    public Observable<Bitmap> downloadImage(final String url) {

        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                try {
                    URL profileImageUrl = new URL(url);
                    InputStream inputStream = profileImageUrl.openStream();
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        // The stream is closed in its own finally, so it is released even when
                        // decoding throws.
                        inputStream.close();
                    }
                    subscriber.onNext(bitmap);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                } finally {
                    if(!subscriber.isUnsubscribed()) {
                        subscriber.unsubscribe();
                    }
                }
            }
        });
    }
}
