package com.rallalio.mylibrary.net.observer;

import android.app.Activity;
import android.content.Context;

/**
 * BaseObserver bound to a screen: once that activity is finishing or gone, the reply is dropped
 * so no callback touches a dead screen.
 */
public abstract class MyObserver<T> extends BaseObserver<T> {
    private final Context context;

    public MyObserver(Context context) {
        this.context = context;
    }

    private boolean alive() {
        return !(context instanceof Activity)
                || !(((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    @Override
    public void onNext(T t) {
        if (alive()) super.onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        if (alive()) super.onError(e);
    }
}
