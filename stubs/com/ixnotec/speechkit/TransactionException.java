/*
 * Stand-in for the speech kit (com.ixnotec.speechkit), the client of a speech recognition and
 * synthesis server that is not served and cannot be reached here. It answers "no recognition": the error a transaction ends with.
 */
package com.ixnotec.speechkit;

public class TransactionException extends Exception {

    public TransactionException(String message) {
        super(message);
    }
}
