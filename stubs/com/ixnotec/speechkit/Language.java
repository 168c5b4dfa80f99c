/*
 * Stand-in for the speech kit (com.ixnotec.speechkit), the client of a speech recognition and
 * synthesis server that is not served and cannot be reached here. It answers "no recognition": a language code.
 */
package com.ixnotec.speechkit;

public class Language {

    private final String code;

    public Language(String code) {
        this.code = code;
    }
}
