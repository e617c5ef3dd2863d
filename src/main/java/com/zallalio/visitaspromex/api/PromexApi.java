/*
 * Declares the Retrofit endpoints the app calls. They post a log body, fetch connection data and
 * the latest version, fetch prices by client, and read or mark client notifications. Each method
 * returns a Call<WResponse> that the caller executes or enqueues.
 */
package com.zallalio.visitaspromex.api;

import com.zallalio.visitaspromex.models.LogModal;
import com.zallalio.visitaspromex.models.WResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PromexApi {

    @POST("phpapi/api")
    Call<WResponse> saveLog(@Body LogModal logModal);

    @GET("promex")
    Call<WResponse> getConnectionData();

    @GET("versions/promex")
    Call<WResponse> getLastVersion();

    /**
     * The client id fills the path segment, so 15 requests precios/15.
     */
    @GET("precios/{cliente}")
    Call<WResponse> getPrices(@Path("cliente") int cliente);

    @GET("preciosonline/{cliente}")
    Call<WResponse> getPricesOnline(@Path("cliente") int cliente);

    @GET("api.get_notifications_client.php")
    Call <WResponse> getNotificationsClient(@Query("id_client") int id_client);
    /**
     * Sends type and id as form-encoded body fields rather than query parameters.
     */
    @FormUrlEncoded
    @POST("api.seen_notification_client.php")
    Call <WResponse> seenNotificationClient(@Field("type") String type, @Field("id") int id);
}
