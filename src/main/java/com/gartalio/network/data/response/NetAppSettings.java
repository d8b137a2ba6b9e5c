package com.gartalio.network.data.response;

import com.google.gson.annotations.SerializedName;

/**
 * Data class which represents the app's settings as the server sends them.
 *
 */
public class NetAppSettings {

    @SerializedName("enabled")
    public final boolean enabled;

    @SerializedName("scan_enabled")
    public final boolean scanEnabled;

    @SerializedName("home_enabled")
    public final boolean homeEnabled;

    public NetAppSettings(boolean enabled, boolean scanEnabled, boolean homeEnabled) {
        this.enabled = enabled;
        this.scanEnabled = scanEnabled;
        this.homeEnabled = homeEnabled;
    }

}
