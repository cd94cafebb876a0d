package com.adventnet.sym.server.resource;

/**
 * A resource (computer, user, group) named by its name and domain, with its type.
 */
public class Resource
{
    public String name;
    public String domainName;
    public Integer type;

    public Resource(String name, String domainName)
    {
        this.name = name;
        this.domainName = domainName;
    }

    @Override
    public String toString()
    {
        // Written as domain\name. A null domain prints as "null".
        return domainName + "\\" + name;
    }
}
