package com.rennerel.qrapp.JavaClass.Retrofit;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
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

    static Api create(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                // Callbacks on the main thread, as Retrofit does by itself on a device.
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);
    }
}
