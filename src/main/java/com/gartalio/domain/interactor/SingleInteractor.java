package com.gartalio.domain.interactor;

import com.gartalio.domain.executor.SchedulerProvider;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

/**
 * Runs a repository's Single on the io scheduler and hands its result or failure over on the ui
 * scheduler.
 */
abstract class SingleInteractor {

    private final SchedulerProvider schedulerProvider;

    SingleInteractor(SchedulerProvider schedulerProvider) {
        this.schedulerProvider = schedulerProvider;
    }

    <T> void execute(Single<T> single, Consumer<T> onResult, Consumer<Throwable> onError) {
        single.subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(onResult, onError);
    }

}
