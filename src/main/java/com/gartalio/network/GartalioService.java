/*
 * Retrofit GET endpoints relative to the server base URL, whose JSON answers Gson maps to the Net
 * response classes.
 */
package com.gartalio.network;

import com.gartalio.network.data.response.NetAppSettings;
import com.gartalio.network.data.response.NetCodeResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The shop server's API.
 */
public interface GartalioService {

    @GET("api/app_settings")
    Call<NetAppSettings> getAppSettings();

    /**
     * The code goes in a query parameter, such as /api/parse_code?code=12.
     */
    @GET("api/parse_code")
    Call<NetCodeResult> parseCode(@Query("code") String code);

}
