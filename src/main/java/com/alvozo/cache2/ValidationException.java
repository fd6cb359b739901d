/*
 * Checked exception with an optional message; unrelated to DocumentException.
 */
package com.alvozo.cache2;

public class ValidationException extends Exception
{   public ValidationException(String message){
        super(message);
    }

    public ValidationException(){}
}
