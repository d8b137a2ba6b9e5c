/*
 * Holds the app settings for the main screen. fetchAppSettings runs a GetAppSettingsInteractor,
 * and its result is published to a ValueChangedLiveData that observers read through
 * getObservableAppSettings.
 */
package com.gartalio.presentation.ui.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.gartalio.AndroidApp;
import com.gartalio.domain.data.AppSettings;
import com.gartalio.domain.executor.SchedulerProvider;
import com.gartalio.domain.interactor.GetAppSettingsInteractor;
import com.gartalio.domain.repository.SettingsRepository;
import com.gartalio.presentation.ui.viewmodel.data.ValueChangedLiveData;

public class MainViewModel extends ViewModel {

    private ValueChangedLiveData<AppSettings> observableAppSettings = new ValueChangedLiveData<>();

    private final SchedulerProvider schedulerProvider;
    private final SettingsRepository settingsRepository;

    public MainViewModel() {
        // Dependencies come from static AndroidApp accessors because the default ViewModel factory
        // uses this no-argument constructor.
        this.schedulerProvider = AndroidApp.getSchedulerProvider();
        this.settingsRepository = AndroidApp.getSettingsRepository();
    }

    /**
     * Each call starts a new fetch, and observers see whichever settings are delivered last.
     */
    public void fetchAppSettings() {
        new GetAppSettingsInteractor(getAppSettingsCallback, schedulerProvider, settingsRepository)
                .execute();
    }

    public LiveData<AppSettings> getObservableAppSettings() {
        return observableAppSettings;
    }

    private final GetAppSettingsInteractor.Callback
            getAppSettingsCallback = new GetAppSettingsInteractor.Callback() {
        @Override
        public void onGetAppSettings(AppSettings appSettings) {
            observableAppSettings.setValue(appSettings);
        }

        @Override
        public void onError(Throwable e) {

        }
    };
}
