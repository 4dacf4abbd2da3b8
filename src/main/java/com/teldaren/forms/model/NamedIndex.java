/*
 * Holds a name together with an integer index; only the name can be read back.
 */
package com.teldaren.forms.model;

public final class NamedIndex
{
    private String name;
    private int index;

    public NamedIndex(String name, int index)
    {
        this.name = name;
        this.index = index;
    }

    public final String getName()
    {
        return this.name;
    }
}
