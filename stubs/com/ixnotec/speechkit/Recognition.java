/*
 * Stand-in for the speech kit (com.ixnotec.speechkit), the client of a speech recognition and
 * synthesis server that is not served and cannot be reached here. It answers "no recognition": a recognized text; none is ever made.
 */
package com.ixnotec.speechkit;

public class Recognition {

    private final String text;

    private Recognition(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
