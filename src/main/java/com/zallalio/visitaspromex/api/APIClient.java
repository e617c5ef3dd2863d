package com.zallalio.visitaspromex.api;

/**
 * PromexApi on the base URL of the "urlAPIClient" setting (prices). Rebuilt when the setting changes.
 */
public class APIClient {
    private static APIClient instance;
    private final String baseUrl;
    private final PromexApi api;

    private APIClient(String baseUrl) {
        this.baseUrl = baseUrl;
        api = RetrofitClient.create(baseUrl);
    }

    public static synchronized APIClient getInstance() {
        String url = RetrofitClient.baseUrl("urlAPIClient");
        if (instance == null || !instance.baseUrl.equals(url)) instance = new APIClient(url);
        return instance;
    }

    public PromexApi getApi() {
        return api;
    }
}
