/*
 * Gives screens one static entry point for each backend call. Each entry point builds its request
 * from a shared Retrofit client, runs it on an I/O thread, and delivers the result or failure to
 * the given BaseObserver on the main thread. api() creates the client lazily and rebuilds it only
 * when the base_url setting differs from the URL it was built for. An interceptor adds the saved
 * access token to each request as a bearer header.
 */
package com.rallalio.mycompress.net;

import android.content.Context;
import android.text.TextUtils;

import com.rallalio.mycompress.App;
import com.rallalio.mylibrary.bean.v2.AuthResponse;
import com.rallalio.mylibrary.bean.v2.OrderCreateResponse;
import com.rallalio.mylibrary.bean.v2.OrderQueryResponse;
import com.rallalio.mylibrary.bean.v2.PackageListResponse;
import com.rallalio.mylibrary.bean.v2.ProfileResponse;
import com.rallalio.mylibrary.bean.v2.SettingsResponse;
import com.rallalio.mylibrary.net.observer.BaseObserver;
import com.rallalio.mylibrary.util.SPUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every backend call: made on an I/O thread, answered on the main thread through the observer.
 * The backend's address is the setting base_url in the preferences file "app_settings".
 */
public class HttpEngine {
    /**
     * The SharedPreferences file and key that api() reads on every call.
     */
    public static final String SETTINGS_FILE = "app_settings";
    public static final String KEY_BASE_URL = "base_url";
    /**
     * Used when base_url has never been saved.
     */
    public static final String DEFAULT_BASE_URL = "https://api.vendor.example/";

    /**
     * The normalised URL the cached apiService was built for, and the two are replaced together.
     */
    private static String builtFor;
    private static ApiService apiService;

    /** The client for the current base URL; rebuilt when the setting changes. */
    private static synchronized ApiService api() {
        // App.getInstance must already be set, because the preferences are read through it each
        // time.
        Context context = App.getInstance();
        String baseUrl = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE)
                .getString(KEY_BASE_URL, DEFAULT_BASE_URL);
        // Retrofit's baseUrl rejects a URL whose path lacks a trailing slash, and comparing
        // normalised forms stops "x" and "x/" from forcing a rebuild.
        if (!baseUrl.endsWith("/")) baseUrl += "/";
        // The method is synchronized, so two threads cannot both see a stale client and build two.
        if (apiService == null || !baseUrl.equals(builtFor)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        // Read for each request, not at build time, so a token saved after login
                        // or cleared later takes effect without rebuilding the client.
                        String token = SPUtils.getAccessToken(App.getInstance());
                        // Without a token the request goes out unchanged, which is the case for
                        // the login calls before any token exists.
                        if (TextUtils.isEmpty(token)) return chain.proceed(chain.request());
                        return chain.proceed(chain.request().newBuilder()
                                .header("Authorization", "Bearer " + token).build());
                    })
                    .build();
            apiService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            // Recorded only after a successful build, so a build that throws is retried on the
            // next call.
            builtFor = baseUrl;
        }
        return apiService;
    }

    private static <T> void call(Observable<T> request, BaseObserver<T> observer) {
        // subscribeOn moves the network work off the main thread, and observeOn brings onSuccess
        // and onFail back to it, so observers may touch views.
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public static void getSettings(BaseObserver<SettingsResponse> observer) {
        call(api().getSettings(), observer);
    }

    public static void getPackages(BaseObserver<PackageListResponse> observer) {
        call(api().getPackages(), observer);
    }

    public static void createOrder(long packageId, String payMethod, String channel, BaseObserver<OrderCreateResponse> observer) {
        call(api().createOrder(packageId, payMethod, channel), observer);
    }

    public static void queryOrder(String orderNo, BaseObserver<OrderQueryResponse> observer) {
        call(api().queryOrder(orderNo), observer);
    }

    public static void getProfile(BaseObserver<ProfileResponse> observer) {
        call(api().getProfile(), observer);
    }

    public static void getAds(String position, BaseObserver<ApiService.AdsResponse> observer) {
        call(api().getAds(position), observer);
    }

    /** The reply has no body worth reading: the observer gets null on success. */
    public static void reportAd(long id, String event, String position, String channel, BaseObserver<Void> observer) {
        // Wraps the caller's observer so the raw body is handled here and the caller sees only
        // success or failure.
        call(api().reportAd(id, event, position, channel), new BaseObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                // Closing releases the response's resources, since nothing else reads this body.
                body.close();
                observer.onSuccess(null);
            }

            @Override
            public void onFail(String msg) {
                observer.onFail(msg);
            }
        });
    }

    public static void qqLogin(String accessToken, String channel, BaseObserver<AuthResponse> observer) {
        call(api().qqLogin(accessToken, channel), observer);
    }

    public static void sendSmsCode(String phone, BaseObserver<Map<String, Object>> observer) {
        call(api().sendSmsCode(phone), observer);
    }

    public static void mobileLogin(String phone, String code, String channel, BaseObserver<AuthResponse> observer) {
        call(api().mobileLogin(phone, code, channel), observer);
    }

    public static void passwordLogin(String phone, String password, String channel, BaseObserver<AuthResponse> observer) {
        call(api().passwordLogin(phone, password, channel), observer);
    }

    public static void cancelAccount(BaseObserver<Map<String, Object>> observer) {
        call(api().cancelAccount(), observer);
    }
}
