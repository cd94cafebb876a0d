// Stand-in for the platform's persistence layer (com.adventnet.persistence): one pending write of a DataObject.
package com.adventnet.persistence;

/** A pending write held by a DataObject: the operation (1 insert, 2 update, 3 delete) and the Row. */
public class ActionInfo implements java.io.Serializable {
    public static final int INSERT = 1;
    public static final int UPDATE = 2;
    public static final int DELETE = 3;

    private final int operation;
    private final Row value;

    public ActionInfo(int operation, Row value) {
        this.operation = operation;
        this.value = value;
    }

    public int getOperation() {
        return operation;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return (operation == INSERT ? "INSERT " : operation == UPDATE ? "UPDATE " : "DELETE ") + value;
    }
}
