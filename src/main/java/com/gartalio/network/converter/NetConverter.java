package com.gartalio.network.converter;

import com.gartalio.domain.data.AppSettings;
import com.gartalio.domain.data.CodeResult;
import com.gartalio.network.data.response.NetAppSettings;
import com.gartalio.network.data.response.NetCodeResult;

import java.net.URI;

/**
 * Turns the server's answers into domain data.
 */
public class NetConverter {

    public static AppSettings convertToAppSettings(NetAppSettings settings) {
        return new AppSettings(settings.enabled, settings.scanEnabled, settings.homeEnabled);
    }

    /**
     * A relative redirect URL is made absolute against host; an absolute one is kept.
     */
    public static CodeResult convertToCodeResult(String host, NetCodeResult codeResult) {
        return new CodeResult(URI.create(host).resolve(codeResult.url).toString());
    }

}
