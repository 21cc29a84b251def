/*
 * Three-way result callback: a value, an HTTP failure code, or a thrown error.
 */
package br.tv.horizonte.combate.vod.android.api;

public interface CallbackIp<T> {

        void onResponse(T response);

        void onFailure(int responseCode);

        void onException(Throwable t);

}
