package com.gartalio.domain.data;

/**
 * A scanned or typed code, as the user gave it.
 */
public class Code {

    public final String code;

    public Code(String code) {
        this.code = code;
    }

}
