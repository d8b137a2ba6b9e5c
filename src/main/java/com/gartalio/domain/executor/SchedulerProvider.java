package com.gartalio.domain.executor;

import io.reactivex.Scheduler;

/**
 * Where interactors do their work ({@link #io()}) and hand back their results ({@link #ui()}).
 */
public interface SchedulerProvider {

    Scheduler io();

    Scheduler ui();

}
