/*
 * Checked exception for script errors, with or without a message.
 */
package com.teldaren.forms.model;

public final class ScriptException extends Exception
{

    public ScriptException()
    {
    }

    public ScriptException(String message)
    {
        super(message);
    }
}
