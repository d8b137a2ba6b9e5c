package com.gartalio.domain.data;

/**
 * The shop page that a code leads to.
 */
public class CodeResult {

    public final String url;

    public CodeResult(String url) {
        this.url = url;
    }

}
