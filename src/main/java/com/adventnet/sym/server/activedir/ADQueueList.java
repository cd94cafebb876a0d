/*
 * An ArrayList holding one chunk of queued AD records, with fields for its resource type, its
 * index range in the whole fetch, first and last flags, and owner IDs.
 */
package com.adventnet.sym.server.activedir;

import java.util.ArrayList;

public class ADQueueList extends ArrayList {

    public String domainNetBIOSName = null;
    public int containedResourceType = -1;
    public int totalSize = -1;
    public int startIndex = -1;
    public int endIndex = -1;
    public boolean isFirstList = false;
    public boolean isLastList = false;
    public long serviceId = -1;

    public ADQueueList() {
        super();
    }
}
