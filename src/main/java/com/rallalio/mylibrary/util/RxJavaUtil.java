/*
 * Each call builds and subscribes a new Observable and discards its Disposable, so a run cannot be
 * cancelled and the listener stays referenced until it finishes.
 */
package com.rallalio.mylibrary.util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs doInBackground on an I/O thread and hands its result (or error) to the main thread.
 */
public class RxJavaUtil {

    public interface OnRxAndroidListener<T> {
        T doInBackground() throws Throwable;

        void onFinish(T result);

        void onError(Throwable e);
    }

    public static <T> void run(final OnRxAndroidListener<T> listener) {
        Observable.<T>create(emitter -> {
                    try {
                        // A null result never reaches onFinish, because RxJava 2 turns it into a
                        // NullPointerException that is sent to onError.
                        emitter.onNext(listener.doInBackground());
                        emitter.onComplete();
                    } catch (Throwable e) {
                        emitter.tryOnError(e);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onFinish, listener::onError);
    }
}
