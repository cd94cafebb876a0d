package com.adventnet.sym.winaccess;

/**
 * An element of the Windows network tree (network, domain, computer): its name, its path in the
 * tree, its type and whether it has children.
 */
public class NetworkElementProvider
{
    public String name;
    public String path;
    public int type;
    public boolean hasChildren;

    public NetworkElementProvider(String name, String path, int type, boolean hasChildren)
    {
        this.name = name;
        this.path = path;
        this.type = type;
        this.hasChildren = hasChildren;
    }

    /**
     * Prints the path, not the name, so elements with the same name in different places print
     * differently.
     */
    @Override
    public String toString()
    {
        return path;
    }
}
