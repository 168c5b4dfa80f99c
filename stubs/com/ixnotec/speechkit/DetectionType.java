/*
 * Stand-in for the speech kit (com.ixnotec.speechkit), the client of a speech recognition and
 * synthesis server that is not served and cannot be reached here. It answers "no recognition": the end-of-speech detection the app asks for (none: the app stops recording).
 */
package com.ixnotec.speechkit;

public enum DetectionType {
    None
}
