/*
 * Declares the backend's v2 endpoints for Retrofit, which HttpEngine turns into a working client.
 * Each method yields an RxJava Observable of the decoded reply, and HttpEngine chooses the
 * threads. The paths are relative, so they resolve under whatever base URL the client was built
 * with.
 */
package com.rallalio.mycompress.net;

import com.rallalio.mylibrary.bean.v2.AdItem;
import com.rallalio.mylibrary.bean.v2.AuthResponse;
import com.rallalio.mylibrary.bean.v2.OrderCreateResponse;
import com.rallalio.mylibrary.bean.v2.OrderQueryResponse;
import com.rallalio.mylibrary.bean.v2.PackageListResponse;
import com.rallalio.mylibrary.bean.v2.ProfileResponse;
import com.rallalio.mylibrary.bean.v2.SettingsResponse;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The backend's v2 API. Calls that need the user send the saved token, added by HttpEngine.
 */
public interface ApiService {

    @GET("api/v2/settings")
    Observable<SettingsResponse> getSettings();

    @GET("api/v2/packages")
    Observable<PackageListResponse> getPackages();

    @FormUrlEncoded
    @POST("api/v2/orders")
    Observable<OrderCreateResponse> createOrder(@Field("package_id") long packageId,
                                                @Field("pay_method") String payMethod,
                                                @Field("channel") String channel);

    /**
     * Retrofit places orderNo into the {orderNo} segment of the path.
     */
    @GET("api/v2/orders/{orderNo}")
    Observable<OrderQueryResponse> queryOrder(@Path("orderNo") String orderNo);

    @GET("api/v2/profile")
    Observable<ProfileResponse> getProfile();

    /**
     * position goes out as the query parameter position, and the reply is read into AdsResponse
     * below.
     */
    @GET("api/v2/ads")
    Observable<AdsResponse> getAds(@Query("position") String position);

    /**
     * Kept as a raw ResponseBody, so no reply format is assumed, and whoever receives it must
     * close it.
     */
    @FormUrlEncoded
    @POST("api/v2/ads/report")
    Observable<ResponseBody> reportAd(@Field("id") long id, @Field("event") String event,
                                      @Field("position") String position, @Field("channel") String channel);

    @FormUrlEncoded
    @POST("api/v2/auth/qq")
    Observable<AuthResponse> qqLogin(@Field("access_token") String accessToken, @Field("channel") String channel);

    /**
     * Decoded by Gson into a generic map, with no fixed reply class.
     */
    @FormUrlEncoded
    @POST("api/v2/auth/sms")
    Observable<Map<String, Object>> sendSmsCode(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("api/v2/auth/mobile")
    Observable<AuthResponse> mobileLogin(@Field("phone") String phone, @Field("code") String code,
                                         @Field("channel") String channel);

    @FormUrlEncoded
    @POST("api/v2/auth/password")
    Observable<AuthResponse> passwordLogin(@Field("phone") String phone, @Field("password") String password,
                                           @Field("channel") String channel);

    /**
     * A plain POST that carries no form fields, only the headers HttpEngine adds.
     */
    @POST("api/v2/account/cancel")
    Observable<Map<String, Object>> cancelAccount();

    /** The ads of one slot: {"data": [ad, ...]}. */
    class AdsResponse {
        /**
         * Filled by Gson through reflection from the data key, and null when the reply lacks that
         * key.
         */
        private List<AdItem> data;

        public List<AdItem> getData() {
            return data;
        }
    }
}
