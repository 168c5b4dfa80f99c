/*
 * Unchecked exception that carries an API error code and message in public fields; super() gets no
 * message, so getMessage() returns null.
 */
package com.ixrivel.travel.exception;

public class YPApiException extends YPException{
    public int code;
    public String msg;

    public YPApiException(int code, String msg){
        super();
        this.code = code;
        this.msg = msg;
    }

}
