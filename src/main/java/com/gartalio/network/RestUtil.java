package com.gartalio.network;

import com.gartalio.domain.exception.ErrorTextException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

public class RestUtil {

    /** The JSON body of an error answer. */
    private static class ErrorBody {
        String message;
    }

    /**
     * Runs the call and returns the body of a successful answer. An error answer whose JSON body
     * has a message throws {@link ErrorTextException} with that text; any other error answer
     * throws {@link HttpException}, and a failed call its IOException.
     */
    public static <T> T getResponseBody(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        if (response.isSuccessful()) return response.body();
        String message = null;
        try {
            ErrorBody errorBody = new Gson().fromJson(response.errorBody().string(), ErrorBody.class);
            if (errorBody != null) message = errorBody.message;
        } catch (IOException | JsonParseException e) {
            // No readable message: the answer fails as an HttpException below.
        }
        if (message != null) throw new ErrorTextException(message);
        throw new HttpException(response);
    }

}
