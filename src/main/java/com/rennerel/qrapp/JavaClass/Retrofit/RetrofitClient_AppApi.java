package com.rennerel.qrapp.JavaClass.Retrofit;

/**
 * Client of the app's own API (remote tags). The base URL is the system property
 * qrapp.appApiUrl, default a placeholder host of the app; the client is built again when it changes.
 */
public class RetrofitClient_AppApi {
    private static RetrofitClient_AppApi instance;
    private final String baseUrl;
    private final Api api;

    private RetrofitClient_AppApi(String baseUrl) {
        this.baseUrl = baseUrl;
        api = Api.create(baseUrl);
    }

    public static synchronized RetrofitClient_AppApi getInstance() {
        String baseUrl = System.getProperty("qrapp.appApiUrl", "https://api.rennerel.com/qrapp/");
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new RetrofitClient_AppApi(baseUrl);
        }
        return instance;
    }

    public Api getApi() {
        return api;
    }
}
