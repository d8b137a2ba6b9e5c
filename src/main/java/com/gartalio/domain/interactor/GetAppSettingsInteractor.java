/*
 * Wraps one settings fetch: execute takes the repository's Single and passes it to
 * SingleInteractor, which subscribes on the io scheduler and calls back on the ui scheduler with
 * either the settings or the failure.
 */
package com.gartalio.domain.interactor;

import com.gartalio.domain.data.AppSettings;
import com.gartalio.domain.executor.SchedulerProvider;
import com.gartalio.domain.repository.SettingsRepository;

/**
 * Fetches the app's settings from the settings repository.
 */
public class GetAppSettingsInteractor extends SingleInteractor {

    /**
     * For each execute, one of these two methods is called once, on the ui scheduler.
     */
    public interface Callback {
        void onGetAppSettings(AppSettings appSettings);

        void onError(Throwable e);
    }

    private final Callback callback;
    private final SettingsRepository settingsRepository;

    public GetAppSettingsInteractor(Callback callback, SchedulerProvider schedulerProvider,
                                    SettingsRepository settingsRepository) {
        super(schedulerProvider);
        this.callback = callback;
        this.settingsRepository = settingsRepository;
    }

    public void execute() {
        execute(settingsRepository.getAppSettings(), callback::onGetAppSettings, callback::onError);
    }

}
