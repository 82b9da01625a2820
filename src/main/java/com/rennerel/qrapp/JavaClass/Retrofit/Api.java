package com.rennerel.qrapp.JavaClass.Retrofit;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The two HTTP calls: a product of the food database by barcode, and the app's remote tags.
 */
public interface Api {

    @GET("api/v0/product/{barcode}.json")
    Call<JsonObject> Food_Api(@Path("barcode") String barcode);

    @GET("QrApp_android")
    Call<JsonObject> QrApp_android();
}
