package com.zallalio.visitaspromex.api;

/**
 * PromexApi on the base URL of the "urlAPI2Client" setting (client notifications). Rebuilt when the setting changes.
 */
public class API2Client {
    private static API2Client instance;
    private final String baseUrl;
    private final PromexApi api;

    private API2Client(String baseUrl) {
        this.baseUrl = baseUrl;
        api = RetrofitClient.create(baseUrl);
    }

    public static synchronized API2Client getInstance() {
        String url = RetrofitClient.baseUrl("urlAPI2Client");
        if (instance == null || !instance.baseUrl.equals(url)) instance = new API2Client(url);
        return instance;
    }

    public PromexApi getApi() {
        return api;
    }
}
