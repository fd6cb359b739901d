/*
 * Checked exception that carries only a message, passed unchanged to Exception.
 */
package com.alvozo.serverapi;

public class APIException extends Exception {
    public APIException(String sMessage){
        super(sMessage);
    }    
}
