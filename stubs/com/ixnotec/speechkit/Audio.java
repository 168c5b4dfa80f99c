/*
 * Stand-in for the speech kit (com.ixnotec.speechkit), the client of a speech recognition and
 * synthesis server that is not served and cannot be reached here. It answers "no recognition": synthesized audio; none is ever made.
 */
package com.ixnotec.speechkit;

public class Audio {

    private Audio() {
    }
}
