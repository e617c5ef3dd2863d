package com.zallalio.visitaspromex.api;

import android.os.Handler;
import android.os.Looper;

import com.zallalio.visitaspromex.application.SPClass;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * PromexApi on the base URL of the "urlRetrofitClient" setting (versions, connection data, logs).
 * Rebuilt when the setting changes.
 */
public class RetrofitClient {
    private static RetrofitClient instance;
    private final String baseUrl;
    private final PromexApi api;

    private RetrofitClient(String baseUrl) {
        this.baseUrl = baseUrl;
        api = create(baseUrl);
    }

    public static synchronized RetrofitClient getInstance() {
        String url = baseUrl("urlRetrofitClient");
        if (instance == null || !instance.baseUrl.equals(url)) instance = new RetrofitClient(url);
        return instance;
    }

    public PromexApi getApi() {
        return api;
    }

    /**
     * The base URL in setting key, ending in "/"; an unset or malformed one gives a local
     * placeholder, so calls fail instead of the app.
     */
    static String baseUrl(String key) {
        String url = SPClass.strGetSP(key).trim();
        if (!url.endsWith("/")) url += "/";
        return HttpUrl.parse(url) == null ? "http://localhost/" : url;
    }

    /**
     * Gson bodies; callbacks run on the main thread, as on Android (Retrofit only detects Android
     * on its own VM, so it is set here).
     */
    static PromexApi create(String baseUrl) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(PromexApi.class);
    }
}
