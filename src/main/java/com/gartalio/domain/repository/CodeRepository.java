/*
 * Domain source that turns a user's code into the shop page it leads to.
 */
package com.gartalio.domain.repository;

import com.gartalio.domain.data.Code;
import com.gartalio.domain.data.CodeResult;

import io.reactivex.Single;

public interface CodeRepository {

    Single<CodeResult> parseCode(Code code);

}
