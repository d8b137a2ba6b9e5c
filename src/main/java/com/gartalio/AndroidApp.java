package com.gartalio;

import android.app.Application;

import com.gartalio.domain.executor.SchedulerProvider;
import com.gartalio.domain.repository.CodeRepository;
import com.gartalio.domain.repository.SettingsRepository;
import com.gartalio.network.GartalioService;
import com.gartalio.network.repository.CloudCodeRepository;
import com.gartalio.network.repository.CloudSettingsRepository;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: it makes the service that talks to the shop's server, the repositories on it
 * and the scheduler provider, and hands them out to the view models.
 */
public class AndroidApp extends Application {

    /** System property that points the app at another server than server_url. */
    public static final String SERVER_PROPERTY = "gartalio.server";

    private static AndroidApp instance;

    private final SchedulerProvider schedulerProvider = new AppSchedulerProvider();
    private CodeRepository codeRepository;
    private SettingsRepository settingsRepository;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Makes the repositories when they are first asked for, so the server address is read then.
     */
    private void makeRepositories() {
        if (codeRepository != null) return;
        String server = System.getProperty(SERVER_PROPERTY, getString(R.string.server_url));
        GartalioService service = new Retrofit.Builder()
                .baseUrl(server)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(GartalioService.class);
        codeRepository = new CloudCodeRepository(service, server);
        settingsRepository = new CloudSettingsRepository(service);
    }

    public static CodeRepository getCodeRepository() {
        instance.makeRepositories();
        return instance.codeRepository;
    }

    public static SettingsRepository getSettingsRepository() {
        instance.makeRepositories();
        return instance.settingsRepository;
    }

    public static SchedulerProvider getSchedulerProvider() {
        return instance.schedulerProvider;
    }

}
