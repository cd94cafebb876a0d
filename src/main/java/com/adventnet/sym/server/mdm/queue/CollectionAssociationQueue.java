package com.adventnet.sym.server.mdm.queue;

/** TODO */
public class CollectionAssociationQueue {
}
