/*
 * Stand-in for the speech kit (com.ixnotec.speechkit), the client of a speech recognition and
 * synthesis server that is not served and cannot be reached here. It answers "no recognition": the recognition type the app asks for.
 */
package com.ixnotec.speechkit;

public enum RecognitionType {
    DICTATION
}
