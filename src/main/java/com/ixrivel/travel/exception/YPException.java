/*
 * Base unchecked exception with no message or cause, extended by the API exception.
 */
package com.ixrivel.travel.exception;

public class YPException extends RuntimeException{
    public YPException(){
        super();
    }
}
