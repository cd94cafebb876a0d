package com.adventnet.sym.winutil;

/**
 * A container (domain, OU, group, site) in the agent installation scope: its distinguished name,
 * type, name and whether it is excluded.
 */
public class ValidationInfo
{
    public String vlDN;
    public int vlType;
    public String vlValue;
    public boolean exclude;

    /**
     * Example: DN "dc=x" of type 3, excluded, prints as "dc=x[3] excluded".
     */
    @Override
    public String toString()
    {
        return vlDN + "[" + vlType + "]" + (exclude ? " excluded" : "");
    }
}
