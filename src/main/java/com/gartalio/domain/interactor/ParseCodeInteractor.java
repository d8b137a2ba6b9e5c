/*
 * Looks up one code: execute hands the repository's Single for that code to SingleInteractor,
 * which runs it on the io scheduler and reports the shop page or the failure through the callback
 * on the ui scheduler.
 */
package com.gartalio.domain.interactor;

import com.gartalio.domain.data.Code;
import com.gartalio.domain.data.CodeResult;
import com.gartalio.domain.executor.SchedulerProvider;
import com.gartalio.domain.repository.CodeRepository;

/**
 * Asks the code repository which shop page a code leads to.
 */
public class ParseCodeInteractor extends SingleInteractor {

    public interface Callback {
        void onParseResult(CodeResult codeResult);

        void onError(Throwable e);
    }

    private final Callback callback;
    private final CodeRepository codeRepository;
    /**
     * The code is fixed at construction, so each code to look up needs its own interactor.
     */
    private final Code code;

    public ParseCodeInteractor(Callback callback, SchedulerProvider schedulerProvider,
                               CodeRepository codeRepository, Code code) {
        super(schedulerProvider);
        this.callback = callback;
        this.codeRepository = codeRepository;
        this.code = code;
    }

    public void execute() {
        execute(codeRepository.parseCode(code), callback::onParseResult, callback::onError);
    }

}
