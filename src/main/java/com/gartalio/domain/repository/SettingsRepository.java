/*
 * Domain source of the app's menu settings, delivered as one Single.
 */
package com.gartalio.domain.repository;

import com.gartalio.domain.data.AppSettings;

import io.reactivex.Single;

public interface SettingsRepository {

    Single<AppSettings> getAppSettings();

}
