/*
 * Carries an operation name and a table of string data between servers as one serializable object.
 */
package com.adventnet.wms.common;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * An event sent between messaging servers: an operation name and its data.
 */
public class WmsEvent implements Serializable
{
    private String opr;
    private Hashtable data = new Hashtable();

    public void setOpr(String opr)
    {
        this.opr = opr;
    }

    public String getOpr()
    {
        return opr;
    }

    public void putData(String key, String value)
    {
        // Hashtable refuses null values, so a null value is skipped and any earlier value under
        // that key stays.
        if (value != null) {
            data.put(key, value);
        }
    }

    public Hashtable getData()
    {
        return data;
    }

    @Override
    public String toString()
    {
        return opr + data;
    }
}
