package com.gartalio.network.data.response;

import com.google.gson.annotations.SerializedName;

/**
 * Data class which represents the result of parsing a code.
 *
 */
public class NetCodeResult {

    @SerializedName("redirect_url")
    public final String url;

    public NetCodeResult(String url) {
        this.url = url;
    }

}
