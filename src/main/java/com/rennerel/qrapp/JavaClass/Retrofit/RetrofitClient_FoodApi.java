package com.rennerel.qrapp.JavaClass.Retrofit;

/**
 * Client of the food database (Open Food Facts). The base URL is the system property
 * qrapp.foodApiUrl, default the real service; the client is built again when it changes.
 */
public class RetrofitClient_FoodApi {
    private static RetrofitClient_FoodApi instance;
    private final String baseUrl;
    private final Api api;

    private RetrofitClient_FoodApi(String baseUrl) {
        this.baseUrl = baseUrl;
        api = Api.create(baseUrl);
    }

    public static synchronized RetrofitClient_FoodApi getInstance() {
        String baseUrl = System.getProperty("qrapp.foodApiUrl", "https://world.openfoodfacts.org/");
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new RetrofitClient_FoodApi(baseUrl);
        }
        return instance;
    }

    public Api getApi() {
        return api;
    }
}
