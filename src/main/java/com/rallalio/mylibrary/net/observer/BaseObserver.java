package com.rallalio.mylibrary.net.observer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import retrofit2.HttpException;

/**
 * Observer of one backend call: onSuccess gets the reply, onFail a message fit for a toast. A
 * refused request (HTTP error) gives the server's own "message".
 */
public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onFail(messageOf(e));
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T data);

    public abstract void onFail(String msg);

    static String messageOf(Throwable e) {
        if (e instanceof HttpException) {
            try (ResponseBody body = ((HttpException) e).response().errorBody()) {
                JsonObject json = JsonParser.parseString(body.string()).getAsJsonObject();
                if (json.has("message")) return json.get("message").getAsString();
            } catch (Exception ignored) {
            }
            return "请求失败(" + ((HttpException) e).code() + ")";
        }
        return "网络连接失败，请稍后重试";
    }
}
