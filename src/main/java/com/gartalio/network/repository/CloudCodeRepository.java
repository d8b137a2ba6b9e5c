/*
 * Resolves a scanned or typed code through the remote service into a domain CodeResult. parseCode
 * defers the request until the Single is subscribed: it sends code.code, unwraps the response body
 * with RestUtil, and converts it together with the host given at construction. Any exception
 * thrown inside the callable, including the null-body check, reaches subscribers as the Single's
 * error.
 */
package com.gartalio.network.repository;

import com.gartalio.domain.data.Code;
import com.gartalio.domain.data.CodeResult;
import com.gartalio.domain.repository.CodeRepository;
import com.gartalio.network.GartalioService;
import com.gartalio.network.RestUtil;
import com.gartalio.network.converter.NetConverter;
import com.gartalio.network.data.response.NetCodeResult;

import io.reactivex.Single;

/**
 * Network implementation of {@link CodeRepository}.
 *
 */
public class CloudCodeRepository implements CodeRepository {

    private final GartalioService gartalioService;
    /**
     * Passed to the converter alongside every parsed result.
     */
    private final String host;

    public CloudCodeRepository(GartalioService gartalioService, String host) {
        this.gartalioService = gartalioService;
        this.host = host;
    }

    @Override
    public Single<CodeResult> parseCode(Code code) {
        return Single.fromCallable(() -> {
            NetCodeResult codeResult = RestUtil.getResponseBody(gartalioService.parseCode(code.code));
            if (codeResult == null) throw new RuntimeException("codeResult must not be null");
            return NetConverter.convertToCodeResult(host, codeResult);
        });
    }

}
