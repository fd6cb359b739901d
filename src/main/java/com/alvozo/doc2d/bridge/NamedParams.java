/*
 * Pairs a name with a parameter map; the constructor keeps the given map reference, so later
 * changes to that map show through getParams.
 */
package com.alvozo.doc2d.bridge;

import java.util.Map;

class NamedParams
{
    String name;
    Map    params;

    public NamedParams( String zName, Map zParams )
    {
        name   = zName;
        params = zParams;
    }

    public String getName()
    {
        return name;
    }

    public Map getParams()
    {
        return params;
    }
}
