/*
 * Fetches app settings from the remote service and converts them to the domain AppSettings. The
 * request runs only when the returned Single is subscribed, and any exception from the call, the
 * unwrapping or the conversion arrives as the Single's error; the body goes to the converter
 * without a null check.
 */
package com.gartalio.network.repository;

import com.gartalio.domain.data.AppSettings;
import com.gartalio.domain.repository.SettingsRepository;
import com.gartalio.network.GartalioService;
import com.gartalio.network.RestUtil;
import com.gartalio.network.converter.NetConverter;

import io.reactivex.Single;

/**
 * Network implementation of {@link SettingsRepository}.
 *
 */
public class CloudSettingsRepository implements SettingsRepository {

    private final GartalioService gartalioService;

    public CloudSettingsRepository(GartalioService gartalioService) {
        this.gartalioService = gartalioService;
    }

    @Override
    public Single<AppSettings> getAppSettings() {
        return Single.fromCallable(() -> NetConverter.convertToAppSettings(RestUtil.getResponseBody(gartalioService.getAppSettings())));
    }

}
